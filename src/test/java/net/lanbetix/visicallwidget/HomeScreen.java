/*
 * Plays the launcher's part for the tests: it registers the contacts provider, binds and
 * configures a widget id, builds and loads the grid's factory, lays the items into the placed
 * widget and clicks one, then starts the activity that click names. Order matters: contacts()
 * comes before any contact is added, an update for the id must have run before tap() can find the
 * widget's view, and factory() loads the items that names() and tap() read.
 */
package net.lanbetix.visicallwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import contacts.ContactsStub;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The phone's and the home screen's part around the widget, for the tests and the start example. */
final class HomeScreen {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new contacts stand-in; loaders then finish when the main looper idles. */
    static ContactsStub contacts() {
        // Makes AsyncTask work run inline on the calling thread, so only the results posted to the
        // paused main looper remain for an idle to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the provider under the contacts authority, so every ContentResolver query the
        // app makes for contacts URIs reaches it.
        return Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
    }

    /** A phone number as ContactsStub.addContact takes it. */
    static String[] phone(String number, int type, String label) {
        // The type is passed as text because addContact stores it unchanged in a text column; for
        // example phone("5550001", Phone.TYPE_HOME, null) gives { "5550001", "1", null }.
        return new String[] { number, String.valueOf(type), label };
    }

    /** The names that the factory's grid items show, in order. */
    static List<String> names(RemoteViewsFactory factory) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            TextView name = factory.getViewAt(i).apply(context(), null).findViewById(R.id.nameView);
            names.add(name.getText().toString());
        }
        return names;
    }

    static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Binds a widget id and starts the configure screen for it, as the home screen does. */
    static VisicallWidgetConfigure configure(int widgetId) {
        Context context = context();
        // Binding first makes the shadow AppWidgetManager know the id and its provider, so later
        // updates for it are kept and getViewFor can return them.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(widgetId,
                new ComponentName(context, VisiCallWidgetProvider.class));
        Intent intent = new Intent(context, VisicallWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(VisicallWidgetConfigure.class, intent).setup().get();
    }

    /** The widget's grid factory from VisiCallWidgetService, loaded, as a launcher binds it. */
    static RemoteViewsFactory factory(int widgetId) {
        Intent intent = new Intent(context(), VisiCallWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The service is created but not bound; the factory is asked for directly with the widget
        // id a host would send.
        RemoteViewsFactory factory = Robolectric.setupService(VisiCallWidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** Lays the factory's items into the placed widget's grid, taps one and returns what it starts. */
    static Intent tap(int widgetId, final RemoteViewsFactory factory, int position) {
        GridView grid = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId)
                .findViewById(R.id.grid_view);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                // Marks each item as a collection child, as a host does, so its click fill-in
                // intent is joined to the grid's pending-intent template.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(context(), parent);
            }
        });
        // An exact 1000 by 1000 measure and layout make the grid create its child views;
        // getChildAt(position) only finds items that were laid out, so position must be among
        // those that fit.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 1000, 1000);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        return shadowOf(context()).getNextStartedActivity();
    }

    /** Starts the activity that an intent names and lets its loaders finish. */
    static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(activity, intent).setup();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** A person dialog button as a user sees it: its text, or the name of its picture. */
    static String label(View button) {
        // A Button is read by its text; any other view is cast to ImageButton and named by its
        // drawable's resource entry, so a view of another type throws ClassCastException.
        return button instanceof Button ? ((Button) button).getText().toString()
                : context().getResources().getResourceEntryName(
                        shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId());
    }
}
