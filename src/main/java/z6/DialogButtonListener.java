/*
 * Callback for dialog buttons; MessageDialog passes 1 when OK is tapped.
 */
package z6;

public interface DialogButtonListener {
    void onButtonClick(int which);
}
