/*
 * Holds one string given to the constructor and returns it unchanged from getContents; nothing
 * changes it afterwards.
 */
package barcode;

// A decoded barcode's text.
public class BarcodeResult {

    private final String contents;

    public BarcodeResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
