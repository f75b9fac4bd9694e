package com.calnonex.component.base.component.static_edit

/**
 * A template's trigger.json, read with Gson; the transform component brings it up to date with
 * the layers before the player gets it.
 */
class TriggerBean
