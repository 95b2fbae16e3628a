/*
 * Shows the properties of the whole edited keyboard as a list, and each row is edited by tapping
 * it. Each time the screen resumes, it reloads the edited keyboard and builds a new adapter around
 * it. The adapter changes the keyboard and calls saveKeyboard to write it to the internal
 * edited-keyboard file. The button starts EditKeyboardActivity to return to the editor.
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
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

public class EditKeyboardPropertiesActivity extends Activity {
	/**
	 * Created anew in every onResume; row clicks are forwarded to it.
	 */
	private KeyboardPropertiesListViewAdapter listViewAdapter;

	private ListView propertiesListView;
    private BrightKeyboardKeyboard keyboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_keyboard_properties);
		propertiesListView = (ListView)findViewById(R.id.edit_keyboard_property_properties_list_view);
		propertiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClicked(position);
			}
		});
		
	    Button cancelButton = (Button) findViewById(R.id.edit_keyboard_properties_ok_button);
	    
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(EditKeyboardPropertiesActivity.this, EditKeyboardActivity.class));
			}
		});

	}
	
	/**
	 * Relies on onResume having created listViewAdapter before the first click.
	 */
	private void listItemClicked(int position){
		listViewAdapter.edit(this, position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_keyboard_properties, menu);
		return true;
	}

    @Override
    protected void onResume() {
    	super.onResume(); 
    	
    	try{
    		keyboard = EditKeyboardUtil.loadEditedKeyboard(this, 100,100);
    		// A missing keyboard is turned into an exception so that it goes through the same
    		// handleError path as load failures.
    		if (keyboard == null){
        		throw new Exception("Could not get keyboard");
        	}
    	}catch (Exception e){
    		BrightKeyboardUtil.handleError(this, e, true);
    	}
    	// Called even when loading failed, so the adapter receives whatever keyboard is currently
    	// assigned.
    	updateWidgets();
    }
    
    private void updateWidgets(){
    	updateListView();
    }
    
    private void updateListView(){
    	listViewAdapter = new KeyboardPropertiesListViewAdapter(this, keyboard, createListViewListener());
    	// Reads the first visible row and its pixel offset before the adapter swap. For example,
    	// row 5 with a top of -12 is restored to row 5 at -12, so the list keeps its scroll
    	// position after an edit.
    	int oldFirstVisiblePositionIndex = propertiesListView.getFirstVisiblePosition();
    	View oldFirstView = propertiesListView.getChildAt(0);
    	int pos = 0;
    	if (oldFirstView != null){
    		pos = oldFirstView.getTop();
    	}
    	propertiesListView.setAdapter(listViewAdapter);
    	propertiesListView.setSelectionFromTop(oldFirstVisiblePositionIndex, pos);
    }
    
    private KeyboardPropertiesListViewAdapterListener  createListViewListener(){
    	return new KeyboardPropertiesListViewAdapterListener() {
			
			@Override
			public void saveKeyboard() throws Exception {
	    		// Writes the keyboard object that was shared with the adapter, so the changes made
	    		// in the list are persisted.
	    		EditKeyboardUtil.saveEditedKeyboardInternally(EditKeyboardPropertiesActivity.this, keyboard);
	    		BrightKeyboardUtil.toast(EditKeyboardPropertiesActivity.this, "Keyboard saved", 2000);
			}
		};
    }

}
