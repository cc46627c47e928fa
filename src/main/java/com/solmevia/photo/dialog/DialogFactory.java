/*
 * Builds dialogs with the app's dialog theme and layouts. create fills in the message and button
 * texts and sets the listeners as given. createConfirmDialog builds on create with resource
 * strings and with listeners that also dismiss. The loading dialog is shown at once and stays
 * until the caller dismisses it.
 */
package com.solmevia.photo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solmevia.photo.R;

/**
 * The app's message dialogs (a text and two text buttons) and its loading dialog.
 */
public class DialogFactory {

    /**
     * A dialog with message and two buttons; each button only runs its listener, which dismisses
     * the dialog itself if it should. There is no title bar: title is not shown.
     */
    public static Dialog create(Activity activity, String title, String message, String confirm, String cancel,
            View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_common);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        confirmView.setText(confirm);
        // A null listener is set as such, so that button's tap does nothing and the dialog stays
        // open.
        confirmView.setOnClickListener(onConfirm);
        TextView cancelView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(onCancel);
        return dialog;
    }

    /**
     * Like create, from string ids: the two button texts, then the message. Each button runs its
     * listener and then dismisses the dialog.
     */
    public static Dialog createConfirmDialog(Activity activity, int confirmRes, int cancelRes, int messageRes,
            final View.OnClickListener onConfirm, final View.OnClickListener onCancel) {
        // The null listeners passed here are replaced just below by ones that also dismiss.
        final Dialog dialog = create(activity, null, activity.getString(messageRes), activity.getString(confirmRes),
                activity.getString(cancelRes), null, null);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm and onCancel are called without a null check, so both must be given;
                // each runs before the dismiss, while the dialog is still showing.
                onConfirm.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel.onClick(v);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /** Shows and returns a spinner dialog that back cannot close. */
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        // Not cancelable, so neither the back key nor touches outside close it; the caller must
        // dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
