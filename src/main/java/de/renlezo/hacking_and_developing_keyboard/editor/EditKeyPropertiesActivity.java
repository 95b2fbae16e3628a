/*
 * Shows the properties of one key of the keyboard being edited as a list, and each row is edited
 * by tapping it. Each time the screen resumes, it reloads the edited keyboard and finds the key by
 * the sub layout name and key index stored in BrightKeyboardOptions. It then rebuilds the list
 * adapter around that key. The adapter does the editing and calls saveKeyboard, which writes the
 * whole keyboard back to the internal edited-keyboard file.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

public class EditKeyPropertiesActivity extends Activity {
	/**
	 * Replaced in every onResume, so row clicks go to the adapter built for the most recently
	 * loaded key.
	 */
	private KeyPropertiesListViewAdapter listViewAdapter;

	private ListView propertiesListView;
    private BrightKeyboardKeyboard keyboard = null;
    private BrightKeyboardKey key = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_key_properties);
		propertiesListView = (ListView)findViewById(R.id.edit_key_property_properties_list_view);
		propertiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClicked(position);
			}
		});
		
	    Button cancelButton = (Button) findViewById(R.id.edit_key_properties_ok_button);
	    
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(EditKeyPropertiesActivity.this, EditKeyboardActivity.class));
			}
		});

	}
	
	/**
	 * Passes the tapped row to the adapter, which decides what to edit; listViewAdapter must
	 * already have been set by onResume.
	 */
	private void listItemClicked(int position){
		listViewAdapter.edit(this, position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_key_properties, menu);
		return true;
	}

    @Override
    protected void onResume() {
    	super.onResume(); 
    	
    	try{
    		keyboard = EditKeyboardUtil.loadEditedKeyboard(this, 100,100);
    		
        	String subLayoutName = BrightKeyboardOptions.getEditorCurrentSubLayoutName(this);
        	// A null result is turned into an exception so that it is reported through handleError
        	// like any other loading failure.
        	key = keyboard.getKeyByIndex(subLayoutName, BrightKeyboardOptions.getEditorCurrentEditedKeyIndex(this));
        	if (key == null){
        		throw new Exception("Could not get key with index " + BrightKeyboardOptions.getEditorCurrentEditedKeyIndex(this));
        	}
    	}catch (Exception e){
    		BrightKeyboardUtil.handleError(this, e, true);
    	}
    	// Runs after the try block whether or not loading succeeded, so the adapter is built from
    	// whatever keyboard and key are assigned at that point.
    	updateWidgets();
    }
    
    private void updateWidgets(){
    	updateListView();
    }
    
    private void updateListView(){
    	listViewAdapter = new KeyPropertiesListViewAdapter(this,  key, keyboard, createListViewListener());
    	// The scroll state is read before the new adapter replaces the old one. If row 3 is the
    	// first visible row and its top is at -20, the list returns to row 3 at -20 instead of
    	// jumping to the top.
    	int oldFirstVisiblePositionIndex = propertiesListView.getFirstVisiblePosition();
    	View oldFirstView = propertiesListView.getChildAt(0);
    	int pos = 0;
    	if (oldFirstView != null){
    		pos = oldFirstView.getTop();
    	}
    	propertiesListView.setAdapter(listViewAdapter);
    	propertiesListView.setSelectionFromTop(oldFirstVisiblePositionIndex, pos);
    }
    
    private KeyPropertiesListViewAdapterListener  createListViewListener(){
    	return new KeyPropertiesListViewAdapterListener() {
			
			@Override
			public void saveKeyboard() throws Exception {
	    		// Saves this activity's keyboard object, the same one that was handed to the
	    		// adapter, so the adapter's edits are the ones written.
	    		EditKeyboardUtil.saveEditedKeyboardInternally(EditKeyPropertiesActivity.this, keyboard);
	    		BrightKeyboardUtil.toast(EditKeyPropertiesActivity.this, "Keyboard saved", 2000);
			}
		};
    }

}
