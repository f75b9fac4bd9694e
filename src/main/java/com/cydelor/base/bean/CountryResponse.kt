/*
 * Plain reply holding int c and strings d and m, with no success or emptiness checks.
 */
package com.cydelor.base.bean

data class CountryResponse(val c: Int, val d: String, val m: String)
