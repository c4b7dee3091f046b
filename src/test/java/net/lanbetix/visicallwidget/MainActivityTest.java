/*
 * Starts MainActivity and checks that its content holds the empty view with
 * R.string.empty_view_text, the view the widget layouts show when the grid has no items.
 */
package net.lanbetix.visicallwidget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheSmallWidgetLayout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(activity.getString(R.string.empty_view_text), empty.getText().toString());
    }
}
