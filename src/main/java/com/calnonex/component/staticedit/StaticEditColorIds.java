package com.calnonex.component.staticedit;

/**
 * Colour ids of the static edit views: the empty cell's background.
 */
public final class StaticEditColorIds {
    public static final int backgroundColorResId = R.color.static_edit_cell_background;
}
