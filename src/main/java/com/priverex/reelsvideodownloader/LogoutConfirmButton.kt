/*
 * Composable "Yes" button for the logout alert. A click logs out through HomeViewModel and then
 * closes the alert.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class LogoutConfirmButton(
    private val homeViewModel: HomeViewModel,
    private val showLogoutAlert: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The order is logout first, then hiding the alert, both within the same click.
        Button(onClick = {
            homeViewModel.logout()
            showLogoutAlert.value = false
        }) {
            Text("Yes")
        }
    }
}
