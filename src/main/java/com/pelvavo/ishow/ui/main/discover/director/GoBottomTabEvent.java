/*
 * Plain mutable holder of two public int positions, each zero until set.
 */
package com.pelvavo.ishow.ui.main.discover.director;

public class GoBottomTabEvent {
    public int topIndex;
    public int index;
}
