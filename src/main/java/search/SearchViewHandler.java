/*
 * Inflates a menu and wires the action_search item's expand, collapse, text, submit and suggestion
 * events to a SearchCallback. The suggestion dropdown is fed from recently used keywords. Keywords
 * live in PrefManager as one newline-joined string under a key built from the tag, so each tag
 * keeps its own list, newest first. createSearchView must run before setQuery has any effect. The
 * suggestion cursor re-reads the stored keywords on every text change.
 */
package search;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.galveno.notisave.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pref.PrefManager;

/**
 * Sets up the toolbar search item (R.id.action_search) of a screen and passes its events to the
 * callback. Keywords given to setKeyword are kept per tag and offered as suggestions.
 */
public class SearchViewHandler {
    /**
     * Cap on stored keywords; setKeyword trims anything past this from the tail of the list.
     */
    private static final int MAX_KEYWORDS = 10;
    private final String tag;
    private final Activity activity;
    private final SearchListener.SearchCallback callback;
    private MenuItem searchItem;
    private SearchView searchView;

    public SearchViewHandler(String tag, Activity activity, SearchListener.SearchCallback callback) {
        this.tag = tag;
        this.activity = activity;
        this.callback = callback;
    }

    public void createSearchView(int menuRes, Menu menu, MenuInflater inflater) {
        inflater.inflate(menuRes, menu);
        searchItem = menu.findItem(R.id.action_search);
        // If the menu lacks the search item, nothing is wired and searchItem stays null, which
        // makes setQuery return early.
        if (searchItem == null) return;
        searchView = (SearchView) searchItem.getActionView();
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                callback.onSearchOpen();
                // Returning true lets the action view actually expand; the collapse listener below
                // does the same for collapsing.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                callback.onSearchClose();
                return true;
            }
        });
        // The adapter starts with no cursor. The "keyword" column maps to text1, and keywordCursor
        // also supplies the _id column that CursorAdapter requires.
        SimpleCursorAdapter suggestions = new SimpleCursorAdapter(activity,
                android.R.layout.simple_list_item_1, null, new String[]{"keyword"},
                new int[]{android.R.id.text1}, 0);
        searchView.setSuggestionsAdapter(suggestions);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus is dropped from the field before the callback runs the search.
                searchView.clearFocus();
                callback.onSummit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // changeCursor swaps in a freshly filtered cursor and closes the old one.
                // Returning false keeps SearchView's default handling of the text change, which
                // shows the suggestions.
                suggestions.changeCursor(keywordCursor(newText));
                callback.onTextChange(newText);
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves highlighting a suggestion to SearchView's default
                // handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = suggestions.getCursor();
                // Column 0 is _id and column 1 is the keyword. A position the cursor cannot reach
                // makes this return false.
                if (cursor == null || !cursor.moveToPosition(position)) return false;
                String keyword = cursor.getString(1);
                // Passing submit=false keeps onQueryTextSubmit from firing, so only
                // onSuggestionClick reaches the callback.
                searchView.setQuery(keyword, false);
                searchView.clearFocus();
                callback.onSuggestionClick(keyword);
                return true;
            }
        });
    }

    /** Opens the search view with the query shown, without submitting it. */
    public void setQuery(String query) {
        // Does nothing if createSearchView found no search item, or if the query is empty.
        if (searchItem == null || TextUtils.isEmpty(query)) return;
        searchItem.expandActionView();
        searchView.setQuery(query, false);
        searchView.clearFocus();
    }

    /** Keeps the keyword first in this screen's recent keywords. */
    public void setKeyword(String keyword) {
        // Example: stored "a\nb\nc" and keyword "b" give [a, c] after the remove, then [b, a, c].
        // An eleventh distinct keyword pushes the oldest one off the end.
        if (TextUtils.isEmpty(keyword)) return;
        List<String> keywords = loadKeywords();
        keywords.remove(keyword);
        keywords.add(0, keyword);
        while (keywords.size() > MAX_KEYWORDS) keywords.remove(keywords.size() - 1);
        PrefManager.getInstance(activity).saveStringValue(prefKey(), TextUtils.join("\n", keywords));
    }

    private MatrixCursor keywordCursor(String text) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "keyword"});
        int id = 0;
        for (String keyword : loadKeywords()) {
            // An empty text matches every keyword; otherwise this is a case-sensitive substring
            // test. Ids count 0, 1, 2 over the matches only.
            if (TextUtils.isEmpty(text) || keyword.contains(text)) {
                cursor.addRow(new Object[]{id++, keyword});
            }
        }
        return cursor;
    }

    private List<String> loadKeywords() {
        String saved = PrefManager.getInstance(activity).loadStringValue(prefKey(), "");
        // An empty stored string gives an empty list instead of the [""] that split would return.
        // Copying into an ArrayList makes the list mutable for setKeyword.
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    private String prefKey() {
        return "search_keywords_" + tag;
    }
}
