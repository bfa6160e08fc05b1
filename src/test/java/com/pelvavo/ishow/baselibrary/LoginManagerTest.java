/*
 * Checks that LoginManager counts a user as logged in only while a non-empty ticket is stored. It
 * also checks that the ticket survives into a newly initialised instance and that logout clears
 * it.
 */
package com.pelvavo.ishow.baselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /** Logged in = a non-empty ticket is stored; logged out, the ticket reads null and the user id "". */
    @Test
    public void loggedInOnlyWithAStoredTicket() {
        LoginManager manager = LoginManager.Companion.getInstance();
        assertFalse(manager.isLogined());
        manager.setUserIdCode("U9");
        // An empty ticket still counts as logged out, and the user id reads "" even though "U9"
        // was set just before.
        manager.setTicket("");
        assertFalse(manager.isLogined());
        assertEquals("", manager.getUserIdCode());

        manager.setTicket("t9");
        assertTrue(manager.isLogined());
        assertEquals("t9", manager.getTicket());
        assertEquals("U9", manager.getUserIdCode());
        // A second instance initialised from the application finds the same ticket, so the ticket
        // is persisted rather than kept only in the singleton.
        LoginManager fresh = new LoginManager();
        fresh.init(RuntimeEnvironment.getApplication());
        assertTrue(fresh.isLogined());
        assertEquals("t9", fresh.getTicket());

        manager.logout();
        assertFalse(manager.isLogined());
        // After logout the ticket reads null, not "", while the user id reads "".
        assertNull(manager.getTicket());
        assertEquals("", manager.getUserIdCode());
    }
}
