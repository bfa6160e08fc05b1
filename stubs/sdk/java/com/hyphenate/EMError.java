/*
 * Stand-in for the Hyphenate IM SDK's EMError (no registry serves that SDK): the error codes the
 * chat stand-in reports.
 */
package com.hyphenate;

public class EMError {
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
}
