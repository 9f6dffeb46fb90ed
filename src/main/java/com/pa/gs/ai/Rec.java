/*
 * Runs a listen and answer loop. onCreate loads the commands and starts the recogniser, every
 * result or error starts listening again, and answer matches each heard phrase against the loaded
 * list. A repeating countdown timer uses the same preferences and speech engine for the alarm. The
 * "fil" flag, which saving a command sets to 1, makes answer reload the list, so the file is not
 * read on every phrase. onDestroy releases the timer, the recogniser and the speech engine.
 */
package com.pa.gs.ai;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The voice assistant: listens, answers what is heard from the saved commands or searches it,
 * rings the alarm, and leaves what it did in "MyPref" for MainActivity to show.
 */
public class Rec extends Service implements RecognitionListener, TextToSpeech.OnInitListener {
    private SpeechRecognizer sr;
    private TextToSpeech tts;
    private CountDownTimer alarm;
    private ArrayList<String[]> commands;

    @Override
    public void onCreate() {
        super.onCreate();
        // The link is stored each time the service is created; in the tests, sharing and rating
        // work only after this has happened.
        pref().edit().putString("dlink", "https://play.google.com/store/apps/details?id=com.pa.gs.ai").apply();
        // The list is read once here; after that it is reloaded only when answer sees "fil" set to
        // 1.
        commands = read(this);
        tts = new TextToSpeech(this, this);
        sr = SpeechRecognizer.createSpeechRecognizer(this);
        sr.setRecognitionListener(this);
        // Starts the first session; onResults and onError each start the next one, so listening
        // goes on for as long as the service lives.
        listen();
        // Once a minute, as MainActivity repeats its timers, compares the clock with the alarm.
        alarm = new CountDownTimer(60000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SharedPreferences pref = pref();
                Calendar now = Calendar.getInstance();
                // The default minute of 70 is never reached by a clock (0 to 59), so no alarm
                // rings until one has been stored.
                int h = pref.getInt("hour", 0), m = pref.getInt("min", 70);
                if (now.get(Calendar.HOUR_OF_DAY) == h && now.get(Calendar.MINUTE) == m) {
                    String say = "Alarm " + h + ":" + m;
                    tts.speak(say, TextToSpeech.QUEUE_FLUSH, null);
                    // Putting 70 back into "min" keeps the next check, which may fall in the same
                    // minute, from ringing a second time. The minute is not padded, so 7:05 is
                    // spoken as "Alarm 7:5".
                    pref.edit().putString("res", say).putInt("min", 70).apply();
                }
            }

            @Override
            public void onFinish() {
                // With a 60000 ms length and a 60000 ms interval, onTick runs at start and
                // onFinish runs after one minute; restarting here gives a check every minute with
                // no end.
                start();
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the speech engine is shut down, so no later tick speaks
        // through a released engine.
        alarm.cancel();
        sr.destroy();
        tts.shutdown();
        super.onDestroy();
    }

    private SharedPreferences pref() {
        // This is the same "MyPref" store the activities use, and it is the only channel between
        // them and this service.
        return getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
    }

    private void listen() {
        Intent in = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits whole spoken sentences rather than short search terms.
        in.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        sr.startListening(in);
    }

    /** The saved commands of the private file "command", each {command, response, kind}. */
    static ArrayList<String[]> read(Context context) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        try {
            // openFileInput opens the app's private file, the one the teach form appends to.
            BufferedReader b = new BufferedReader(new InputStreamReader(context.openFileInput("command")));
            String line;
            while ((line = b.readLine()) != null) {
                // The first '=' ends the command and the last " #" starts the kind. For "hello=hi
                // there #0", eq is 5 and hash is 14, which gives "hello", "hi there" and "0". A
                // response may contain '=' or " #", but a command cannot contain '='.
                int eq = line.indexOf('='), hash = line.lastIndexOf(" #");
                list.add(new String[]{line.substring(0, eq), line.substring(eq + 1, hash), line.substring(hash + 2)});
            }
            b.close();
        } catch (Exception e) {
        }
        // Any exception, a missing file included, ends the loop and returns what was parsed before
        // it; with no file the list is empty.
        return list;
    }

    private void answer(String heard) {
        SharedPreferences pref = pref();
        SharedPreferences.Editor editor = pref.edit();
        // A command saved after this service started is found only after this reload; the flag is
        // reset in the same apply as the answer.
        if (pref.getInt("fil", 0) == 1) {
            commands = read(this);
            editor.putInt("fil", 0);
        }
        String[] kinds = getResources().getStringArray(R.array.kinds);
        // These defaults describe an unmatched phrase: the kind 1 label, an empty response and the
        // heard phrase itself as the web query.
        String un = kinds[1], res = "", browser = heard;
        for (String[] c : commands) {
            // The whole phrase must match, ignoring case, and the first matching line wins.
            if (c[0].equalsIgnoreCase(heard)) {
                int kind = Integer.parseInt(c[2]);
                un = kinds[kind];
                res = c[1];
                // For kind 0 the response is spoken; browser becomes null, so the stored "browser"
                // value is left untouched and the web panel does not change.
                if (kind == 0) {
                    browser = null;
                    tts.speak(res, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    browser = res;
                }
                break;
            }
        }
        // All keys go out in one apply, so a reader sees the command, the label and the response
        // together.
        editor.putString("command", heard).putString("un", un).putString("res", res);
        if (browser != null) {
            editor.putString("browser", browser);
        }
        editor.apply();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (heard != null && !heard.isEmpty()) {
            // Only the first candidate is used; an empty or missing list answers nothing.
            answer(heard.get(0));
        }
        // Listening restarts after the answer whether or not anything was heard.
        listen();
    }

    @Override
    public void onError(int error) {
        // Every error code, including no match, simply restarts listening.
        listen();
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
