/*
 * Keeps one button in a system overlay window for as long as the service lives. onCreate sizes it
 * and adds it, onDestroy removes it, and a tap brings MainActivity to the front.
 */
package com.pa.gs.ai;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The floating button: a globe over other apps that brings MainActivity back.
 */
public class hot extends Service {
    private WindowManager wm;
    private Button button;

    @Override
    public void onCreate() {
        super.onCreate();
        // "size" is 1 above 700 px of screen width and 2 above 1000, as MainActivity stores it.
        int side = 100 + 50 * getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("size", 0);
        // Android O and later accept only the application overlay type for windows over other
        // apps; older releases use the phone type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Because the window is not focusable, key input keeps going to the app underneath while
        // the button can still be tapped.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(side, side, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        button = new Button(this);
        button.setBackgroundResource(R.drawable.glb);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(hot.this, MainActivity.class);
                // The start comes from a service, not an activity, so the intent must ask for a
                // new task.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
            }
        });
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(button, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this removal the button would stay on screen after the service has stopped.
        wm.removeView(button);
        super.onDestroy();
    }
}
