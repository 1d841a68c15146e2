/*
 * Builds the home screen body as a lambda over BoxWithConstraintsScope, which the caller runs
 * inside its own box. A column stacks the app bar, the link field, the animated option chips, a
 * Download button and a scrolling download area. The parameters carry the shared state:
 * showProfilePictureAndDownloadOption drives the chips, selectedOption carries the chosen chip
 * into submission, and fieldFocus holds the focus manager that the field hands back through
 * FocusManagerCapture so the button can clear it.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.priverex.reelsvideodownloader.ui.theme.purple200

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * The function itself is not composable; it returns a composable lambda, so remember and the other
 * composable calls run only when that lambda is invoked during composition.
 */
@OptIn(ExperimentalAnimationApi::class)
fun HomeBoxContent(
    homeViewModel: HomeViewModel,
    navController: NavHostController,
    showLogoutAlert: MutableState<Boolean>,
    coroutine: CoroutineScope,
    showProfilePictureAndDownloadOption: MutableState<Boolean>,
    scaffoldState: ScaffoldState,
    fieldFocus: Ref.ObjectRef<FocusManager>,
    validate: Ref.ObjectRef<() -> Unit>,
    validator: (() -> Unit) -> Unit,
    selectedOption: MutableState<String>,
): @Composable (BoxWithConstraintsScope.() -> Unit) = {
    Column(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        // Keyed on showLogoutAlert, the same action object survives recompositions and is rebuilt
        // only when a different state object is passed.
        AppBar(
            homeViewModel = homeViewModel,
            navController = navController,
            onLogoutButtonClicked = remember(showLogoutAlert) { ShowLogoutAlertAction(showLogoutAlert) },
        )

        Spacer(modifier = Modifier.height(15.dp))

        // Each edited link decides whether the download options show, so options from an
        // earlier link are not shown.
        FieldView(
            link = homeViewModel.link,
            validate = LinkInputHandler(homeViewModel, coroutine, showProfilePictureAndDownloadOption, scaffoldState),
            error = homeViewModel.error,
            getFocus = FocusManagerCapture(fieldFocus),
            getValidateMethod = ValidateAction(validate, validator),
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Reading .value here makes this block recompose whenever the flag changes.
        AnimatedVisibility(visible = showProfilePictureAndDownloadOption.value) {
            // OptionChipsContent returns a lambda with a receiver, invoked with the
            // AnimatedVisibility scope as its receiver.
            OptionChipsContent(selectedOption)(this)
        }

        Spacer(modifier = Modifier.height(35.dp))

        // SubmitLinkAction is built at click time, so it sees the current fieldFocus.element and
        // selectedOption; if no focus manager was captured yet, nothing is cleared and null is
        // passed on.
        TextButton(
            onClick = {
                fieldFocus.element?.clearFocus()
                SubmitLinkAction(fieldFocus.element, homeViewModel, coroutine, scaffoldState, navController, selectedOption)()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp)
                .background(
                    color = purple200,
                    shape = CircleShape,
                )
                .padding(vertical = 3.dp),
        ) {
            Text(text = "Download")
        }

        // Only this inner column scrolls, filling the space below the button while the parts above
        // stay fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(modifier = Modifier.height(28.dp))

            // align works because this modifier is built inside the enclosing ColumnScope.
            DownloadContent(
                homeViewModel,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
