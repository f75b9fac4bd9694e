/*
 * Holds one selectable guide style: id, display name and group name.
 */
package com.cydelor.home.guide

data class StyleBean(
    /**
     * 风格id
     * */
    var id: Int,
    /**
     * 显示名称
     * */
    var showName: String?,
    /**
     * 所属组名
     * */
    var groupName: String?
)
