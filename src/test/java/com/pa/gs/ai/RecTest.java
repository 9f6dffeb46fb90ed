/*
 * Exercises Rec through the fake recogniser and speech engine. Start.say delivers a phrase, Rec
 * answers into "MyPref", and MainActivity's views show the answer within a second. Commands saved
 * after Rec was created reach it only through the "fil" reload. The alarm tests rely on the
 * timer's first check running as soon as Rec is created.
 */
package com.pa.gs.ai;

import static com.pa.gs.ai.MainActivityTest.pref;
import static com.pa.gs.ai.MainActivityTest.save;
import static com.pa.gs.ai.MainActivityTest.url;
import static com.pa.gs.ai.Start.host;
import static com.pa.gs.ai.Start.idle;
import static com.pa.gs.ai.Start.recognizer;
import static com.pa.gs.ai.Start.say;
import static com.pa.gs.ai.Start.started;
import static com.pa.gs.ai.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecTest {
    /**
     * Reads the most recently created speech engine, the one the tests take as Rec's.
     */
    static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void voiceCommands() throws Exception {
        MainActivity main = started();
        host();
        // Keeps the intent of the session before the phrase, to prove that Rec starts a new
        // session after answering.
        Intent listening = recognizer().getLastRecognizerIntent();
        // An unmatched phrase becomes a search: the label is Search, the response is empty, and
        // the query appears in the URL with its spaces encoded as +.
        say("open the pod bay doors");
        assertEquals("open the pod bay doors", text(main, R.id.command));
        assertEquals("Search", text(main, R.id.un));
        assertEquals("", text(main, R.id.response));
        assertEquals("https://www.google.com/search?q=open+the+pod+bay+doors", url(main, R.id.browser));
        assertNotSame(listening, recognizer().getLastRecognizerIntent());

        // This command is saved after Rec loaded its list, and in different case. It is found only
        // because "fil" forces a reload, after which answer sets "fil" back to 0, and because the
        // match ignores case.
        save(main, "Hello Jarvis", "Hello sir", 0);
        say("hello jarvis");
        assertEquals(0, pref().getInt("fil", 1));
        assertEquals("Say", text(main, R.id.un));
        assertEquals("Hello sir", text(main, R.id.response));
        assertEquals("Hello sir", tts().getLastSpokenText());
    }

    @Test
    public void searchCommandAndErrors() throws Exception {
        MainActivity main = started();
        // Saved before host() creates Rec, so the read in onCreate already holds it.
        save(main, "news", "latest news", 1);
        host();
        // Upper case still matches. Kind 1 sends the response, not the phrase, to the web panel,
        // and nothing is spoken.
        say("NEWS");
        assertEquals("Search", text(main, R.id.un));
        assertEquals("latest news", text(main, R.id.response));
        assertEquals("https://www.google.com/search?q=latest+news", url(main, R.id.browser));
        assertEquals(null, tts().getLastSpokenText());

        Intent listening = recognizer().getLastRecognizerIntent();
        // Any error code restarts listening with a fresh intent.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotSame(listening, recognizer().getLastRecognizerIntent());
    }

    @Test
    public void alarmRingsOnceAtItsMinute() throws Exception {
        // Waits out the last seconds of a minute, so that setting the alarm and the first check
        // both fall inside the minute read below.
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(1000);
        }
        Calendar now = Calendar.getInstance();
        MainActivity main = started();
        TimePicker tp = (TimePicker) main.findViewById(R.id.tp);
        tp.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(now.get(Calendar.MINUTE));
        main.findViewById(R.id.mok).performClick();
        // Creating Rec runs the timer's first check at once, so one second later the alarm text is
        // on screen.
        host();
        idle(1000);
        String alarm = "Alarm " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        assertEquals(alarm, text(main, R.id.response));
        // A minute later the alarm has still been spoken only once, because ringing reset "min" to
        // 70.
        idle(60000);
        assertEquals(Arrays.asList(alarm), tts().getSpokenTextList());
    }

    @Test
    public void cancelledAlarmStaysSilentAndStopReleases() throws Exception {
        Calendar now = Calendar.getInstance();
        MainActivity main = started();
        // Presets the alarm to the current minute before Rec exists. Cancel then writes 70 over
        // it, so no check during the next minute speaks.
        pref().edit().putInt("hour", now.get(Calendar.HOUR_OF_DAY)).putInt("min", now.get(Calendar.MINUTE)).apply();
        main.findViewById(R.id.can).performClick();
        Service rec = host().get(Rec.class.getName());
        idle(60000);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(speech).getSpokenTextList().isEmpty());
        // Destroying the service releases both the recogniser and the speech engine.
        rec.onDestroy();
        assertTrue(recognizer().isDestroyed());
        assertTrue(shadowOf(speech).isShutdown());
    }
}
