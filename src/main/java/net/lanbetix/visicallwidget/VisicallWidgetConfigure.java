package net.lanbetix.visicallwidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RemoteViews;

/**
 * Configuration screen shown when a widget is placed. It offers settings only if the device can
 * make calls.
 */
public class VisicallWidgetConfigure extends Activity  implements NoPhoneDialog.NoPhoneDlgListener {

	public final static boolean TEST_TELEPHONY = false;
	
	int mAppWidgetId;
	boolean mCanMakeCalls;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configure);
        
        // This is set first so that backing out, or closing through the no-phone dialog, cancels
        // placing the widget.
        setResult(RESULT_CANCELED);

        mCanMakeCalls = canMakeCalls();
        if (!mCanMakeCalls) {
    		// After a recreation the fragment manager restores the dialog itself, so it is shown
    		// only on a first start.
    		if (savedInstanceState == null) {
	            DialogFragment newFragment = new NoPhoneDialog();
	            newFragment.show(getFragmentManager(), "no_phone");	// Calls back "onNoPhoneDlgClose"
    		}
        }else{
        	// find out which widget we are configuring.
        	Intent intent = getIntent();
        	Bundle extras = intent.getExtras();
        	if (extras != null) {
        		// Without extras the id stays at the field default 0.
        		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
        				AppWidgetManager.INVALID_APPWIDGET_ID);
        	}
        	
        	getFragmentManager().beginTransaction()
        	    .replace(android.R.id.content, new ConfigureFragment()).commit();
        }
    }
    
    /**
     * Can this device make calls?
     * @return always true
     */
    boolean canMakeCalls() {
    	return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.visicall_widget_configure, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_ok:
                OkButtonClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void OkButtonClick() {
    	// When the button is clicked, return that they clicked OK.
    	Context context = getApplicationContext();
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.visicall_widget_small);
        // The small layout goes in first, and onUpdate below replaces it with the chosen layout.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
        
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host accepts the widget only when the result carries the same id.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        // Push widget update to surface
        // With a configure activity the host does not send the first update, so onUpdate is called
        // here directly.
        new VisiCallWidgetProvider().onUpdate(this, appWidgetManager,
                new int[] { mAppWidgetId });
        
        finish();
    }

	@Override
	public void onNoPhoneDlgClose(NoPhoneDialog dlg) {
		// The result is still RESULT_CANCELED, so the widget is not placed.
		finish();
	}

}
