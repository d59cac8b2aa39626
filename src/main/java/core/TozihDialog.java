/*
 * Builds an AlertDialog with a title, a text and one got_it button that reports code 1 to the
 * listener. The listener must be set before the button is pressed, and dismiss works only after
 * show.
 */
package core;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.dorchika.R;

import z6.DialogButtonListener;

// A description shown to the user, closed by its button (1).
public class TozihDialog {

    public static final int DEFAULT_TYPE = 0;

    private final AlertDialog.Builder builder;
    private DialogButtonListener listener;
    private AlertDialog dialog;

    public TozihDialog(Context context, String title, String text) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(text);
    }

    public void setType(int type) {
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog = builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onButtonClick(1);
            }
        }).show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
