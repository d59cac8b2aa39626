/*
 * Lets ProductsAdapter have its host activity redo the search after a cart change.
 */
package common;

public interface SearchCallbacks {
    void resetSearch();
}
