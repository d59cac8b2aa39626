/*
 * Builds an AlertDialog from a title and a message. The button texts and the listener are read
 * when show runs, so they must be set before it, and dismiss works only after show has stored the
 * dialog.
 */
package common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

// A question with a positive (1) and a negative (2) answer.
public class ConfirmDialog {

    public static final int TYPE_CONFIRM = 0;

    private final AlertDialog.Builder builder;
    private String positiveText, negativeText;
    private ConfirmListener listener;
    private AlertDialog dialog;

    public ConfirmDialog(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public void setType(int type) {
        // Each call gives the dialog the alert icon.
        builder.setIcon(android.R.drawable.ic_dialog_alert);
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    public void setNegativeText(String text) {
        negativeText = text;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // One handler serves both buttons: BUTTON_POSITIVE maps to 1, and anything else, which
        // here is the negative button, maps to 2.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onButtonClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 2);
            }
        };
        dialog = builder.setPositiveButton(positiveText, click).setNegativeButton(negativeText, click).show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
