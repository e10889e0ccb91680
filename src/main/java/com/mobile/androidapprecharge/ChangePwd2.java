/*
 * Lets a signed-in user change their password. The form checks the current password against the
 * one kept in the "MyPrefs" preferences, checks that the new and confirm fields are filled and
 * equal, and then posts the change to ChangePwdfirst.aspx from a background thread. The reply is
 * stored in responseMobile and handed to a main-thread handler, which on "Success" saves the new
 * password to preferences and clears the form. Each result is shown in a custom dialog whose OK
 * button re-posts the stored credentials to login.aspx and saves the returned ChangePassFirst
 * flag.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChangePwd2 extends AppCompatActivity {

    /**
     * Preferences supply Username and Password for both requests. The handler writes Password
     * after a successful change, and parseResult2 writes ChangePassFirst.
     */
    SharedPreferences SharedPrefs;
    /**
     * The web-service callback (or the exception path in mobile_recharge2) writes this before
     * sending message 0, and the handler reads it, so it is shared across threads by that
     * ordering.
     */
    String responseMobile="";
    /**
     * Assigned on each submit click; handler case 0 and onError hide it, so they rely on a submit
     * having shown it first.
     */
    CustomProgress customProgress;
    /**
     * A Handler built without a Looper argument binds to the thread constructing the activity, the
     * main thread, so handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 0 parses the change-password reply, 1 and 3 dismiss progressDialog, and 2
            // shows responseMobile as HTML in a WebView dialog.
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db =  DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // The reply bytes, in the platform default charset, are parsed as XML; a
                        // reply that is not XML throws and its message is shown at the catch
                        // below.
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        // If the reply has no <data> element, nothing is shown and the form keeps
                        // its text.
                        if(listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);
                            // The comparison is case-sensitive; any other status, including ""
                            // when the status element is empty, shows the server's message
                            // unchanged.
                            if (strstatus.equals("Success")) {
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                // The new password must be read from etNewPwd before the fields
                                // are cleared below. It becomes the value checked on the next
                                // change and sent by refreshUserFlags.
                                editor.putString("Password", etNewPwd.getText().toString());
                                editor.commit();
                                etOldPwd.setText("");
                                etNewPwd.setText("");
                                etConPwd.setText("");
                                oldPwdLayout.setErrorEnabled(false);
                                newPwdLayout.setErrorEnabled(false);
                                conPwdLayout.setErrorEnabled(false);
                                showCustomDialog(strmessage);


                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                case 1:
                    progressDialog.dismiss();

                    break;
                case 2:
                    progressDialog.dismiss();
                    // Renders the raw reply as HTML inside an alert; its OK button only cancels
                    // the dialog.
                    WebView wv = new WebView(ChangePwd2.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog messageDialog = new AlertDialog.Builder(
                            ChangePwd2.this).create();
                    messageDialog.setTitle(R.string.app_name);
                    messageDialog.setView(wv);
                    messageDialog.setIcon(R.drawable.ic_menu_gallery);
                    messageDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {
                                    dialog.cancel();

                                }
                            });

                    messageDialog.show();
                    break;

                case 3:
                    progressDialog.dismiss();

                    break;
            }
        };
    };

    EditText etOldPwd;
    EditText etNewPwd;
    EditText etConPwd;
    Button bttnAdd;
    ImageView imgPassword2,imgPassword3;
    /**
     * Each layout wraps one password field and shows that field's validation error.
     */
    private CustomTextInputLayout oldPwdLayout,newPwdLayout,conPwdLayout;

    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd2);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        this.setTitle(getResources().getString(R.string.ChangePassword));
        etOldPwd = findViewById(R.id.etOldPwd);
        etNewPwd = findViewById(R.id.etNewPwd);
        etConPwd = findViewById(R.id.etConPwd);
        bttnAdd = findViewById(R.id.bttnAdd);
        imgPassword2 = findViewById(R.id.imgPassword2);
        // The tags hold the drawable id currently shown, because the click handlers need to know
        // the icon state and ImageView offers no getter for its resource.
        imgPassword2.setTag(R.drawable.ic_hide_password);
        imgPassword3 = findViewById(R.id.imgPassword3);
        imgPassword3.setTag(R.drawable.ic_hide_password);
        oldPwdLayout = findViewById(R.id.CustomTextInputLayout);
        newPwdLayout = findViewById(R.id.CustomTextInputLayout2);
        conPwdLayout = findViewById(R.id.CustomTextInputLayout3);
        SharedPrefs =  getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each of the three watchers clears its layout's error as soon as the user edits the
        // field, so a stale message disappears while typing.
        etOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            oldPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etConPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                conPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Toggles the new-password field between two input types and swaps the icon and tag
        // together so they stay in step.
        imgPassword2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The tag is stored as a boxed Integer, so both sides are compared as strings.
                if(String.valueOf(imgPassword2.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))){
                    // Sets the password variation flag alone, without TYPE_CLASS_TEXT, and marks
                    // the icon as "show".
                    etNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword2.setImageResource(R.drawable.ic_show_password);
                    imgPassword2.setTag(R.drawable.ic_show_password);
                    // Moves the cursor to the end after the input type changes.
                    etNewPwd.setSelection(etNewPwd.length());

                }else{
                    // Restores the masked password type, text class plus password variation, and
                    // the "hide" icon.
                    etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword2.setTag(R.drawable.ic_hide_password);

                    imgPassword2.setImageResource(R.drawable.ic_hide_password);}
            }
        });

        // Same toggle as above, applied to the confirm field.
        imgPassword3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if(String.valueOf(imgPassword3.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))){
                    etConPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    imgPassword3.setImageResource(R.drawable.ic_show_password);
                    imgPassword3.setTag(R.drawable.ic_show_password);
                    etConPwd.setSelection(etConPwd.length());
                }else{
                    etConPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword3.setTag(R.drawable.ic_hide_password);

                    imgPassword3.setImageResource(R.drawable.ic_hide_password);}
            }
        });

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                oldPwdLayout.setEnabled(true);
                newPwdLayout.setEnabled(true);
                conPwdLayout.setEnabled(true);

                // Validation runs in order: current password empty, current password not equal to
                // the stored one, new empty, confirm empty, new not equal to confirm. The first
                // failure returns. For example, with stored "abc", current "abc", new "x" and
                // confirm "y", the first four checks pass and the mismatch dialog shows.
                if (etOldPwd.getText().toString().equals("")) {
                    oldPwdLayout.setError("Please enter current password");
                    return;
                }

                // If no password is stored, getString returns null and equals(null) is false, so
                // any non-empty entry is rejected here.
                if (!etOldPwd.getText().toString().equals(SharedPrefs.getString("Password", null))) {
                    oldPwdLayout.setError("Please enter current password");
                    oldPwdLayout.setErrorEnabled(true);
                    return;
                }

                oldPwdLayout.setErrorEnabled(false);
                if (etNewPwd.getText().toString().equals("")) {
                    newPwdLayout.setError("Please enter new password");
                    return;
                }
                if (etConPwd.getText().toString().equals("")) {
                    conPwdLayout.setError("Please enter confirm password");
                    return;
                }
                if (!etNewPwd.getText().toString().equals(etConPwd.getText().toString())) {
                    showCustomDialog("New password and confirm password not same");
                    return;
                }

                // The progress is shown before the thread starts; it is hidden at handler case 0
                // or in onError.
                customProgress= CustomProgress.getInstance();
                customProgress.showProgress(ChangePwd2.this, getString(R.string.app_name), false);

                // The request runs off the main thread; the field values are read from that
                // background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The body carries UserName, the stored Password (equal to OldPassword
                            // after the check above), a fixed circlecode=12, OldPassword and
                            // NewPassword, each URL-encoded as UTF-8. For example, "a b&c" becomes
                            // "a+b%26c".
                            mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) + "ChangePwdfirst.aspx", "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" +
                                    URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8") + "&circlecode=12&OldPassword=" +
                                    URLEncoder.encode(etOldPwd.getText().toString(),"UTF-8") + "&NewPassword=" + URLEncoder.encode(etNewPwd.getText().toString(),"UTF-8"));

                        } catch (Exception ex) {


                            // Failures while building the request are only printed; no dialog is
                            // shown.
                            ex.printStackTrace();
                        }

                    }
                }).start();

            }
            });


    }

    /**
     * Wraps a WebService call. On completion, responseMobile is set before message 0 is sent,
     * because the handler reads it when the message arrives.
     */
    private void mobile_recharge2(String myurl, String postData) {
        try {

            WebService mWebServiceClient = new WebService(this, myurl, postData, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    // Errors skip the handler and show the message directly.
                    customProgress.hideProgress();
                    showCustomDialog("Unable to reach the server, please try again");
                }
            });
            mWebServiceClient.execute();

        } catch (Exception ex) {
            // If creating or starting the task throws, the exception text takes the same handler
            // path as a server reply and is parsed as XML there.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reads the stream as UTF-8 in chunks of 4096 chars until read returns -1, and returns the
     * collected text.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException
    {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    private void showCustomDialog(String messagetxt) {
        // Our custom views
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; attachToRoot is false, so the
        // dialog supplies the parent.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        // Closing any message here, whether success, server failure, mismatch or unreachable
        // server, also triggers refreshUserFlags.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            alertDialog.dismiss();
            refreshUserFlags();
            }});

    }


    /**
     * Posts the stored credentials to login.aspx to reload account flags. After a successful
     * change these are already the new password. An encoding failure is rethrown unchecked, and
     * network errors are ignored.
     */
    private void refreshUserFlags() {
        String FEED_URL="", postData="";
        try {
            FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "login.aspx";
            postData = "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The application context is used here, unlike mobile_recharge2, which passes the
        // activity.
        WebService mWebServiceClient = new WebService(getApplicationContext(), FEED_URL, postData, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                parseResult2(responseData);
            }
            @Override
            public void onError() {

            }

        });
        mWebServiceClient.execute();
    }

    /**
     * Prints the raw login reply, reads the same <data>/status shape as the change reply, and on
     * "Success" saves ChangePassFirst. Any parse or lookup failure is only printed.
     */
    private void parseResult2(String result) {
        try {

            System.out.println(result);
            try {
                DocumentBuilder db =  DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("data");
                if(listOfPersons.getLength() > 0) {

                    Node firstPersonNode = listOfPersons.item(0);

                    Element firstPersonElement = (Element) firstPersonNode;

                    String strstatus= getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);
                    if(strstatus.equals("Success"))
                    {
                        // getValue returns "" for an empty element, so an empty flag may be
                        // stored.
                        String ChangePassFirst = getValue("ChangePassFirst", firstPersonElement);
                        SharedPreferences.Editor editor = SharedPrefs.edit();
                        editor.putString("ChangePassFirst", ChangePassFirst);
                        editor.commit();
                    }

                }
            }catch (Exception ex)
            { ex.printStackTrace();}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the node value of the first child of the first element named tag under element, or
     * "" when that element has no children. For example, <status>Success</status> gives "Success"
     * and <status/> gives "". If the tag is absent, item(0) is null and a NullPointerException
     * reaches the caller's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value="";
        if(node!=null) {
            value=nodes.item(0).getNodeValue();
        }
        return value;
    }


    /*this will close the current window*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen;
        // other items go to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items of its own.
        return true;
    }

}
