/*
 * Shows simple user feedback: an alert dialog with two buttons built on the caller's context, and
 * toasts shown on the context held by AppKeys, whose length follows the message size.
 */
package com.selverel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogUtils {

    public static void showAlert(
            Context cx,
            String message,
            String posButton, String negButton,
            DialogInterface.OnClickListener onClick)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(cx);
        alert.setMessage(message);

        alert.setPositiveButton(posButton, onClick);
        // A null listener makes the negative button only dismiss the dialog.
        alert.setNegativeButton(negButton, null);
        alert.show();
    }

    public static void makeToast(String message) {
        // Messages over 30 characters get the long duration, so a 31-character message shows long
        // and a 30-character one short; a null message throws here.
        makeToast(message, message.length()>30);
    }

    public static void makeToast(String message, boolean longLength) {
        Toast.makeText(AppKeys.getContext(),
                       message,
                       longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
