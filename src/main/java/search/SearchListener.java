package search;

/**
 * Callbacks of the toolbar search view that SearchViewHandler sets up.
 */
public interface SearchListener {
    interface SearchCallback {
        void onSuggestionClick(String query);

        void onSearchOpen();

        void onSearchClose();

        void onTextChange(String query);

        void onSummit(String query);
    }
}
