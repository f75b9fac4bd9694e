// Stand-in for the slide player engine's dynamic-text combo: the box its views are laid out in and
// the direction they follow (0 across, 1 down).
package com.cydelor.slideplayersdk.dytext;

class DyCombo {
    int direct;
    float boxSizeW;
    float boxSizeH;
}
