/*
 * Runs the whole path once and prints it: contacts go into the provider, widget 1 is configured
 * and placed, the grid is loaded and its names printed, the third item is tapped, the PersonDialog
 * it opens is started and its buttons listed, and the first button is clicked to show the intent
 * it starts.
 */
package net.lanbetix.visicallwidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import contacts.ContactsStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: Robolectric is the phone and this class the home screen.
 * Run with: mvn -q test -Dtest=WidgetHost
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {

    @Test
    public void run() {
        ContactsStub contacts = HomeScreen.contacts();
        byte[] photo = HomeScreen.photo();
        contacts.addContact("Grace", "Hopper", photo, HomeScreen.phone("5550100", Phone.TYPE_MOBILE, null));
        contacts.addContact("Alan", "Turing", photo,
                HomeScreen.phone("5550201", Phone.TYPE_HOME, null),
                HomeScreen.phone("5550202", Phone.TYPE_WORK, null),
                HomeScreen.phone("5550203", Phone.TYPE_MOBILE, null),
                HomeScreen.phone("5550204", Phone.TYPE_CUSTOM, "Lab"));
        contacts.addContact("Ada", "Lovelace", photo, HomeScreen.phone("5550300", Phone.TYPE_PAGER, null));
        // This contact has no photo and so stays out of the grid.
        contacts.addContact("Charles", "Babbage", null, HomeScreen.phone("5550400", Phone.TYPE_HOME, null));

        int widgetId = 1;
        VisicallWidgetConfigure configure = HomeScreen.configure(widgetId);
        shadowOf(configure).clickMenuItem(R.id.action_ok);
        System.out.println("Widget " + widgetId + " placed: "
                + (shadowOf(configure).getResultCode() == android.app.Activity.RESULT_OK ? "OK" : "cancelled"));

        RemoteViewsFactory grid = HomeScreen.factory(widgetId);
        System.out.println("Grid:");
        for (String name : HomeScreen.names(grid)) System.out.println("  " + name);

        // With the default family-name order the grid reads Hopper, Lovelace, Turing, so position
        // 2 is the contact with four numbers.
        Intent tap = HomeScreen.tap(widgetId, grid, 2);
        PersonDialog dialog = HomeScreen.start(PersonDialog.class, tap).get();
        System.out.println("Tapped: " + ((TextView) dialog.findViewById(R.id.nameView)).getText());
        LinearLayout buttons = dialog.findViewById(R.id.buttonPane);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            System.out.println("  button " + HomeScreen.label(button) + " " + button.getTag());
        }
        // The first button is the home number's, so this prints a call intent for tel:5550201.
        buttons.getChildAt(0).performClick();
        Intent call = shadowOf(HomeScreen.context()).getNextStartedActivity();
        System.out.println("A tap on the first button starts " + call.getAction() + " " + call.getDataString());
    }
}
