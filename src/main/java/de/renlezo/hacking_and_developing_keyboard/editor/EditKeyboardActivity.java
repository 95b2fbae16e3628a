/*
 * Hosts the keyboard editor: an EditorKeyboardView draws the edited keyboard, a spinner picks
 * which sub-layout is shown, and a list shows that sub-layout's keys, with selectKey keeping the
 * selection in step between view and list. The chosen sub-layout name and edited key index are
 * stored in BrightKeyboardOptions, so updateAllData can rebuild everything on resume. It asks the
 * view to reload, and the view's load callback then refills the spinner, rebuilds the list and
 * reselects the stored key. Options-menu and key-menu actions change the keyboard object, then
 * saveAndUpdateKeyboard stores it internally and runs that same reload path. Named saving, loading
 * and mail sharing go through EditKeyboardUtil, and property editing goes through separate
 * activities.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.Pair;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Allows to modifiy and save the current keyboard and its layouts. 
 *
 */

public class EditKeyboardActivity extends Activity {

    /**
     * Shows one row per key of the current sub-layout; updateListView gives it a new adapter
     * whenever the widgets are refreshed.
     */
    private ListView keyListView;
    /**
     * Lists the keyboard's sub-layout names in getOrderedSubLayoutNames order; its selection
     * decides which sub-layout the view and the list show.
     */
    private Spinner subLayoutSpinner;
    /**
     * Draws the edited keyboard and reports loads, touches and long clicks back through the
     * listener built in createKeyboardLoadListener.
     */
    private EditorKeyboardView keyboardView;
    /**
     * Name of the sub-layout being edited, read from options in updateAllData and written back
     * whenever it changes; it is cleared to null when no keyboard is loaded.
     */
    private String currentSubLayoutName = null;
    /**
     * Keys of the current sub-layout as returned by keyboard.getSubLayout; it is handed to the
     * list adapter and is null when the name does not resolve.
     */
    private List<BrightKeyboardKey> subLayout = null;
    /**
     * Assigned only when a real sub-layout list is shown; selectKey and listItemClicked use it to
     * map between keys and row positions.
     */
    private KeyListViewAdapter keyListViewAdapter; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, otherwise they find no
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_keyboard);
        
        keyListView = (ListView) findViewById(R.id.editor_key_list);
        // A tap on a row selects that key in both the list and the keyboard view.
        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                listItemClicked(position);
            }
        });
        
        keyboardView = (EditorKeyboardView) findViewById(R.id.editor_keyboard_view);
        // The load listener is registered here, before onResume starts the first reload, so the
        // keyboardLoaded callback is already in place when the keyboard arrives.
        keyboardView.setActivity(this);
        keyboardView.setKeyboardLoadListener(createKeyboardLoadListener());

        subLayoutSpinner = (Spinner) findViewById(R.id.editor_layout_spinner);
        // Choosing a sub-layout switches the keyboard view and rebuilds the key list through
        // subLayoutSpinnerSelectionChanged.
        subLayoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                subLayoutSpinnerSelectionChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
    }

    /**
     * This is called to do the initialization after the keyboard has been loaded.<br>
     */
    private EditorKeyboardListener createKeyboardLoadListener() {
        // Connects the view's events to this activity. A finished load rebuilds the widgets and
        // restores the selection, a touch selects a key, and a long click opens the key menu with
        // the edit-properties entry.
        return new EditorKeyboardListener(){

            @Override
            public void keyboardLoaded() {
                // The spinner is refilled first because it may replace currentSubLayoutName with
                // the first sub-layout, and both updateWidgets and the key lookup below depend on
                // that name.
                updateSubLayoutSpinnerOptions();
                updateWidgets();
                //As the activity is new, we take care of existing starting points here:
                int selectedKeyIndex = BrightKeyboardOptions.getEditorCurrentEditedKeyIndex(EditKeyboardActivity.this);
                BrightKeyboardKey key = keyboardView.getKeyboard().getKeyByIndex(currentSubLayoutName, selectedKeyIndex);
                selectKey(key);
            }

            @Override
            public void keyTouched(BrightKeyboardKey key) {
                editorKeyTouched(key);
            }

            @Override
            public void keyLongClick(BrightKeyboardKey key) {
                editorKeyLongClicked(key);
            }};
    }

    /**
     * Marks one key as selected everywhere. Its row position in the adapter is stored in options
     * as the edited key index and highlighted in the list, and the key is set as the keyboard's
     * selected key and scrolled into view. When getKeyPos returns a negative position, that value
     * is still stored and highlighted, but the list is not scrolled.
     */
    private void selectKey(BrightKeyboardKey key) {
        int pos = keyListViewAdapter.getKeyPos(key);
        BrightKeyboardOptions.setEditorCurrentEditedKeyIndex(this, pos);
        keyListViewAdapter.setSelectedPos(pos);
        // The keyboard can still be null when none has been loaded; then only the list side is
        // updated.
        if (keyboardView.getKeyboard() != null){
            keyboardView.getKeyboard().setEditorSelectedKey(key);
            keyboardView.redraw();
        }
        if (pos >= 0){
            // The invalidate calls make the list redraw so the highlight set above shows;
            // postInvalidate queues its redraw through the view's message loop.
            keyListView.smoothScrollToPosition(pos);
            keyListView.postInvalidate();
            keyListView.invalidate();
        }
    }

    /**
     * Touching a key on the keyboard view only selects it; editing is reached through the list
     * buttons or the long-click menu.
     */
    private void editorKeyTouched(BrightKeyboardKey key) {
        selectKey(key);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_keyboard, menu);
        return true;
    }

    /**
     * Clicks are ignored until a sub-layout list has been built, because keyListViewAdapter stays
     * null until then.
     */
    private void listItemClicked(int position) {
        if (keyListViewAdapter != null){
            BrightKeyboardKey key = keyListViewAdapter.getKey(position);
            selectKey(key);
        }
    }

    @Override
    protected void onResume() {
        
        super.onResume();
        // Runs on each resume, including the return from the property editors and the settings
        // screen this activity starts, so the keyboard is reloaded and the widgets follow the
        // stored options.
        updateAllData();
    }

    /**
     * Reloads the keyboard and updates the widgets.
     */
    private void updateAllData() {
        // The name is read from options, not taken from the field, so that actions which stored a
        // new name before saving (adding or pasting a sub-layout) switch to that sub-layout on
        // this reload.
        currentSubLayoutName = BrightKeyboardOptions.getEditorCurrentSubLayoutName(this);
        // A reloaded keyboard updates the widgets from keyboardLoaded, which also restores the
        // selected key; only when nothing was reloaded are they updated here.
        if (!keyboardView.reloadKeyboard()){
            updateWidgets();
        }
    }

    /**
     * Only the key list depends on the current sub-layout here; the spinner is refilled
     * separately, after a keyboard load.
     */
    private void updateWidgets() {
        updateListView();
    }

    /**
     * Updates the drop down to allow user to switch between the sub-layouts of the current keyboard.
     */
    private void updateSubLayoutSpinnerOptions() {
        // Without a keyboard the spinner gets an empty list and the name is cleared, so
        // updateListView then shows an empty key list.
        if (keyboardView.getKeyboard() == null){
            subLayoutSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
            currentSubLayoutName = null;
        }else{
            subLayoutSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyboardView.getKeyboard().getOrderedSubLayoutNames()));
            
            // A stored name that is missing from the keyboard falls back to the first sub-layout,
            // for example after its sub-layout was deleted or another keyboard was loaded.
            // findIndex returns 0 when that first name is not in the ordered list either, so the
            // top entry is used.
            int index = keyboardView.getKeyboard().getOrderedSubLayoutNames().indexOf(currentSubLayoutName);
            if (index < 0){
                //not found
                index = findIndex(keyboardView.getKeyboard().getOrderedSubLayoutNames(), keyboardView.getKeyboard().getFirstSubLayoutName(), 0);
                currentSubLayoutName = keyboardView.getKeyboard().getOrderedSubLayoutNames().get(index);
                // The fallback name is written back to options so the next updateAllData starts
                // from a name that exists.
                BrightKeyboardOptions.setEditorCurrentSubLayoutName(this, currentSubLayoutName);
            }
            // The selected entry matches currentSubLayoutName, so the spinner listener sees no
            // change and does not redraw or rebuild a second time.
            subLayoutSpinner.setSelection(index);
        }
    }

    /**
     * Linear search with equals that returns defaultValue when nothing matches, including for an
     * empty list. Example: for items [main, numbers], string numbers gives 1, while string symbols
     * gives defaultValue.
     */
    private int findIndex(List<String> items, String string, int defaultValue) {
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).equals(string)){
                return i;
            }
        }
        return defaultValue;
    }

    /**
     * Updates the list view to show the current sub-layout's keys.
     */
    private void updateListView() {

        BrightKeyboardKeyboard keyboard = keyboardView.getKeyboard();
        
        if (keyboard == null){
            keyListView.setAdapter(new KeyListViewAdapter(this, new ArrayList<BrightKeyboardKey>(), createKeyListViewAdapterListener()));
        }else{
            subLayout = null;
            // A null name means no sub-layout is chosen, which leads to the same empty list as a
            // name the keyboard does not know.
            if (currentSubLayoutName != null){
                subLayout = keyboard.getSubLayout(currentSubLayoutName);
            }

            if (subLayout == null){
                keyListView.setAdapter(new KeyListViewAdapter(this, new ArrayList<BrightKeyboardKey>(), createKeyListViewAdapterListener()));
            }else{
                //if there was already an adapter, then we try to keep the scrolling position
                int oldFirstVisiblePositionIndex = keyListView.getFirstVisiblePosition();
                // The first visible row and the pixel offset of its top edge are captured before
                // the adapter is replaced, since a new adapter starts at the top. Example: row 7
                // is first with its top 30 pixels above the list; setSelectionFromTop(7, -30) then
                // keeps that row partly scrolled after a key edit.
                View oldFirstView = keyListView.getChildAt(0);
                int pos = 0;
                // With no child views, such as an empty list, the offset stays 0.
                if (oldFirstView != null){
                    pos = oldFirstView.getTop();
                }

                // A fresh adapter is built on each refresh around the current sub-layout's key
                // list; its row positions are the indexes that keyMenuActionPerformed and the edit
                // action pass on.
                keyListViewAdapter = new KeyListViewAdapter(this, subLayout, createKeyListViewAdapterListener());
                keyListView.setAdapter(keyListViewAdapter);
                
                //Set scroll position  
                keyListView.setSelectionFromTop(oldFirstVisiblePositionIndex, pos);
            }
        }

    }

    /**
     * Handles the row buttons in the list. The menu button opens the key menu without the
     * edit-properties entry. The edit button stores the row as the edited key index and opens the
     * key properties editor.
     */
    private de.renlezo.hacking_and_developing_keyboard.editor.KeyListViewAdapter.KeyListViewAdapterListener createKeyListViewAdapterListener(){
        return new de.renlezo.hacking_and_developing_keyboard.editor.KeyListViewAdapter.KeyListViewAdapterListener() {
            @Override
            public void keyListMenuActionPerformed(int position) {
                keyMenuActionPerformed(position);
            }

            @Override
            public void keyListEditActionPerformed(int position) {
                // The Intent below carries no extras, so the row position reaches the editor only
                // through options and must be stored before startActivity.
                BrightKeyboardOptions.setEditorCurrentEditedKeyIndex(EditKeyboardActivity.this, position);
                startActivity(new Intent(EditKeyboardActivity.this, EditKeyPropertiesActivity.class));
            }
        };
    }

    /**
     * Starts a new activity to allow to to edit the currently shown layout.
     */
    private void editSubLayoutPropertiesActionPerformed() {
        startActivity(new Intent(this, EditSubLayoutPropertiesActivity.class));
    }

    /**
     * Starts a new activity that allows to change the keyboards settings.
     */
    private void editKeyboardPropertiesActionPerformed() {
        startActivity(new Intent(this, EditKeyboardPropertiesActivity.class));
    }


    /**
     * Reads the spinner choice as a string. Only when it differs from currentSubLayoutName does it
     * store the choice, switch the keyboard view to that sub-layout and rebuild the list.
     */
    private void subLayoutSpinnerSelectionChanged() {
        String newSubLayoutName = null;
        if (subLayoutSpinner.getSelectedItem() != null){
            // Concatenating with an empty string turns the selected adapter item into its string
            // form.
            newSubLayoutName = "" + subLayoutSpinner.getSelectedItem();
        }
        
        // Equal names mean nothing changed; this is the case right after
        // updateSubLayoutSpinnerOptions has set the selection itself.
        if (!EasyUtil.equals(newSubLayoutName, currentSubLayoutName)){
            currentSubLayoutName = newSubLayoutName;
            try {
                BrightKeyboardOptions.setEditorCurrentSubLayoutName(this, currentSubLayoutName);
            } catch (Exception e) {
                // A failure to store the name is reported, but it does not stop the view and the
                // list from switching.
                BrightKeyboardUtil.handleError(this, e, true);
            }
            // setSubLayout changes what the view draws, while the list is rebuilt from
            // currentSubLayoutName by updateWidgets.
            keyboardView.getKeyboard().setSubLayout(this, newSubLayoutName);
            keyboardView.redraw();
            updateWidgets();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        // Each menu id maps to one action method; the two save entries and the two share entries
        // differ only in the boolean they pass. Unknown ids are left to the superclass, and its
        // answer is returned.
        switch (item.getItemId()) {
        case R.id.action_edit_keyboard_edit_keyboard_properties:
            editKeyboardPropertiesActionPerformed();
            break;
        case R.id.action_edit_keyboard_load_keyboard:
            loadKeyboardActionPerformed();
            break;
        case R.id.action_edit_keyboard_save_keyboard:
            saveKeyboardActionPerformed(false);
            break;
        case R.id.action_edit_keyboard_save_and_activate_keyboard:
            saveKeyboardActionPerformed(true);
            break;
        case R.id.action_edit_keyboard_share_keyboard_with_community:
            shareViaMailActionPerformed(true);
            break;
        case R.id.action_edit_keyboard_share_keyboard_with_friend:
            shareViaMailActionPerformed(false);
            break;
        case R.id.action_edit_keyboard_edit_sub_layout_properties:
            editSubLayoutPropertiesActionPerformed();
            break;
        case R.id.action_edit_keyboard_add_sub_layout:
            addSubLayoutActionPerformed();
            break;
        case R.id.action_edit_keyboard_delete_sub_layout:
            deleteSubLayoutActionPerformed();
            break;
        case R.id.action_edit_keyboard_copy_sub_layout:
            copySubLayoutActionPerformed();
            break;
        case R.id.action_edit_keyboard_paste_sub_layout:
            pasteSubLayoutActionPerformed();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Copies the whole current sub-layout by name; pasting it later adds it as a separate
     * sub-layout under a new name.
     */
    private void copySubLayoutActionPerformed() {
        BrightKeyboardKeyboard keyboard = getCurrentKeyboardOrNull();
        if (keyboard != null){
            try {
                EditKeyboardUtil.copySubLayoutToClipboard(this, keyboard, currentSubLayoutName);
                BrightKeyboardUtil.toast(this, getString(R.string.edit_keyboard_layout_copied), 2000);
            } catch (Exception e) {
                BrightKeyboardUtil.handleError(this, e, true);
            }
        }
    }

    /**
     * Asks for a name for a new sub-layout built from the clipboard. A name already in use shows a
     * toast and reopens the same dialog, which repeats until a free name is entered or the dialog
     * is cancelled.
     */
    private void pasteSubLayoutActionPerformed() {
        try{
            final BrightKeyboardKeyboard keyboard = getCurrentKeyboardOrNull();
            if (keyboard != null){
                // The existing names are copied into a set before the dialog opens, so the
                // callback checks against the names as they were at that moment.
                final Set<String> existingSubLayoutNames = new HashSet<String>(keyboard.getSubLayoutNames());
                EasyAndroidGUIUtil.showInputDialog(this, getString(R.string.edit_keyboard_new_sub_layout), getString(R.string.edit_keyboard_name), new EasyAndroidGUIUtil.InputDialogListener() {

                    @Override
                    public void okActionPerformed(String value) {
                        if (value != null){
                            if (existingSubLayoutNames.contains(value)){
                                BrightKeyboardUtil.toast(EditKeyboardActivity.this, getString(R.string.edit_keyboard_there_already_is_a_sub_layout_with_name) + "'" + value + "'", 3000);
                                pasteSubLayoutActionPerformed();
                            }else{
                                try {
                                    // value is passed as both the first and the last argument;
                                    // storing it in options next makes the reload in
                                    // saveAndUpdateKeyboard open the new sub-layout.
                                    keyboard.addSubLayoutWithGridSize1(value, EditKeyboardUtil.getSubLayoutFromClipboard(EditKeyboardActivity.this, keyboard), value);
                                    BrightKeyboardOptions.setEditorCurrentSubLayoutName(EditKeyboardActivity.this, value);
                                    saveAndUpdateKeyboard(keyboard);
                                } catch (Exception e) {
                                    BrightKeyboardUtil.handleError(EditKeyboardActivity.this, e, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void cancelActionPerformed() {
                    }
                });
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Creates a new sub-layout with a single key on the keyboard.<br>
     * Shows an input dialog to allow user to enter the name of the layout.
     */
    private void addSubLayoutActionPerformed() {
        // Follows the same name check, retry and store-then-reload steps as pasting, but the new
        // sub-layout comes from addNewSubLayoutWithSingleKey instead of the clipboard.
        try{
            final BrightKeyboardKeyboard keyboard = getCurrentKeyboardOrNull();
            if (keyboard != null){
                final Set<String> existingSubLayoutNames = new HashSet<String>(keyboard.getSubLayoutNames());
                EasyAndroidGUIUtil.showInputDialog(this, getString(R.string.edit_keyboard_new_sub_layout), getString(R.string.edit_keyboard_name), new EasyAndroidGUIUtil.InputDialogListener() {

                    @Override
                    public void okActionPerformed(String value) {
                        if (value != null){
                            if (existingSubLayoutNames.contains(value)){
                                BrightKeyboardUtil.toast(EditKeyboardActivity.this, getString(R.string.edit_keyboard_there_already_is_a_sub_layout_with_name) + "'" + value + "'", 3000);
                                addSubLayoutActionPerformed();
                            }else{
                                try {
                                    keyboard.addNewSubLayoutWithSingleKey(value);
                                    BrightKeyboardOptions.setEditorCurrentSubLayoutName(EditKeyboardActivity.this, value);
                                    saveAndUpdateKeyboard(keyboard);
                                } catch (Exception e) {
                                    BrightKeyboardUtil.handleError(EditKeyboardActivity.this, e, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void cancelActionPerformed() {
                    }
                });
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Deletes the current sub-layout in the keyboard.
     */
    private void deleteSubLayoutActionPerformed() {
        // A sub-layout that is still referenced is not deleted; the reference that was found is
        // shown instead, and only an unreferenced sub-layout reaches the confirm dialog.
        try{
            final BrightKeyboardKeyboard keyboard = getCurrentKeyboardOrNull();
            if (keyboard != null){
                Pair<String, Integer> usage = keyboard.getFirstKeyWhereSubLayoutIsReferenced(currentSubLayoutName);
                // usage.getFirst() names the referencing sub-layout, and a non-null getSecond() is
                // a zero-based key index shown plus one, so index 4 in main is reported as key 5
                // in 'main'.
                if (usage != null){
                    //Sub-Layout is still used somewhere
                    if (usage.getSecond() == null){
                        //Sub layout is referenced by another sub-layout 
                        EasyAndroidGUIUtil.showMessageDialog(this, getString(R.string.edit_keyboard_sub_layout_still_used), "" + getString(R.string.edit_keyboard_sub_layout_still_used_as_next_layout_by_sub_layout)+"'"+usage.getFirst()+"'");
                    }else{
                        //Sub layout is referenced as next layout by a key
                        EasyAndroidGUIUtil.showMessageDialog(this, getString(R.string.edit_keyboard_sub_layout_still_used), "" + getString(R.string.edit_keyboard_sub_layout_still_used_by_key)+(usage.getSecond()+1) +" "+ getString(R.string.edit_keyboard_in_sub_layout) + "'"+usage.getFirst()+"'");
                    }
                }else{
                    EasyAndroidGUIUtil.showConfirmDialog(this, getString(R.string.edit_keyboard_delete_sub_layout_dialog_title), getString(R.string.edit_keyboard_delete_sub_layout_confirm_question)+" '"+currentSubLayoutName+"'", new EasyAndroidGUIUtil.ConfirmDialogListener() {
                        
                        @Override
                        public void okActionPerformed() {
                            try {
                                // After deletion the stored sub-layout name no longer exists; when
                                // the keyboard reloads, updateSubLayoutSpinnerOptions finds no
                                // match and falls back to the first sub-layout.
                                keyboard.deleteSubLayout(currentSubLayoutName);
                                saveAndUpdateKeyboard(keyboard);
                            } catch (Exception e) {
                                BrightKeyboardUtil.handleError(EditKeyboardActivity.this, e, true);
                            }
                        }
                        
                        @Override
                        public void cancelActionPerformed() {
                        }
                    });

                }

            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Provides the current keyboard or null (it there is no keyboard set by now).
     */
    private BrightKeyboardKeyboard getCurrentKeyboardOrNull(){
        // The keyboardView check also covers a call made before onCreate has assigned the view.
        return keyboardView == null ? null : keyboardView.getKeyboard();
    }

    /**
     * Opens a dialog to select and load a keyboard.
     */
    private void loadKeyboardActionPerformed() {
        // The dialog offers every name getAllLayoutNames returns, not only user keyboards; a null
        // selection is ignored.
        List<String> values = new ArrayList<String>(BrightKeyboardKeyboard.getAllLayoutNames(this));
        
        EasyAndroidGUIUtil.showSelectStringDialog(this, getString(R.string.edit_keyboard_load_keyboard_dialog_title), values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                if (selection != null){
                    loadKeyboard(selection);
                }
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Loads the keyboard with the given name.
     */
    private void loadKeyboard(String selection) {
        try {
            // updateAllData then reloads so the view, spinner and list show the loaded keyboard;
            // the toast is reached only when nothing threw before it.
            EditKeyboardUtil.loadEditedKeyboard(this, selection);
            updateAllData();
            BrightKeyboardUtil.toast(this, getString(R.string.edit_keyboard_keyboard_loaded), 2000);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Collects the layout names that start with user_ into a TreeSet, which sorts them and drops
     * duplicates; only these names are offered for overwriting when saving.
     */
    private SortedSet<String> getUserKeyboardNames(){
        SortedSet<String> result = new TreeSet<String>();
        for (String name : BrightKeyboardKeyboard.getAllLayoutNames(this)){
            if (name.startsWith("user_")){
                result.add(name);
            }
        }
        return result;
    }
    
    /**
     * Opens a dialog to select the keyboard name to save the current keyboard loaded.
     */
    private void saveKeyboardActionPerformed(final boolean activate) {
        
        // The new-name label comes first, followed by the sorted user keyboards. A short click on
        // a keyboard name asks to overwrite it, and a long click opens the name dialog prefilled
        // with that name. The new-name label opens the name dialog with no default for either kind
        // of click.
        List<String> names = new ArrayList<String>();
        final String NEW_NAME_LABEL = getString(R.string.edit_keyboard_new_name_label);
        names.add(NEW_NAME_LABEL);
        names.addAll(getUserKeyboardNames());
        EasyAndroidGUIUtil.showSelectOrLongClickStringDialog(this, getString(R.string.edit_keyboard_save_keyboard_dialog_title), names, new EasyAndroidGUIUtil.SelectOrLongClickStringDialogListener() {
            
            @Override
            public void shortClickActionPerformed(String selection) {
                if (selection != null){
                    if (NEW_NAME_LABEL.equals(selection)){
                        saveKeyboardNewNameActionPerformed(activate, null);
                    }else{
                        // short click -> overwrite;
                        saveKeyboardConfirmOverwriteActionPerformed(activate, selection);
                    }
                }
            }

            @Override
            public void longClickActionPerformed(String selection) {
                if (selection != null){
                    if (NEW_NAME_LABEL.equals(selection)){
                        saveKeyboardNewNameActionPerformed(activate, null);;
                    }else{
                        // long click -> with new name, but with default name from the long clicked entry
                        saveKeyboardNewNameActionPerformed(activate, selection);
                    }
                }
            }
            
            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Opens a dialog for user to enter the name of an yet unknown keyboard and saves the current keyboard with this name.
     */
    private void saveKeyboardNewNameActionPerformed(final boolean activate, String defaultValue){
        // The existing user names are read when the dialog opens and checked when it is confirmed.
        final SortedSet<String> existingKeyboardNames = getUserKeyboardNames();
        EasyAndroidGUIUtil.showInputDialog(this, getString(R.string.edit_keyboard_save_keyboard_dialog_title), getString(R.string.edit_keyboard_save_keyboard_dialog_name_label), defaultValue,  new EasyAndroidGUIUtil.InputDialogListener() {
            
            @Override
            public void okActionPerformed(String value) {
                if (value != null){
                    String useName = value;
                    // Example: entering abc saves as user_abc, while user_abc is kept as it is.
                    if (!useName.startsWith("user_")){
                        useName = "user_"+useName;
                    }
                    // A name that is, with the prefix, an existing user keyboard name goes
                    // through the overwrite confirmation.
                    if (existingKeyboardNames.contains(useName)){
                        saveKeyboardConfirmOverwriteActionPerformed(activate, useName);
                    }else{
                        saveKeyboardActionPerformed(activate, useName);
                    }
                }
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }
    
    /**
     * Saves the current keyboard with the given name.
     */
    private void saveKeyboardActionPerformed(boolean activate, String name) {
        // Writes the keyboard under the given name. With activate set, it also makes that name the
        // current layout, passing this class and method name as the last argument, and opens the
        // settings screen. An exception skips both steps and is reported.
        try {
            EditKeyboardUtil.saveEditedKeyboard(this, keyboardView.getKeyboard(), name);
            if (activate){
                BrightKeyboardOptions.setCurrentLayout(this, name, "EditKeyboardActivity.saveKeyboardActionPerformed");
                startActivity(new Intent(this, SettingsActivity.class));
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }
    
    /**
     * Shows a confirm dialog before overwriting a keyboard with a given name.
     * @param activate If true after saving the keyboard will be made the current keyboard
     * @param name The name of the keyboard to be overritten 
     */
    private void saveKeyboardConfirmOverwriteActionPerformed(final boolean activate, final String name){
        // The save runs only on OK; cancelling leaves the stored keyboard under that name
        // untouched.
        EasyAndroidGUIUtil.showConfirmDialog(this, getString(R.string.edit_keyboard_override_keyboard_dialog_title), getString(R.string.edit_keyboard_really_override_keyboard) + " '" + name+"'", new EasyAndroidGUIUtil.ConfirmDialogListener() {
            
            @Override
            public void okActionPerformed() {
                saveKeyboardActionPerformed(activate, name);
            }
            
            @Override
            public void cancelActionPerformed() {
            }
        });
        
    }

    /**
     * Opens a menu to modify the selected key.
     */
    private void keyMenuActionPerformed(int position) {
        // Turns a list row position back into a key of the current sub-layout and opens its menu;
        // without a keyboard or a key nothing happens. The edit-properties entry is left out here,
        // and list rows reach the editor through keyListEditActionPerformed instead.
        if (keyboardView != null){
            BrightKeyboardKeyboard keyboard = keyboardView.getKeyboard();
            if (keyboard != null){
                BrightKeyboardKey key = keyboard.getKeyByIndex(currentSubLayoutName, position);
                if (key != null){
                    keyMenuActionPerformed(keyboard, currentSubLayoutName, key, false);
                }
            }
        }
    }

    /**
     * Opens the key menu with the edit-properties entry, using the touched key directly rather
     * than a list position.
     */
    private void editorKeyLongClicked(BrightKeyboardKey key) {
        if (keyboardView != null){
            BrightKeyboardKeyboard keyboard = keyboardView.getKeyboard();
            if (keyboard != null){
                keyMenuActionPerformed(keyboard, currentSubLayoutName, key, true);
            }
        }
    }

    /**
     * Builds the menu from the key's situation: delete and cut appear only when the sub-layout
     * holds more than one key, so this menu cannot remove a sub-layout's last key. Paste entries
     * need a key on the clipboard plus room on that side, and new-key entries need room. The
     * chosen label is matched back to its action by string equality.
     */
    private void keyMenuActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey key, boolean showEditKeyPropertiesEntry) {
        try{
        List<String> values = new ArrayList<String>();

        final String EDIT_PROPERTIES_LABEL = getString(R.string.edit_keyboard_edit_properties);
        final String DELETE_LABEL = getString(R.string.edit_keyboard_delete_key);
        final String COPY_LABEL = getString(R.string.edit_keyboard_copy_key);
        final String CUT_LABEL = getString(R.string.edit_keyboard_cut_key);
        final String PASTE_LEFT_LABEL = getString(R.string.edit_keyboard_paste_key_on_left);
        final String PASTE_RIGHT_LABEL = getString(R.string.edit_keyboard_paste_key_on_right);
        final String PASTE_ABOVE_LABEL = getString(R.string.edit_keyboard_paste_key_above);
        final String PASTE_BELOW_LABEL = getString(R.string.edit_keyboard_paste_key_below);
        final String NEW_KEY_LEFT_LABEL = getString(R.string.edit_keyboard_add_key_on_left);
        final String NEW_KEY_RIGHT_LABEL = getString(R.string.edit_keyboard_add_key_on_right);
        final String NEW_KEY_ABOVE_LABEL = getString(R.string.edit_keyboard_add_key_above);
        final String NEW_KEY_BELOW_LABEL = getString(R.string.edit_keyboard_add_key_below);

        if (showEditKeyPropertiesEntry){
            values.add(EDIT_PROPERTIES_LABEL);
        }

        // Example: in a sub-layout with a single key the menu offers copy and the paste or new-key
        // entries, but neither delete nor cut.
        if (keyboard.getNumberOfKeys(subLayoutName) > 1){
            values.add(DELETE_LABEL);
            values.add(CUT_LABEL);
        }
        
        values.add(COPY_LABEL);
        // enoughSpaceToLeft, enoughSpaceToRight, enoughSpaceAbove and enoughSpaceBelow gate the
        // paste entries here and the new-key entries below, so a side without room offers neither
        // pasting nor adding there.
        if (EditKeyboardUtil.clipboardContainsKey()){
            if (keyboard.enoughSpaceToLeft(key, subLayoutName)){
                values.add(PASTE_LEFT_LABEL);
            }
            if (keyboard.enoughSpaceToRight(key, subLayoutName)){
                values.add(PASTE_RIGHT_LABEL);
            }
            if (keyboard.enoughSpaceAbove(key, subLayoutName)){
                values.add(PASTE_ABOVE_LABEL);
            }
            if (keyboard.enoughSpaceBelow(key, subLayoutName)){
                values.add(PASTE_BELOW_LABEL);
            }
        }
        
        if (keyboard.enoughSpaceToLeft(key, subLayoutName)){
            values.add(NEW_KEY_LEFT_LABEL);
        }
        if (keyboard.enoughSpaceToRight(key, subLayoutName)){
            values.add(NEW_KEY_RIGHT_LABEL);
        }
        if (keyboard.enoughSpaceAbove(key, subLayoutName)){
            values.add(NEW_KEY_ABOVE_LABEL);
        }
        if (keyboard.enoughSpaceBelow(key, subLayoutName)){
            values.add(NEW_KEY_BELOW_LABEL);
        }

        EasyAndroidGUIUtil.showSelectStringDialog(this, getString(R.string.edit_keyboard_key_menu), values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                // Labels are compared in this order and the first match wins; a null selection
                // matches none and does nothing.
                if (EDIT_PROPERTIES_LABEL.equals(selection)){
                    // No index is stored before this start; the edited key index in options is the
                    // one selectKey wrote last.
                    startActivity(new Intent(EditKeyboardActivity.this, EditKeyPropertiesActivity.class));
                }else if (DELETE_LABEL.equals(selection)){
                    deleteKeyActionPerformed(keyboard, subLayoutName, key);
                }else if (COPY_LABEL.equals(selection)){
                    copyKeyActionPerformed(key);
                }else if (CUT_LABEL.equals(selection)){
                    cutKeyActionPerformed(keyboard, subLayoutName, key);
                }else if (PASTE_LEFT_LABEL.equals(selection)){
                    pasteKeyLeftActionPerformed(keyboard, subLayoutName, key);
                }else if (PASTE_RIGHT_LABEL.equals(selection)){
                    pasteKeyRightActionPerformed(keyboard, subLayoutName, key);
                }else if (PASTE_ABOVE_LABEL.equals(selection)){
                    pasteKeyAboveActionPerformed(keyboard, subLayoutName, key);
                }else if (PASTE_BELOW_LABEL.equals(selection)){
                    pasteKeyBelowActionPerformed(keyboard, subLayoutName, key);
                }else if (NEW_KEY_LEFT_LABEL.equals(selection)){
                    newKeyLeftActionPerformed(keyboard, subLayoutName, key);
                }else if (NEW_KEY_RIGHT_LABEL.equals(selection)){
                    newKeyRightActionPerformed(keyboard, subLayoutName, key);
                }else if (NEW_KEY_ABOVE_LABEL.equals(selection)){
                    newKeyAboveActionPerformed(keyboard, subLayoutName, key);
                }else if (NEW_KEY_BELOW_LABEL.equals(selection)){
                    newKeyBelowActionPerformed(keyboard, subLayoutName, key);
                }
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Removes the key only after the user confirms, then saves and reloads.
     */
    private void deleteKeyActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey key) {
        EasyAndroidGUIUtil.showConfirmDialog(this, getString(R.string.edit_keyboard_delete_key_dialog_title), getString(R.string.edit_keyboard_really_delete_key), new EasyAndroidGUIUtil.ConfirmDialogListener() {
            @Override
            public void okActionPerformed() {
                keyboard.removeKey(subLayoutName, key);
                saveAndUpdateKeyboard(keyboard);
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }
    
    /**
     * Each keyboard change made from the menus in this activity ends here. The keyboard is stored
     * with saveEditedKeyboardInternally rather than under a user name, and updateAllData then
     * reloads it and refreshes the widgets. If storing throws, the reload is skipped and the error
     * is reported.
     */
    private void saveAndUpdateKeyboard(BrightKeyboardKeyboard keyboard){
        try {
            EditKeyboardUtil.saveEditedKeyboardInternally(this, keyboard);
            updateAllData();
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Copying only fills the clipboard; the keyboard is unchanged, so nothing is saved or
     * reloaded.
     */
    private void copyKeyActionPerformed(BrightKeyboardKey key) {
        try {
            EditKeyboardUtil.copyKeyToClipboard(this, key);
            BrightKeyboardUtil.toast(this, getString(R.string.edit_keyboard_key_copied), 2000);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * The key is copied before it is removed, so a failure while copying leaves the key in place;
     * the toast comes after saveAndUpdateKeyboard returns.
     */
    private void cutKeyActionPerformed(BrightKeyboardKeyboard keyboard, String subLayoutName, BrightKeyboardKey key) {
        try {
            EditKeyboardUtil.copyKeyToClipboard(this, key);
            keyboard.removeKey(subLayoutName, key);
            saveAndUpdateKeyboard(keyboard);
            BrightKeyboardUtil.toast(this, getString(R.string.edit_keyboard_key_cut), 2000);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void pasteKeyLeftActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        // The clipboard key is read first, so if reading throws the keyboard is neither changed
        // nor saved; the right, above and below variants repeat these steps with their own
        // keyboard method.
        try {
            BrightKeyboardKey pasteKey = EditKeyboardUtil.getKeyFromClipboard(this);
            keyboard.pasteKeyToLeft(subLayoutName, baseKey, pasteKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void pasteKeyRightActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            BrightKeyboardKey pasteKey = EditKeyboardUtil.getKeyFromClipboard(this);
            keyboard.pasteKeyToRight(subLayoutName, baseKey, pasteKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void pasteKeyAboveActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            BrightKeyboardKey pasteKey = EditKeyboardUtil.getKeyFromClipboard(this);
            keyboard.pasteKeyAbove(subLayoutName, baseKey, pasteKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void pasteKeyBelowActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            BrightKeyboardKey pasteKey = EditKeyboardUtil.getKeyFromClipboard(this);
            keyboard.pasteKeyBelow(subLayoutName, baseKey, pasteKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }
    /**
     * Adds a fresh key beside the base key without touching the clipboard; the other three
     * directions differ only in the keyboard method they call.
     */
    private void newKeyLeftActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            keyboard.addNewKeyOnLeft(subLayoutName, baseKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void newKeyRightActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            keyboard.addNewKeyOnRight(subLayoutName, baseKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void newKeyAboveActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            keyboard.addNewKeyAbove(subLayoutName, baseKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    private void newKeyBelowActionPerformed(final BrightKeyboardKeyboard keyboard, final String subLayoutName, final BrightKeyboardKey baseKey) {
        try {
            keyboard.addNewKeyBelow(subLayoutName, baseKey);
            saveAndUpdateKeyboard(keyboard);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Shares the current keyboard via mail.
     * @param shareWithCommunity True to share with community.<br>
     * False to share with a friend.<br>
     */
    private void shareViaMailActionPerformed(boolean shareWithCommunity) {
        try {
            EditKeyboardUtil.sendKeyboardViaMail(this, shareWithCommunity);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * Back always opens the settings screen and finishes this activity, instead of returning to
     * the screen that was shown before it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
