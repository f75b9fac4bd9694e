package com.cydelor.base.bean

/**
 * The template designers that the home feed and the result pages could credit. Nothing in the tree
 * describes a designer's fields or where the list comes from, so it holds none yet.
 */
class DesignerBean {
    class Designer {
        companion object {
            /** Loads the designers; with no source described anywhere there is nothing to load. */
            fun load() {}
        }
    }
}

/** The home feed calls the designer under its short name. */
typealias Designer = DesignerBean.Designer
