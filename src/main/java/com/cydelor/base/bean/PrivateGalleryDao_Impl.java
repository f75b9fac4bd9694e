package com.cydelor.base.bean;

import java.util.Collections;
import java.util.List;

/** Room's implementation of PrivateGalleryDao, as AppDataBase_Impl names it: it needs no type converters. */
public final class PrivateGalleryDao_Impl implements PrivateGalleryDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
