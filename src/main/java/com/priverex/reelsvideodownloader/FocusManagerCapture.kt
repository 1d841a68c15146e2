/*
 * Stores each FocusManager it receives in the shared ref, so code holding that ref sees the most
 * recent one.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.ui.focus.FocusManager
import kotlin.jvm.internal.Ref

internal class FocusManagerCapture(
    private val fieldFocus: Ref.ObjectRef<FocusManager>
) : (FocusManager) -> Unit {
    override fun invoke(focusMgr: FocusManager) {
        fieldFocus.element = focusMgr
    }
}
