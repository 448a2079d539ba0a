/*
 * Sort orders for the note list, each with its comparator. next wraps around: TITLE_ASC (ordinal
 * 2) gives (2 + 1) % 3 = 0, which is MODIFIED_DESC.
 */
package com.example.domain.model

enum class SortOrder(val label: String, val comparator: Comparator<Note>) {
    MODIFIED_DESC("Newest first", compareByDescending { it.updatedAt }),
    MODIFIED_ASC("Oldest first", compareBy { it.updatedAt }),
    TITLE_ASC("Title A-Z", compareBy(String.CASE_INSENSITIVE_ORDER) { it.title });

    /** The "Sort order" chip steps through the orders in turn. */
    fun next(): SortOrder = entries[(ordinal + 1) % entries.size]
}
