/*
 * Composable "Cancel" button that closes the logout alert by setting the shared showLogoutAlert
 * state to false, without logging out.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class LogoutCancelButton(
    private val showLogoutAlert: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambda is remembered per state object, so it stays the same across
        // recompositions until a different MutableState is passed.
        Button(onClick = remember(showLogoutAlert) {
            {
                showLogoutAlert.value = false
            }
        }) {
            Text("Cancel")
        }
    }
}
