/*
 * Plain mutable holder of one public int index, zero until set.
 */
package com.pelvavo.ishow.ui.main.discover.director;

public class GoHomeTabEvent {
    public int index;
}
