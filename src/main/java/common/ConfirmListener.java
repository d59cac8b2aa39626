/*
 * Receives the code of the ConfirmDialog button that was pressed: 1 for positive, 2 for negative.
 */
package common;

public interface ConfirmListener {
    void onButtonClick(int buttonCode);
}
