/*
 * Holds three fixed composable lambdas for chips: a sort icon, plus a label and an error-tinted
 * icon for emptying the trash. As fields of one object, each lambda is built once and the same
 * instance is reused on every recomposition.
 */
package com.example.ui.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

public object `ComposableSingletons$FilterChipsKt` {
  /**
   * Sized to the assist chip's standard icon size so it fits a chip's icon slot.
   */
  internal val sortIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.Sort,
      contentDescription = "Sort order",
      modifier = Modifier.size(AssistChipDefaults.IconSize),
    )
  }

  internal val emptyTrashLabel: @Composable () -> Unit = {
    Text("Empty Trash")
  }

  /**
   * The tint is read from the theme at composition time, so it follows the active color scheme.
   */
  internal val emptyTrashIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.DeleteSweep,
      contentDescription = "Empty Trash",
      modifier = Modifier.size(AssistChipDefaults.IconSize),
      tint = MaterialTheme.colorScheme.error,
    )
  }
}
