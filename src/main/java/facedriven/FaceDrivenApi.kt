package facedriven

/** The supertype of the saved-video record MvClt; nothing in the tree calls a member of it. */
interface FaceDrivenApi
