/*
 * Renders a horizontally scrolling editor toolbar with seven formatting buttons and a color
 * picker. Each formatting button only forwards its click to a caller-supplied lambda, so the
 * toolbar changes no text itself. The only state kept here is whether the color dropdown is open.
 * The selected color arrives as currentColorIndex and leaves only through onColorSelected, so the
 * highlighted swatch moves only after the caller passes the new index back in. Every control
 * carries a test tag so UI tests can find it.
 */
package com.example.ui.editor.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.NoteColors

/**
 * The caller owns every formatting action and the current color. currentColorIndex is matched
 * against positions in NoteColors.options, so a value outside that range, such as -1, leaves no
 * swatch highlighted rather than failing.
 */
@Composable
fun FormattingToolbar(
    onApplyBold: () -> Unit,
    onApplyItalic: () -> Unit,
    onApplyUnderline: () -> Unit,
    onApplyHeading: () -> Unit,
    onApplyBulletList: () -> Unit,
    onApplyNumberedList: () -> Unit,
    onApplyChecklist: () -> Unit,
    currentColorIndex: Int,
    onColorSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // remember keeps the open flag across recompositions, but it is not rememberSaveable, so the
    // menu closes after a configuration change or when the toolbar leaves composition.
    var colorPickerExpanded by remember { mutableStateOf(false) }

    // Toolbar container with rounded top corners
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        tonalElevation = 3.dp
    ) {
        // horizontalScroll lets the row grow wider than the screen, so on a narrow display the
        // trailing buttons, including the color picker, are reached by scrolling instead of being
        // squeezed or clipped.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // 1. Heading
            IconButton(
                onClick = onApplyHeading,
                modifier = Modifier.testTag("format_heading_button")
            ) {
                // The heading, bold, italic and underline buttons draw styled letters instead of
                // icons, so each button previews the style it applies. These labels have no
                // contentDescription, which leaves the letter itself as the visible cue.
                Text(
                    text = "H1",
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.primary
                )
            }

            // 2. Bold
            IconButton(
                onClick = onApplyBold,
                modifier = Modifier.testTag("format_bold_button")
            ) {
                Text(
                    text = "B",
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp
                )
            }

            // 3. Italic
            IconButton(
                onClick = onApplyItalic,
                modifier = Modifier.testTag("format_italic_button")
            ) {
                Text(
                    text = "I",
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp
                )
            }

            // 4. Underline
            IconButton(
                onClick = onApplyUnderline,
                modifier = Modifier.testTag("format_underline_button")
            ) {
                Text(
                    text = "U",
                    textDecoration = TextDecoration.Underline,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 15.sp
                )
            }

            // 5. Bullet List
            IconButton(
                onClick = onApplyBulletList,
                modifier = Modifier.testTag("format_bullet_button")
            ) {
                // Icon-based buttons are sized to 20dp so they match the visual weight of the text
                // labels beside them.
                Icon(Icons.AutoMirrored.Filled.List, contentDescription = "bullet list", modifier = Modifier.size(20.dp))
            }

            // 6. Numbered List
            IconButton(
                onClick = onApplyNumberedList,
                modifier = Modifier.testTag("format_numbered_button")
            ) {
                Icon(Icons.Default.FormatListNumbered, contentDescription = "numbered list", modifier = Modifier.size(20.dp))
            }

            // 7. Checklist / Task
            IconButton(
                onClick = onApplyChecklist,
                modifier = Modifier.testTag("format_checklist_button")
            ) {
                Icon(Icons.Default.CheckBox, contentDescription = "checklist task", modifier = Modifier.size(20.dp))
            }

            // With the row's 4dp spacedBy applied on both sides of this 4dp spacer, the gap before
            // the color picker is 4 + 4 + 4 = 12dp, compared with 4dp between the other buttons.
            // This sets the picker apart as a separate group.
            Spacer(modifier = Modifier.width(4.dp))

            // 8. Color Swatches Selector
            Box(contentAlignment = Alignment.TopStart) {
                // Wrapping the button and the menu in one Box anchors the DropdownMenu to the
                // palette button's position.
                IconButton(
                    onClick = { colorPickerExpanded = true },
                    modifier = Modifier.testTag("color_picker_button")
                ) {
                    Icon(Icons.Default.Palette, contentDescription = "Select color", modifier = Modifier.size(20.dp))
                }

                // The menu shows while colorPickerExpanded is true. A tap outside the menu or a
                // back press calls onDismissRequest, which clears the flag so the next palette tap
                // can open it again.
                DropdownMenu(
                    expanded = colorPickerExpanded,
                    onDismissRequest = { colorPickerExpanded = false }
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The index passed to onColorSelected is the swatch's position in
                        // NoteColors.options, so reordering that list changes what every stored
                        // index means.
                        NoteColors.options.forEachIndexed { index, color ->
                            val isSelected = currentColorIndex == index
                            // Modifier order matters here. clip comes before background so the
                            // fill is circular, and it also comes before clickable so the press
                            // ripple stays inside the circle. A selected swatch gets a 2dp
                            // primary-color border, and the others get a 1dp gray border at half
                            // alpha.
                            Box(
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(color.light)
                                    .border(
                                        width = if (isSelected) 2.dp else 1.dp,
                                        color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Gray.copy(alpha = 0.5f),
                                        shape = CircleShape
                                    )
                                    .clickable {
                                        // The choice is reported before the menu closes. The
                                        // highlight changes only once the caller updates
                                        // currentColorIndex in response.
                                        onColorSelected(index)
                                        colorPickerExpanded = false
                                    }
                            )
                        }
                    }
                }
            }
        }
    }
}
