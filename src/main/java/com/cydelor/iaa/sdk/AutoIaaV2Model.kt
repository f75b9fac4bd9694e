/*
 * Provides shared module-level access to the event DAO and to a mutable map of string parameter
 * maps.
 */
package com.cydelor.iaa.sdk

import com.cydelor.iaa.sdk.database.EventDao
import com.cydelor.iaa.sdk.database.IaaDataBase

/**
 * The database DAO is fetched only on first access, not when the file loads.
 */
private val eventsDaoLazy: EventDao by lazy {
    IaaDataBase.getInstance().eventDao()
}

fun getEventsDao() = eventsDaoLazy

private val parameterCache = mutableMapOf<String, Map<String, String>>()

fun getParameterCache() = parameterCache
