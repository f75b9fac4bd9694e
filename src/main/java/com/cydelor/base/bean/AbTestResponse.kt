/*
 * Bundles one AbTestData payload with an Int and a String.
 */
package com.cydelor.base.bean

data class AbTestResponse(
    val c: Int,
    val d: AbTestData,
    val m: String
)
