/*
 * SortAdapter calls onStartDrag when a clip's drag handle is pressed.
 */
package com.pelvavo.ishow.ui.shot.cut.sort.helper

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {
    fun onStartDrag(holder: RecyclerView.ViewHolder?)
}
