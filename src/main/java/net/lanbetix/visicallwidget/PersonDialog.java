package net.lanbetix.visicallwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/*************************************************
 *               Person dialog
 ************************************************/
public class PersonDialog extends Activity
    implements LoaderManager.LoaderCallbacks<Cursor>, TextToSpeech.OnInitListener {

    static final int NUMBERS_QUERY = 1;

    /**
     * This column order fixes the *_INDEX constants below, so change both together.
     */
    private static final String[] NUMBERS_PROJECTION = {
        Phone._ID,
        Phone.NUMBER,
        Phone.TYPE,
        Phone.LABEL
    };

    // The selection clause for the CursorLoader query. The search criteria defined here
    // restrict results to the phone numbers of one contact
    private static final String NUMBERS_SELECTION =
        Data.CONTACT_ID + "=? AND " +
        Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";

    // Indexes into the NUMBERS_PROJECTION phone cursor
    private static final int PHONE_NUMBER_INDEX = 1;
    private static final int PHONE_TYPE_INDEX = 2;
    private static final int PHONE_LABEL_INDEX = 3;

    long mContactId;
    TextView mNameView;
    String mName;
    Numbers mNumbers;
    /**
     * Cleared on restore, so the query and speech run only on a fresh start.
     */
    boolean mInitialCreate = true;
    TextToSpeech mTts;
    boolean mShowTextButton;

    public static final boolean ON=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_dialog);

        Intent intent = getIntent();
        mNumbers = new Numbers();

        // Should we show a text button?
        mShowTextButton = intent.getBooleanExtra("net.lanbetix.visicallwidget.EXTRA_TEXT", false);

        // Check for previous instance
        if (savedInstanceState != null) {
            // We are restarting after being shut down; restore to as we were
            mNumbers.restore(savedInstanceState);
            // On restart the loader is not started again, so the saved numbers are the only
            // source. mShowTextButton must already be read here.
            displayButtons();
            mInitialCreate = false;
        }

        // Set the name and the picture from the passed info
        mName = intent.getStringExtra("net.lanbetix.visicallwidget.EXTRA_NAME");
        // Must be found before setWidth(), which measures its font and padding.
        mNameView = (TextView) findViewById(R.id.nameView);
        mNameView.setText(mName);

        // Set the width based on the name and the buttons
        setWidth();

        // Now make a Uri out of the ContactID and get the photo picture
        mContactId = intent.getLongExtra("net.lanbetix.visicallwidget.EXTRA_CONTACTID", -1);
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId);
        ImageView pic = (ImageView) findViewById(R.id.pictureView);
        // true asks for the high-resolution photo when the contact has one.
        InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), uri, true);
        Bitmap b = BitmapFactory.decodeStream(input);
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {}
        }
        if (b != null) {
            pic.setImageBitmap(b);
        }

        // If this is our first time, get the phone numbers and associated data
        // via a CursorLoader
        if (mInitialCreate) {
            // Runs the query in the background; onLoadFinished() fills mNumbers and then builds
            // the buttons.
            getLoaderManager().initLoader(NUMBERS_QUERY, null, this);

            // Might need to speak the name, too
            boolean speak = intent.getBooleanExtra("net.lanbetix.visicallwidget.EXTRA_PRONOUNCE", ON);
            // Speech is on when the extra is absent.
            if (speak) {
                // onInit() is called when the engine is ready and speaks mName then.
                mTts = new TextToSpeech(getApplicationContext(), this);
            }
        }
    }

    /*
     * Set the width of the person dialog in landscape mode: room for the picture,
     * sized to the height left over after the margins and the name, plus the
     * buttons, the horizontal padding and the window border.
     */
    @SuppressLint("NewApi")
    void setWidth() {
        // First thing is to see about orientation. If it's portrait, drop out of here
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        int orient = conf.orientation;
        // Portrait keeps the width given by the layout.
        if (orient == Configuration.ORIENTATION_PORTRAIT)
            return;

        int winHeight, winWidth;
        // Get our current window & its height & width
        Display display = getWindowManager().getDefaultDisplay();
        // getCurrentSizeRange needs API 16. minSize.y is the smallest height and maxSize.x the
        // largest width over rotations, which approximate the landscape height and width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point minSize = new Point();
            Point maxSize = new Point();
            display.getCurrentSizeRange(minSize, maxSize);
            winHeight = minSize.y;
            winWidth = maxSize.x;
        } else {
            Point realSize = new Point();
            display.getSize(realSize);
            // Older APIs use the full display size minus the status bar, if the system defines
            // that dimension (id 0 means it was not found).
            int statusBarHeight = 0;
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(id);
            }
            winHeight = realSize.y - statusBarHeight;
            winWidth = realSize.x;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Border around the dialog window, proportional to the screen density
        float winBorder = 0.158F * metrics.densityDpi;

        // The vertical padding of the frame
        float vertPad = res.getDimension(R.dimen.activity_vertical_margin);

        // We measure the size of the letters in the name field using a paint, then subtract
        // it from the height
        Paint paint = new Paint();
        paint.setTypeface(mNameView.getTypeface());
        float fontSize = mNameView.getTextSize();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // We also get the padding from the name
        float density = res.getDisplayMetrics().density;
        float namePad = mNameView.getPaddingTop();
        // Line height from font top to bottom, plus the top padding of the name.
        float nameHeight = fontMetrics.bottom - fontMetrics.top + namePad;

        // The picture size is the height left after subtracting the window border,
        // the vertical frame pad and the name height
        float pictureSize = winHeight-winBorder-2*vertPad-nameHeight;

        float horizMargin = res.getDimension(R.dimen.activity_horizontal_margin);
        // A dp value, turned into pixels by multiplying by density below.
        int buttonDp = res.getInteger(R.integer.button_size_max);

        // Final width is 2x the padding for LHS and RHS, the picture size,
        // the button width and the window border, limited to the window width
        float width = 2*horizMargin + pictureSize + buttonDp*density + winBorder;
        // Example: margins 16 px, picture 300 px, button 64 dp at density 2 (128 px), border 0.158
        // × 320 dpi = 50.56 px. This gives 32 + 300 + 128 + 50.56 = 510.56, cut to 510 by the cast
        // below.
        if (width > winWidth) width = winWidth;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int)width;
        getWindow().setAttributes(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the numbers are saved; the name, contact id and flags are read from the intent
        // again.
        mNumbers.save(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // mTts is null when speech was off or failed to start.
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        // mNumbers cannot be used after this point.
        mNumbers.clear();
        mNumbers = null;
        super.onDestroy();
    }

    // Called when a new Loader needs to be created
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The contact id is bound to the "=?" placeholder in NUMBERS_SELECTION.
        return new CursorLoader(
                this,                       // Parent activity context
                Phone.CONTENT_URI,          // Table to query
                NUMBERS_PROJECTION,         // Projection to return
                NUMBERS_SELECTION,          // Selection clause
                new String[] {String.valueOf(mContactId)},            // The contact ID
                null                        // Default sort order
        );
    }

    // Called when a Loader has finished loading its data
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The button pane stays empty, and the dialog shows only the name and picture.
        if (data == null || data.getCount() == 0) {
            Toast.makeText(this, "No phone numbers found!", Toast.LENGTH_LONG).show();
            return;
        }
        // Cleared first so that unset fields are empty strings, not null, before displayButtons();
        // this also drops rows from an earlier load.
        mNumbers.clear();
        // For each standard type a later row overwrites an earlier one, so only one number per
        // type is kept.
        while (data.moveToNext()) {
            String number = data.getString(PHONE_NUMBER_INDEX);
            int type = Integer.parseInt(data.getString(PHONE_TYPE_INDEX));
            String label;
            switch(type) {
            case Phone.TYPE_CUSTOM:
                label = data.getString(PHONE_LABEL_INDEX);
                // Past four nonstandard numbers, addNonstandard() returns false and the number is
                // not shown.
                mNumbers.addNonstandard(number, label);
                break;
            case Phone.TYPE_HOME:
                mNumbers.home = number;
                break;
            case Phone.TYPE_WORK:
                mNumbers.work = number;
                break;
            case Phone.TYPE_MOBILE:
                mNumbers.mobile = number;
                break;
            case Phone.TYPE_OTHER:
                mNumbers.other = number;
                break;
            default:
                // Types without their own field take their label from Numbers.type, indexed by the
                // type value.
                label = Numbers.type[type];
                mNumbers.addNonstandard(number, label);
                break;
            }
        }
        // Goes through the view's message queue, so the buttons are built after this callback
        // returns.
        mNameView.post(new Runnable() {
               @Override
               public void run() {
                   displayButtons();
               }
        });
    }

    // Called when the Loader is being reset
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /*************************************************
     *       Display the buttons for the phone #s
     ************************************************/
    // Add a button for each phone number, up to four, to the button pane.
    // Landscape stacks the buttons vertically, portrait places them across.
    private void displayButtons() {

        // At most four buttons: standard ones first, then nonstandard ones fill what is left.
        int numButtons = 0;
        // See if we are in landscape mode, and get the buttonPane
        Resources res = getResources();
        boolean landscape = res.getBoolean(R.bool.layout_landscape);
        LinearLayout buttonPane = (LinearLayout)findViewById(R.id.buttonPane);

        // First the three usual suspects
        if (!mNumbers.home.equals("")) {
            createImageButton(buttonPane, mNumbers.home, res, R.drawable.home, landscape, false);
            numButtons++;
        }
        if (!mNumbers.work.equals("")) {
            createImageButton(buttonPane, mNumbers.work, res, R.drawable.work, landscape, false);
            numButtons++;
        }
        if (!mNumbers.mobile.equals("")) {
            createImageButton(buttonPane, mNumbers.mobile, res, R.drawable.mobile, landscape, false);
            numButtons++;
            // The text button counts toward the four-button limit.
            if (mShowTextButton) {
                createImageButton(buttonPane, mNumbers.mobile, res, R.drawable.text, landscape, true);
                numButtons++;
            }
        }
        // Home, work, mobile and text can use all four slots, which leaves no room for other.
        if (numButtons < 4 && !mNumbers.other.equals("")) {
            createImageButton(buttonPane, mNumbers.other, res, R.drawable.call, landscape, false);
            numButtons++;
        }

        // Now add the nonstandard buttons for what's left
        int nonstandardButtons = 4 - numButtons;
        // Example: home plus mobile with its text button make 3, leaving 1 nonstandard button even
        // when 4 are stored.
        if (mNumbers.getNonstandardCount() < nonstandardButtons) nonstandardButtons = mNumbers.getNonstandardCount();
        for (int i = 0; i < nonstandardButtons; i++) {
            // Rows are taken in order, so the earliest nonstandard entries are shown.
            createTextButton(buttonPane, res, i, landscape);
        }
    }

    /*
     * Create an ImageButton with the image indicated, add it to the layout,
     * and set a listener.
     */
    void createImageButton(LinearLayout buttonPane, String number, Resources res,
                           int image, boolean landscape, boolean text) {
        ImageButton button = new ImageButton(this);
        styleButton(buttonPane, button, landscape);
        button.setImageDrawable(res.getDrawable(image));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setAdjustViewBounds(true);
        button.setMaxWidth(res.getInteger(R.integer.button_size_max));
        button.setMaxHeight(res.getInteger(R.integer.button_size_max));
        // The click listener reads the number back from this tag.
        button.setTag(number);
        if (text) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = (String) v.getTag();
                    // First thing to type is ACTION_SENDTO
                    // second, a Uri of the format smsto:<number>
                    Uri uri = Uri.parse("smsto:"+number);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // Start in a new task, without counting as a user action
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                    // The dialog closes once the messaging screen is started.
                    finish();
                }
            });
        } else {
            setCallButtonListener(button);
        }
    }

    /*
     * Create a Button with the text indicated, add it to the layout,
     * and set a listener.
     */    
    void createTextButton(LinearLayout buttonPane, Resources res,
            int index, boolean landscape) {
        Button button = new Button(this);
        // setTextColor() below must stay after this call, because the appearance also sets a
        // colour.
        button.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        styleButton(buttonPane, button, landscape);
        button.setText(mNumbers.nonstandard[index][1]);
        button.setTextColor(res.getColor(R.color.selection_name));
        button.setMinWidth(res.getInteger(R.integer.button_size_min));
        button.setMinHeight(res.getInteger(R.integer.button_size_min));
        button.setTag(mNumbers.nonstandard[index][0]);
        setCallButtonListener(button);
    }

    /*
     * Add the button to the button Pane, then set parameters common
     * to all types of buttons that we add
     */
    void styleButton(LinearLayout buttonPane, View button, boolean landscape) {
        // Added first: getLayoutParams() is null until the view is in the pane, and addView()
        // gives it LinearLayout params.
        buttonPane.addView(button);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.weight = 1.0f;
        // Layout depends on whether we are in landscape mode
        params.width = landscape ? LinearLayout.LayoutParams.MATCH_PARENT: 0;
        params.height = landscape ? 0: LinearLayout.LayoutParams.MATCH_PARENT;
        button.setFocusable(false);
    }

    /*
     * set an onClickListener for the call buttons
     */
    void setCallButtonListener(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = (String) v.getTag();
                // First thing to type is ACTION_CALL or ACTION_DIAL, depending on number
                // second, a Uri of the format tel:<number>
                Uri uri = Uri.parse("tel:"+number);
                // ACTION_CALL places the call at once but cannot be used for emergency numbers, so
                // those go to the dialer.
                String action = Intent.ACTION_CALL;
                // Use ACTION_DIAL for emergency numbers
                if (PhoneNumberUtils.isEmergencyNumber(number)) {
                    action = Intent.ACTION_DIAL;
                }
                Intent intent = new Intent(action, uri);
                // Start in a new task, without counting as a user action
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                // The dialog closes once the call screen is started.
                finish();
            }
        });
    }

    /*
     * Here's where we end up when trying to initialize TTS,
     * after calling TTS constructor
     */
    @Override
    public void onInit(int status) {
        // Speaks the name once; QUEUE_FLUSH drops anything already queued. On failure mTts is
        // cleared, and onDestroy() then skips shutdown.
        if (status == TextToSpeech.SUCCESS) {
            mTts.speak(mName, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            mTts = null;
        }
    }
}
