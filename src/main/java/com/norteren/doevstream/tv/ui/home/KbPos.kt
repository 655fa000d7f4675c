package com.norteren.doevstream.tv.ui.home

/**
 * TV Addons Overlay — klavye pozisyonu (row, col) state sınıfı.
 */
data class KbPos(val row: Int, val col: Int)
