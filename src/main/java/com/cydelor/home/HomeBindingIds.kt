/*
 * Gathers the layout resource ids of the home and first-launch screens in one object. @JvmField
 * turns each into a static field, so Java reads it as HomeBindingIds.name with no getter.
 */
package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Layouts of the home screens.
 */
object HomeBindingIds {
    @JvmField val initLayout = R.layout.home_layout_activity_init
    @JvmField val serviceNotificationLayout = R.layout.home_layout_service_notification
    @JvmField val item_language_selector = R.layout.firstlaunch_item_language
    @JvmField val styleItemLayout = R.layout.firstlaunch_item_style
    @JvmField val footerLayout = R.layout.firstlaunch_item_style_footer
    @JvmField val templatesGroup = R.layout.home_item_templates_group
    /**
     * Same file as templatesGroup, so both kinds of group row inflate one layout, and an edit to
     * it changes both.
     */
    @JvmField val animatedTemplatesGroup = R.layout.home_item_templates_group
    @JvmField val templateItem = R.layout.home_item_template
    /**
     * templateItem, this field and AI_PHOTO_TEMPLATE_ITEM all resolve to home_item_template.
     */
    @JvmField val animatedTemplateItem = R.layout.home_item_template
    @JvmField val AI_PHOTO_TEMPLATE_ITEM = R.layout.home_item_template
    @JvmField val groupListFooter = R.layout.home_item_list_footer
    /**
     * Alias of groupListFooter.
     */
    @JvmField val LIST_FOOTER = R.layout.home_item_list_footer
    @JvmField val TOOL_ITEM = R.layout.home_item_tool
    @JvmField val activityPromotion = R.layout.home_activity_promotion
    @JvmField val settingDialog = R.layout.homedlg_dialog_setting
    @JvmField val dialog_gift_big_box = R.layout.dialog_gift_big_box
    @JvmField val dialog_gift_box = R.layout.dialog_gift_box
    @JvmField val dialog_gift_box_reward = R.layout.dialog_gift_box_reward
}
