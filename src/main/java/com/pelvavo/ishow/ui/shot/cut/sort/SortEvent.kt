package com.pelvavo.ishow.ui.shot.cut.sort

/**
 * Posted when the sorted clips were joined and the result is loaded in the editor.
 */
class SortEvent
