/*
 * Holds the app's single preferences DataStore, created on first use from the file named settings,
 * and hands it to any caller through the application context.
 */
package com.priverex.reelsvideodownloader

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

class MyApp : Application() {
    /**
     * DataStore allows one instance per file, so every caller shares this one.
     */
    private val dataStore by lazy {
        PreferenceDataStoreFactory.create { preferencesDataStoreFile("settings") }
    }

    companion object {
        /**
         * Throws ClassCastException unless the application object is a MyApp.
         */
        fun getDataStore(context: Context): DataStore<Preferences> =
            (context.applicationContext as MyApp).dataStore
    }
}
