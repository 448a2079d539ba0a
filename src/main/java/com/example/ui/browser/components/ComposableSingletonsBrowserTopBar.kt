/*
 * Defines the top bar's icons and menu-entry labels as composable lambdas created once at file
 * level with composableLambdaInstance, so callers can pass the same objects as slot content on
 * every recomposition. Each lambda takes no arguments and reads its colors from MaterialTheme when
 * it is composed, so the colors follow the active theme.
 */
package com.example.ui.browser.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * No size modifier is set, so the icon uses Icon's default size.
 */
internal val homeIcon = composableLambdaInstance(-1200805845, false, @Composable { ->
    Icon(imageVector = Icons.Default.Home, contentDescription = "Home", tint = MaterialTheme.colorScheme.onSurfaceVariant)
})

/**
 * At 16.dp this is the smallest icon in the file.
 */
internal val clearIcon = composableLambdaInstance(629092914, false, @Composable { ->
    Icon(imageVector = Icons.Default.Clear, contentDescription = "Clear", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
})

/**
 * Stop and reload use the same 18.dp size and tint, so showing one in place of the other keeps the
 * layout the same size.
 */
internal val stopIcon = composableLambdaInstance(-74763287, false, @Composable { ->
    Icon(imageVector = Icons.Default.Close, contentDescription = "Stop", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
})

internal val reloadIcon = composableLambdaInstance(-153315918, false, @Composable { ->
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Reload", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
})

// Content of a BadgedBox. It takes no BoxScope: a composable block wrapped here reports arity 2,
// so a three-argument call fails its cast.
internal val tabsIcon = composableLambdaInstance(-1347729294, false, @Composable { ->
    Icon(imageVector = Icons.Default.VpnLock, contentDescription = "Tabs", tint = MaterialTheme.colorScheme.primary)
})

/**
 * Uses the same onSurfaceVariant tint as the home icon; only the tabs icon uses primary.
 */
internal val menuIcon = composableLambdaInstance(806263481, false, @Composable { ->
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Menu", tint = MaterialTheme.colorScheme.onSurfaceVariant)
})

/**
 * Menu entries are split into a Text label and a matching icon, passed separately.
 */
internal val downloadsLabel = composableLambdaInstance(144307889, false, @Composable { ->
    Text("Downloads")
})

/**
 * A null contentDescription marks the icon as decorative, leaving the paired label to describe the
 * entry. With no tint, the icon takes the content color of the place it is drawn.
 */
internal val downloadsIcon = composableLambdaInstance(536070094, false, @Composable { ->
    Icon(imageVector = Icons.Default.Download, contentDescription = null)
})

/**
 * Same label-and-icon pattern as downloads.
 */
internal val settingsLabel = composableLambdaInstance(-1571550054, false, @Composable { ->
    Text("Browser Settings")
})

internal val settingsIcon = composableLambdaInstance(1249774199, false, @Composable { ->
    Icon(imageVector = Icons.Default.Settings, contentDescription = null)
})

/**
 * Same pattern again, with default colors.
 */
internal val privacyNoticeLabel = composableLambdaInstance(-1595240903, false, @Composable { ->
    Text("Privacy Notice")
})

internal val privacyNoticeIcon = composableLambdaInstance(1226083350, false, @Composable { ->
    Icon(imageVector = Icons.Default.Security, contentDescription = null)
})

/**
 * Label and icon both use the theme's error color, which sets this entry apart from the
 * default-colored menu entries.
 */
internal val exitSessionLabel = composableLambdaInstance(-1618931752, false, @Composable { ->
    Text(text = "Exit Private Session", color = MaterialTheme.colorScheme.error)
})

internal val exitSessionIcon = composableLambdaInstance(1202392501, false, @Composable { ->
    Icon(imageVector = Icons.Default.PowerSettingsNew, contentDescription = null, tint = MaterialTheme.colorScheme.error)
})
