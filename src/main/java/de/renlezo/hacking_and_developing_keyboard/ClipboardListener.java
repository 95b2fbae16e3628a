package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.text.ClipboardManager;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;

/**
 * Polling thread that reports new clipboard text to the service. The constructor starts it, and
 * destroy() ends the loop after the current sleep.
 */
public class ClipboardListener extends Thread{
	private BrightKeyboardService service;
	private ClipboardManager clipboard;
	private boolean wantToStop = false;
	private String lastClipboardText = null;
	private String clipboardTextToIgnore = null;
	private boolean clipboardHistoryEnabled = false;

	public ClipboardListener(BrightKeyboardService service){
		this.service = service;
		clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE); 
		start();
	}

	public void destroy(){
		wantToStop = true;
	}

	public void run(){
		while(!wantToStop){
			try{
				sleep(500);
				// Polls every 500 ms while history is enabled. When it is disabled, each pass
				// waits 1500 ms in total.
				if(clipboardHistoryEnabled){
					checkNewClipboardContent();
				}else{
					sleep(1000);
				}
			}catch(Exception e){
				EasyAndroidLogger.error(e);
			}
		}
	}
	
	private void checkNewClipboardContent() throws Exception{
		if (clipboard.hasText()) {
			String currentText = "" + clipboard.getText();
			// Text is reported only if it differs from the last reported text and from the text to
			// ignore. The ignore marker is cleared on the first new text, so that text can be
			// reported again later.
			if(currentText != null && !currentText.equals(lastClipboardText) && !currentText.equals(clipboardTextToIgnore)){
				clipboardTextToIgnore = null;
				lastClipboardText = "" + currentText;
				service.newClipboardTextSet("" + lastClipboardText);
			}
		}
	}

	public void setClipboardTextToIgnore(String clipboardTextToIgnore) {
		this.clipboardTextToIgnore = clipboardTextToIgnore;
	}
	
	public void setClipboardHistoryEnabled(boolean clipboardHistoryEnabled) {
		this.clipboardHistoryEnabled = clipboardHistoryEnabled;
	}

	/**
	 * The next poll then reports the current clipboard text even if it has not changed.
	 */
	public void clearLastClipboardText() {
		lastClipboardText = null;
	}

}
