/*
 * Callable action that hides the logout alert by writing false to its shared state.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.runtime.MutableState

class HideLogoutAlertAction(
    private val showLogoutAlert: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutAlert.value = false
    }
}
