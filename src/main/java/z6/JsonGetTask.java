/*
 * Runs one HTTP request per task on a background thread through AsyncTask. onPreExecute shows the
 * optional loading dialog on the main thread. doInBackground then opens the connection through the
 * overridable open() and reads the whole body. onPostExecute takes the dialog down before handing
 * the string to the listener. Subclasses change the request only by overriding open(), and only
 * the first URL given to execute is used.
 */
package z6;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Asks the server for a URL in the background and hands the answer's body to the listener on
// the main thread, or "errordade" when the request fails. A cancelled task calls nothing.
public class JsonGetTask extends AsyncTask<String, Void, String> {

    private final ResponseListener listener;
    private final LoadingDialog loadingDialog;
    private final String loadingText;

    public JsonGetTask(ResponseListener listener, boolean showLoading, Context context, String loadingText) {
        this.listener = listener;
        this.loadingText = loadingText;
        // The dialog exists only when showLoading is true; otherwise it stays null, which is why
        // every lifecycle method below checks it before use.
        loadingDialog = showLoading ? new LoadingDialog(context) : null;
    }

    /**
     * Both timeouts are 15000 ms, so a server that never connects or never answers ends in an
     * IOException after 15 s, and the task returns "errordade".
     */
    protected HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog != null) {
            loadingDialog.show(loadingText);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = open(urls[0]);
            // getResponseCode sends the request and waits for the status. Any code from 400 up
            // counts as failure, and its error body is never read.
            if (connection.getResponseCode() >= 400) {
                return "errordade";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which stops the loop. All bytes gather in out and
            // are decoded only once, so a multi-byte UTF-8 character split across two reads stays
            // intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "errordade";
        }
    }

    @Override
    protected void onPostExecute(String output) {
        if (loadingDialog != null) {
            loadingDialog.dismiss(loadingText);
        }
        // The dialog is dismissed before the listener runs, and the listener must be non-null
        // because it is called without a check.
        listener.onResponse(output);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so only the dialog is
        // closed here.
        if (loadingDialog != null) {
            loadingDialog.dismiss(loadingText);
        }
    }
}
