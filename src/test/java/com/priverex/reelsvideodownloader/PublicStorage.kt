package com.priverex.reelsvideodownloader

import android.os.Environment
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowEnvironment

/**
 * Robolectric puts the public directories and the external storage root (FileProvider's
 * external-path) in different temp dirs, and FileProvider caches the root per JVM: line them up.
 */
fun alignPublicStorage() {
    // Moves the storage root to the Download directory's parent, which the public directories
    // share.
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
