/*
 * Turns JsonGetTask's request into a form POST by overriding open(). It takes the parent's
 * connection with its 15 s timeouts, switches the method, writes the body and returns the
 * connection. A null formData sends an empty body.
 */
package z6;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

// A JsonGetTask that posts formData (an encoded form) to the URL.
public class JsonPostTask extends JsonGetTask {

    private final String formData;

    public JsonPostTask(ResponseListener listener, boolean showLoading, Context context, String loadingText, String formData) {
        super(listener, showLoading, context, loadingText);
        this.formData = formData;
    }

    @Override
    protected HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = super.open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // The body must be fully written here, because doInBackground's getResponseCode call
        // completes the request right after open returns.
        OutputStream out = connection.getOutputStream();
        out.write((formData == null ? "" : formData).getBytes("UTF-8"));
        out.close();
        return connection;
    }
}
