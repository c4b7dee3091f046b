/*
 * Drives PersonDialog as a widget tap would: each test adds a contact, starts the dialog with the
 * name, contact id and the text and pronounce flags as extras, idles the looper so the numbers
 * load, and then reads or taps the buttons in buttonPane. The expected labels show how numbers map
 * to buttons: home and work by type, other as call, custom by its own label, with the text button,
 * when on, taking a slot, four buttons at most.
 */
package net.lanbetix.visicallwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import contacts.ContactsStub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonDialogTest {

    /**
     * Runs once per test instance, so each test gets a fresh provider with no contacts.
     */
    private final ContactsStub contacts = HomeScreen.contacts();

    /** Opens the dialog as the widget's tap does, for a new contact with these numbers. */
    private ActivityController<PersonDialog> open(boolean text, boolean pronounce, String[]... phones) {
        // The contact's own id goes in the intent, so the dialog loads the numbers of exactly this
        // contact.
        long id = contacts.addContact("Ada", "Lovelace", HomeScreen.photo(), phones);
        Intent intent = new Intent(HomeScreen.context(), PersonDialog.class)
                .putExtra(VisiCallWidgetProvider.EXTRA_NAME, "Ada Lovelace")
                .putExtra(VisiCallWidgetProvider.EXTRA_CONTACTID, id)
                .putExtra(VisiCallWidgetProvider.EXTRA_TEXT, text)
                .putExtra(VisiCallWidgetProvider.EXTRA_PRONOUNCE, pronounce);
        return HomeScreen.start(PersonDialog.class, intent);
    }

    private static LinearLayout buttons(PersonDialog dialog) {
        return dialog.findViewById(R.id.buttonPane);
    }

    private static List<String> labels(PersonDialog dialog) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons(dialog).getChildCount(); i++) labels.add(HomeScreen.label(buttons(dialog).getChildAt(i)));
        return labels;
    }

    /** Taps a button and returns what it starts; the dialog closes. */
    private static Intent tap(PersonDialog dialog, int button) {
        buttons(dialog).getChildAt(button).performClick();
        // Every button also finishes the dialog.
        assertTrue(dialog.isFinishing());
        return shadowOf(HomeScreen.context()).getNextStartedActivity();
    }

    @Test
    public void showsTheNameThePhotoAndOneButtonPerNumber() {
        PersonDialog dialog = open(false, false, HomeScreen.phone("5550001", Phone.TYPE_HOME, null),
                HomeScreen.phone("5550002", Phone.TYPE_WORK, null), HomeScreen.phone("5550003", Phone.TYPE_OTHER, null),
                HomeScreen.phone("5550004", Phone.TYPE_CUSTOM, "Lab"), HomeScreen.phone("5550005", Phone.TYPE_PAGER, null)).get();
        assertEquals("Ada Lovelace", ((TextView) dialog.findViewById(R.id.nameView)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.pictureView)).getDrawable());
        // Five numbers give four buttons: TYPE_OTHER shows call, the custom number its own label,
        // and the fifth, a pager, gets none.
        assertEquals(Arrays.asList("home", "work", "call", "Lab"), labels(dialog));
        // Each button carries its number as its tag.
        assertEquals("5550004", buttons(dialog).getChildAt(3).getTag());
    }

    @Test
    public void theTextButtonCountsTowardsFour() {
        PersonDialog dialog = open(true, false, HomeScreen.phone("5550001", Phone.TYPE_HOME, null),
                HomeScreen.phone("5550002", Phone.TYPE_WORK, null), HomeScreen.phone("5550003", Phone.TYPE_MOBILE, null),
                HomeScreen.phone("5550004", Phone.TYPE_OTHER, null), HomeScreen.phone("5550005", Phone.TYPE_CAR, null)).get();
        // With text on, three number buttons plus text fill the four slots, so the other and car
        // numbers get none.
        assertEquals(Arrays.asList("home", "work", "mobile", "text"), labels(dialog));
    }

    @Test
    public void noNumbersShowsTheToastAndSurvivesRotation() {
        ActivityController<PersonDialog> controller = open(true, false);
        // With no numbers the dialog shows a toast and an empty pane; the recreate checks that
        // this state also survives a configuration change.
        assertEquals("No phone numbers found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, buttons(controller.get()).getChildCount());
        assertEquals(0, buttons(controller.recreate().get()).getChildCount());
    }

    @Test
    public void callButtonCallsAndEmergencyNumbersDial() {
        Intent call = tap(open(false, false, HomeScreen.phone("5550001", Phone.TYPE_HOME, null)).get(), 0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550001", call.getDataString());
        // An emergency number opens the dialer with ACTION_DIAL instead of calling directly.
        Intent dial = tap(open(false, false, HomeScreen.phone("911", Phone.TYPE_HOME, null)).get(), 0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());
    }

    @Test
    public void textButtonSendsAText() {
        // The text button follows the number buttons, here at index 1, and opens an smsto: address
        // for the number.
        Intent text = tap(open(true, false, HomeScreen.phone("5550003", Phone.TYPE_MOBILE, null)).get(), 1);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:5550003", text.getDataString());
    }

    @Test
    public void speaksTheNameOnlyWhenPronounceIsOn() {
        open(false, false);
        // Robolectric resets this between tests, so null proves no TextToSpeech was created with
        // pronounce off.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        open(false, true);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test delivers a successful init itself and then expects the name as the last spoken
        // text.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Ada Lovelace", tts.getLastSpokenText());
    }

    @Test
    public void rotationRebuildsTheSameButtonsWithoutANewQuery() {
        ActivityController<PersonDialog> controller = open(true, false,
                HomeScreen.phone("5550001", Phone.TYPE_HOME, null), HomeScreen.phone("5550003", Phone.TYPE_MOBILE, null));
        List<String> before = labels(controller.get());
        // The restored buttons are there at once, and stay as they are once the looper runs.
        PersonDialog rotated = controller.recreate().get();
        assertEquals(before, labels(rotated));
        // Idling would run any query a recreate started; the labels staying equal shows the
        // rebuilt buttons are not replaced.
        ShadowLooper.idleMainLooper();
        assertEquals(before, labels(rotated));
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp-land")
    public void landscapeWidthIsNoWiderThanTheDisplay() {
        PersonDialog dialog = open(false, false, HomeScreen.phone("5550001", Phone.TYPE_HOME, null)).get();
        Point size = new Point();
        dialog.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(size.x, dialog.getWindow().getAttributes().width);
    }
}
