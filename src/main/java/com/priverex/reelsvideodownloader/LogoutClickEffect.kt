/*
 * Suspending callable that runs the stored logout-button callback once each time it is invoked.
 */
package com.priverex.reelsvideodownloader

import kotlinx.coroutines.CoroutineScope

class LogoutClickEffect(
    private val onLogoutButtonClicked: () -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        onLogoutButtonClicked()
    }
}
