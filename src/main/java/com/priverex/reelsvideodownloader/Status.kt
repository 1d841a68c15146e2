package com.priverex.reelsvideodownloader

/**
 * Where the current link is: nothing asked yet, fetching, media found, downloading, all saved.
 */
enum class Status {
    /**
     * A failed fetch puts the status back to UnInitialized.
     */
    UnInitialized,
    Loading,
    UrlLoaded,
    Downloading,
    Downloaded
}
