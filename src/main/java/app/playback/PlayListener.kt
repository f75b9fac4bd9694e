package app.playback

/** Listens to a slide player's playback (SlideResourceApi.addPlayListener). */
interface PlayListener
