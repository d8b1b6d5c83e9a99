/*
 * Opens the settings screen from the main activity and checks that step choices are shown, stored
 * and picked up by the player. The setup clicks the settings button, checks the main activity
 * started SettingsActivity for a result, then builds that activity from the same intent so both
 * share the app's preferences. Dialog choices go through chooseInDialog, which idles the looper
 * before and after the tap so the dialog exists and its choice is applied.
 */
package com.valsania.numusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsania.numusic.device.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private MainActivity main;
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        main = StartApp.launch();
        main.findViewById(R.id.button_Settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Building from the captured intent keeps any extras the main activity passed along.
        settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
    }

    @Test
    public void aChosenStepIsShownStoredAndUsedByThePlayer() {
        assertEquals("Settings", text(R.id.textView_title));
        assertEquals("-5 s", text(R.id.button_StepBack));
        assertEquals("5 s", text(R.id.button_StepNext));
        assertEquals("Ver.1.1.0", text(R.id.textView_version));
        assertTrue(text(R.id.textView_Copyright).startsWith("(C)"));

        // Choice index 9 in the back-step list gives -10 s; index 10 in the forward list gives 15
        // s.
        chooseInDialog(R.id.button_StepBack, 9);
        assertEquals("-10 s", text(R.id.button_StepBack));
        chooseInDialog(R.id.button_StepNext, 10);
        assertEquals("15 s", text(R.id.button_StepNext));
        // Back steps are stored negative and forward steps positive under their own keys.
        assertEquals(-10, PreferencesSub.getIntPreference(settings, "SETTINGS_SHIFT_TIME_BACK", 0));
        assertEquals(15, PreferencesSub.getIntPreference(settings, "SETTINGS_SHIFT_TIME_FORWARD", 0));

        settings.findViewById(R.id.buttonBack).performClick();
        assertTrue(settings.isFinishing());
        // Leaving through the back button finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        main.setPlayerViewMediaPlayer(MainActivityTest.music("hum.mp3"));
        PlayerView player = main.findViewById(R.id.playerView);
        assertEquals("-10", ((TextView) player.findViewById(R.id.button_step_back)).getText().toString());
        // A song loaded afterwards shows the new steps as "-10" and "+15" on the player's step
        // buttons.
        assertEquals("+15", ((TextView) player.findViewById(R.id.button_step_fwrd)).getText().toString());
    }

    @Test
    public void cancelInTheDialogLeavesTheStepUnchanged() {
        settings.findViewById(R.id.button_StepNext).performClick();
        shadowOf(settings.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(settings.getMainLooper()).idle();

        assertEquals("5 s", text(R.id.button_StepNext));
        // Cancel writes nothing, so the key stays absent from the "numusic" preferences file and
        // the label keeps the 5 s default.
        assertFalse(settings.getSharedPreferences("numusic", 0).contains("SETTINGS_SHIFT_TIME_FORWARD"));
    }

    @Test
    public void supportButtonsOpenTheirLinks() {
        Set<String> links = new HashSet<>();
        for (int id : new int[]{R.id.buttonSupport_00, R.id.buttonSupport_01, R.id.buttonSupport_02, R.id.buttonSupport_03}) {
            settings.findViewById(id).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https", intent.getData().getScheme());
            links.add(intent.getDataString());
        }
        // Each support button opens an https link in a view intent, and all four links differ.
        assertEquals(4, links.size());
    }

    private void chooseInDialog(int buttonId, int item) {
        settings.findViewById(buttonId).performClick();
        shadowOf(settings.getMainLooper()).idle();
        // The dialog's view is a list of choices; a tap on one item picks that step.
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        choices.performItemClick(null, item, item);
        shadowOf(settings.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
