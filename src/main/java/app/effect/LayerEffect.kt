package app.effect

/** A layer effect added to a slide player (SlideResourceApi.addLayer). */
interface LayerEffect
