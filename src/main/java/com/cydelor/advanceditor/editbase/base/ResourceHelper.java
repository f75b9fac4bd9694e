package com.cydelor.advanceditor.editbase.base;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.res.IResComponent;

import java.util.List;

/**
 * The editor's resources by type, as the app's resource component lists them.
 */
public class ResourceHelper {
    /**
     * The names of the resource component's resources of the type; null without a component or a
     * list.
     */
    public static String[] getResourceNames(int type) {
        IResComponent resComponent = ComponentFactory.getInstance().getResComponent();
        List<String> names = resComponent == null ? null : resComponent.getRemoteResGroupList(type);
        return names == null ? null : names.toArray(new String[0]);
    }
}
