package com.cydelor.base.bean

/** The DAO of the private_gallery_resource table (PrivateGalleryResource rows). */
interface PrivateGalleryDao
