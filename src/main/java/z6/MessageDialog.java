/*
 * Builds an AlertDialog from a title, a message and an icon, then shows it with one OK button.
 * setType must be called before show, because the builder reads the icon when it creates the
 * dialog. The listener field is read only at click time, so setting it after show still works.
 */
package z6;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.dorchika.R;

// A message with one OK button, which reports 1 to the listener.
public class MessageDialog {

    public static final int TYPE_INFO = 0;
    public static final int TYPE_SUCCESS = 1;

    private final AlertDialog.Builder builder;
    private DialogButtonListener listener;
    private AlertDialog dialog;

    public MessageDialog(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        setType(TYPE_INFO);
    }

    public void setType(int type) {
        // Any type other than TYPE_SUCCESS, including unknown values, gets the info icon.
        builder.setIcon(type == TYPE_SUCCESS ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_dialog_info);
    }

    public void setOnButtonClickListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onButtonClick(1);
                }
            }
        });
        dialog = builder.show();
    }

    public void dismiss() {
        // Before show has run, dialog is null and this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
