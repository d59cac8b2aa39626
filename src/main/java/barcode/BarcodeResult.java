package barcode;

import com.google.zxing.BarcodeFormat;

// A decoded barcode: its text and its format.
public class BarcodeResult {

    private final String contents;
    private final BarcodeFormat format;

    public BarcodeResult(String contents, BarcodeFormat format) {
        this.contents = contents;
        this.format = format;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getFormat() {
        return format;
    }
}
