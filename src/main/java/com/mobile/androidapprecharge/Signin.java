/*
 * A tap on the button URL-encodes the typed user name and password into a form body. WebService
 * POSTs that body, and its callback hands the reply to parseResult on the main thread. parseResult
 * reads the first <data> element of the XML reply. With status Success it saves the credentials
 * and four profile values to the private "MyPrefs" preferences, starts Dashboard and finishes
 * itself. Any other status shows the server's message as a toast.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The launcher: signs the user in through login.aspx and opens Dashboard. */
public class Signin extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    EditText etUserName, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Tests open this same "MyPrefs" file by name to check what parseResult stored.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.bttnSignin).setOnClickListener(v -> signin());
    }

    private void signin() {
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        String FEED_URL, postData;
        try {
            FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "login.aspx";
            // URLEncoder escapes form separators, so a password such as "a&b=c" is sent as
            // "a%26b%3Dc" and stays one value.
            postData = "UserName=" + URLEncoder.encode(userName, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {
            // encode declares UnsupportedEncodingException even though UTF-8 is always supported.
            // Any failure while building the URL or body is rethrown unchecked, so no request is
            // sent.
            throw new RuntimeException(e);
        }

        // The listener captures userName and password as read at the tap. parseResult therefore
        // stores exactly what was sent, even if the fields are edited while the request runs.
        new WebService(getApplicationContext(), FEED_URL, postData, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                parseResult(responseData, userName, password);
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    private void parseResult(String result, String userName, String password) {
        try {
            // A reply that is not well-formed XML throws here and ends in the catch below.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            // item(0) gives null when the reply has no <data> element.
            Element data = (Element) doc.getElementsByTagName("data").item(0);
            // The match is exact and case-sensitive, so "Failure" or "success" takes the toast
            // branch.
            if (Dashboard.getValue("status", data).equals("Success")) {
                SharedPreferences.Editor editor = SharedPrefs.edit();
                editor.putString("Username", userName);
                editor.putString("Password", password);
                // Each child of <data> is stored under a preference key of the same name, so the
                // server's element names must match these keys.
                for (String key : new String[]{"Name", "Usertype", "whatsapp", "ChangePassFirst"}) {
                    editor.putString(key, Dashboard.getValue(key, data));
                }
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // Dashboard started next already sees these values.
                editor.apply();
                startActivity(new Intent(this, Dashboard.class));
                // Finishing removes sign-in from the back stack, so Back from Dashboard does not
                // return here.
                finish();
            } else {
                Toast.makeText(this, Dashboard.getValue("message", data), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
