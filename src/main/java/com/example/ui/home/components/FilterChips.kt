/*
 * Draws a horizontally scrolling row: one chip per NoteFilter, a sort chip that asks for the next
 * order, and an empty-trash chip. It holds no state of its own. The selection, the sort and the
 * count all come from the caller, and each tap only reports the requested change upward.
 */
package com.example.ui.home.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.NoteFilter
import com.example.domain.model.SortOrder

/**
 * Every slot here either captures a value or comes from `ComposableSingletons$FilterChipsKt`.
 */
@Composable
fun FilterChips(
    selectedFilter: NoteFilter,
    onFilterSelected: (NoteFilter) -> Unit,
    sortOrder: SortOrder,
    onSortOrderChange: (SortOrder) -> Unit,
    trashCount: Int,
    onEmptyTrash: () -> Unit,
    modifier: Modifier = Modifier
) {
    // horizontalScroll comes before padding, so the side padding scrolls along with the chips
    // instead of staying fixed at the edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Chips follow the declaration order of NoteFilter. With trashCount 3, the trash chip
        // reads its label followed by "(3)". At 0 the count is left off.
        NoteFilter.entries.forEach { filter ->
            val label = if (filter == NoteFilter.TRASH && trashCount > 0) "${filter.label} ($trashCount)" else filter.label
            // Only the chip equal to selectedFilter shows as selected.
            FilterChip(
                selected = filter == selectedFilter,
                onClick = { onFilterSelected(filter) },
                label = { Text(label) }
            )
        }
        // The tap reports sortOrder.next(). The label changes only after the caller passes the new
        // order back in.
        AssistChip(
            onClick = { onSortOrderChange(sortOrder.next()) },
            label = { Text(sortOrder.label) },
            leadingIcon = `ComposableSingletons$FilterChipsKt`.sortIcon
        )
        // The empty-trash chip appears only in the trash view, and only when there is something to
        // remove.
        if (selectedFilter == NoteFilter.TRASH && trashCount > 0) {
            AssistChip(
                onClick = onEmptyTrash,
                label = `ComposableSingletons$FilterChipsKt`.emptyTrashLabel,
                leadingIcon = `ComposableSingletons$FilterChipsKt`.emptyTrashIcon
            )
        }
    }
}
