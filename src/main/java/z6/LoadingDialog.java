/*
 * Wraps a ProgressDialog that the user cannot cancel; JsonGetTask shows it before a request. An
 * empty text shows the please_wait string instead, and dismiss acts only while the dialog is
 * showing.
 */
package z6;

import android.app.ProgressDialog;
import android.content.Context;

import com.obtedor.dorchika.R;

public class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void show(String text) {
        dialog.setMessage(text.length() > 0 ? text : dialog.getContext().getString(R.string.please_wait));
        dialog.show();
    }

    public void dismiss(String text) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
