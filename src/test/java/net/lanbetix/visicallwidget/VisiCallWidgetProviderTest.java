/*
 * Tests the widget provider against Robolectric's AppWidgetManager shadow: an update inflates the
 * layout for the chosen size and wires the grid's empty view and click template; a tap opens
 * PersonDialog with the contact and settings as extras; a contacts change reloads every bound
 * widget; and deletion stops the contacts service only when no widget is left.
 */
package net.lanbetix.visicallwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.GridView;
import com.android.internal.appwidget.IAppWidgetService;
import contacts.ContactsStub;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VisiCallWidgetProviderTest {

    private final Application context = HomeScreen.context();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);

    @Test
    public void updateBindsTheGridInTheLayoutOfTheChosenSize() {
        int[] layouts = { R.layout.visicall_widget_small, R.layout.visicall_widget_medium,
                R.layout.visicall_widget_large };
        // The size doubles as the widget id, so each pass binds and updates a new widget; sizes 1,
        // 2 and 3 map to the small, medium and large layouts.
        for (int size = 1; size <= 3; size++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_size", String.valueOf(size)).commit();
            shadowOf(manager).bindAppWidgetId(size, new ComponentName(context, VisiCallWidgetProvider.class));
            new VisiCallWidgetProvider().onUpdate(context, manager, new int[] { size });
            View widget = shadowOf(manager).getViewFor(size);
            GridView grid = widget.findViewById(R.id.grid_view);
            // RemoteViews tags the root of what it inflates with the layout id.
            assertEquals(layouts[size - 1], widget.getTag(android.R.id.widget_frame));
            assertEquals(widget.findViewById(R.id.empty_view), grid.getEmptyView());
            // The test takes a PendingIntent tag on the grid as the item click template being set.
            assertTrue(grid.getTag() instanceof PendingIntent);
            // Each update also starts ContactsService.
            assertEquals(VisiCallWidgetProvider.ContactsService.class.getName(),
                    shadowOf(context).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void tapOpensPersonDialogWithTheContactAndFlags() {
        ContactsStub contacts = HomeScreen.contacts();
        long id = contacts.addContact("Ada", "Lovelace", HomeScreen.photo(),
                HomeScreen.phone("5550300", Phone.TYPE_HOME, null));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_text", false).putBoolean("pref_tts", false).commit();
        // Pressing OK on the configure screen places widget 3 and applies its first update, which
        // tap() needs to find the grid.
        shadowOf(HomeScreen.configure(3)).clickMenuItem(R.id.action_ok);
        Intent dialog = HomeScreen.tap(3, HomeScreen.factory(3), 0);
        assertEquals(PersonDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Ada Lovelace", dialog.getStringExtra(VisiCallWidgetProvider.EXTRA_NAME));
        assertEquals(id, dialog.getLongExtra(VisiCallWidgetProvider.EXTRA_CONTACTID, -1));
        // Defaults of true make these fail if the extras are missing, so false proves the settings
        // were copied into the tap.
        assertFalse(dialog.getBooleanExtra(VisiCallWidgetProvider.EXTRA_TEXT, true));
        assertFalse(dialog.getBooleanExtra(VisiCallWidgetProvider.EXTRA_PRONOUNCE, true));
    }

    @Test
    public void contactsChangeReloadsEveryGrid() {
        ContactsStub contacts = HomeScreen.contacts();
        ComponentName provider = new ComponentName(context, VisiCallWidgetProvider.class);
        shadowOf(manager).bindAppWidgetId(1, provider);
        shadowOf(manager).bindAppWidgetId(2, provider);
        final List<Object[]> reloads = new ArrayList<>();
        // Replaces the manager's service with a proxy that records the arguments of every
        // notifyAppWidgetViewDataChanged call and answers every other call with null.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("notifyAppWidgetViewDataChanged")) reloads.add(args);
                    return null;
                }));
        // Creating the service, without binding or starting it, is enough for it to react to the
        // contact change below.
        Robolectric.buildService(VisiCallWidgetProvider.ContactsService.class).create();
        contacts.addContact("Ada", "Lovelace", null);
        // Idling lets the posted change notification and the service's response run.
        ShadowLooper.idleMainLooper();
        assertEquals(1, reloads.size());
        // One call covers both bound ids and names the grid as the view whose data changed.
        assertArrayEquals(new int[] { 1, 2 }, (int[]) reloads.get(0)[1]);
        assertEquals(R.id.grid_view, reloads.get(0)[2]);
    }

    @Test
    public void deletingStopsTheServiceOnlyWhenNoWidgetRemains() {
        // No widget is bound in this test yet, so deleting id 1 leaves none and stops the service.
        new VisiCallWidgetProvider().onDeleted(context, new int[] { 1 });
        assertEquals(VisiCallWidgetProvider.ContactsService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());
        shadowOf(manager).bindAppWidgetId(2, new ComponentName(context, VisiCallWidgetProvider.class));
        // Now id 2 is still bound, so the same delete leaves the service running; the decision
        // rests on the widgets still bound, not on the ids deleted.
        new VisiCallWidgetProvider().onDeleted(context, new int[] { 1 });
        assertNull(shadowOf(context).getNextStoppedService());
    }
}
