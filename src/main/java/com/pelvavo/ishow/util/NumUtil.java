/*
 * Declares a utility class that has no members.
 */
package com.pelvavo.ishow.util;

public class NumUtil {
}
