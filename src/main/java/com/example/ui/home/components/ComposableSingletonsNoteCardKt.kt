/*
 * Supplies fixed icon and text lambdas for note actions: restore and delete-permanently pairs, pin
 * and archive icons, a move-to-trash pair, and an options icon. Because they are fields of one
 * object, each lambda is created once, and callers get the same stable instance instead of a new
 * one on each recomposition.
 */
package com.example.ui.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object `ComposableSingletons$NoteCardKt` {
  /**
   * This is the only icon in this object with a content description, a fixed 18 dp size and a
   * theme-based tint; the others use Icon's default size and tint.
   */
  internal val optionsIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.MoreVert,
      contentDescription = "Note Options",
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  internal val restoreLabel: @Composable () -> Unit = {
    Text("Restore")
  }

  /**
   * A null description leaves this icon out of accessibility output; the matching restore label
   * supplies the spoken text.
   */
  internal val restoreIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Restore, contentDescription = null)
  }

  internal val deletePermanentlyLabel: @Composable () -> Unit = {
    Text("Delete Permanently")
  }

  internal val deletePermanentlyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.DeleteForever, contentDescription = null)
  }

  internal val pinIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PushPin, contentDescription = null)
  }

  internal val archiveIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Archive, contentDescription = null)
  }

  internal val moveToTrashLabel: @Composable () -> Unit = {
    Text("Move to Trash")
  }

  internal val moveToTrashIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null)
  }
}
