package com.calnonex.component.base.component.static_edit;

import java.util.List;

/** What the static edit component hands the player: the elements of the template's layers. */
public interface IStoryConfig {
    List<IStaticElement> getElements();
}
