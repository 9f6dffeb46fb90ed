/*
 * Shows every saved command as one line, "command - response (kind label)", reading the file
 * through Rec.read and turning the stored kind number into its label from the kinds array.
 */
package com.pa.gs.ai;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Lists the saved commands: command, response and kind.
 */
public class MainActivity22Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity22);
        String[] kinds = getResources().getStringArray(R.array.kinds);
        StringBuilder list = new StringBuilder();
        for (String[] c : Rec.read(this)) {
            // The kind is stored as an index into kinds, so {"hello", "hi", "0"} becomes "hello -
            // hi (Say)" followed by a newline.
            list.append(c[0]).append(" - ").append(c[1]).append(" (").append(kinds[Integer.parseInt(c[2])]).append(")\n");
        }
        ((TextView) findViewById(R.id.list)).setText(list);
    }
}
