/*
 * Checks that the launcher opens SnActivity, that the SN typed there is saved when the back button
 * is pressed, that the screen finishes and starts MainActivity, and that a newly started main
 * screen reads that SN into its sn field.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.allevio.mousi.ui.activity.MainActivity;
import com.allevio.mousi.ui.activity.SnActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The SN typed on the launcher screen is the one the main screen reads. */
public class SnActivityTest extends AppTest {
    @Test
    public void typedSnIsSavedAndReadByTheMainScreen() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The package's launch intent must resolve to SnActivity, not to the main screen.
        assertEquals(SnActivity.class.getName(), launch.getComponent().getClassName());
        SnActivity sn = Robolectric.buildActivity(SnActivity.class, launch).setup().get();
        ((EditText) sn.findViewById(R.id.et_sn)).setText("SN-0042");
        sn.findViewById(R.id.bt_back).performClick();

        assertTrue(sn.isFinishing());
        Intent next = shadowOf(sn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A new main screen is started rather than the intent above, so the SN must come from
        // stored data, not from the intent.
        start(true);
        assertEquals("SN-0042", ReflectionHelpers.getField(activity, "sn"));
    }
}
