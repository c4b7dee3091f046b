/*
 * Gives the widget host a VisiCallRemoteViewsFactory, built on the application context, with the
 * intent that carries the widget id.
 */
package net.lanbetix.visicallwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class VisiCallWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
    	return new VisiCallRemoteViewsFactory(this.getApplicationContext(), intent);
    }
    
}
