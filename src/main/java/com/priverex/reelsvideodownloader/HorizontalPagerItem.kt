/*
 * Wraps a page-indexed composable so it renders one fixed page.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.runtime.Composable

fun HorizontalPagerItem(
    item: @Composable (Int) -> Unit,
    page: Int,
): @Composable () -> Unit = {
    item(page)
}
