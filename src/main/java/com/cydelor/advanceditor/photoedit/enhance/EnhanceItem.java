package com.cydelor.advanceditor.photoedit.enhance;

/**
 * One enhance type of the list: its type number, icon and name.
 */
public class EnhanceItem {
    public final int type;
    public final int res;
    public final int name;

    public EnhanceItem(int type, int res, int name) {
        this.type = type;
        this.res = res;
        this.name = name;
    }
}
