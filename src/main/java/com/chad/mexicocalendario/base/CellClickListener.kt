package com.chad.mexicocalendario.base

/**
 * Single-method callback raised when a calendar cell is tapped; carries no cell data.
 */
interface CellClickListener {
    /**
     * Called when the user clicks a cell.
     */
    fun onCellClickListener()
}
