package com.priverex.reelsvideodownloader

// No-op validation callback.
val HomeValidate: () -> Unit = {}
