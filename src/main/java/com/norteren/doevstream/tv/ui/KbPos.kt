/*
 * Holds the position of one keyboard key as a row and a column.
 */
package com.norteren.doevstream.tv.ui

private data class KbPos(val row: Int, val col: Int)
