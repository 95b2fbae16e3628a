/*
 * Shows the properties of one sub layout of the edited keyboard as a list, and each row is edited
 * by tapping it. Each time the screen resumes, it reloads the edited keyboard and reads the
 * current sub layout name from BrightKeyboardOptions. It then builds a new adapter from the name
 * and the keyboard, keeping the list's scroll position. The adapter calls saveKeyboard to write
 * the changed keyboard to the internal edited-keyboard file, and the button starts
 * EditKeyboardActivity.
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

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

public class EditSubLayoutPropertiesActivity extends Activity {
	private SubLayoutPropertiesListViewAdapter listViewAdapter;

	private ListView propertiesListView;
    private BrightKeyboardKeyboard keyboard = null;
    /**
     * Read from BrightKeyboardOptions in onResume; the adapter identifies the sub layout through
     * this name.
     */
    private String subLayoutName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sublayout_properties);
		propertiesListView = (ListView)findViewById(R.id.edit_sublayout_property_properties_list_view);
		propertiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClicked(position);
			}
		});
		
	    Button cancelButton = (Button) findViewById(R.id.edit_sublayout_properties_ok_button);
	    
	    cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(EditSubLayoutPropertiesActivity.this, EditKeyboardActivity.class));
			}
		});

	}
	
	/**
	 * Forwards the click to the adapter that onResume built most recently.
	 */
	private void listItemClicked(int position){
		listViewAdapter.edit(this, position);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_sublayout_properties, menu);
		return true;
	}

    @Override
    protected void onResume() {
    	super.onResume(); 
    	
    	try{
    		keyboard = EditKeyboardUtil.loadEditedKeyboard(this, 100,100);
    		
    		subLayoutName = BrightKeyboardOptions.getEditorCurrentSubLayoutName(this);
    		// A missing name is turned into an exception so that it is reported through
    		// handleError together with load failures.
    		if (subLayoutName == null){
    			throw new Exception("Could not get sub layout name");
    		}
    	}catch (Exception e){
    		BrightKeyboardUtil.handleError(this, e, true);
    	}
    	// Runs whether or not loading succeeded, with whatever keyboard and sub layout name are
    	// assigned.
    	updateWidgets();
    }
    
    private void updateWidgets(){
    	updateListView();
    }
    
    private void updateListView(){
    	listViewAdapter = new SubLayoutPropertiesListViewAdapter(this,  subLayoutName, keyboard, createListViewListener());
    	// The scroll state is captured before setAdapter. A first visible row 2 whose top is at -8
    	// is restored to row 2 at -8 after the rebuild.
    	int oldFirstVisiblePositionIndex = propertiesListView.getFirstVisiblePosition();
    	View oldFirstView = propertiesListView.getChildAt(0);
    	int pos = 0;
    	if (oldFirstView != null){
    		pos = oldFirstView.getTop();
    	}
    	propertiesListView.setAdapter(listViewAdapter);
    	propertiesListView.setSelectionFromTop(oldFirstVisiblePositionIndex, pos);
    }
    
    private SubLayoutPropertiesListViewAdapterListener  createListViewListener(){
    	return new SubLayoutPropertiesListViewAdapterListener() {
			
			@Override
			public void saveKeyboard() throws Exception {
	    		// Saves the keyboard instance that was passed to the adapter, so its edits are
	    		// written to the internal file.
	    		EditKeyboardUtil.saveEditedKeyboardInternally(EditSubLayoutPropertiesActivity.this, keyboard);
	    		BrightKeyboardUtil.toast(EditSubLayoutPropertiesActivity.this, "Keyboard saved", 2000);
			}
		};
    }
}
