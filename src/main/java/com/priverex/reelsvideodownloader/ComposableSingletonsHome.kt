/*
 * Keeps composable lambdas as fields of one object, so each is built once and the same instance
 * can be passed to any content slot. The three labels take a RowScope receiver, so they can only
 * be invoked where a Row-scoped slot supplies one. The rest take no receiver. Icons come either
 * from Material vector icons or from drawable resources through painterResource, which has to run
 * during composition.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priverex.reelsvideodownloader.ui.theme.purple500

object ComposableSingletonsHome {
    /**
     * Text with only a string uses whatever text style the surrounding slot provides.
     */
    internal val yesLabel: @Composable RowScope.() -> Unit = {
        Text("Yes")
    }

    internal val noLabel: @Composable RowScope.() -> Unit = {
        Text("No")
    }

    /**
     * The 6.dp horizontal padding keeps the centred question off the container edges.
     */
    internal val logoutQuestion: @Composable () -> Unit = {
        Text(
            "Are you sure you want to logout?",
            Modifier.padding(horizontal = 6.dp),
            color = purple500,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
    }

    internal val downloadLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Download",
            color = Color.White,
            fontSize = 22.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Center
        )
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Share, "Share",
            tint = Color.White
        )
    }

    internal val savedIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_baseline_save_24),
            "Saved",
            tint = purple500
        )
    }

    /**
     * Modifier and tint are passed by position here, and scale(1.2f) draws the icon 20% larger
     * without changing its layout size.
     */
    internal val moreAppsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Person,
            "Profile",
            Modifier.scale(1.2f),
            purple500
        )
    }

    /**
     * Uses the same positional pattern, scaled by 1.1f, so it draws 10% larger.
     */
    internal val rateReviewIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_baseline_rate_review_24),
            "Rate & Review",
            Modifier.scale(1.1f),
            purple500
        )
    }

    internal val shareAppIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Share,
            "Profile",
            tint = purple500
        )
    }
}
