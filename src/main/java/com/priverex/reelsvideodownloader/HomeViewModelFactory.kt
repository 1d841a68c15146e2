/*
 * Builds the home view model from the app's preferences store and the system download manager.
 */
package com.priverex.reelsvideodownloader

import android.app.DownloadManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HomeViewModelFactory(
    private val dataStore: DataStore<Preferences>,
    private val downloadManager: DownloadManager
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: create ignores modelClass and returns a HomeViewModel for any
     * requested class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HomeViewModel(dataStore, downloadManager) as T
}
