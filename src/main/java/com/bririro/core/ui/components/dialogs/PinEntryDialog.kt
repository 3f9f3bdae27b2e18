/*
 * Builds a PIN prompt on top of PremiumDialog, with a row of dots showing how many digits are in,
 * an optional message line under it and an on-screen keypad below. Both input paths feed the same
 * local appendDigit, which holds the partial entry in composable state and hands a complete entry
 * to the caller. Number and delete keys from the remote are handled in the content column's
 * preview handler, ahead of the focused keypad button, and consumed there. All other keys, such as
 * the arrows and OK, go on to the keypad.
 */
package com.bririro.core.ui.components.dialogs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.interaction.TvClickableSurface

/**
 * Number of digits in a complete entry; it is also the number of dots drawn and the length at
 * which appendDigit submits.
 */
private const val PIN_LENGTH = 4

/**
 * Maps both the top-row digit keys and the numeric keypad keys to the same characters, so either
 * kind of remote or keyboard enters the same digit. Keys not in the map fall through to the delete
 * check.
 */
private val DigitKeys = mapOf(
    Key.Zero to '0', Key.One to '1', Key.Two to '2', Key.Three to '3', Key.Four to '4',
    Key.Five to '5', Key.Six to '6', Key.Seven to '7', Key.Eight to '8', Key.Nine to '9',
    Key.NumPad0 to '0', Key.NumPad1 to '1', Key.NumPad2 to '2', Key.NumPad3 to '3', Key.NumPad4 to '4',
    Key.NumPad5 to '5', Key.NumPad6 to '6', Key.NumPad7 to '7', Key.NumPad8 to '8', Key.NumPad9 to '9'
)

/**
 * Asks for the four-digit PIN, typed on the remote's number keys or picked on the on-screen keypad.
 * The fourth digit submits it through onPinEntered and empties the entry for another try; the
 * dialog stays open, so the caller closes it or passes a message such as "Incorrect PIN".
 */
@Composable
fun PinEntryDialog(
    title: String,
    cancelLabel: String,
    onDismiss: () -> Unit,
    onPinEntered: (String) -> Unit,
    message: String? = null
) {
    // The digits typed so far. It stays between 0 and PIN_LENGTH - 1 characters, because the entry
    // is cleared as soon as it reaches PIN_LENGTH.
    var pin by remember { mutableStateOf("") }
    // Shared with the "1" keypad key and with PremiumDialog, which requests it once the dialog is
    // shown.
    val firstKeyFocusRequester = remember { FocusRequester() }

    // Called by both the remote keys and the on-screen keys, so the two input paths follow one
    // rule.
    fun appendDigit(digit: Char) {
        // Keeps pin from ever growing past PIN_LENGTH characters.
        if (pin.length >= PIN_LENGTH) return
        val updated = pin + digit
        // Example: pin "123" plus '4' gives "1234", which has length 4. pin is reset to "" first
        // and then "1234" is passed on, so the dots show empty while the caller checks it.
        if (updated.length == PIN_LENGTH) {
            pin = ""
            onPinEntered(updated)
        } else {
            pin = updated
        }
    }

    // The width is 34% of the screen but at least 30%, and a null maxHeight lets the dialog grow
    // with its content. The footer holds only the cancel button, which calls onDismiss just as a
    // dismiss request does.
    PremiumDialog(
        title = title,
        onDismiss = onDismiss,
        widthFraction = 0.34f,
        minWidth = 0.3f,
        maxHeight = null,
        initialFocusRequester = firstKeyFocusRequester,
        footer = {
            PremiumDialogFooterButton(text = cancelLabel, onClick = onDismiss)
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Null for any key that is not a digit key.
                    val digit = DigitKeys[event.key]
                    when {
                        digit != null -> {
                            appendDigit(digit)
                            true
                        }
                        // Backspace and Delete both remove the last digit. dropLast on an empty
                        // string gives an empty string, so deleting with nothing entered changes
                        // nothing.
                        event.key == Key.Backspace || event.key == Key.Delete -> {
                            pin = pin.dropLast(1)
                            true
                        }
                        else -> false
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Passes the current length, and PinDots fills that many dots from the left.
            PinDots(filled = pin.length)
            // A null or blank message adds no line.
            message?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppColors.live
                )
            }
            // Keypad presses go through the same appendDigit and dropLast as the remote keys.
            PinKeypad(
                firstKeyFocusRequester = firstKeyFocusRequester,
                onDigit = ::appendDigit,
                onDelete = { pin = pin.dropLast(1) }
            )
        }
    }
}

/**
 * Draws PIN_LENGTH circles. For filled = 2, the dots at index 0 and 1 take the brand color and the
 * last two stay as empty outlines.
 */
@Composable
private fun PinDots(filled: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        repeat(PIN_LENGTH) { index ->
            val isFilled = index < filled
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(if (isFilled) AppColors.brand else AppColors.surfaceEmphasis, CircleShape)
                    .border(1.dp, if (isFilled) AppColors.brand else AppColors.outline, CircleShape)
            )
        }
    }
}

/**
 * Rows 1-2-3, 4-5-6, 7-8-9 and 0 with delete. The "1" key takes the initial focus.
 */
@Composable
private fun PinKeypad(
    firstKeyFocusRequester: FocusRequester,
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each string is one row, with one key per character.
        listOf("123", "456", "789").forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the "1" key gets the focus requester, so it is the key PremiumDialog
                // focuses when it opens.
                row.forEach { digit ->
                    PinKey(
                        label = digit.toString(),
                        onClick = { onDigit(digit) },
                        modifier = if (digit == '1') Modifier.focusRequester(firstKeyFocusRequester) else Modifier
                    )
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty key-sized box in the first column puts 0 under 8 and delete under 9.
            Box(modifier = Modifier.size(KeySize))
            PinKey(label = "0", onClick = { onDigit('0') })
            // Same action as the remote's Backspace or Delete key.
            PinKey(label = "⌫", onClick = onDelete)
        }
    }
}

/**
 * Shared by the keys and the spacer box, so the bottom row lines up with the rows above.
 */
private val KeySize = 56.dp
private val KeyShape = RoundedCornerShape(14.dp)

@Composable
private fun PinKey(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A focused key fills with the brand color, gets a ring of the shared focus border width and
    // grows to 106%, so it stands out on a TV screen.
    TvClickableSurface(
        onClick = onClick,
        modifier = modifier.size(KeySize),
        shape = ClickableSurfaceDefaults.shape(shape = KeyShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = AppColors.surfaceEmphasis,
            contentColor = AppColors.textPrimary,
            focusedContainerColor = AppColors.brand,
            focusedContentColor = AppColors.onPrimary
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(FocusSpec.borderWidth, AppColors.focus), shape = KeyShape)
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f)
    ) {
        // The inner box gives the label the full key size to center in.
        Box(modifier = Modifier.size(KeySize), contentAlignment = Alignment.Center) {
            Text(text = label, style = MaterialTheme.typography.titleMedium)
        }
    }
}
