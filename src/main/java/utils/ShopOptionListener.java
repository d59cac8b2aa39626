/*
 * Receives the number of the option chosen in a shop's options dialog.
 */
package utils;

public interface ShopOptionListener {
    void onOptionSelected(int option);
}
