/*
 * Supplies animated-visibility content that renders a two-chip group, "Profile Picture" and
 * "Story", bound to a shared selected-option state.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.priverex.reelsvideodownloader.composables.ChipGroup

internal class OptionChipsContent(private val selectedOption: MutableState<String>) :
    @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val selected = selectedOption.value
        // Remembered per state object so that recompositions pass ChipGroup the same callback
        // instance, and a different MutableState yields a new lambda.
        val onOptionSelected: (String) -> Unit = remember(selectedOption) {
            { selectedOption.value = it }
        }
        ChipGroup(listOf("Profile Picture", "Story"), selected, onOptionSelected)
    }
}
