/*
 * Builds an alert with the shop's title, its phone number and a close button. When the type is
 * TYPE_CALL, it adds a call button that reports option 1 to the listener, and callShop can then
 * open the dialer.
 */
package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.dorchika.R;

// What can be done with a shop: TYPE_CALL offers to call it (option 1).
public class ShopOptionsDialog {

    public static final int TYPE_CALL = 1;

    private final Context context;
    private final String title, phone;
    /**
     * Defaults to 0, so without setType(TYPE_CALL) only the close button appears.
     */
    private int type;
    private ShopOptionListener listener;

    public ShopOptionsDialog(Context context, String title, String phone) {
        this.context = context;
        this.title = title;
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOptionListener(ShopOptionListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(phone).setNegativeButton(R.string.screen_close, null);
        if (type == TYPE_CALL) {
            builder.setPositiveButton(R.string.call_shop, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener must be set before this button is tapped, and the value 1
                    // equals TYPE_CALL.
                    listener.onOptionSelected(1);
                }
            });
        }
        builder.show();
    }

    public void callShop() {
        // ACTION_DIAL fills the dialer with the number but does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }
}
