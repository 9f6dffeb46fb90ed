/*
 * Gives the tests one shared way to run the app: launch the main activity, grant what the start
 * checks need, create the services the app asked for, feed phrases to the recogniser and run the
 * main looper's clock. The order matters. started() comes before host(), because services exist
 * only once host() drains the start requests, and host() comes before say(), because Rec creates
 * the recogniser. The start test chains all of these and prints one line per phrase.
 */
package com.pa.gs.ai;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: runs the app under Robolectric as a device would, with -Dsay="phrase;phrase" as the
 * user's speech. Not a test: `mvn -q test -Dtest=Start -Dsay="..."`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Exactly the set MainActivity requests before starting; granting all four passes its
     * permission check.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the launcher's activity, as the launcher does. */
    static MainActivity fromLauncher() {
        // Uses the launcher's own intent, so the activity gets the same action and category as a
        // real launch.
        Intent in = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, in).setup().get();
    }

    static void idle(long millis) {
        // Moves the fake main-looper clock forward and runs every message and timer due in that
        // span, with no real waiting; posted delays and CountDownTimer ticks advance only this
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the user grants at the system's prompts, then a tap on Start and its 3 s of loading. */
    static MainActivity started() {
        // The grants come before the launch, so the first tap on Start passes the permission and
        // overlay checks.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = fromLauncher();
        main.findViewById(R.id.op).performClick();
        // Three seconds covers the loading delay after which the services are started.
        idle(3000);
        return main;
    }

    /** The host: creates each service that the app started, once, by class name. */
    static Map<String, Service> host() throws Exception {
        Map<String, Service> made = new HashMap<String, Service>();
        Intent in;
        // Robolectric only records startService calls. This loop drains that record and builds
        // each service, so a later call sees only the starts made since the previous call.
        while ((in = shadowOf(app()).getNextStartedService()) != null) {
            String name = in.getComponent().getClassName();
            // A class started twice is created once; later intents for it are consumed and
            // dropped.
            if (!made.containsKey(name)) {
                Class<? extends Service> c = Class.forName(name).asSubclass(Service.class);
                // create() runs onCreate, and startCommand then runs onStartCommand with flags 0
                // and start id 1.
                made.put(name, Robolectric.buildService(c, in).create().startCommand(0, 1).get());
            }
        }
        return made;
    }

    static ShadowSpeechRecognizer recognizer() {
        // The newest recogniser; after host() has run, this is the one Rec created.
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** The recogniser hears the phrase; the screen mirrors it within a second. */
    static void say(String phrase) {
        Bundle results = new Bundle();
        // A single candidate, because Rec.onResults uses only the first entry.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrase)));
        recognizer().triggerOnResults(results);
        // One second lets the activity's poll copy the answer onto the screen.
        idle(1000);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = started();
        host();
        // The property is split on ';' and blank parts are skipped: "hello;;news" gives two
        // phrases, and a missing property gives one empty part, so nothing is said.
        for (String phrase : System.getProperty("say", "").split(";")) {
            if (phrase.trim().isEmpty()) {
                continue;
            }
            say(phrase.trim());
            WebView browser = (WebView) main.findViewById(R.id.browser);
            // The browser column shows the URL only while the panel is on screen, and "closed"
            // otherwise.
            System.out.println("heard: " + text(main, R.id.command) + " | un: " + text(main, R.id.un)
                    + " | response: " + text(main, R.id.response) + " | browser: "
                    + (browser.isShown() ? browser.getUrl() : "closed"));
        }
    }
}
