/*
 * Renders a single-line outlined text field for an Instagram username or link, with a paste button
 * beside it. The text lives in the caller's `link` state, and messages live in its `error` state.
 * Typing, pasting and an exposed validate lambda all clear the error before calling `validate`,
 * which may then set a new one. On each recomposition, the caller receives the focus manager and
 * that lambda, so it can trigger validation or drop focus from outside.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.priverex.reelsvideodownloader.ui.theme.purple200
import java.util.Locale

@Composable
fun FieldView(
    modifier: Modifier = Modifier,
    link: MutableState<String>,
    validate: (String) -> Unit,
    error: MutableState<String>,
    getFocus: (FocusManager) -> Unit,
    getValidateMethod: (() -> Unit) -> Unit,
) {

    // A new lambda is handed to the caller on every recomposition. It validates `link.value`
    // exactly as stored, without the lowercasing that the typing path applies.
    getValidateMethod {
        error.value = ""
        validate(link.value)
    }
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp

    Row(
        modifier = Modifier
            .padding(start = 12.dp, end = 12.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val clipboardManager = LocalClipboardManager.current
        val focusManager = LocalFocusManager.current
        // Passed on each recomposition so the caller can clear focus, for example to hide the
        // keyboard.
        getFocus(focusManager)
        val value by link

        // You can also extract TextFieldColors to make them reusable
        val textFieldColors = TextFieldDefaults.outlinedTextFieldColors(
            textColor = MaterialTheme.colors.onBackground,
            focusedBorderColor = purple200,
            unfocusedBorderColor = purple200.copy(alpha = 0.4f)
        )
        OutlinedTextField(
            value = value,
            onValueChange = {
                if (!it.contains(" ")) {
                    link.value = it
                    error.value = ""
                    // The stored text keeps its casing, but validation sees a lowercase copy made
                    // with Locale.ROOT. "User" is kept as "User" and validated as "user".
                    validate(it.lowercase(Locale.ROOT))
                }
            },
            modifier = modifier
                .widthIn(max = screenWidth * 0.82f)
                .padding(start = 22.dp, end = 14.dp),
            label = {
                Text(
                    text = if (error.value.isEmpty()) "Username or Link" else error.value,
                    color = MaterialTheme.colors.primary
                )
            },
            isError = error.value.isNotEmpty(),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            shape = RoundedCornerShape(24.dp),
            colors = textFieldColors
        )


        IconButton(
            onClick = {
                val textToPaste = clipboardManager.getText()
                textToPaste?.let { it ->
                    it.text?.let {
                        // Pasted text skips the space check and the lowercasing used when typing,
                        // so it is stored and validated exactly as copied.
                        link.value = it
                        error.value = ""
                        validate(it)
                        focusManager.clearFocus()
                    }
                }
            }
        ) {
            Icon(
                tint = MaterialTheme.colors.secondary,
                painter = painterResource(id = R.drawable.ic_paste_txt_24_),
                contentDescription = "Contact Administrator"
            )

        }

        // Keeps a fixed 25dp gap after the paste button at the end of the row.
        Spacer(Modifier.width(25.dp))
    }
}
