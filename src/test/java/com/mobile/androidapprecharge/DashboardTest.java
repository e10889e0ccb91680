/*
 * Checks the main screen after signedIn. It covers the action bar's custom view, HomeFragment in
 * rootLayout, the ChangePassFirst refresh, the WhatsApp and notification icons, each drawer item
 * and logout. It also covers the update flow, whose answer tests set through
 * AppUpdateManager.setUpdateAvailability.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {
    private Dashboard open() {
        signedIn();
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    private static View actionBar(Dashboard dashboard) {
        // The greeting and icons live in the action bar's custom view, not the activity layout, so
        // lookups go through here.
        return dashboard.getSupportActionBar().getCustomView();
    }

    @After
    public void noUpdate() {
        // Availability is a static field, so without this reset a test that sets UPDATE_AVAILABLE
        // could start the flow in later tests.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
    }

    @Test
    public void opensWithTheUserInTheActionBarAndHomeInRootLayout() {
        Dashboard dashboard = open();
        assertEquals("Welcome", ((TextView) actionBar(dashboard).findViewById(R.id.tvHomeTitle)).getText().toString());
        // Name and Usertype come from signedIn, joined by " - ".
        assertEquals("Ravi Kumar - Retailer",
                ((TextView) actionBar(dashboard).findViewById(R.id.tvHomeTitle2)).getText().toString());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof HomeFragment);
        // With no update available, nothing may be started at launch.
        assertNull("no update flow without an update", shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void startRefreshesChangePassFirstFromTheServer() throws Exception {
        open();
        // signedIn stores no ChangePassFirst, so this "1" can only come from the server's users
        // file. waitFor returns as soon as the key appears.
        assertEquals("1", waitFor(() -> prefs.getString("ChangePassFirst", null)));
    }

    @Test
    public void whatsAppOpensTheChatOrToastsWhenNothingCanOpenIt() {
        Dashboard dashboard = open();
        actionBar(dashboard).findViewById(R.id.imgwhatsapp).performClick();
        // The phone is the whatsapp value from signedIn, and the text parameter is empty.
        assertEquals("http://api.whatsapp.com/send?phone=919876543210&text=",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which is how the second tap reaches the toast.
        shadowOf(context).checkActivities(true);
        actionBar(dashboard).findViewById(R.id.imgwhatsapp).performClick();
        assertEquals("WhatsApp cannot be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationIconOpensInsuranceNotificationsForResult() {
        Dashboard dashboard = open();
        actionBar(dashboard).findViewById(R.id.imgNotification).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(Notification.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Insurance", started.intent.getStringExtra("rechargetype"));
        assertEquals(2000, started.requestCode);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Dashboard dashboard = open();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The arrays are parallel: items[i] must open screens[i], so a new drawer entry needs its
        // class at the same index.
        int[] items = {R.id.nav_profile, R.id.nav_changepwd, R.id.nav_notifications, R.id.nav_contact, R.id.nav_about};
        Class<?>[] screens = {EditProfile.class, ChangePwd2.class, Notification.class, ContactUs.class, AboutUs.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the drawer's item handling as a tap would.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsTheUserAndOpensSignin() {
        Dashboard dashboard = open();
        myDbAdapter db = new myDbAdapter(context);
        // The nullColumnHack "Id" allows an empty ContentValues. Each insert adds a row with a
        // generated Id, so logout has rows to delete.
        db.myhelper.getWritableDatabase().insert(myDbAdapter.myDbHelper.TABLE_NAME, "Id", new ContentValues());
        db.myhelper.getWritableDatabase().insert(myDbAdapter.myDbHelper.TABLE_NAME, "Id", new ContentValues());

        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);

        // Every preference key must be gone, not only the credentials.
        assertTrue(prefs.getAll().isEmpty());
        // getData2 counts the remaining rows; logout is expected to delete all of them.
        assertEquals(0, db.getData2().getCount());
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Signin.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void immediateUpdateStartsAndStartsAgainWhenItFails() {
        // This is set before open because the update check runs during setup.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        Dashboard dashboard = open();
        ShadowActivity.IntentForResult flow = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(530, flow.requestCode);

        // A canceled result for the flow's request code counts as a failed update. The test
        // expects a toast and a fresh start of the flow with the same code.
        shadowOf(dashboard).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Update flow failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(530, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void updateInProgressIsResumed() {
        // An update already in progress must be resumed even though UPDATE_AVAILABLE was never
        // set.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
        Dashboard dashboard = open();
        assertEquals(530, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
    }
}
