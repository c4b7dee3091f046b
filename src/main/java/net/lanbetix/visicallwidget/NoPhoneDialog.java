/*
 * Builds a one-button alert whose only job is to hand the close back to the hosting activity,
 * which decides what closing means.
 */
package net.lanbetix.visicallwidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that this device cannot make calls. Its close button hands back to the hosting
 * activity, which must implement NoPhoneDlgListener.
 */
public class NoPhoneDialog extends DialogFragment {

    public interface NoPhoneDlgListener {
        void onNoPhoneDlgClose(NoPhoneDialog dlg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is looked up through getActivity() at click time, so the callback reaches
        // whichever activity hosts the dialog then; a host without NoPhoneDlgListener gets a
        // ClassCastException at the cast.
        return new AlertDialog.Builder(getActivity())
            .setMessage(R.string.no_phone)
            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((NoPhoneDlgListener) getActivity()).onNoPhoneDlgClose(NoPhoneDialog.this);
                }
            })
            .create();
    }
}
