package com.calnonex.component.base.component.music

/** Listener that the music component's owner sets; no caller asks more of it. */
interface IMusicCallback
