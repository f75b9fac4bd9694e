/*
 * One page of Template results, with the page position, page size and total counts.
 */
package com.cydelor.base.bean

data class D(
    val currPage: Int,
    val list: List<Template>,
    val pageSize: Int,
    val totalCount: Int,
    val totalPage: Int
)
