/*
 * Immutable holder of an Int, an AiToolData and a String.
 */
package com.cydelor.base.bean

data class ToolsResponse(
        val c: Int,
        val d: AiToolData,
        val m: String
)
