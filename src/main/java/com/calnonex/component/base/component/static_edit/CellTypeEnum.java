package com.calnonex.component.base.component.static_edit;

/** The kinds of a template's layer cell, by the view type that a layer names. */
public enum CellTypeEnum {
    FRONT("front"), BG("bg"), COPY("copy"), FLOAT("float");

    private final String viewType;

    CellTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
