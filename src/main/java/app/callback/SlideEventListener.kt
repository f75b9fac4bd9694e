package app.callback

/** Listens to a slide player's events (SlidePlayer.setListener). */
interface SlideEventListener
