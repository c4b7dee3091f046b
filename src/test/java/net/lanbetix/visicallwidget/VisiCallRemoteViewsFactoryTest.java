/*
 * Tests the grid factory that lists contacts: contacts are added to the provider, the factory is
 * built through HomeScreen.factory and reloaded with onDataSetChanged, and items are inflated to
 * check names, order, photo frames and font size under the settings in default shared preferences.
 */
package net.lanbetix.visicallwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import contacts.ContactsStub;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisiCallRemoteViewsFactoryTest {

    private final ContactsStub contacts = HomeScreen.contacts();

    /**
     * Only the first two qualify: one contact has no photo and one has no phone, and neither
     * appears in the grid.
     */
    private void addContacts() {
        byte[] photo = HomeScreen.photo();
        String[] phone = HomeScreen.phone("5550001", Phone.TYPE_HOME, null);
        contacts.addContact("Zoe", "Adams", photo, phone);
        contacts.addContact("Bob", "Young", photo, phone);
        contacts.addContact("Amy", "Nophoto", null, phone);
        contacts.addContact("Cal", "Nophone", photo);
    }

    private View item(RemoteViewsFactory factory, int position) {
        return factory.getViewAt(position).apply(HomeScreen.context(), null);
    }

    private void set(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(HomeScreen.context()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void listsContactsWithPhotoAndPhoneByFamilyName() {
        RemoteViewsFactory factory = HomeScreen.factory(1);
        // Built before any contact exists, the factory stays empty until the next
        // onDataSetChanged.
        assertEquals(0, factory.getCount());
        addContacts();
        factory.onDataSetChanged();
        // Family-name order puts Adams before Young.
        assertEquals(Arrays.asList("Zoe Adams", "Bob Young"), HomeScreen.names(factory));
        // A second reload must not add the rows again.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        View item = item(factory, 0);
        assertNotNull(((ImageView) item.findViewById(R.id.thumbView)).getDrawable());
        assertNotNull(item.findViewById(R.id.thumbLayout).getBackground());
        assertNotNull(factory.getLoadingView().apply(HomeScreen.context(), null).findViewById(R.id.loadingText));
    }

    @Test
    public void givenNameOrderInTheSmallFont() {
        addContacts();
        set("pref_family", false);
        set("pref_font", true);
        RemoteViewsFactory factory = HomeScreen.factory(1);
        // With given-name order, Bob comes before Zoe.
        assertEquals(Arrays.asList("Bob Young", "Zoe Adams"), HomeScreen.names(factory));
        // getTextSize reports pixels; 14 is expected under Robolectric's default screen density.
        assertEquals(14f, ((TextView) item(factory, 0).findViewById(R.id.nameView)).getTextSize(), 0.01f);
    }

    @Test
    public void namesHiddenAndNoFrames() {
        addContacts();
        set("pref_name", false);
        set("pref_frames", false);
        View item = item(HomeScreen.factory(1), 0);
        assertEquals(View.GONE, item.findViewById(R.id.nameView).getVisibility());
        assertNull(item.findViewById(R.id.thumbLayout).getBackground());
    }
}
