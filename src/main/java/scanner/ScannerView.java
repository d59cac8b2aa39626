/*
 * Works in three steps. startCamera opens the camera, draws its preview onto this view's surface
 * holder and registers the view for frames. onPreviewFrame then runs one shared reader over every
 * frame. The first frame that decodes calls stopCamera, which unregisters the callback and
 * releases the camera, so no later frame arrives. The decoded text is then handed over on the UI
 * thread.
 */
package scanner;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;

import barcode.BarcodeResult;

// The camera's preview; each preview frame is searched for a barcode (zxing), and the first one
// found stops the camera and goes to the result handler.
public class ScannerView extends SurfaceView implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(BarcodeResult result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;
    private Activity activity;
    private Camera camera;

    public ScannerView(Context context) {
        super(context);
        // TRY_HARDER makes the reader spend more time on each frame so that it finds harder codes.
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startCamera() {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            // The callback is cleared first so that no further frame reaches onPreviewFrame for a
            // stopped camera, and the null check lets a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is read as planar YUV over its full width and height, and only its luminance
        // bytes are used.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        final Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A frame with no readable code is dropped, and scanning goes on with the next frame.
            return;
        } finally {
            // Reset runs on both success and failure, so no state from this frame carries into the
            // next.
            reader.reset();
        }
        stopCamera();
        Runnable report = new Runnable() {
            @Override
            public void run() {
                resultHandler.handleResult(new BarcodeResult(result.getText()));
            }
        };
        // Without an activity, View.post queues the report on this view's UI thread.
        if (activity != null) {
            activity.runOnUiThread(report);
        } else {
            post(report);
        }
    }
}
