package com.calnonex.component.base.component.static_edit.icellview;

/** The property of an AE text layer in compose.json: the text it shows, which the user may edit. */
public class LayerProperty {
    private String text = "";

    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
