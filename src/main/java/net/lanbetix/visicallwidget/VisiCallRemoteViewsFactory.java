/*
 * Supplies the grid cells of a home-screen widget. onDataSetChanged queries the contacts provider
 * for people with a phone number and stores one PersonData per row. getViewAt turns each entry
 * into a thumbnail view whose click fill-in carries the position, name, contact id and two
 * preference flags. Display options come from default shared preferences read once in the
 * constructor. Before each reload, calcSampleSize derives mSampleSize from the screen width, the
 * column count and the provider's maximum photo size, and getViewAt passes it to
 * PersonData.getBitmap.
 */
package net.lanbetix.visicallwidget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

class VisiCallRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	/**
	 * Projection for given-name mode, read from Contacts rows; _ID sits at index 0, so
	 * CONTACT_ID_INDEX applies to it.
	 */
	private static final String[] CONTACTS_PROJECTION_DISPNAME= new String[] {
		Contacts._ID,		// 0
		Contacts.DISPLAY_NAME	// 1
	    };

    /**
     * Projection for family-name mode, read from Data rows; the lookup key at index 0 is later
     * turned into a contact _ID by a second query.
     */
    private static final String[] CONTACTS_PROJECTION_SURNAME= new String[] {
			Contacts.LOOKUP_KEY,	// 0
			Contacts.DISPLAY_NAME,	// 1
			Contacts._ID			// 2
		};

	// Column index in the above projection
	private static final int CONTACT_KEY_INDEX = 0;
	/**
	 * DISPLAY_NAME is at index 1 in both projections, so one index serves both query modes.
	 */
	private static final int DISPLAY_NAME_INDEX = 1;		// Contacts name
	/**
	 * Index 0 matches _ID in CONTACTS_PROJECTION_DISPNAME and in the single-column lookup query,
	 * not the column at index 0 of CONTACTS_PROJECTION_SURNAME.
	 */
	private static final int CONTACT_ID_INDEX = 0;

    
	/**
	 * Rebuilt on each onDataSetChanged; getCount and getViewAt index into it by position.
	 */
	private List<PersonData> mPeopleData = new ArrayList<PersonData>();
    int mAppWidgetId;
    Context mContext;
    /**
     * Also fixes the base column count in calcSampleSize as 4 - mThumbSize.
     */
    int mThumbSize = 2;  // 1 = small, 2 = medium, 3 = large
    boolean mSortFamily = true;
    boolean mShowThumbFrames = true;
    boolean mShowNames = true;
    boolean mSmallFont = false;
	boolean mShowTextButton = false;
	boolean mPronounce = true;
    private static final int FONT_SIZE_SMALL = 14;

    /**
     * Preferences are read only here, so each factory instance keeps the values it was created
     * with; a non-numeric pref_size string makes Integer.parseInt throw.
     */
    public VisiCallRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String sizeString = sharedPref.getString(
				"pref_size",  context.getResources().getString(R.string.pref_size_default));
		mThumbSize = Integer.parseInt(sizeString);
		mSortFamily = sharedPref.getBoolean("pref_family", true);
		mShowNames = sharedPref.getBoolean("pref_name", true);
		mSmallFont = sharedPref.getBoolean("pref_font", false);
		mShowThumbFrames = sharedPref.getBoolean("pref_frames", true);
		mShowTextButton = sharedPref.getBoolean("pref_text", true);
		mPronounce = sharedPref.getBoolean("pref_tts", true);
    }

    
    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Releases the held entries, so getCount reports 0 afterwards.
        mPeopleData.clear();
    }

    @Override
    public int getCount() {
        return mPeopleData.size();
    }

	@Override
	public RemoteViews getLoadingView() {
        // Shown by the host while a cell is still being built; it applies the same frame and
        // small-font options as the real cells.
        RemoteViews remoteView = new RemoteViews(
        		mContext.getPackageName(), R.layout.loading);
        
        if (mShowThumbFrames)
        	remoteView.setInt(R.id.loadingLayout, "setBackgroundResource", R.drawable.shadow_small4);
        if (mSmallFont)
        	setTextSize(remoteView, R.id.loadingText);
        return remoteView;
	}

    @Override
    public RemoteViews getViewAt(int position) {
    	
        RemoteViews remoteView = new RemoteViews(
        		mContext.getPackageName(), R.layout.thumbnail);
        if (mShowNames) {
	        remoteView.setTextViewText(R.id.nameView, mPeopleData.get(position).mName);
	        if (mSmallFont)
	        	setTextSize(remoteView, R.id.nameView);
	        
        }else{
        	// With names turned off, GONE removes the name view from the cell's layout entirely.
        	remoteView.setInt(R.id.nameView, "setVisibility", View.GONE);
        }
        // mSampleSize comes from the calcSampleSize run at the start of the last onDataSetChanged.
        remoteView.setImageViewBitmap(R.id.thumbView, mPeopleData.get(position).getBitmap(mSampleSize));
        if (mShowThumbFrames)
        	remoteView.setInt(R.id.thumbLayout, "setBackgroundResource", R.drawable.shadow_small4);
		
		// call model data
		PersonData personData = mPeopleData.get(position);
	
		// Details of the clicked person, passed on to the click handler
		Bundle extras = new Bundle();
		// These keys match what VisiCallWidgetProvider.onReceive reads and forwards to
		// PersonDialog.
		extras.putInt(VisiCallWidgetProvider.EXTRA_ITEM, position);
		extras.putString(VisiCallWidgetProvider.EXTRA_NAME, personData.mName);
		extras.putLong(VisiCallWidgetProvider.EXTRA_CONTACTID, personData.mContactId);
		extras.putBoolean(VisiCallWidgetProvider.EXTRA_TEXT, mShowTextButton);
		extras.putBoolean(VisiCallWidgetProvider.EXTRA_PRONOUNCE, mPronounce);

		// Make it possible to distinguish the individual on-click
		// action of a given item
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);

		// The host merges these extras into the PERSON_ACTION broadcast template that
		// VisiCallWidgetProvider sets on the grid, so each cell broadcasts its own contact.
		remoteView.setOnClickFillInIntent(R.id.thumbLayout, fillInIntent);

		return remoteView;
    }
    
    int mSampleSize = 1;
    /**
     * Calc sample size for width and height 
     */
    void calcSampleSize() {
    	// Base columns are 3 for small, 2 for medium and 1 for large; landscape adds one, and a
    	// smallest width of at least 600dp adds another.
    	int numColumns = 4 - mThumbSize;
    	
    	Resources r = mContext.getResources();
    	DisplayMetrics dm = r.getDisplayMetrics();

    	// Make sure Android doesn't give us an extra column that we can't afford!!
    	Configuration config = mContext.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	numColumns += 1;
        }
        if (config.smallestScreenWidthDp >= 600) {
        	numColumns += 1;
        }

    	float widgetMargins = 16 * dm.density;		// widget margins default is 8dp each side
    	// Example: medium in landscape gives 3 columns; at 1080 px width and density 3, margins
    	// are 48 px, each column gets (1080 - 48) / 3 = 344 px, and frames then remove 2 * 42 = 84
    	// px, leaving 260 px.
    	float imageDimension = ((dm.widthPixels - widgetMargins) / numColumns);
    	if (mShowThumbFrames)			// Frames and margins
    		imageDimension = imageDimension	- 2 * (14 * dm.density);
        else {
        	float padding = r.getDimension(R.dimen.thumb_padding);	// halo around each thumbnail
        	imageDimension = imageDimension - 2 * padding;
        }

		float contactSize = getContactImageSize();
		float ratio = contactSize / imageDimension;
		// The cast truncates: a 720 px maximum photo against 260 px gives a ratio of 2.77 and a
		// sample size of 2; a photo no larger than the cell gives a ratio below 1, which is
		// clamped to 1.
		mSampleSize  = (int) ratio;
		if (mSampleSize < 1)
			mSampleSize = 1;
	}
	
	/**
	 * Reads the first column of the first row returned for the provider's display-photo
	 * max-dimensions URI and returns it as a float.
	 */
	float getContactImageSize() {
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, new String[]{
				DisplayPhoto.DISPLAY_MAX_DIM}, null, null, null);
		int contactSize;
		try {
			c.moveToFirst();
        	contactSize = c.getInt(0);
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
		
		return contactSize;
	}
	
	
    /**
     * Applies FONT_SIZE_SMALL in sp; before API 16 it calls TextView.setTextSize(float) by name,
     * whose unit is also sp.
     */
    void setTextSize(RemoteViews remoteView, int id) {
    	// Android 4.1 or later
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		remoteView.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_SMALL);
    	}else {
    		remoteView.setFloat(id, "setTextSize", FONT_SIZE_SMALL);
    	}
    }

    
    @Override
    public int getViewTypeCount() {
        // Every cell uses the single thumbnail layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the list positions from the last query.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Query content provider
    @Override
    public void onDataSetChanged() {
       
        // Cleared first so that a reload replaces the list instead of appending to it.
        mPeopleData.clear();
        // Assigned on the class before any PersonData is built in this reload.
        PersonData.mContext = mContext;
        
    	// Runs before the query so the cells use a sample size for the current orientation and
    	// screen configuration.
    	calcSampleSize();
        
        Uri queryUri;
        String [] queryProjection;
        String querySelection;
        String querySort;

        if (mSortFamily) {								// Sort by family name
        	queryUri = Data.CONTENT_URI;
        	queryProjection = CONTACTS_PROJECTION_SURNAME;
        	// Keeps StructuredName rows of contacts that have a phone number and whose PHOTO_ID
        	// text does not begin with a minus sign, ordered by family name and then given name.
        	querySelection = Data.PHOTO_ID + " NOT LIKE '-%' AND " +
				Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "' AND " + Data.HAS_PHONE_NUMBER + "='1'";
        	querySort = StructuredName.FAMILY_NAME + ", " + StructuredName.GIVEN_NAME;
        }
        else {											// Sort by given name
        	queryUri = Contacts.CONTENT_URI;
        	queryProjection = CONTACTS_PROJECTION_DISPNAME;
        	// Applies the same photo and phone filter to aggregate contacts, ordered by display
        	// name.
        	querySelection = Contacts.PHOTO_ID + " NOT LIKE '-%' AND " + Contacts.HAS_PHONE_NUMBER + "='1'";
        	querySort = Contacts.DISPLAY_NAME + " ASC";
        }

		ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(
        		queryUri, 
        		queryProjection,
        		querySelection,
        		null, 
        		querySort
			);
        
        
        // An empty result skips the loop and leaves mPeopleData empty, so the grid shows the empty
        // view set by the provider.
        if (cursor.moveToFirst()) {
            do {
            	PersonData person = new PersonData();
            	
                // Display name
                person.mName = cursor.getString(DISPLAY_NAME_INDEX);

                String contact_id;
                // Get contact ID
                if (mSortFamily) {
                	// Data rows carry only the lookup key here, so one extra Contacts query per
                	// row resolves it to the _ID.
                	String key = cursor.getString(CONTACT_KEY_INDEX);
                	// look up contact id
                	Cursor keycursor = mContext.getContentResolver().query(Contacts.CONTENT_URI,
        					new String [] {	Contacts._ID }, Contacts.LOOKUP_KEY + "=?", new String[] { key }, null);
                	keycursor.moveToFirst();
                	contact_id =  keycursor.getString(CONTACT_ID_INDEX);
                	keycursor.close();
                }
                else {
                	contact_id =  cursor.getString(CONTACT_ID_INDEX);
                }
                // Convert string to int
                person.mContactId = Integer.parseInt(contact_id);
                
                
             	// Builds the contact's content URI by appending the id to Contacts.CONTENT_URI.
             	person.mPictureUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, person.mContactId);
                
                // Add to array
                mPeopleData.add(person);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        
    
    }	// end update data method
    
}
