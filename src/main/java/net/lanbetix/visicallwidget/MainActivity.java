/*
 * Activity that shows the small widget layout as its whole screen and reports an options menu
 * without adding any items.
 */
package net.lanbetix.visicallwidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visicall_widget_small);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
