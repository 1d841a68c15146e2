package com.priverex.reelsvideodownloader

import androidx.compose.ui.graphics.GraphicsLayerScope

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.google.android.material.animation.AnimationUtils

import kotlin.math.absoluteValue

@ExperimentalPagerApi
fun PagerScope.HorizontalPagerGraphicsLayer(page: Int): GraphicsLayerScope.() -> Unit = {
    // Calculate the absolute offset for the current page from the
    // scroll position. We use the absolute value which allows us to mirror
    // any effects for both directions
    val pageOffset = calculateCurrentOffsetForPage(page).absoluteValue

    // We animate the scaleX + scaleY, between 85% and 100%
    AnimationUtils.lerp(
        0.85f,
        1f,
        1f - pageOffset.coerceIn(0f, 1f),
    ).also { scale ->
        scaleX = scale
        scaleY = scale
    }

    // We animate the alpha, between 50% and 100%
    alpha = AnimationUtils.lerp(
        0.5f,
        1f,
        1f - pageOffset.coerceIn(0f, 1f),
    )
}
