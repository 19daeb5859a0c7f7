/*
 * A single-method callback that receives a list position as an Int.
 */
package com.privetia.app.delegate

interface OnItemChildClickListener {
    fun onItemChildClick(position: Int)
}
