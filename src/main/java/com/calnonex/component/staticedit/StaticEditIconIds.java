/*
 * Holds the drawable resource ids for the static edit component's empty, close and back icons.
 */
package com.calnonex.component.staticedit;

public final class StaticEditIconIds {
    public static final int iconResId = R.drawable.icon_static_edit_empty;
    public static final int iconCloseResId = R.drawable.icon_static_edit_close;
    public static final int iconBackResId = R.drawable.icon_static_edit_back;
}
