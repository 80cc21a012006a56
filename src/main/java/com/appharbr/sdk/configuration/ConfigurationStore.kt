package com.appharbr.sdk.configuration

import com.appharbr.sdk.storage.AHStorage
import com.google.gson.Gson

/**
 * Keeps the configuration the app gave at initialisation in storage (as JSON), so that a later
 * start can restore it before the app initialises again.
 */
object ConfigurationStore {
    private const val STORAGE_KEY = "ah_sdk_configuration"
    private val gson = Gson()

    fun save(configuration: AHSdkConfiguration) {
        AHStorage.getInstance().put(STORAGE_KEY, gson.toJson(configuration))
    }

    fun load(): AHSdkConfiguration? =
        AHStorage.getInstance().get(STORAGE_KEY, null)?.let { gson.fromJson(it, AHSdkConfiguration::class.java) }
}
