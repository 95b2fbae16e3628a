/*
 * An activity that lets the user pick one entry from a newline-separated list of names passed in
 * the launching intent. The list shows below a one-line filter field, and every keystroke turns
 * the typed text into an asterisk pattern that applyFilter matches against the names. Tapping a
 * row writes that row's text back into the same intent extra, sets RESULT_OK and finishes. The
 * boolean extras are read once in onCreate, and they decide whether the upper-case copy of the
 * names exists and which matching branch applyFilter takes.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.ArrayList;
import java.util.List;

public class EasyAndroidFilteredListChooser extends Activity {
    /**
     * The same key carries the newline-separated input names and the single chosen name returned
     * to the caller.
     */
    public static final String EXTRA_NAME_ITEMS = "";
    public static final String EXTRA_NAME_MATCH_CASE = "matchCase";
    public static final String EXTRA_NAME_CONTAINS = "contains";
    private ListView list;
    private EditText filterText;

    private String filterString = "";
    /**
     * Filled once in onCreate and never changed, so each new filter starts again from the full
     * list.
     */
    private List<String> unfilteredItemNames;
    /**
     * Only built when matchCase is false; its index i holds the upper-cased form of
     * unfilteredItemNames index i.
     */
    private List<String> unfilteredItemNamesInUpperCase;
    private List<String> filteredItemNames;

    private ArrayAdapter<String> adapter;
    private boolean matchCase = true;
    private boolean containsMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags come from the launching intent, and a missing extra defaults to true for
        // each.
        matchCase = getIntent().getBooleanExtra(EXTRA_NAME_MATCH_CASE, true);
        containsMode = getIntent().getBooleanExtra(EXTRA_NAME_CONTAINS, true);

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        this.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        filterText = new EditText(this);
        filterText.setHint("type to filter");
        filterText.setMaxLines(1);
        panel.addView(filterText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        list = new ListView(this);
        panel.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        // Splits the single string on newlines, so "a\nb" becomes the two rows "a" and "b".
        unfilteredItemNames = EasyUtil.getAllTokens(getIntent().getStringExtra(EXTRA_NAME_ITEMS), '\n');
        // The upper-case copy is built here, before the text watcher is attached, so applyFilter
        // can rely on it existing whenever case is ignored.
        if (!matchCase) {
            unfilteredItemNamesInUpperCase = new ArrayList<String>();
            for (String itemName : unfilteredItemNames) {
                unfilteredItemNamesInUpperCase.add(itemName.toUpperCase());
            }
        }

        // The first adapter shows every name unfiltered until the user types something.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, unfilteredItemNames);
        list.setAdapter(adapter);

        filterText.addTextChangedListener(filterTextWatcher);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                Object item = listView.getItemAtPosition(position);
                // The chosen row is written into the launching intent, which is then handed back
                // as the result.
                setResult(Activity.RESULT_OK, getIntent().putExtra(EXTRA_NAME_ITEMS, "" + item));
                finish();
            }
        });
    }

    /**
     * Builds a fresh filtered list from filterString and swaps in a new adapter over it. In
     * contains mode the pattern gets a leading asterisk, so typing "ab" (already "ab*") becomes
     * "*ab*" and matches any name containing ab.
     */
    private void applyFilter() {
        filteredItemNames = new ArrayList<String>();
        String useFilterString = filterString;
        if (containsMode) {
            if (!useFilterString.startsWith("*")) {
                useFilterString = "*" + useFilterString;
            }
            if (!useFilterString.endsWith("*")) {
                useFilterString += "*";
            }
        }
        if (matchCase) {
            for (String itemName : unfilteredItemNames) {
                if (EasyUtil.equalsWithAsterisk(itemName, useFilterString, false)) {
                    filteredItemNames.add(itemName);
                }
            }

        } else {
            // The pattern is upper-cased to match the upper-case names, but the name added to the
            // result is the original-case one at the same index.
            useFilterString = useFilterString.toUpperCase();
            for (int index = 0; index < unfilteredItemNamesInUpperCase.size(); index++) {
                if (EasyUtil.equalsWithAsterisk(unfilteredItemNamesInUpperCase.get(index), useFilterString, true)) {
                    filteredItemNames.add(unfilteredItemNames.get(index));
                }
            }
        }
        // A new adapter is created on each call rather than the old one being updated in place.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filteredItemNames);
        list.setAdapter(adapter);
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // The text is trimmed, so leading or trailing spaces typed by the user do not affect
            // matching.
            filterString = new String(text + "").trim();
            // Empty input becomes "*", which brings back the full list when the field is cleared.
            if (filterString.length() == 0) {
                filterString = "*";
            }
            // A trailing asterisk is always ensured, so without contains mode the typed text acts
            // as a prefix: "ab" becomes "ab*".
            if (!filterString.endsWith("*")) {
                filterString += "*";
            }
            applyFilter();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher attached in onCreate when the activity goes away.
        filterText.removeTextChangedListener(filterTextWatcher);
    }

}
