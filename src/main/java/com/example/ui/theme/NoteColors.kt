/*
 * Holds a fixed colour palette, and a note's colourIndex picks an entry from it.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Wraps a single colour, read through light.
 */
class NoteColor(val light: Color)

/**
 * A note stores the index of its colour in options; index 0 is the plain default.
 */
object NoteColors {
    /**
     * Notes store positions in this list. Reordering or removing entries changes the colour of
     * notes that are already saved.
     */
    val options = listOf(
        NoteColor(light = Color(0xFFFFFFFF)),
        NoteColor(light = Color(0xFFFFCDD2)),
        NoteColor(light = Color(0xFFFFE0B2)),
        NoteColor(light = Color(0xFFFFF9C4)),
        NoteColor(light = Color(0xFFC8E6C9)),
        NoteColor(light = Color(0xFFBBDEFB)),
        NoteColor(light = Color(0xFFE1BEE7)),
    )

    /**
     * Any index outside the list, such as -1 or 7, falls back to entry 0.
     */
    fun of(index: Int): NoteColor = options.getOrElse(index) { options[0] }
}
