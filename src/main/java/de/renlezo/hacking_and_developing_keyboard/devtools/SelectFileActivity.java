/*
 * Shows a file-open dialog in its own activity, copies the chosen file's absolute path to the
 * clipboard, confirms this with a toast, and then closes itself.
 */
package de.renlezo.hacking_and_developing_keyboard.devtools;

import android.app.Activity;
import android.os.Bundle;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil.FileDialogListener;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;

import java.io.File;

public class SelectFileActivity extends Activity {

	private boolean isDisplayingDialog = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume can run again while the dialog is open, and the flag keeps a second dialog from
		// being shown.
		if (!isDisplayingDialog){
			isDisplayingDialog = true;
			
			EasyAndroidGUIUtil.showOpenFileDialog(this, "Select File", null, new FileDialogListener() {
	
				@Override
				public void selectActionPerformed(File selection) {
					if (selection != null){
						EasyAndroidUtil.copyTextToClipboard(SelectFileActivity.this, selection.getAbsolutePath());
						
						BrightKeyboardUtil.toast(SelectFileActivity.this, "File path copied to clipboard", 2000);
					}
					// The flag is reset and the activity finished even when no file is selected.
					isDisplayingDialog = false;
					finish();
				}
			});
		}

	}

}
