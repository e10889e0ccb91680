/*
 * Builds Signin and prints the visible text of its view tree. With the username property set, it
 * fills both fields, taps sign in and waits for either a started activity or a toast. It then
 * prints the Dashboard built from that Intent, or else the toast text. Unlike AppTest, it starts
 * no server, so one must already be listening at DomailUrl.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start under Robolectric, its host here (not a test; see README): opens the launcher, Signin,
 * prints what the screen shows, and, given -Dusername and -Dpassword, signs in against the running server.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
        show(signin);
        String userName = System.getProperty("username");
        if (userName == null) {
            // Without -Dusername only the sign-in screen is printed.
            return;
        }
        ((EditText) signin.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) signin.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
        System.out.println("(Sign in tapped)");
        signin.findViewById(R.id.bttnSignin).performClick();
        Object answer = AppTest.waitFor(() -> {
            Intent next = shadowOf(signin).getNextStartedActivity();
            // The started Intent takes precedence. The toast text is null until a toast shows, so
            // polling continues while neither has happened.
            return next != null ? next : ShadowToast.getTextOfLatestToast();
        });
        if (answer instanceof Intent) {
            // Building Dashboard from the captured Intent opens it as sign-in would have.
            show(Robolectric.buildActivity(Dashboard.class, (Intent) answer).setup().get());
        } else {
            System.out.println("Toast: " + answer);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== Screen " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so fields and buttons are printed here too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty view prints its hint in parentheses instead; a view with no hint prints
            // "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
