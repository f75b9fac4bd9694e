/*
 * Holds the layout resource id used by the static edit component.
 */
package com.calnonex.component.staticedit;

public final class StaticEditLayoutIds {
    public static final int layoutResId = R.layout.layout_full_preview2;
}
