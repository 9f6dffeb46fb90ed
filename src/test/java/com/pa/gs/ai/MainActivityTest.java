/*
 * Drives MainActivity through its buttons, timers and stored preferences, and checks what each
 * screen shows, starts or saves. Every activity is opened through Start.fromLauncher. State moves
 * between activities, services and tests only through the "MyPref" preferences and the private
 * "command" file, which the helpers below read directly. Timed behaviour is checked by advancing
 * the main looper with Start.idle rather than by waiting.
 */
package com.pa.gs.ai;

import static com.pa.gs.ai.Start.PERMISSIONS;
import static com.pa.gs.ai.Start.app;
import static com.pa.gs.ai.Start.host;
import static com.pa.gs.ai.Start.idle;
import static com.pa.gs.ai.Start.fromLauncher;
import static com.pa.gs.ai.Start.started;
import static com.pa.gs.ai.Start.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Opens the same "MyPref" store the app uses, so a test can preset values before a launch or
     * read what a click stored.
     */
    static SharedPreferences pref() {
        return app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE, so an assert can tell a hidden view that keeps its
     * space from one that is removed from the layout.
     */
    static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    static String url(MainActivity main, int id) {
        return ((WebView) main.findViewById(id)).getUrl();
    }

    /**
     * Takes the next recorded activity start and removes it, so two calls see two different
     * starts; it returns null when none is waiting.
     */
    static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills the teach form as a user would: the command, the response and the spinner position,
     * which becomes the kind number after " #" in the file. Then it taps save.
     */
    static void save(MainActivity main, String command, String response, int kind) {
        ((EditText) main.findViewById(R.id.cd)).setText(command);
        ((EditText) main.findViewById(R.id.rp)).setText(response);
        ((Spinner) main.findViewById(R.id.spinn)).setSelection(kind);
        main.findViewById(R.id.save).performClick();
    }

    /**
     * Reads the raw file that Rec.read parses, so a test sees the exact line format, such as
     * "hello=hi there #0" followed by a newline.
     */
    static String saved() throws Exception {
        return new String(Files.readAllBytes(app().getFileStreamPath("command").toPath()));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void launch() {
        // At 1080 dp the stored size is 2, the largest step. The web panel is loaded but hidden,
        // the start button shows, and the first launch leaves star at 1.
        MainActivity main = fromLauncher();
        assertEquals("file:///android_asset/a.html", url(main, R.id.wv));
        assertEquals("file:///android_asset/b.html", url(main, R.id.graph));
        assertEquals("https://www.google.com/search?q=weather", url(main, R.id.browser));
        assertEquals(View.GONE, shown(main, R.id.browser));
        assertEquals(View.VISIBLE, shown(main, R.id.op));
        assertEquals(1, pref().getInt("star", 0));
        assertEquals(2, pref().getInt("size", 0));
    }

    @Test
    public void launchCounterShowsGuideFirstAndRatingThird() {
        // Each fromLauncher call is a new launch counted in star: the guide shows on the first
        // launch only, and the rating appears on the third.
        MainActivity first = fromLauncher();
        assertEquals(View.VISIBLE, shown(first, R.id.tute));
        assertEquals(View.INVISIBLE, shown(first, R.id.rate));
        assertEquals(View.INVISIBLE, shown(fromLauncher(), R.id.tute));
        MainActivity third = fromLauncher();
        assertEquals(View.INVISIBLE, shown(third, R.id.tute));
        assertEquals(View.VISIBLE, shown(third, R.id.rate));
    }

    @Test
    public void guide() {
        MainActivity main = fromLauncher();
        // Tapping tut swaps the guide for the how prompt; tapping that opens the guide video and
        // hides the prompt.
        main.findViewById(R.id.tut).performClick();
        assertEquals(View.INVISIBLE, shown(main, R.id.tute));
        assertEquals(View.VISIBLE, shown(main, R.id.how));
        main.findViewById(R.id.how).performClick();
        assertEquals("https://www.youtube.com/watch?v=0xpOOMjlJOo", next(main).getDataString());
        assertEquals(View.INVISIBLE, shown(main, R.id.how));
    }

    @Test
    public void googleAppCheck() {
        MainActivity main = fromLauncher();
        // The missing-package message appears between 15 and 16 seconds after launch, so one check
        // sits on each side of that moment.
        idle(15000);
        assertEquals("", text(main, R.id.goo));
        idle(1000);
        assertEquals("Please install Google app", text(main, R.id.goo));

        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        google.versionName = "1";
        google.applicationInfo = new ApplicationInfo();
        google.applicationInfo.packageName = google.packageName;
        google.applicationInfo.nonLocalizedLabel = "Google";
        // Once the package is installed in the fake package manager, a later launch leaves the
        // message empty past the same 16 seconds.
        shadowOf(app().getPackageManager()).installPackage(google);
        main = fromLauncher();
        idle(16000);
        assertEquals("", text(main, R.id.goo));
    }

    @Test
    public void hudCycle() {
        WebView hud = (WebView) fromLauncher().findViewById(R.id.wv);
        // Each down and up pair is one tap on the HUD. Three taps step through pages c and d and
        // back to a, and then "hud" holds 1; a stored 2 or 3 makes the next launch open at c or d.
        for (String page : new String[]{"c", "d", "a"}) {
            hud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            hud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals("file:///android_asset/" + page + ".html", hud.getUrl());
        }
        assertEquals(1, pref().getInt("hud", 0));
        pref().edit().putInt("hud", 2).apply();
        assertEquals("file:///android_asset/c.html", url(fromLauncher(), R.id.wv));
        pref().edit().putInt("hud", 3).apply();
        assertEquals("file:///android_asset/d.html", url(fromLauncher(), R.id.wv));
    }

    @Test
    public void startJarvis() throws Exception {
        // With every permission and the overlay granted, Start shows LOADING for three seconds and
        // then hides itself, and exactly Rec and hot have been started.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = fromLauncher();
        main.findViewById(R.id.op).performClick();
        assertEquals("LOADING", text(main, R.id.label));
        idle(3000);
        assertEquals(View.INVISIBLE, shown(main, R.id.op));
        assertEquals(new HashSet<String>(Arrays.asList("com.pa.gs.ai.Rec", "com.pa.gs.ai.hot")), host().keySet());
    }

    @Test
    public void startJarvisAsksForPermissionsNetworkAndOverlay() {
        // The checks run in a fixed order and each one stops the start: missing permissions give a
        // toast and a request for PERMISSIONS, then a missing overlay opens the overlay settings
        // for this package, and then no active network gives a toast.
        MainActivity main = fromLauncher();
        main.findViewById(R.id.op).performClick();
        assertEquals("Allow all permissions", toast());
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(app()).grantPermissions(PERMISSIONS);
        main.findViewById(R.id.op).performClick();
        Intent overlay = next(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.pa.gs.ai", overlay.getDataString());

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.op).performClick();
        assertEquals("connect to network and try again", toast());
        // Even after the loading time no service is started, because the network check failed.
        idle(3000);
        assertEquals(null, shadowOf(app()).getNextStartedService());
    }

    @Test
    public void webPanel() {
        // A full lifecycle runs first, and the value then stays "moon" after 200 ms, which shows
        // that a destroyed activity no longer reads "browser".
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        pref().edit().putString("browser", "moon").apply();
        idle(200);
        assertEquals("moon", pref().getString("browser", ""));
        // A live activity picks the query up within 200 ms, shows it as a search, and overwrites
        // the stored value with "a".
        MainActivity main = fromLauncher();
        idle(200);
        assertEquals(View.VISIBLE, shown(main, R.id.browser));
        assertEquals("https://www.google.com/search?q=moon", url(main, R.id.browser));
        assertEquals("a", pref().getString("browser", ""));
        // The globe button opens the panel's original URL in an outside app.
        main.findViewById(R.id.glb).performClick();
        Intent outside = next(main);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(((WebView) main.findViewById(R.id.browser)).getOriginalUrl(), outside.getDataString());
        // Twenty seconds later the panel has closed itself, and the globe button shows it again.
        idle(20000);
        assertEquals(View.GONE, shown(main, R.id.browser));
        main.findViewById(R.id.glb).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.browser));
    }

    @Test
    public void teachCommand() throws Exception {
        MainActivity main = fromLauncher();
        // A heard command with no stored response makes the teach button visible and red; tapping
        // it opens the form prefilled with that command.
        pref().edit().putString("command", "hello").apply();
        idle(1000);
        View change = main.findViewById(R.id.chang);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertEquals(R.drawable.changred, shadowOf(change.getBackground()).getCreatedFromResId());
        change.performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.chwindow));
        assertEquals("hello", ((EditText) main.findViewById(R.id.cd)).getText().toString());
        save(main, "hello", "hi there", 0);
        // Saving writes one line in the form command=response #kind and sets "fil" to 1, which
        // makes Rec.answer reload the list, and then it closes the form.
        assertEquals("hello=hi there #0\n", saved());
        assertEquals(1, pref().getInt("fil", 0));
        assertEquals(View.GONE, shown(main, R.id.chwindow));

        // Once "res" holds a response, the next poll within a second turns the button blue; cl
        // closes the form without saving.
        pref().edit().putString("res", "hi there").apply();
        idle(1000);
        assertEquals(R.drawable.changblue, shadowOf(change.getBackground()).getCreatedFromResId());
        change.performClick();
        main.findViewById(R.id.cl).performClick();
        assertEquals(View.GONE, shown(main, R.id.chwindow));
    }

    @Test
    public void teachCommandRefusesEmptyFieldsAndASixth() throws Exception {
        MainActivity main = fromLauncher();
        // An empty command or an empty response is refused with a toast. Of six saves only five
        // are kept: the sixth is refused, and the file holds the first five lines in the order
        // they were saved.
        save(main, "hello", "", 0);
        assertEquals("Fields can not be empty", toast());
        save(main, "", "hi", 0);
        assertEquals("Fields can not be empty", toast());
        for (int i = 1; i <= 6; i++) {
            save(main, "c" + i, "r" + i, 1);
        }
        assertEquals("cannot add command! Buy Pro to add more than 5", toast());
        assertEquals("c1=r1 #1\nc2=r2 #1\nc3=r3 #1\nc4=r4 #1\nc5=r5 #1\n", saved());
    }

    @Test
    public void commandsScreen() {
        MainActivity main = fromLauncher();
        // Commands of kind 0 and kind 1 appear in the list screen as one "command - response
        // (label)" line each, in file order.
        save(main, "hello", "hi", 0);
        save(main, "news", "latest news", 1);
        main.findViewById(R.id.commands).performClick();
        Intent open = next(main);
        assertEquals(MainActivity22Activity.class.getName(), open.getComponent().getClassName());
        MainActivity22Activity list = Robolectric.buildActivity(MainActivity22Activity.class, open).setup().get();
        assertEquals("hello - hi (Say)\nnews - latest news (Search)\n",
                ((TextView) list.findViewById(R.id.list)).getText().toString());
    }

    @Test
    public void settingsScreen() throws Exception {
        MainActivity main = fromLauncher();
        main.findViewById(R.id.settings).performClick();
        // Settings opens through an activity intent. Unchecking beep stores false, and a following
        // start launches only Rec, without the floating button.
        MainActivity2Activity settings = Robolectric.buildActivity(MainActivity2Activity.class, next(main)).setup().get();
        CheckBox beep = (CheckBox) settings.findViewById(R.id.beep);
        assertTrue(beep.isChecked());
        beep.performClick();
        assertFalse(pref().getBoolean("beep", true));
        started();
        assertEquals(Collections.singleton("com.pa.gs.ai.Rec"), host().keySet());
    }

    @Test
    public void alarm() {
        MainActivity main = fromLauncher();
        // The alarm picker replaces the start button while it is open. OK stores the hour and
        // minute and confirms with a toast; cancel stores 70 in "min", a minute no clock reaches,
        // so Rec does not ring.
        main.findViewById(R.id.alrm).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.timel));
        assertEquals(View.GONE, shown(main, R.id.op));
        TimePicker tp = (TimePicker) main.findViewById(R.id.tp);
        tp.setCurrentHour(7);
        tp.setCurrentMinute(30);
        main.findViewById(R.id.mok).performClick();
        assertEquals("Alarm 7:30", toast());
        assertEquals(7, pref().getInt("hour", 0));
        assertEquals(30, pref().getInt("min", 0));
        assertEquals(View.GONE, shown(main, R.id.timel));
        assertEquals(View.VISIBLE, shown(main, R.id.op));
        main.findViewById(R.id.alrm).performClick();
        main.findViewById(R.id.can).performClick();
        assertEquals(70, pref().getInt("min", 0));
    }

    @Test
    public void rating() {
        // With star preset to 2 this launch shows the rating. OK with no stars only warns, 2 stars
        // submits the rating and hides it, and 5 stars opens the store page instead.
        pref().edit().putInt("star", 2).apply();
        MainActivity main = fromLauncher();
        assertEquals(View.VISIBLE, shown(main, R.id.rate));
        RatingBar bar = (RatingBar) main.findViewById(R.id.bar);
        main.findViewById(R.id.rok).performClick();
        assertEquals("please give your rating", toast());
        assertEquals(View.VISIBLE, shown(main, R.id.rate));
        bar.setRating(2);
        main.findViewById(R.id.rok).performClick();
        assertEquals("Rating submited", toast());
        assertEquals(View.INVISIBLE, shown(main, R.id.rate));
        bar.setRating(5);
        main.findViewById(R.id.rok).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pa.gs.ai", next(main).getDataString());

        // Choosing later leaves star at 2, and the next launch shows the rating again.
        main.findViewById(R.id.after).performClick();
        assertEquals(2, pref().getInt("star", 0));
        assertEquals(View.VISIBLE, shown(fromLauncher(), R.id.rate));
    }

    @Test
    public void share() throws Exception {
        // Before Rec has been created, share only shows a toast. After started() and host() have
        // created it, share offers a chooser around a send intent whose text ends with the app's
        // store page address.
        fromLauncher().findViewById(R.id.shar).performClick();
        assertEquals("Start jarvis at least once to share", toast());
        MainActivity main = started();
        host();
        main.findViewById(R.id.shar).performClick();
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.pa.gs.ai"));
    }

    @Test
    public void star() throws Exception {
        // The star button follows the same rule. After it has been used, it stays hidden on later
        // launches.
        fromLauncher().findViewById(R.id.star).performClick();
        assertEquals("Start jarvis at least once to rate", toast());
        MainActivity main = started();
        host();
        main.findViewById(R.id.star).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pa.gs.ai", next(main).getDataString());
        assertEquals(View.INVISIBLE, shown(fromLauncher(), R.id.star));
    }

    @Test
    public void pro() {
        MainActivity main = fromLauncher();
        main.findViewById(R.id.pay).performClick();
        // pay opens the store page of the separate pro package.
        assertEquals("https://play.google.com/store/apps/details?id=com.pa.gs.aipro", next(main).getDataString());
    }

    @Test
    public void removeAd() {
        // The ad-removal dialog shows at once, and its OK button dismisses it.
        fromLauncher().findViewById(R.id.adremove).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menu() {
        MainActivity main = fromLauncher();
        RoboMenu menu = new RoboMenu(main);
        // The options menu builds a Settings item, and clicking that item reports it as handled.
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void foregroundFlag() {
        // "system" follows the foreground: it is 1 while the activity is resumed and 0 after a
        // pause or a destroy.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, pref().getInt("system", -1));
        screen.pause();
        assertEquals(0, pref().getInt("system", -1));
        screen.resume();
        assertEquals(1, pref().getInt("system", -1));
        screen.pause().stop().destroy();
        assertEquals(0, pref().getInt("system", -1));
        // A value other than 0 or 1, here 2 or 22, stored while the activity is paused is left as
        // it is by stop and destroy.
        for (int kept : new int[]{2, 22}) {
            screen = Robolectric.buildActivity(MainActivity.class).setup().pause();
            pref().edit().putInt("system", kept).apply();
            screen.stop().destroy();
            assertEquals(kept, pref().getInt("system", -1));
        }
    }

    @Test
    public void publicCalls() {
        MainActivity main = fromLauncher();
        // startstop(1) starts Rec and startstop(0) stops it, both through the application.
        main.startstop(1);
        assertEquals(Rec.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        main.startstop(0);
        assertEquals(Rec.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // hasPermissions is true only when every listed permission is granted: one granted CAMERA
        // is not enough for PERMISSIONS.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(MainActivity.hasPermissions(main, Manifest.permission.CAMERA));
        assertFalse(MainActivity.hasPermissions(main, PERMISSIONS));
        shadowOf(app()).grantPermissions(PERMISSIONS);
        assertTrue(MainActivity.hasPermissions(main, PERMISSIONS));
    }
}
