/*
 * Binds one checkbox to the boolean "beep" in "MyPref". It shows the stored value when opened and
 * writes every change straight back, with no save step.
 */
package com.pa.gs.ai;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings: "beep" turns the floating button (hot) on and off.
 */
public class MainActivity2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity2);
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        CheckBox beep = (CheckBox) findViewById(R.id.beep);
        // An unset key reads as true, so the box starts checked on a fresh install.
        beep.setChecked(pref.getBoolean("beep", true));
        beep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes the file in the
                // background, so a service started right after reads the new value.
                pref.edit().putBoolean("beep", isChecked).apply();
            }
        });
    }
}
