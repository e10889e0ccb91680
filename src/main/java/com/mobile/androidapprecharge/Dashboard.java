/*
 * Main screen after sign-in, showing a fragment area, a navigation drawer and a custom action bar.
 * During onCreate it applies the saved language, starts a Play in-app update check that forces an
 * immediate update when one is available, and fills the bar with a welcome line and the stored
 * name and user type. onStart logs in again in the background with the saved credentials and
 * stores the returned ChangePassFirst flag. Drawer items open other screens, and logout clears the
 * "MyPrefs" store and the local database rows before returning to Signin.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

public class Dashboard
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Handle to the private "MyPrefs" store, assigned in onCreate; it holds lang, Name, Usertype,
     * whatsapp, Username, Password and ChangePassFirst, and onStart relies on onCreate having set
     * it first.
     */
    SharedPreferences SharedPrefs;

    TextView tvName, tvSubtitle;

    /**
     * Request code passed to the update flow, so onActivityResult can tell update results from the
     * 2000 code used for other screens.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private static final String TAG = "MainActivity";

    /**
     * Custom action bar view inflated in onCreate.
     */
    View v;
    String responseMobile = "";

    /**
     * Changes the process default locale and the base context's resource configuration, so strings
     * read from resources afterwards come from the chosen language's resources.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    protected void onStart() {
        // Runs on every start, including each return from another screen, so the ChangePassFirst
        // flag is fetched again each time.
        refreshUserFlags();
        super.onStart();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        System.out.println(SharedPrefs.getString("lang", "en"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // Falls back to "en" when no language has been saved.
        setLocale(SharedPrefs.getString("lang", "en"));

        checkForAppUpdate();

        // The home fragment is shown first; pushFragment replaces whatever the root layout holds.
        pushFragment(new HomeFragment());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
        }

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.custom_imageview, null);

        TextView tvHomeTitle = v.findViewById(R.id.tvHomeTitle);
        TextView tvHomeTitle2 = v.findViewById(R.id.tvHomeTitle2);
        ImageView imgwhatsapp = v.findViewById(R.id.imgwhatsapp);

        // The welcome text is read after setLocale, so it uses the selected language.
        tvHomeTitle.setText(getResources().getString(R.string.Welcome));
        // A missing Name or Usertype comes back as null and is shown as the text "null", for
        // example "null - null" before any login data is stored.
        tvHomeTitle2.setText(SharedPrefs.getString("Name", null) + " - " + SharedPrefs.getString("Usertype", null));
        // Selecting the TextView is what lets a marquee set in its layout scroll a long name.
        tvHomeTitle2.setSelected(true);
        actionBar.setCustomView(v);

        // Opens a WhatsApp send link for the stored number with an empty message; with no stored
        // number the link carries "phone=null".
        imgwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String whatsAppRoot = "http://api.whatsapp.com/";
                    String number = "send?phone=" + SharedPrefs.getString("whatsapp", null);
                    String text = "&text=";

                    String url = whatsAppRoot + number + text;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView imgNotification = v.findViewById(R.id.imgNotification);
        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, Notification.class);
                // The notification screen is told its type is "Insurance"; its result under code
                // 2000 is not handled here beyond the superclass.
                intent.putExtra("rechargetype", "Insurance");
                startActivityForResult(intent, 2000);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already set appUpdateManager by the time onResume runs, which this call
        // depends on.
        checkNewAppVersionState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed immediate update starts the check again, so the user is prompted
        // again while an allowed update stays available.
        if (requestCode == REQ_CODE_VERSION_UPDATE && resultCode != RESULT_OK) {
            Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
            checkForAppUpdate();
        }
    }

    /**
     * Replaces appUpdateManager on each call, then asks Play for update info asynchronously; the
     * prompt only starts when an update is available and the IMMEDIATE type is allowed for it.
     */
    private void checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns a task that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();


        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                installState.installStatus();
            }
        };

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                startAppUpdateImmediate(appUpdateInfo);
            }
        });
    }

    /**
     * Starts the full-screen Play update flow, whose outcome returns to onActivityResult under
     * REQ_CODE_VERSION_UPDATE; if the intent cannot be sent, the error is only printed.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    IMMEDIATE,
                    this,
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    // Resumes an immediate update that was already started.
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {

                            // Only an update that this app already started and that is still
                            // running is resumed, so the user cannot leave the blocking update
                            // screen by backgrounding the app.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                startAppUpdateImmediate(appUpdateInfo);
                            }
                        });
    }

    /**
     * Puts the fragment into R.id.rootLayout in place of the current one; a null fragment is
     * ignored, and nothing is added to the back stack, so Back does not return to the previous
     * fragment.
     */
    protected void pushFragment(Fragment fragment) {
        if (fragment == null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                ft.replace(R.id.rootLayout, fragment);
                ft.commit();
            }
        }
    }

    /**
     * Sends a request to myurl and stores the reply in responseMobile from onTaskDone; errors
     * reported through onError change nothing, while an exception from building or starting the
     * task stores its message instead.
     */
    private void mobile_recharge2(String myurl) {
        try {
            System.out.println("url:........." + myurl);
            new WebService(Dashboard.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;

                }

                @Override
                public void onError() {
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
        }

        System.out.println("token ooutput:........." + responseMobile);


    }

    // Logs in again with the stored credentials to refresh the user's flags.
    private void refreshUserFlags() {
        String FEED_URL = null, postData = null;
        try {
            // The login endpoint is built from the domain returned by clsVariables.DomailUrl plus
            // "login.aspx".
            FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "login.aspx";
            // Form-encodes the credentials as UTF-8; if either one is absent, encode receives null
            // and throws, and the catch below turns that into a RuntimeException during onStart.
            postData = "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Posts the form using the application context; only a successful reply is handled, and
        // errors are ignored.
        new WebService(getApplicationContext(), FEED_URL, postData, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                parseResult2(responseData);

            }

            @Override
            public void onError() {

            }
        }).execute();
    }

    /**
     * Reads the login reply as XML and takes the first <data> element. Only when its status is
     * exactly "Success" is ChangePassFirst saved. For example,
     * <data><status>Success</status><message>ok</message><ChangePassFirst>Y</ChangePassFirst></data>
     * stores "Y".
     */
    private void parseResult2(String result) {
        try {
            System.out.println(result);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus = getValue("status", firstPersonElement);
                    // message is read before status is checked, so a reply without a message tag
                    // makes getValue throw, and the catch leaves the stored flag unchanged.
                    String strmessage = getValue("message", firstPersonElement);
                    if (strstatus.equals("Success")) {
                        String ChangePassFirst = getValue("ChangePassFirst", firstPersonElement);
                        SharedPreferences.Editor editor = SharedPrefs.edit();
                        editor.putString("ChangePassFirst", ChangePassFirst);
                        // apply writes the preference in the background instead of blocking like
                        // commit.
                        editor.apply();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first child node's value of the first tag element found anywhere under element,
     * or "" when that element is empty; for example, <status>Success</status> gives "Success" and
     * <status/> gives "". A tag that is absent throws a NullPointerException.
     */
    static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null) {
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }


    /**
     * Shows a dialog that the back key and outside taps cannot close; only the R.id.Update view
     * dismisses it.
     */
    private void showCustomDialog(String titletxt, String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(Dashboard.this);
        // Inflating against the content view without attaching it lets the dialog layout's size
        // parameters be resolved.
        View dialogView = inflater.inflate(R.layout.my_dialog1, viewGroup, false);
        TextView tvDialogTextTitle = dialogView.findViewById(R.id.tvDialogTextTitle);
        tvDialogTextTitle.setText(titletxt);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        TextView buttonCancel = dialogView.findViewById(R.id.Update);

        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        builder.setCancelable(false);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Every item, including ids not matched below, returns true, so the drawer treats each
     * selection as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_profile) {
            this.startActivity(new Intent(this, EditProfile.class));
            return true;
        } else if (id == R.id.nav_changepwd) {
            this.startActivity(new Intent(this, ChangePwd2.class));
            return true;
        } else if (id == R.id.nav_notifications) {
            this.startActivity(new Intent(this, Notification.class));
            return true;
        } else if (id == R.id.nav_contact) {
            this.startActivity(new Intent(this, ContactUs.class));
            return true;
        } else if (id == R.id.nav_about) {
            this.startActivity(new Intent(this, AboutUs.class));
            return true;
        } else if (id == R.id.nav_logout) {
            SharedPreferences sp = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // commit writes the cleared preferences synchronously, so they are already empty when
            // the sign-in screen opens.
            sp.edit().clear().commit();
            myDbAdapter helper = new myDbAdapter(this);
            String rowId;
            // Deletes each row returned by getData2 by its "Id" column, one at a time; an empty
            // cursor skips the loop.
            Cursor cursor = helper.getData2();
            if (cursor.moveToFirst()) {
                do {
                    rowId = cursor.getString(cursor.getColumnIndex("Id"));
                    System.out.println("adddate......:" + rowId);
                    helper.delete(rowId);
                } while (cursor.moveToNext());
            }
            cursor.close();
            helper.close();

            Toast.makeText(this, "Logout successfully", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, Signin.class);
            startActivityForResult(intent, 2000);

            // Finishing the dashboard keeps Back on the sign-in screen from returning to it.
            finish();
        }

        return true;
    }


    /**
     * Shows a dialog styled NewDialog2 that the close icon dismisses; tapping the ll_aeps area
     * opens ChangePwd2 and then dismisses the dialog.
     */
    private void showCustomDialogAePS() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = Dashboard.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = LayoutInflater.from(Dashboard.this);
        View dialogView = inflater.inflate(R.layout.aeps_dialog, viewGroup, false);
        LinearLayout ll_aeps = dialogView.findViewById(R.id.ll_aeps);
        ImageView dialog_close = dialogView.findViewById(R.id.dialog_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog2);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        ll_aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Dashboard.this, ChangePwd2.class));
                alertDialog.dismiss();
            }
        });
    }
}
