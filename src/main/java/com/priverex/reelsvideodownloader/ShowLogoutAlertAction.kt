/*
 * Callable action that opens the logout alert by writing true to the shared state.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.runtime.MutableState

class ShowLogoutAlertAction(private val showLogoutAlert: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogoutAlert.value = true
    }
}
