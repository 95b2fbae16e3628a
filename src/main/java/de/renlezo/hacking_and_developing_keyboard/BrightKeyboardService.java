/*
 * An Android input method service that turns key presses from its own keyboard view into edits of
 * the focused editor. It edits either through InputConnection calls (committing text, deleting,
 * setting the selection, context-menu actions) or by sending synthesized key-down/up event
 * sequences. onStartInput reads the editor's package name and input type into per-editor flags,
 * pushes them into the view and commits any pending speech result. keyTyped is the central
 * dispatcher: for package names on a fixed list it sends keyboard shortcuts and raw key events,
 * and otherwise it edits text directly. Selection bounds cached from onUpdateSelection drive
 * shift-cursor selection and the end-of-text search, while newClipboardTextSet fills a
 * newest-first clipboard history capped at 30 entries.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The input method service of the keyboard.
 */
public class BrightKeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
	private final static boolean LOG_FILE_ENABLED = false;
	
	private  static final int KEYCODE_META_CTRL_LEFT_ON = 8192;
	private  static final int KEYCODE_CTRL_LEFT = 113;
	private  static final int KEYCODE_FORWARD_DEL = 112;
	private static final int KEYCODE_ESCAPE = 111;
	private static final int KEYCODE_SYSRQ = 120;
	private static final int KEYCODE_BREAK = 121;
	/**
	 * Raw key codes that keyDownUp passes straight into KeyEvent; the function-key and navigation
	 * entries are used as values in createKeyCodeToEventKeyCodeMap.
	 */
	private static final int KEYCODE_PAGE_UP = 92;
	private static final int KEYCODE_PAGE_DOWN = 93;
	private  static final int KEYCODE_MOVE_HOME = 122;
	private  static final int KEYCODE_MOVE_END = 123;
	private static final int KEYCODE_INSERT = 124;
	private static final int KEYCODE_F1 = 131;
	private static final int KEYCODE_F2 = 132;
	private static final int KEYCODE_F3 = 133;
	private static final int KEYCODE_F4 = 134;
	private static final int KEYCODE_F5 = 135;
	private static final int KEYCODE_F6 = 136;
	private static final int KEYCODE_F7 = 137;
	private static final int KEYCODE_F8 = 138;
	private static final int KEYCODE_F9 = 139;
	private static final int KEYCODE_F10 = 140;
	private static final int KEYCODE_F11 = 141;
	private static final int KEYCODE_F12 = 142;


	/**
	 * Prepended to each key in sendPrivateCommand to build the action name passed to
	 * performPrivateCommand.
	 */
	private static String PRIVATE_COMMAND_PREFIX = "de.renlezo.brightkeyboard.";
	
	/**
	 * Per-editor flags, recomputed from the editor's package name in each onStartInput and copied
	 * into the view both there and in onCreateInputView. The defaults apply until the first
	 * onStartInput.
	 */
	private boolean isKeyCodeReceiverApp = false;
	private boolean isAutoCapitalizePossibleInApp = true;
	private boolean lineBreakAsKeyCodeReceiverApp = false;
	private BrightKeyboardView keyboardView = null;
	/**
	 * Both lookup tables are built during field initialization, before any lifecycle callback
	 * runs, and are only read afterwards.
	 */
	private Map<BrightKeyboardView.KeyCode, Integer> keyCodeToEventKeyCodeMap = createKeyCodeToEventKeyCodeMap();
	private Map<Character, Integer> characterToEventKeyCodeMap = createCharacterToEventKeyCodeMap();
	private ClipboardManager clipboard;
	/**
	 * Last selection reported through onUpdateSelection; both stay 0 until the first report.
	 * Shift+cursor selection and findEndPos read them instead of querying the editor.
	 */
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Newest entry at index 0; newClipboardTextSet caps it at MAXIMUM_CLIPBOARD_HISTORY_SIZE, and
	 * it is emptied whenever the option is found off in onStartInput.
	 */
	private List<String> clipboardHistory = new ArrayList<>();
	/**
	 * Read and written by other classes through the getter and setter; it is reset to 0 whenever
	 * the history is cleared.
	 */
	private int clipboardHistoryScrollPos = 0;
	private ClipboardListener clipboardListener = null;
	
	private final static int MAXIMUM_CLIPBOARD_HISTORY_SIZE = 30;
	
	private boolean clipboardHistoryEnabled = false;
	private boolean inputTypeNumber = false;
	/**
	 * Set only in onStartInput when the build requires a demo key; it is passed to the view's
	 * initKeyboard.
	 */
	private boolean missingDemoKey = false;

	/**
	 * Can run more than once; the null checks keep the existing listener and clipboard manager
	 * instead of creating new ones.
	 */
	@Override
	public void onInitializeInterface() {
		//clipboard listener
		if (clipboardListener == null){
			clipboardListener = new ClipboardListener(this);
			// The listener gets the flag as it stands here; onStartInput later updates it from the
			// stored option.
			clipboardListener.setClipboardHistoryEnabled(clipboardHistoryEnabled);
		}
		if (clipboard == null){
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		// The same registration is repeated in onCreateInputView and onStartInput, so the service
		// is registered whichever callback runs first.
		OpenKeyboardService.setBrightKeyboardService(this);
	}
	
	@Override
	public View onCreateInputView(){
		try{
			// Runs before the view is built so the cache clear for a new app version happens
			// before the view is set up.
			handleAppVersionUpdates();
			
			keyboardView = new BrightKeyboardView(this, getWindow(),getMaxWidth(), inputTypeNumber);
			keyboardView.setCodeReceiverApp(isKeyCodeReceiverApp);
			keyboardView.setAutoCapitalizePossibleInApp(isAutoCapitalizePossibleInApp);
			keyboardView.setLineBreakAsKeyCodeReceiverApp(lineBreakAsKeyCodeReceiverApp);
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, false);
		}
		OpenKeyboardService.setBrightKeyboardService(this);
		return keyboardView;
	}
	
	/**
	 * Compares the stored version code with the installed one. The cache is cleared before the new
	 * code is stored, so if clearing throws, the code stays old and the clear is retried on the
	 * next view creation.
	 */
	private void handleAppVersionUpdates() throws Exception {
		int currentVersionCode = BrightKeyboardUtil.getVersionCode(this);
		int lastVersionCode = BrightKeyboardOptions.getVersionCode(this);
		boolean versionChanged = (lastVersionCode != currentVersionCode);
		if (versionChanged){
			BrightKeyboardUtil.clearKeyboardCache(this);
			BrightKeyboardOptions.setVersionCode(this, currentVersionCode);
		}
	}

	@Override
	public View onCreateCandidatesView() {
		// Stays null if construction throws, so the service then returns no candidates view.
		View result = null;
		try{
			result = new EmptyCandidateView(this);
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, false);
		}		
		
		return result;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
	    try{
	        super.onStartInput(attribute, restarting);
	
	        OpenKeyboardService.setBrightKeyboardService(this);

			handleOpenKeyboardNotificationLogic();


			if (BrightKeyboardUtil.isDemoKeyRequiredVersion()){
				String demoKey = BrightKeyboardUtil.writeOrGetDemoKeyIfConsistent();
				String demoKeyCode = BrightKeyboardUtil.getDemoCode();
				boolean validCode = BrightKeyboardUtil.checkDemoModeDisabled(this, demoKey, demoKeyCode);
				missingDemoKey = !validCode;
			}
	
			// The flags below are computed first and then pushed into the view, so the view is
			// only updated after all of them are known.
			Bundle bundle = attribute.extras;
			if (bundle != null) {
			    EasyUtil.toString(bundle.keySet(), "'", "'", ", ");
			}
			// Bitmask test on the input type: the flag is true when every TYPE_CLASS_NUMBER bit is
			// set in attribute.inputType.
			inputTypeNumber = (attribute.inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER;
			
			isKeyCodeReceiverApp = determineIsKeyCodeReceiverApp(attribute.packageName);
			lineBreakAsKeyCodeReceiverApp = determineIsLineBreakKeyCodeReceiverApp(attribute.packageName);
			isAutoCapitalizePossibleInApp = determineIsAutoCapitalizePossibleInApp(attribute.packageName);

			
			clipboardHistoryEnabled = BrightKeyboardOptions.getClipboardHistoryEnabled(this);
			// With the option off, stored entries and the scroll position are dropped each time
			// input starts.
			if (!clipboardHistoryEnabled){
				clipboardHistory.clear();
				clipboardHistoryScrollPos = 0;
			}
			if (clipboardListener != null){
				clipboardListener.setClipboardHistoryEnabled(clipboardHistoryEnabled);
			}

			// The view exists only after onCreateInputView, so when input starts earlier the flags
			// are only stored and get applied when the view is created.
			if (keyboardView != null){
				keyboardView.initKeyboard(inputTypeNumber, missingDemoKey);
				keyboardView.setCodeReceiverApp(isKeyCodeReceiverApp);
				keyboardView.setAutoCapitalizePossibleInApp(isAutoCapitalizePossibleInApp);
				keyboardView.setLineBreakAsKeyCodeReceiverApp(lineBreakAsKeyCodeReceiverApp);
				keyboardView.updateState();
			}
			String speechInput = SpeechInputManager.getFirstTextIfAvailable();
			Integer errorCode = SpeechInputManager.getErrorCode();
			// An error code takes precedence over any recognized text, so when both are present
			// only the error toast is shown.
			if (errorCode != null){
				BrightKeyboardUtil.toast(this, "Error in speech recognition: "+SpeechInputManager.errorCodeToText(errorCode), 4000);
			}
			else if (speechInput != null){
				String speechInputWithUpperCaseStartIfRequired = startWithUpperCaseIfBeginningOfSentence(speechInput);
				commitText(speechInputWithUpperCaseStartIfRequired);
			}
			// Clears the speech state after every start, so a recognized text is committed at most
			// once.
			SpeechInputManager.reset();
	    }catch (Exception e) {
	    	BrightKeyboardUtil.handleError(this, e, false);
		}    
	}

	/**
	 * When the notification option is off, the service is still started: the notification is shown
	 * and immediately hidden again. When it is on, the notification is only shown.
	 */
	private void handleOpenKeyboardNotificationLogic() {
		boolean initNotification = !BrightKeyboardOptions.getEnableOpenKeyboardNotification(this);
		if (initNotification){
			OpenKeyboardService.startAndShowNotification(this);
			OpenKeyboardService.startAndHideNotification(this);
		} else {
			OpenKeyboardService.startAndShowNotification(this);
		}
	}

	
	/**
	 * Looks at up to 5 characters before the cursor; null from the connection counts as empty.
	 * Example: "Hi.  " trims to "Hi.", which ends with '.', so "hello" becomes "Hello"; after "Hi,
	 * " it stays "hello".
	 */
	private String startWithUpperCaseIfBeginningOfSentence(String speechInput) {
		String currentEndOfText = EasyUtil.nullValue(getCurrentInputConnection().getTextBeforeCursor(5, 0), "");
		boolean beginningOfSentence = (currentEndOfText.length() == 0) || (currentEndOfText.trim().endsWith("."));
		if (beginningOfSentence){
			return startWithCapital(speechInput);
		} else {
			return speechInput;
		}
	}

	/**
	 * Expects a non-empty string, because charAt(0) throws on an empty one; only the first
	 * character is uppercased.
	 */
	private String startWithCapital(String string) {
			String startCharacter = ""+Character.toUpperCase(string.charAt(0));
			String endString = string.substring(1);
			return startCharacter + endString;
	}

	/**
	 * A null package name keeps auto-capitalization on; only the two listed package names turn it
	 * off.
	 */
	private boolean determineIsAutoCapitalizePossibleInApp(String packageName) {
			if (packageName != null) {
			    if ("com.splashtop.remote".equals(packageName)) {
			    	return false;
				} else if ("com.splashtop.remote.pad.v2".equals(packageName)) {
					return false;
				}
	
			}
			return true;
	}

	
	/**
	 * A match makes keyTyped send key events and shortcuts instead of direct text edits. A null or
	 * unlisted package name gives false.
	 */
	private boolean determineIsKeyCodeReceiverApp(String packageName) {
		if (packageName != null){
		    if ("jp.sblo.pandora.jota.plus".equals(packageName)) {
		    	return true;
			} else if ("jp.sblo.pandora.jota".equals(packageName)) {
				return true;
			} else if ("com.aide.ui".equals(packageName)) {
				return true;
			} else if ("com.aor.droidedit.pro".equals(packageName)) {
				return true;
			} else if ("com.splashtop.remote".equals(packageName)) {
				return true;
			} else if ("com.splashtop.remote.pad.v2".equals(packageName)) {
				return true;
			}
	
		} 
		return false;
	}

	/**
	 * Both package names listed here are also in determineIsKeyCodeReceiverApp, so this flag is
	 * only true together with that one.
	 */
	private boolean determineIsLineBreakKeyCodeReceiverApp(String packageName) {
		if (packageName != null){
		    if ("com.aide.ui".equals(packageName)) {
		    	return true;
			} else if ("com.aor.droidedit.pro".equals(packageName)) {
				return true;
			}
		} 
		return false;
	}


	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
	        int newSelStart, int newSelEnd,
	        int candidatesStart, int candidatesEnd) {
	    
		try{
	        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
	                candidatesStart, candidatesEnd);
	     
			// Runs after the framework's own handling so the cached selection and the view see the
			// new bounds.
			brightUpdateSelection(newSelStart, newSelEnd);
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, false);
		}    	
	}

	
	/**
	 * Sends a single down event with no meta state and no matching up; callers must follow it with
	 * simpleKeyUp.
	 */
	public void simpleKeyDown(int keyCode){
		  long eventTime = SystemClock.uptimeMillis();
		  getCurrentInputConnection().sendKeyEvent(
		  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
				  keyCode, 0, 0));
		
	}
	public void simpleKeyUp(int keyCode){
		  long eventTime = SystemClock.uptimeMillis();
		  getCurrentInputConnection().sendKeyEvent(
				  new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP,
						  keyCode, 0, 0));
		}
	
	
	/**
	 * Presses the modifiers (shift, control, alt in that order), sends down and up for the key
	 * with the combined meta state, then releases the modifiers in the same order. Example:
	 * keyDownUp(KEYCODE_C, false, false, true) sends four events: Ctrl down, C down, C up, Ctrl
	 * up, each carrying the control meta flags.
	 */
	public void keyDownUp(int keyEventCode, boolean shift, boolean alt, boolean control) {
		int metaState = getMetaState(shift, alt, control);
		
		
		if (shift){
			getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_SHIFT_LEFT, 0, metaState));
		}

		if (control){
			getCurrentInputConnection().sendKeyEvent(
					new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_CTRL_LEFT, 0, metaState));
		}
		
		if (alt){
			getCurrentInputConnection().sendKeyEvent(
					new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_ALT_LEFT, 0, metaState));
		}

		// Down then up makes one complete key press; both events carry the same meta state as the
		// modifier events.
		List<Integer> actionList = Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP); 
		
		for (int action: actionList){
		
			long eventTime = SystemClock.uptimeMillis();
			getCurrentInputConnection().sendKeyEvent(
					new KeyEvent(eventTime, eventTime, action,
							keyEventCode, 0, metaState));
		}

		if (shift){
			getCurrentInputConnection().sendKeyEvent(
					new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_SHIFT_LEFT, 0, metaState));
		}
		if (control){
			getCurrentInputConnection().sendKeyEvent(
					new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_CTRL_LEFT, 0, metaState));
		}
		if (alt){
			getCurrentInputConnection().sendKeyEvent(
					new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_ALT_LEFT, 0, metaState));
		}
	
	}

	/**
	 * Builds the meta bits by OR-ing per modifier. Shift and alt set their left, right and generic
	 * flags, control sets only its left and generic flags; with no modifier the result is 0.
	 */
	private int getMetaState(boolean shift, boolean alt, boolean control) {
		int metaStates = 0;
		if (shift){
			metaStates = metaStates | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON | KeyEvent.META_SHIFT_ON; 
		}
		if(alt){
			metaStates = metaStates | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON | KeyEvent.META_ALT_ON; 
		}
		if (control){
			metaStates = metaStates | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_ON;
		}
		return metaStates;
	}

	@Override 
	public void onKey(int primaryCode, int[] keyCodes) {
		try{
			// The cancel key hides the keyboard; every other code goes to handleCharacter and is
			// committed as text.
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				handleClose();
			} else {
				handleCharacter(primaryCode, keyCodes);
			}
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, false);
		}
	}

	@Override 
	public void onText(CharSequence text) {
	    // Wrapped in a batch edit so the editor applies the commit as one change. Cursor position
	    // 1 places the cursor after the committed text.
	    try {
            InputConnection ic = getCurrentInputConnection();
            if (ic == null) return;
            ic.beginBatchEdit();
            ic.commitText(text, 1);
            ic.endBatchEdit();

	    } catch (Exception e) {
	        BrightKeyboardUtil.handleError(this, e, false);
	    }
	}

	/**
	 * The primary code is committed as a single char and the cursor placed after it; keyCodes is
	 * not used.
	 */
	private void handleCharacter(int primaryCode, int[] keyCodes) {
		 	getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
	}

	private void handleClose() {
		// Flag 0 asks the framework to hide the input window.
		requestHideSelf(0);
	}
	
	@Override
	public void onPress(int primaryCode) {
	}
	
	@Override public void onRelease(int primaryCode) {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // The listener is destroyed and set to null so nothing calls back into the destroyed
        // service.
        if (clipboardListener != null){
        	clipboardListener.destroy();
        	clipboardListener = null;
        }
        if (keyboardView != null){
        	keyboardView.onDestroy();
        }
		
        // Passing null unregisters this instance from OpenKeyboardService.
        OpenKeyboardService.setBrightKeyboardService(null);
	}

	/**
	 * A null character does nothing; any other character is committed with the cursor placed after
	 * it.
	 */
	public void keyTypedCommitText(Character c) {
		if (c != null){
			InputConnection connection = getCurrentInputConnection();
			
			// A backspace deletes one character before the cursor instead of being committed as
			// text.
			if (c == BrightKeyboardView.BACKSPACE_CHAR){
				connection.deleteSurroundingText(1, 0);
	        }else{
	            connection.commitText(String.valueOf(c), 1);
	        }
			
		}
		
	}
	
	/**
	 * Commits with cursor position 1, leaving the cursor after the text.
	 */
	public void commitText(String text){
		getCurrentInputConnection().commitText(text, 1);

	}

	/**
	 * Sends the mapped key event; characters missing from characterToEventKeyCodeMap are ignored.
	 * Upper- and lowercase letters share one key code, so the caller decides case through the
	 * shift argument.
	 */
	public void keyTypedDownUp(char character, boolean shift, boolean alt, boolean control) {
		Integer code = characterToEventKeyCodeMap.get(character);
		if (code != null) {
			keyDownUp(code, shift, alt, control);
		}
	}
	
	/**
	 * Dispatches a view key code to either direct InputConnection edits or synthesized key events.
	 * The choice depends on whether the field is empty or unreadable and on whether the editor is
	 * a key-code receiver app. A null key code does nothing.
	 */
	public void keyTyped(BrightKeyboardView.KeyCode keyCode, boolean isShift, boolean isAlt, boolean isControl, boolean emptyOrUnreadableField, String fieldDescription) {
		if (keyCode != null){
			InputConnection connection = getCurrentInputConnection();
			
			if (keyCode == BrightKeyboardView.KeyCode.DELETE){
                CharSequence after = connection.getTextAfterCursor(1, 0);
                // Forward delete goes through key events when the editor reports nothing after the
                // cursor, the field is empty or unreadable, or the app wants key codes; only
                // readable text after the cursor in a normal app is removed directly.
                if ((after == null) || (after.length() <= 0) || (emptyOrUnreadableField) ||  (isKeyCodeReceiverApp)  ){
                	// An empty or unreadable field takes precedence over the receiver-app case and
                	// sends forward delete with the current modifiers.
                	if(emptyOrUnreadableField){
                    	keyDownUp(KeyEvent.KEYCODE_FORWARD_DEL, isShift, isAlt, isControl);
                	} else if(isKeyCodeReceiverApp){
                		//workaround for Splashtop: move right, then delete backwards
                		keyDownUp(KeyEvent.KEYCODE_DPAD_RIGHT, false, false, false);
                		keyDownUp(KeyEvent.KEYCODE_DEL, false, false, false);
    				} else {
                    	keyDownUp(KeyEvent.KEYCODE_FORWARD_DEL, isShift, isAlt, isControl);
                	}
                	
                	
                } else {
                	// Removes exactly one character after the cursor.
                	connection.deleteSurroundingText(0, 1);
                }
			} else if (keyCode == BrightKeyboardView.KeyCode.SELECT_ALL){
				selectAllActionPerformed(connection);

			} else if (keyCode == BrightKeyboardView.KeyCode.CUT){
				cutActionPerformed(connection);

			} else if (keyCode == BrightKeyboardView.KeyCode.COPY){
				copyActionPerformed(connection);

			} else if (keyCode == BrightKeyboardView.KeyCode.PASTE){
				pasteActionPerformed(connection);
				

			} else if (keyCode == BrightKeyboardView.KeyCode.CURSOR_LEFT){
				// Shift selection is done on the cached bounds only for readable fields in normal
				// apps. It grows the selection by moving its start one to the left and does
				// nothing at position 0.
				if(isShift && !emptyOrUnreadableField && !isKeyCodeReceiverApp){
					if (selectionStart > 0){
						connection.setSelection(selectionStart - 1, selectionEnd);
					}
				}else {
					keyDownUp(KeyEvent.KEYCODE_DPAD_LEFT, isShift, isAlt, isControl);
				}
			} else if (keyCode == BrightKeyboardView.KeyCode.CURSOR_RIGHT){
				if(isShift && !emptyOrUnreadableField && !isKeyCodeReceiverApp){
					// Grows the selection by moving its end one to the right from the cached
					// bounds.
					connection.setSelection(selectionStart, selectionEnd + 1);
				}else {
					keyDownUp(KeyEvent.KEYCODE_DPAD_RIGHT, isShift, isAlt, isControl);
				}
				
			} else if (keyCode == BrightKeyboardView.KeyCode.HOME){
				// Outside receiver apps the cursor is first set to 0 directly, and the Home key
				// event is still sent afterwards in every case.
				if(!isKeyCodeReceiverApp){
					connection.setSelection(0, 0);
				}
				keyDownUp(KEYCODE_MOVE_HOME, isShift, isAlt, isControl);
			} else if (keyCode == BrightKeyboardView.KeyCode.END){

				// Same pattern as HOME: the cursor is placed at the end found by findEndPos, then
				// the End key event is sent.
				if(!isKeyCodeReceiverApp){
					moveToEndPos(connection);
				}
				keyDownUp(KEYCODE_MOVE_END, isShift, isAlt, isControl);
			} else if (keyCode == BrightKeyboardView.KeyCode.HIDE){
				closeKeyboard();
			} else {
				// Any other key code is looked up in keyCodeToEventKeyCodeMap; codes without an
				// entry do nothing.
				Integer keyEventCode = this.keyCodeToEventKeyCodeMap.get(keyCode);
				if(keyEventCode != null){
					keyDownUp(keyEventCode, isShift, isAlt, isControl);
				}
			}
			
		}
	}

	/**
	 * The view is notified before the window is hidden, and the editor then receives the hide
	 * private command. keyboardView must already exist here.
	 */
	public void closeKeyboard() {
		keyboardView.onCloseKeyboard();
		hideWindow();
		sendPrivateCommandHideKeyPressed();
		
	}

	public void pasteTextActionPerformed(String text){
		if(text != null){
			InputConnection connection = getCurrentInputConnection();
			// Receiver apps get the text through the system clipboard followed by Ctrl+V; other
			// apps get it committed directly.
			if (isKeyCodeReceiverApp){
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboardListener != null){
					// The ignore text is set before the clipboard is written, so it is already in
					// place when the listener sees the change.
					clipboardListener.setClipboardTextToIgnore(text);
				}
				clipboard.setText(text);
				pasteActionPerformed(connection);					
			} else {
				connection.commitText(text,1);
			}
		}
	}
	private void copyActionPerformed(InputConnection connection) {
		// Receiver apps get Ctrl+C; the toast is shown only on the context-menu path.
		if (isKeyCodeReceiverApp){
			keyDownUp(KeyEvent.KEYCODE_C, false, false, true);
		} else {
			connection.performContextMenuAction(android.R.id.copy);
			BrightKeyboardUtil.toast(this, "Text copied", 1000);
		}
	}

	private void cutActionPerformed(InputConnection connection) {
		if (isKeyCodeReceiverApp){
			keyDownUp(KeyEvent.KEYCODE_X, false, false, true);
		} else {
			connection.performContextMenuAction(android.R.id.cut);
		}
	}

	private void selectAllActionPerformed(InputConnection connection) {
		if (isKeyCodeReceiverApp){
			keyDownUp(KeyEvent.KEYCODE_A, false, false, true);
		} else {
			connection.performContextMenuAction(android.R.id.selectAll);
		}
	}

	private void pasteActionPerformed(InputConnection connection) {
		if (isKeyCodeReceiverApp){
			keyDownUp(KeyEvent.KEYCODE_V, false, false, true);
		} else {
			// Clipboard text is committed directly when available; the context-menu paste is used
			// only when there is no clipboard manager or it holds no text.
			if (clipboard != null && clipboard.hasText()){
				getCurrentInputConnection().commitText(clipboard.getText(), 1);
			}else{
				connection.performContextMenuAction(android.R.id.paste);
			}
		}
	}
	
	/**
	 * Collapses the selection to a cursor at the end position found by findEndPos.
	 */
	private void moveToEndPos(InputConnection connection) {
		int endPos = findEndPos(connection);
		connection.setSelection(endPos, endPos);
	}

	/**
	 * Finds the end of the text by asking for ever larger amounts after the cursor, 1000
	 * characters more each round, until the editor returns fewer than requested. With 2500
	 * characters after the cursor (the end of a selection): 1000 and 2000 come back full, 3000
	 * returns 2500, so the result is the selection's end + 2500.
	 */
	private int findEndPos(InputConnection connection) {
		int increment = 1000;
		int offset = 0;
		CharSequence textAfter;
		do{
			offset += increment; 
			textAfter = connection.getTextAfterCursor(offset, 0);

		}while(textAfter.length() >= offset);
		// The length is counted from the later of the two cached selection bounds, which is where
		// getTextAfterCursor starts reading.
		return Math.max(selectionStart, selectionEnd) + textAfter.length();
	}

	public InputConnection getInputConnection() {
		return getCurrentInputConnection();
	}
	/**
	 * Caches the new bounds for keyTyped and findEndPos and forwards them to the view when it
	 * exists.
	 */
	private void brightUpdateSelection(int newSelStart, int newSelEnd) {
		selectionStart = newSelStart;
		selectionEnd = newSelEnd;
		if (keyboardView != null){
			keyboardView.onSelectionChange(newSelStart, newSelEnd);
		}
	}

	/**
	 * Returns the live list, so changes made by callers affect the history directly.
	 */
	public List<String> getClipboardHistory() {
		return clipboardHistory;
	}

	public int getClipboardHistoryScrollPos() {
		return clipboardHistoryScrollPos;
	}

	public void setClipboardHistoryScrollPos(int clipboardHistoryScrollPos) {
		this.clipboardHistoryScrollPos = clipboardHistoryScrollPos;
	}

	/**
	 * Maps typed characters to the key codes used by keyTypedDownUp.
	 */
	public Map<Character, Integer> createCharacterToEventKeyCodeMap(){
		Map<Character, Integer> result = new HashMap<>();
		
		result.put('a', KeyEvent.KEYCODE_A);
		result.put('b', KeyEvent.KEYCODE_B);
		result.put('c', KeyEvent.KEYCODE_C);
		result.put('d', KeyEvent.KEYCODE_D);
		result.put('e', KeyEvent.KEYCODE_E);
		result.put('f', KeyEvent.KEYCODE_F);
		result.put('g', KeyEvent.KEYCODE_G);
		result.put('h', KeyEvent.KEYCODE_H);
		result.put('i', KeyEvent.KEYCODE_I);
		result.put('j', KeyEvent.KEYCODE_J);
		result.put('k', KeyEvent.KEYCODE_K);
		result.put('l', KeyEvent.KEYCODE_L);
		result.put('m', KeyEvent.KEYCODE_M);
		result.put('n', KeyEvent.KEYCODE_N);
		result.put('o', KeyEvent.KEYCODE_O);
		result.put('p', KeyEvent.KEYCODE_P);
		result.put('q', KeyEvent.KEYCODE_Q);
		result.put('r', KeyEvent.KEYCODE_R);
		result.put('s', KeyEvent.KEYCODE_S);
		result.put('t', KeyEvent.KEYCODE_T);
		result.put('u', KeyEvent.KEYCODE_U);
		result.put('v', KeyEvent.KEYCODE_V);
		result.put('w', KeyEvent.KEYCODE_W);
		result.put('x', KeyEvent.KEYCODE_X);
		result.put('y', KeyEvent.KEYCODE_Y);
		result.put('z', KeyEvent.KEYCODE_Z);
		
		// Iterates over a copy of the key set, because adding the uppercase keys while iterating
		// the map's own key set would throw a ConcurrentModificationException. 'A' ends up with
		// the same code as 'a'.
		Set<Character> characters = new HashSet<>(result.keySet());
		for(Character c: characters){
			result.put(Character.toUpperCase(c), result.get(c));
		}
		
		result.put('1', KeyEvent.KEYCODE_1);
		result.put('2', KeyEvent.KEYCODE_2);
		result.put('3', KeyEvent.KEYCODE_3);
		result.put('4', KeyEvent.KEYCODE_4);
		result.put('5', KeyEvent.KEYCODE_5);
		result.put('6', KeyEvent.KEYCODE_6);
		result.put('7', KeyEvent.KEYCODE_7);
		result.put('8', KeyEvent.KEYCODE_8);
		result.put('9', KeyEvent.KEYCODE_9);
		result.put('0', KeyEvent.KEYCODE_0);		
		
		result.put('.', KeyEvent.KEYCODE_PERIOD);
		result.put(',', KeyEvent.KEYCODE_COMMA);
		result.put(';', KeyEvent.KEYCODE_SEMICOLON);
		result.put('-', KeyEvent.KEYCODE_MINUS);
		result.put('+', KeyEvent.KEYCODE_PLUS);
		result.put('*', KeyEvent.KEYCODE_STAR);
		result.put('#', KeyEvent.KEYCODE_POUND);
		
		result.put(' ', KeyEvent.KEYCODE_SPACE);
		

		return result;
	}
	
	/**
	 * An EnumMap keyed by the view's key codes; keyTyped falls back to it for keys that have no
	 * special handling of their own.
	 */
	public Map<BrightKeyboardView.KeyCode, Integer> createKeyCodeToEventKeyCodeMap(){
		Map<BrightKeyboardView.KeyCode, Integer> result = new EnumMap<BrightKeyboardView.KeyCode, Integer>(BrightKeyboardView.KeyCode.class);
		
		result.put(BrightKeyboardView.KeyCode.DELETE, KeyEvent.KEYCODE_FORWARD_DEL);
		
		result.put(BrightKeyboardView.KeyCode.CURSOR_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		result.put(BrightKeyboardView.KeyCode.CURSOR_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		result.put(BrightKeyboardView.KeyCode.CURSOR_UP, KeyEvent.KEYCODE_DPAD_UP);
		result.put(BrightKeyboardView.KeyCode.CURSOR_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		
		result.put(BrightKeyboardView.KeyCode.F1, KEYCODE_F1);
		result.put(BrightKeyboardView.KeyCode.F2, KEYCODE_F2);
		result.put(BrightKeyboardView.KeyCode.F3, KEYCODE_F3);
		result.put(BrightKeyboardView.KeyCode.F4, KEYCODE_F4);
		result.put(BrightKeyboardView.KeyCode.F5, KEYCODE_F5);
		result.put(BrightKeyboardView.KeyCode.F6, KEYCODE_F6);
		result.put(BrightKeyboardView.KeyCode.F7, KEYCODE_F7);
		result.put(BrightKeyboardView.KeyCode.F8, KEYCODE_F8);
		result.put(BrightKeyboardView.KeyCode.F9, KEYCODE_F9);
		result.put(BrightKeyboardView.KeyCode.F10, KEYCODE_F10);
		result.put(BrightKeyboardView.KeyCode.F11, KEYCODE_F11);
		result.put(BrightKeyboardView.KeyCode.F12, KEYCODE_F12);

		result.put(BrightKeyboardView.KeyCode.TAB, KeyEvent.KEYCODE_TAB);
		result.put(BrightKeyboardView.KeyCode.PAGE_UP, KEYCODE_PAGE_UP);
		result.put(BrightKeyboardView.KeyCode.PAGE_DOWN, KEYCODE_PAGE_DOWN);
		result.put(BrightKeyboardView.KeyCode.HOME, KEYCODE_MOVE_HOME);
		result.put(BrightKeyboardView.KeyCode.END, KEYCODE_MOVE_END);
		result.put(BrightKeyboardView.KeyCode.ESCAPE, KEYCODE_ESCAPE);
		result.put(BrightKeyboardView.KeyCode.PAUSE, KEYCODE_BREAK);
		result.put(BrightKeyboardView.KeyCode.PRINT, KEYCODE_SYSRQ);
		result.put(BrightKeyboardView.KeyCode.ENTER, KeyEvent.KEYCODE_ENTER);
        result.put(BrightKeyboardView.KeyCode.BACKSPACE, KeyEvent.KEYCODE_DEL);
        result.put(BrightKeyboardView.KeyCode.INSERT, KEYCODE_INSERT);
		
		return result;
	}

	
	  @Override
	  public boolean onEvaluateFullscreenMode() {
	    // Always false, so the keyboard never switches to fullscreen mode.
	    return false;
	  }	
	  /**
	   * Does nothing while history is disabled. Otherwise the text is inserted at index 0 with no
	   * duplicate check; when a 31st entry arrives, the last and oldest one is removed, keeping
	   * the size at 30.
	   */
	  public void newClipboardTextSet(String currentText) {
		if(clipboardHistoryEnabled){
  			clipboardHistory.add(0, currentText);
			if (clipboardHistory.size() > MAXIMUM_CLIPBOARD_HISTORY_SIZE){
				clipboardHistory.remove(clipboardHistory.size() - 1);
			}
			if(keyboardView != null){
				keyboardView.redraw();
			}
		}
	}
	  
	  public boolean isClipboardHistoryEnabled(){
		  return clipboardHistoryEnabled;
	  }

	/**
	 * Also resets the scroll position and tells the listener to forget its last clipboard text.
	 */
	public void clearClipboardHistory() {
		clipboardHistory.clear();
		clipboardHistoryScrollPos = 0;
		if (clipboardListener != null){
			clipboardListener.clearLastClipboardText();
		}
	}
	
	/**
	 * Wraps data in a Bundle as a single string value and sends it under the prefixed action name
	 * to the current editor.
	 */
	private void sendPrivateCommand(String key, String data){
		Bundle editorInfoExtras = new Bundle();
		editorInfoExtras.putString("", data);
		getCurrentInputConnection().performPrivateCommand(PRIVATE_COMMAND_PREFIX+key, editorInfoExtras);
	}
	
	public void sendPrivateCommandHeight(int height){
		// The height is sent as its decimal string, for example 240 becomes "240".
		sendPrivateCommand("height", ""+height);
	}

	public void sendPrivateCommandHideKeyPressed(){
		sendPrivateCommand("hideKeyPressed", "");
	}

	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
		if (keyboardView != null){
			keyboardView.onKeyboardHidden();
		}
	}

}
