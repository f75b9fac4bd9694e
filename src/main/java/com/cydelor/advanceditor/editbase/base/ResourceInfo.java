package com.cydelor.advanceditor.editbase.base;

/**
 * A shop resource a pack came from; its shop type (0 when it is not from the shop).
 */
public class ResourceInfo {
    private int shoptype;

    public int getShoptype() {
        return shoptype;
    }
}
