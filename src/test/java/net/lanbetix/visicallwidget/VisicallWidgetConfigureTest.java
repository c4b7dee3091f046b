/*
 * Tests the configure screen the launcher opens for a new widget: its settings fragment, the OK
 * menu item that returns the widget id with RESULT_OK and pushes the first update, and the two
 * ways to cancel, back and closing the no-phone dialog.
 */
package net.lanbetix.visicallwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VisicallWidgetConfigureTest {

    @Test
    public void okPlacesTheWidgetWithItsIdAndPushesTheFirstUpdate() {
        VisicallWidgetConfigure screen = HomeScreen.configure(5);
        // The settings fragment sits in the activity's content view.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        for (String key : new String[] { "pref_size", "pref_family", "pref_name", "pref_font",
                "pref_frames", "pref_text", "pref_tts" }) {
            assertNotNull(key, settings.findPreference(key));
        }
        shadowOf(screen).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
        // With no size chosen, the first update uses the medium layout.
        assertEquals(R.layout.visicall_widget_medium, shadowOf(AppWidgetManager.getInstance(screen))
                .getViewFor(5).getTag(android.R.id.widget_frame));
    }

    @Test
    public void backCancelsPlacing() {
        VisicallWidgetConfigure screen = HomeScreen.configure(6);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // RESULT_CANCELED tells the launcher not to place the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void closingTheNoPhoneDialogCancelsPlacing() {
        VisicallWidgetConfigure screen = HomeScreen.configure(7);
        new NoPhoneDialog().show(screen.getFragmentManager(), "no_phone");
        // Idling commits the fragment transaction so the dialog is showing.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_phone), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing goes through NoPhoneDlgListener, and the screen answers by finishing with
        // RESULT_CANCELED.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
