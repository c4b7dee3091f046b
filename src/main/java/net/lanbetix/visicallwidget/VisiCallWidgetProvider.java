/*
 * Drives the contacts grid widget. onUpdate picks each widget's layout from the pref_size
 * preference, binds its grid to VisiCallWidgetService, installs a broadcast template that points
 * back to this provider, and then starts ContactsService. Clicking a cell broadcasts PERSON_ACTION
 * with the extras filled in by VisiCallRemoteViewsFactory, and onReceive relays them to the
 * PersonDialog activity. ContactsService watches the contacts provider and asks every widget
 * instance to reload its grid, and onDeleted stops it once no widget instance remains.
 */
package net.lanbetix.visicallwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.widget.RemoteViews;

public class VisiCallWidgetProvider extends AppWidgetProvider {
	/**
	 * Action of the click broadcast; the EXTRA_ keys below name the per-cell values and are reused
	 * on the PersonDialog intent.
	 */
	public static final String PERSON_ACTION = "net.lanbetix.visicallwidget.PERSON_ACTION";
	public static final String EXTRA_ITEM = "net.lanbetix.visicallwidget.EXTRA_ITEM";
	public static final String EXTRA_NAME = "net.lanbetix.visicallwidget.EXTRA_NAME";
	public static final String EXTRA_CONTACTID = "net.lanbetix.visicallwidget.EXTRA_CONTACTID";
	public static final String EXTRA_TEXT = "net.lanbetix.visicallwidget.EXTRA_TEXT";
	public static final String EXTRA_PRONOUNCE = "net.lanbetix.visicallwidget.EXTRA_PRONOUNCE";
    
	/**
	 * Public no-argument constructor, which VisicallWidgetConfigure also uses to call onUpdate
	 * directly.
	 */
	public VisiCallWidgetProvider() {}
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                int[] appWidgetIds) {
           
        for (int i = 0; i < appWidgetIds.length; i++) {
        		        	
            // The factory reads EXTRA_APPWIDGET_ID from this intent.
            Intent intent = new Intent(context, VisiCallWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                 // When intents are compared, the extras are ignored, so we need to embed the extras
                 // into the data so that the extras will not be ignored.
                 // This is needed to differentiate between different items from the same adapter.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        	
        	
            
    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    		String sizeString = sharedPref.getString(
    				"pref_size",  context.getResources().getString(R.string.pref_size_default));
    		
    		// Set widget layout
    		int layoutId = 2;
    		// pref_size values 1, 2 and 3 select the small, medium and large layouts; any other
    		// number leaves layoutId at 2.
    		switch (Integer.parseInt(sizeString)) {
    		case 1:
    			layoutId = R.layout.visicall_widget_small;
    			break;
    		case 2:
    			layoutId = R.layout.visicall_widget_medium;
    			break;
    		case 3:
    			layoutId = R.layout.visicall_widget_large;
    			break;
    		default:
    			break;
    		}
            RemoteViews rv = new RemoteViews(context.getPackageName(),layoutId);
        	
        	// Binds the grid to VisiCallWidgetService, whose factory supplies the cells.
        	rv.setRemoteAdapter(R.id.grid_view,  intent);

        	
			// The empty view is displayed when the collection has no items.
    		// It should be in the same layout used to instantiate the RemoteViews
    		// object above.
           
            rv.setEmptyView(R.id.grid_view, R.id.empty_view);
       		
        	// Respond to clicks
            Intent onClickIntent = new Intent(context, VisiCallWidgetProvider.class);
        	onClickIntent.setAction(PERSON_ACTION);
        	onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Uses the same data trick as the service intent, so each widget gets its own distinct
            // template PendingIntent.
            onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
            // instead of keeping the old ones.
            PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, 
            		PendingIntent.FLAG_UPDATE_CURRENT);
            
        	// The PendingIntent template for the grid items. The separate on-click
        	// intents are filled in later.
        	rv.setPendingIntentTemplate(R.id.grid_view,	onClickPendingIntent);

        	
        	appWidgetManager.updateAppWidget(appWidgetIds[i], rv);

        }	// for
        
        /*
         *  Start the service which watches for changes in the Content Provider.
         */
        Intent serviceIntent = new Intent(context, ContactsService.class);
        // Runs on every update; starting an already-running service only delivers another
        // onStartCommand.
        context.startService(serviceIntent);
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
       
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	ComponentName thisWidget = new ComponentName(context, VisiCallWidgetProvider.class);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		// Counts the remaining instances; the service is stopped only when none are left.
		int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);
		if (widgetIds.length == 0) {
			Intent serviceIntent = new Intent(context, ContactsService.class);
			context.stopService(serviceIntent);
		}
    }


	@Override
    public void onReceive(Context context, Intent intent) {
        // Only PERSON_ACTION is handled here; all other broadcasts pass straight to super.
        if (intent.getAction().equals(PERSON_ACTION)) {
        	
        	String name = intent.getStringExtra(EXTRA_NAME);
        	// -1 and true are the fallbacks used when an extra is absent.
        	Long contactId = intent.getLongExtra(EXTRA_CONTACTID, -1 );
        	Boolean showText = intent.getBooleanExtra(EXTRA_TEXT, true );
        	Boolean pronounce = intent.getBooleanExtra(EXTRA_PRONOUNCE, true );
        	
        	
        	// Start dialog, passing in details.
    	    Intent dialogIntent = new Intent(context, PersonDialog.class);
            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra(EXTRA_NAME, name);
            dialogIntent.putExtra(EXTRA_CONTACTID, contactId);
            dialogIntent.putExtra(EXTRA_TEXT, showText);
            dialogIntent.putExtra(EXTRA_PRONOUNCE, pronounce);
            context.startActivity(dialogIntent);
        	
        	
        }
        // AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);
    }

	// Long running background service that watches for changes in the Content Provider.
    public static class ContactsService extends Service {
    	
    	ContentObserver mObserver;
    	
    	@Override
    	public int onStartCommand(Intent intent, int flags, int startId) {
    	    // START_STICKY asks the system to recreate the service after it is killed, and
    	    // onCreate then registers the observer again.
    	    return Service.START_STICKY;
    	}

    	@Override
    	public void onCreate() {
    		super.onCreate();
    		
    		
    		// The Handler binds to the looper of the service's main thread, so onChange runs on
    		// that thread.
    		Handler handler = new Handler();
    		mObserver = new ContentObserver(handler) {

    			@Override
    			public void onChange(boolean selfChange) {
    				super.onChange(selfChange);
    				updateWidget();
    			}     		
    		};
    		
    		// Passing true also reports changes to URIs beneath Contacts.CONTENT_URI.
    		getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, mObserver);
    	}
    	

    	@Override
    	public void onDestroy() {
    		
    		// Unregistering here ends the notifications together with the service.
    		getContentResolver().unregisterContentObserver(mObserver);
    		
    		super.onDestroy();

    	}
    	
	    void updateWidget() {
			ComponentName thisWidget = new ComponentName(this, VisiCallWidgetProvider.class);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);
			// Makes the host call onDataSetChanged on each widget's factory for the grid, which
			// runs the contacts query again.
			widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.grid_view);
	    }

    	@Override
    	public IBinder onBind(Intent intent) {
    		// Returning null means clients cannot bind; the service is only started and stopped.
    		return null;
    	}
     }
}
