package sync;

import android.content.Context;

import z6.ApiConfig;
import z6.JsonGetTask;
import z6.ResponseListener;

// Checks in the background that the server answers, then calls back on the main thread
// (isOffline when it does not).
public class SyncHelper {

    public interface OnSyncDoneCallback {
        void call(boolean isOffline);
    }

    private final Context context;

    public SyncHelper(Context context) {
        this.context = context;
    }

    public void setOnSyncDone(final OnSyncDoneCallback callback) {
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {
                callback.call(output.equals("errordade"));
            }
        }, false, context, "").execute(ApiConfig.baseUrl + "getDefLocation.php?n=" + n);
    }
}
