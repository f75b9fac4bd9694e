package com.lanbetec.opt

/** The face pages' album state (GalleryFaceSingleHelper, GalleryFaceMultiHelper hand it out). */
class AlbumHelper
