/*
 * Signs in through the real screen against the local server. With the right password for
 * 9876543210, the reply's fields must be stored in MyPrefs, Dashboard started and sign-in
 * finished. A wrong password must instead toast the server's message and store nothing.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SigninTest extends AppTest {
    private Signin signIn(String userName, String password) {
        Signin activity = Robolectric.buildActivity(Signin.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.bttnSignin).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensDashboard() throws Exception {
        Signin activity = signIn("9876543210", "demo123");
        // getNextStartedActivity gives null until the reply is handled, so waitFor polls until the
        // Intent exists.
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", prefs.getString("Username", null));
        assertEquals("demo123", prefs.getString("Password", null));
        assertEquals("Ravi Kumar", prefs.getString("Name", null));
        assertEquals("Retailer", prefs.getString("Usertype", null));
        assertEquals("919876543210", prefs.getString("whatsapp", null));
        // ChangePassFirst comes only from the server's reply, here the "1" in the users file.
        assertEquals("1", prefs.getString("ChangePassFirst", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Signin activity = signIn("9876543210", "wrong");
        // The toast text is null until a toast shows; the server's default failure text is
        // expected.
        assertEquals("Invalid user name or password", waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing is written on failure, so even Username is absent.
        assertFalse(prefs.contains("Username"));
    }
}
