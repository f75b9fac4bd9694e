/*
 * Pairs the abTest and abTestName strings, both non-null and required.
 */
package com.cydelor.base.bean

data class AbTestData(
    val abTest: String,
    val abTestName: String,
)
