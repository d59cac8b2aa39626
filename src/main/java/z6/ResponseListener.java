/*
 * Receives JsonGetTask's body text, or "errordade" when the request failed.
 */
package z6;

public interface ResponseListener {
    void onResponse(String output);
}
