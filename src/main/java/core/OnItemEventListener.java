/*
 * ProductsAdapter calls onRefresh after a cart change when its activity implements this interface
 * and not SearchCallbacks.
 */
package core;

public interface OnItemEventListener {
    void onPayTypeReceived(String paytype, String uid);

    void onRefresh();
}
