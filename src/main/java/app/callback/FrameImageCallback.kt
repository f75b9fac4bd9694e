package app.callback

/** Receives a frame that a player renders on request (getFrameImageAsync, playFrom). */
interface FrameImageCallback
