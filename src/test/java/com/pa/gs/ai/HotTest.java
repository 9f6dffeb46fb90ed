/*
 * Checks the floating button end to end. Once the app has started and host() has created the
 * services, it reads the overlay's layout, taps the button, and destroys the service to see the
 * window leave.
 */
package com.pa.gs.ai;

import static com.pa.gs.ai.Start.app;
import static com.pa.gs.ai.Start.host;
import static com.pa.gs.ai.Start.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotTest {
    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void floatingButton() throws Exception {
        // At 1080 dp wide MainActivity stores size 2, so the expected side is 100 + 50 * 2 = 200.
        started();
        Service hot = host().get(hot.class.getName());
        ShadowWindowManagerImpl wm = Shadow.extract(hot.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // The window manager may hold other views as well, so the view added last is taken as the
        // button.
        View button = views.get(views.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(200, params.width);
        // The tap must start MainActivity with the new-task flag; the mask ignores any other flags
        // on the intent.
        button.performClick();
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // onDestroy is called directly, and the view must then be gone from the window manager's
        // list.
        hot.onDestroy();
        assertFalse(wm.getViews().contains(button));
    }
}
