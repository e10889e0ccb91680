/*
 * Base for the Robolectric tests. Before each test it opens the app's "MyPrefs" preferences and
 * copies stubs/users.txt to a temporary file. It then starts AppServer on the DomailUrl port,
 * serving that copy. Each test edits only its own copy, so a password change never leaks into the
 * next test. signedIn fills the preferences as a sign-in would. waitFor polls for answers that
 * arrive asynchronously.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Runs each test against the server stand-in, on the port of the app's setting, with a copy of its users. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application context;
    SharedPreferences prefs;
    Path users;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MyPrefs", 0);
        users = folder.newFile().toPath();
        Files.copy(Path.of("stubs/users.txt"), users, StandardCopyOption.REPLACE_EXISTING);
        // getPort gives the port written in DomailUrl, or -1 if the URL names none.
        server = AppServer.start(URI.create(clsVariables.DomailUrl(context)).getPort(), users);
    }

    @After
    public void stopServer() {
        // stop(0) closes at once. Some tests call this early to make the server unreachable.
        server.stop(0);
    }

    void signedIn() {
        // commit writes synchronously, so the screen opened next reads these values;
        // ChangePassFirst is left unset on purpose for the tests that expect it from the server.
        prefs.edit().putString("Username", "9876543210").putString("Password", "demo123")
                .putString("Name", "Ravi Kumar").putString("Usertype", "Retailer")
                .putString("whatsapp", "919876543210").commit();
    }

    /** Runs the main looper until check gives a value (not null, not false): the server's answer has come. */
    static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        // 500 rounds of about 20 ms give roughly ten seconds before failing.
        for (int i = 0; i < 500; i++) {
            // idle runs tasks queued on the main looper, such as the callback WebService posts, so
            // check can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            // Boolean.FALSE counts as no answer, so boolean checks can be passed as well as
            // nullable ones.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer in time");
    }
}
