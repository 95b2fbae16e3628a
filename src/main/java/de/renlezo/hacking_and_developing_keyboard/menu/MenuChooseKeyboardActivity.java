/*
 * Lets the user browse keyboard layouts, optionally filtered by language, preview them and their
 * sublayouts, and save the chosen one. The layout map is read in onCreate and again in every
 * onResume, which also repairs or presets the language filter and rebuilds the language spinner.
 * The language spinner narrows the keyboard spinner, the keyboard spinner loads a layout into the
 * view, and horizontal flings step through its sublayouts. currentKeyboardName and
 * currentLanguageFilter are the shared state that these handlers keep in step with both spinners.
 * Accept stores the current name and ends setup; cancel just finishes.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import de.renlezo.generalclasses.bl.EasySortedMapXToListOfY;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuChooseKeyboardActivity extends Activity {

    private MenuKeyboardView keyboardView;
    private TextView subLayoutNameTextView;
    private Spinner keyboardSpinner;
    private Spinner languageSpinner;
    private EasySortedMapXToListOfY<String, String> languageToLayoutNamesMap = new EasySortedMapXToListOfY<String, String>();
    /**
     * Null means no language filter, which matches entry 0 of the language spinner.
     */
    private String currentLanguageFilter = null;
    private String currentKeyboardName;
    private String keyboardTypeUserDefinedLabel;
    private PageIndicatorView pageIndicatorView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The string form of the label is passed to the layout map loader and to the language
		// adapter, which gives it the user icon.
		keyboardTypeUserDefinedLabel = ""+getText(R.string.menu_choose_keyboard_type_user_defined);
		languageToLayoutNamesMap  = BrightKeyboardKeyboard.getLanguageToLayoutNamesMap(MenuChooseKeyboardActivity.this, keyboardTypeUserDefinedLabel);
        
        setContentView(R.layout.activity_menu_choose_keyboard);
        keyboardView = (MenuKeyboardView)findViewById(R.id.menu_choose_keyboard_keyboard_view);
        keyboardView.setActivity(this);
        keyboardView.setAlignBotton(true);
        subLayoutNameTextView = (TextView)findViewById(R.id.menu_choose_keyboard_sublayout_name_text_view);
        pageIndicatorView = (PageIndicatorView)findViewById(R.id.menu_choose_keyboard_sublayout_page_indicator);
        
        Button buttonCancel = (Button)findViewById(R.id.menu_choose_keyboard_cancel_button);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        Button buttonAccept = (Button)findViewById(R.id.menu_choose_keyboard_use_keyboard_button);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marking setup finished stops onResume from presetting the language filter from
				// the locale on later visits.
				BrightKeyboardOptions.setCurrentLayout(MenuChooseKeyboardActivity.this, currentKeyboardName, "Choose Keyboard activity");
				BrightKeyboardOptions.setSetupKeyboardLayoutFinished(MenuChooseKeyboardActivity.this, true);
				finish();
			}
		});
        keyboardSpinner = (Spinner)findViewById(R.id.menu_choose_keyboard_keyboard_spinner);
        keyboardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override public void onNothingSelected(AdapterView<?> arg0) {}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				keyboardSpinnerItemSelected(position);
			}
		});
        languageSpinner = (Spinner)findViewById(R.id.menu_choose_keyboard_language_spinner);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override public void onNothingSelected(AdapterView<?> arg0) {}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				languageSpinnerItemSelected(position);
			}
		});
        try {
            currentKeyboardName = BrightKeyboardOptions.getCurrentLayoutName(this);
            keyboardView.setKeyboardLayoutName(currentKeyboardName);
            keyboardView.setSublayoutName(null);
            keyboardView.setListener(new MenuKeyboardViewListener() {
				
				@Override
				public void keyboardLoaded() {
					updateSubLayoutInfo();
					updateKeyboardSpinner();
				}
				
				@Override
				public void flingUp() {
				}
				
				@Override
				public void flingRight() {
					navigateSubLayoutActionPerformed(-1);
				}
				
				@Override
				public void flingLeft() {
					navigateSubLayoutActionPerformed(+1);
				}
				
				@Override
				public void flingDown() {
				}
			});
        }catch (Exception ex) {
        	BrightKeyboardUtil.handleError(this, ex, true);
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		languageToLayoutNamesMap  = BrightKeyboardKeyboard.getLanguageToLayoutNamesMap(MenuChooseKeyboardActivity.this, keyboardTypeUserDefinedLabel);
		// A remembered filter whose language no longer has layouts is dropped, which falls back to
		// all languages.
		if (currentLanguageFilter != null && languageToLayoutNamesMap.get(currentLanguageFilter) == null){
			currentLanguageFilter = null;
		}

		// Until the user has accepted a layout once, each resume presets the filter from the
		// locale. Unmapped locales, and those without layouts, leave the current filter unchanged.
		if (!BrightKeyboardOptions.getSetupKeyboardLayoutFinished(this)){
			String defaultSelectedLanguage = getDefaultLanguageTwoCharNameOrNull(Locale.getDefault().getISO3Language(), Locale.getDefault().getISO3Country());
			if (defaultSelectedLanguage != null && languageToLayoutNamesMap.get(defaultSelectedLanguage) != null){
				currentLanguageFilter = defaultSelectedLanguage;
			}
		}
		updateLanguageSpinner();
		
    	keyboardView.reloadKeyboard(true, true, "onResume");
    }

    /**
     * Country wins over language. Swiss, US and UK locales map by country whatever their language,
     * so German in Switzerland gives "ch", while German in Germany falls through to "deu" and
     * gives "de". Both three-letter forms of French and Czech are accepted, any other English
     * locale gives "us", and unlisted locales give null.
     */
    private String getDefaultLanguageTwoCharNameOrNull(String iso3Language, String iso3Country) {
    	return (("CHE".equals(iso3Country))?"ch":
    	(("USA".equals(iso3Country))?"us":
    	(("GBR".equals(iso3Country))?"uk":
    	(("deu".equals(iso3Language))?"de":
    	(("fra".equals(iso3Language))?"fr":
    	(("fre".equals(iso3Language))?"fr":
    	(("cze".equals(iso3Language))?"cz":
    	(("ces".equals(iso3Language))?"cz":
    	(("spa".equals(iso3Language))?"es":
    	(("kor".equals(iso3Language))?"ko":
    	(("por".equals(iso3Language))?"pt":
    	(("rus".equals(iso3Language))?"ru":
    	(("eng".equals(iso3Language))?"us":null)))))))))))));
    	
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_keyboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
    	// Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_choose_keyboard_show_gap) {
            toggleShowGap(item);
            handled = true;
        } else {
        	handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

	private void toggleShowGap(MenuItem item) {
        keyboardView.setUseGap(!keyboardView.isUseGap());
        item.setChecked(keyboardView.isUseGap());
        keyboardView.reloadKeyboard(false, true, "toggleShowGap");
    }

	/**
	 * Position indexes the filtered list, the same list updateKeyboardSpinner gave the adapter.
	 * The keyboard is reloaded only when the name actually changes.
	 */
	private void keyboardSpinnerItemSelected(int position) {
		List<String> keyboardNames = getFilteredKeyboardNames();
		if ((keyboardNames == null) || (keyboardNames.size() < 1)){
			return;
		}
		String newKeyboardName = keyboardNames.get(position);
		if (!newKeyboardName.equals(currentKeyboardName)){
			currentKeyboardName = newKeyboardName;
			navigateKeyboardActionPerformed(0);
		}
		
	}

	/**
	 * Steps through all layout names, not just the filtered ones, and wraps at both ends. With
	 * three names, index 2 plus 1 becomes 0, and 0 minus 1 becomes 2. A name that is not found
	 * gives -1, which with amount 0 wraps to the last name.
	 */
	private void navigateKeyboardActionPerformed(int amount) {
	    try {
			List<String> keyboardNames = new ArrayList<>(BrightKeyboardKeyboard.getAllLayoutNames(MenuChooseKeyboardActivity.this));
			if ((keyboardNames == null) || (keyboardNames.size() < 1)){
				return;
			}
			int index = keyboardNames.indexOf(currentKeyboardName);
			index += amount;
			
			if (index < 0){
				index = keyboardNames.size() - 1;
			}
			if (index >= keyboardNames.size()){
				index = 0;
			}
			
			currentKeyboardName = keyboardNames.get(index);

			keyboardView.setKeyboardLayoutName(currentKeyboardName);
			keyboardView.reloadKeyboard(true, true, "navigateKeyboardActionPerformed");
			updateSubLayoutInfo();
			updateKeyboardSpinner();
	    }catch (Exception ex) {
	    	BrightKeyboardUtil.handleError(MenuChooseKeyboardActivity.this, ex, true);
	    }

	}

	/**
	 * Position 0 is the all-languages entry and maps to a null filter. Other positions are looked
	 * up in a freshly built label list; if that lookup fails, the error is reported and the filter
	 * stays null.
	 */
	private void languageSpinnerItemSelected(int position) {
    	List<String> labels = getAllLanguageLabels();
    	String newLanguageFilter = null;
    	if (position != 0){
    		try {
    			newLanguageFilter = labels.get(position);
    		}catch (Exception ex) {
    			BrightKeyboardUtil.handleError(this, ex, true);
    		}
    	}
    	if (!EasyUtil.equals(currentLanguageFilter, newLanguageFilter)){
    		currentLanguageFilter = newLanguageFilter;
    		// The language step runs first, so the keyboard spinner and possibly
    		// currentKeyboardName follow the new filter before the view reloads.
    		navigateLanguageActionPerformed(0);
    		navigateKeyboardActionPerformed(0);
    	}
	}
	
    /**
     * Entry 0 is the localized all-languages label, followed by the map's keys in key-set order.
     * An empty key is skipped so it never shows as a language.
     */
    private List<String> getAllLanguageLabels(){
    	List<String> labels = new ArrayList<>();
    	labels.add(""+ getText(R.string.menu_choose_keyboard_all_languages));
    	for (String i:languageToLayoutNamesMap.keySet()){
    		if (i.length() == 0){
    			continue;
    		}
    		labels.add(i);
    	}
    	return labels;
    }
    
    private void updateLanguageSpinner(){
    	List<String> labels = getAllLanguageLabels();
    	languageSpinner.setAdapter(new LanguageSpinnerAdapter(this, labels, keyboardTypeUserDefinedLabel));
    	int index = 0;
    	// With no filter, entry 0 is selected. A filter missing from the labels gives -1, and the
    	// spinner is then left at the adapter's default selection.
    	if (currentLanguageFilter != null){
        	index = labels.indexOf(currentLanguageFilter);
    	}
    	if (index >= 0){
    		languageSpinner.setSelection(index);
    	}
    }

    /**
     * If the current name is not in the filtered list, the first name becomes current, so the list
     * must be non-empty here. This switch does not reload the keyboard view by itself.
     */
    private void updateKeyboardSpinner(){
    	List<String> keyboardNames = getFilteredKeyboardNames();
    	keyboardSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_small, keyboardNames));
    	int index = keyboardNames.indexOf(currentKeyboardName);
    	if (index >= 0){
        	keyboardSpinner.setSelection(index);
    	} else {
    		currentKeyboardName = keyboardNames.get(0);
    		keyboardSpinner.setSelection(0);
    	}
    }
	
    private String removePrefixIfExists(String string, String prefix) {
		return string.startsWith(prefix)?string.substring(prefix.length()):string;
	}

	/**
	 * The map returns null for a language it does not contain.
	 */
	private List<String> getFilteredKeyboardNames(){
		if (currentLanguageFilter == null) {
			return languageToLayoutNamesMap.toList();
		}
		return languageToLayoutNamesMap.get(currentLanguageFilter);
	}
	
	/**
	 * The label is "?" when the view has no sublayouts and "()" when there is no current sublayout
	 * name. Otherwise it shows the name with its one-based position, such as "name (2 / 5)". The
	 * page indicator gets the zero-based index, which is -1 when the name is not found.
	 */
	private void updateSubLayoutInfo(){
		List<String> subLayoutNames = keyboardView.getSubLayoutNames();
		if ((subLayoutNames == null) || (subLayoutNames.size() < 1)){
			subLayoutNameTextView.setText("?");
			return;
		}

		int index = subLayoutNames.indexOf(keyboardView.getSublayoutName());
		String labelText = "()";
		if (keyboardView.getSublayoutName() != null){
			labelText = keyboardView.getSublayoutName();
			if (index >= 0){
				labelText += " ("+(index+1)+" / "+subLayoutNames.size()+")";
			}
		}
		subLayoutNameTextView.setText(labelText);
		
		pageIndicatorView.setAmount(subLayoutNames.size());
		pageIndicatorView.setPos(index);
	}

	/**
	 * Wraps over the language labels, where index 0 becomes a null filter. The language spinner is
	 * rebuilt only when the filter changes, but the keyboard spinner is always refreshed.
	 */
	private void navigateLanguageActionPerformed(int amount) {
		List<String> labels = getAllLanguageLabels();
		if ((labels == null) || (labels.size() < 1)){
			return;
		}
		int index = 0;
    	if (currentLanguageFilter != null){
        	index = labels.indexOf(currentLanguageFilter);
    	}
    	index += amount;
    	
    	if (index < 0){
    		index = labels.size() - 1;
    	}
    	if (index >= labels.size()){
    		index = 0;
    	}
    	String newLanguageFilter = (index == 0)?null:labels.get(index);
    	if (!EasyUtil.equals(currentLanguageFilter, newLanguageFilter)){
    		currentLanguageFilter = newLanguageFilter;
        	updateLanguageSpinner();
    	}
    	updateKeyboardSpinner();
	}

	/**
	 * With no current sublayout, indexOf gives -1. A forward step then lands on index 0, and a
	 * backward step gives -2, which wraps to the last sublayout. Only a redraw follows, not a full
	 * reload.
	 */
	private void navigateSubLayoutActionPerformed(int amount) {
		List<String> subLayoutNames = keyboardView.getSubLayoutNames();
		if ((subLayoutNames == null) || (subLayoutNames.size() < 1)){
			return;
		}
		int index = subLayoutNames.indexOf(keyboardView.getSublayoutName());
		index += amount;
		if (index < 0){
			index = subLayoutNames.size() - 1;
		}
		if (index >= subLayoutNames.size()){
			index = 0;
		}
		keyboardView.setSublayoutName(subLayoutNames.get(index));
		updateSubLayoutInfo();
		
		keyboardView.redraw();
	}



}
