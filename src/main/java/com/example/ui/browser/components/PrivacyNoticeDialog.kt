/*
 * Shows a modal dialog that tells the user, in Spanish, which protections the privacy feature
 * includes and which it leaves out. PrivacyNoticeDialog builds a Material 3 AlertDialog whose body
 * is a column of NoticePoint rows, each an icon beside a bold title and a lighter description. The
 * caller owns visibility: a dismiss request (back press or outside tap) and the confirm button
 * both invoke the same onDismiss callback. The dialog stays on screen until the caller stops
 * composing it, and no state is held here.
 */
package com.example.ui.browser.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Dialog explaining to the user what the privacy protection does and what it
 * does NOT do.
 */
@Composable
fun PrivacyNoticeDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the confirm slot is filled, so the dialog shows a single button, and the caller's
    // modifier applies to the dialog itself rather than to the inner rows.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null
            )
        },
        title = {
            Text(text = "Qué hace 'obfuscate my privacy'")
        },
        text = {
            Column {
                // The first three points share the Check icon and one fixed tint literal to mark
                // included features.
                NoticePoint(
                    icon = Icons.Outlined.Check,
                    tint = Color(0xFF9DE4C4),
                    title = "Bloqueo de rastreadores",
                    description = "Dominios conocidos de telemetría y analítica son bloqueados antes de cargarse."
                )
                NoticePoint(
                    icon = Icons.Outlined.Check,
                    tint = Color(0xFF9DE4C4),
                    title = "Migración HTTPS",
                    description = "Navegación sobre HTTP se migra a HTTPS antes de cargar la página."
                )
                NoticePoint(
                    icon = Icons.Outlined.Check,
                    tint = Color(0xFF9DE4C4),
                    title = "Supresión de huella JS",
                    description = "Se neutralizan APIs comunes de fingerprinting (canvas, WebGL, AudioContext, navigator.plugins, etc.)."
                )
                // This point pairs the Close icon with colorScheme.error, so its color follows the
                // theme and sets the excluded items apart from the three above.
                NoticePoint(
                    icon = Icons.Outlined.Close,
                    tint = MaterialTheme.colorScheme.error,
                    title = "Qué NO incluido",
                    description = "NO proxy/VPN, NO almacén sellado, NO offline, NO cifrado local real."
                )
            }
        },
        confirmButton = {
            Button(
                onClick = onDismiss,
                modifier = Modifier.testTag("privacy_notice_confirm_button")
            ) {
                // Tapping the button calls onDismiss, the same callback as a dismiss request, and
                // UI tests find it by the tag privacy_notice_confirm_button.
                Text("Entendido")
            }
        },
        modifier = modifier
    )
}

/**
 * Renders one entry as a full-width row with 4dp vertical padding. Callers choose the icon and its
 * tint, while both text colors come from the theme.
 */
@Composable
private fun NoticePoint(
    icon: ImageVector,
    tint: Color,
    title: String,
    description: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The 2dp top padding sits inside the 18dp box, nudging the glyph down to line up with the
        // title's first line under Alignment.Top. The null contentDescription leaves the meaning
        // to the text.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .padding(top = 2.dp),
            tint = tint
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title and description share bodySmall. The title adds SemiBold weight and onSurface
            // color, while the description uses the dimmer onSurfaceVariant.
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
