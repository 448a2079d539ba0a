/*
 * Holds fixed composable lambdas that draw the back, share and delete icons, plus one empty
 * lambda. Each icon sets a content description for screen readers and reads its tint from the
 * MaterialTheme color scheme each time it is composed, so it follows theme changes.
 */
package com.example.ui.editor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletons_NoteEditorScreen {
    /**
     * As object properties, these are created once and reused, so callers pass the same lambda
     * instance on every recomposition.
     */
    val navigateBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Navigate back",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "Share",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Tinted with the theme's error color, unlike the two surface-colored icons above.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete note",
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Draws nothing, for a composable slot that must be filled but should stay empty.
     */
    val emptyContent: @Composable () -> Unit = {
    }
}
