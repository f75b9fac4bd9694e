// Stand-in for the slide player engine's dynamic-text view (one entry of a combo): its index and
// type ("text", "image").
package com.cydelor.slideplayersdk.dytext;

class DyView {
    private final int index;
    private final String type;

    DyView(int index, String type) {
        this.index = index;
        this.type = type;
    }

    int getIndex() {
        return index;
    }

    String getType() {
        return type;
    }
}
