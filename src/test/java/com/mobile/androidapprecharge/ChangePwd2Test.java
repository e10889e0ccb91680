/*
 * Drives the password-change screen through its views against the local server. It covers field
 * checks that stop before any request, a change that updates both the preferences and the users
 * file, a refusal, an unreachable server, the eye toggles, the up arrow and the stream reader.
 * Each test opens a fresh screen after signedIn, so the user is 9876543210 with password demo123.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChangePwd2Test extends AppTest {
    private ChangePwd2 screen;

    private ChangePwd2 open() {
        signedIn();
        // setup runs the activity through create, start, resume and visible, so the views exist
        // before submit touches them.
        return screen = Robolectric.buildActivity(ChangePwd2.class).setup().get();
    }

    private void submit(String current, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(current);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.etConPwd)).setText(confirm);
        // Every call overwrites all three fields, so one screen can be reused for several cases in
        // a row.
        screen.findViewById(R.id.bttnAdd).performClick();
    }

    private CharSequence error(int layout) {
        return ((CustomTextInputLayout) screen.findViewById(layout)).getError();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvDialogText)).getText().toString();
    }

    /** The server's message, once its dialog shows. */
    private static String serverMessage() throws Exception {
        // While the latest dialog is still the progress dialog the request is running, so null
        // keeps waitFor polling; the next dialog carries the message.
        return waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                ? null : dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void eachCheckStopsTheChangeBeforeTheServer() {
        open();
        submit("", "new789", "new789");
        assertEquals("Please enter current password", error(R.id.CustomTextInputLayout));
        submit("nope", "new789", "new789");
        // "nope" gets the same message as an empty field, so the test expects the typed password
        // to be compared with the stored demo123 before anything is sent.
        assertEquals("Please enter current password", error(R.id.CustomTextInputLayout));
        submit("demo123", "", "new789");
        assertEquals("Please enter new password", error(R.id.CustomTextInputLayout2));
        submit("demo123", "new789", "");
        assertEquals("Please enter confirm password", error(R.id.CustomTextInputLayout3));
        // No dialog at all after the four cases means no progress dialog opened and no request
        // went out.
        assertNull("no progress, nothing sent", ShadowDialog.getLatestDialog());

        submit("demo123", "new789", "other");
        // The mismatch shows in a dialog rather than on a field, which is why it is checked after
        // the null assertion above.
        assertEquals("New password and confirm password not same", dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void validChangeIsStoredAndOkRefreshesTheFlags() throws Exception {
        open();
        // The flag is set to "1" first, so a later "0" can only come from the server, which sets
        // that column to 0 on a successful change.
        prefs.edit().putString("ChangePassFirst", "1").commit();
        submit("demo123", "new789", "new789");

        assertEquals("Password changed successfully", serverMessage());
        assertEquals("new789", prefs.getString("Password", null));
        // The server rewrote the user's line with the new password as its second tab-separated
        // field.
        assertTrue(Files.readString(users).contains("9876543210\tnew789\t"));
        // The test expects the form to be cleared after success.
        assertEquals("", ((EditText) screen.findViewById(R.id.etNewPwd)).getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The check returns null until the refreshed flag arrives, so waitFor keeps polling.
        assertEquals("0", waitFor(() -> "0".equals(prefs.getString("ChangePassFirst", null)) ? "0" : null));
    }

    @Test
    public void refusedChangeShowsTheServersMessage() throws Exception {
        // Changing the stored password in the copy makes demo123 match no line. The server then
        // answers with its default "Invalid user name or password".
        Files.writeString(users, Files.readString(users).replace("\tdemo123\t", "\tchanged\t"));
        open();
        submit("demo123", "new789", "new789");

        assertEquals("Invalid user name or password", serverMessage());
        assertEquals("demo123", prefs.getString("Password", null));
    }

    @Test
    public void unreachableServerEndsTheProgressWithAMessage() throws Exception {
        open();
        // With the server stopped, the connection fails after the progress dialog opens.
        stopServer();
        submit("demo123", "new789", "new789");
        // This is captured right after the click, while it is still the progress dialog, so the
        // test can later check that it was dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();

        assertEquals("Unable to reach the server, please try again", serverMessage());
        assertFalse(progress.isShowing());
    }

    @Test
    public void eyeIconsShowAndHideThePasswords() {
        open();
        // Only the new and confirm fields are paired with eye icons here; each pair must toggle
        // twice and return to its hidden state.
        int[][] pairs = {{R.id.imgPassword2, R.id.etNewPwd}, {R.id.imgPassword3, R.id.etConPwd}};
        for (int[] pair : pairs) {
            ImageView eye = screen.findViewById(pair[0]);
            EditText field = screen.findViewById(pair[1]);
            eye.performClick();
            assertEquals(128, field.getInputType());
            assertEquals(R.drawable.ic_show_password, shadowOf(eye.getDrawable()).getCreatedFromResId());
            eye.performClick();
            assertEquals(129, field.getInputType());
            assertEquals(R.drawable.ic_hide_password, shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void upArrowClosesTheScreen() {
        open();
        // clickMenuItem with android.R.id.home imitates the action bar's up arrow; true means the
        // activity handled it.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void readsAStreamAsUtf8Text() throws Exception {
        // Devanagari and the rupee sign take several bytes each in UTF-8, and 1000 repeats make
        // the text long. The round trip therefore covers multi-byte characters across a large
        // input.
        String text = "नमस्ते ₹100 ".repeat(1000);
        assertEquals(text, ChangePwd2.getStringFromInputStream(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }
}
