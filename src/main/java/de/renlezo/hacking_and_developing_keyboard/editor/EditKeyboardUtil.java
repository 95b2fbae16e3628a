/*
 * Loads, stores and exports the keyboard being edited, with the internal edited-keyboard file as
 * the shared state between the editor screens. The Activity overload of loadEditedKeyboard first
 * makes sure that file exists, seeding it from a layout if needed, and then constructs a
 * BrightKeyboardKeyboard for the editor. The save methods write a keyboard back, either to that
 * file or under a name in the custom keyboards directory. The clipboard helpers store a single key
 * or a sub layout as XML files, which the matching readers parse back into keys. The mail helper
 * attaches a copy of the edited file to an email.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.bl.EasyDurationNode;
import de.renlezo.generalclasses.bl.EasyFile;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXMLNode;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView;
import de.renlezo.hacking_and_developing_keyboard.UserDefinedKeysCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A few utility functions for working with the keyboard of the editor.
 */
public class EditKeyboardUtil {
	/**
	 * Fully opaque, with red and green at 128 and no blue.
	 */
	public static int KEY_HIGHLIGHT_COLOR = Color.argb(255,128, 128, 0);

	/**
	 * Seeds the edited-keyboard file when it is missing, then constructs the keyboard with the
	 * "black" look, no layout resource and no custom layout name. The font size factor is derived
	 * from the display, the given width and height, and the keyboard height scale.
	 */
	public static BrightKeyboardKeyboard loadEditedKeyboard(Activity parent, int width, int height) throws Exception {
		int gapWidth = 0;
		UserDefinedKeysCollection userDefinedKeys = createUserDefinedKeys();

		String customKeyboardImagePath = null;
		double customKeyboardImageTransparency = 0.5;
		Integer customKeyboardBackgroundColor = null;
		int lookResourceID = BrightKeyboardKeyboard.getLookResourceID("black");; 
		Integer layoutResourceID = null;
		String customLayoutName = null;
		EasyDurationNode readKeyboardDuration = null;

		double keyboardHeightScale = BrightKeyboardView.getKeyboardHeightScale(parent);
		Display display = parent.getWindowManager().getDefaultDisplay();
		double fontSizeFactor= BrightKeyboardView.getFontSizeFactor(display, width, height, keyboardHeightScale); 

		DisplayMetrics displayMetris = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(displayMetris);

		// The file check has to come before the keyboard is constructed, so the seeding step takes
		// place on first use.
		if (!doesEditedKeyboardExist(parent)){
			createEditedKeyboard(parent);
		}
		List<String> warnings = new ArrayList<String>();
		BrightKeyboardKeyboard result = new BrightKeyboardKeyboard(parent, parent.getResources(), lookResourceID, layoutResourceID, customLayoutName, displayMetris, true, width, gapWidth, height, fontSizeFactor, customKeyboardImagePath, customKeyboardImageTransparency, customKeyboardBackgroundColor, userDefinedKeys, readKeyboardDuration, warnings);
		// Warnings collected during construction do not fail the load; they are joined with "\n -
		// " and shown in a toast.
		if (!warnings.isEmpty()){
			BrightKeyboardUtil.toast(parent, "Warnings: " + EasyUtil.toString(warnings, "\n - ", "", ""), 5000);
		}

		return result;
	}
	
	public static final String USER_KEYBOARD_NAME_PREFIX = "user_";


	/**
	 * Builds 20 entries: i=0 gives label "user key 1" with value "0", and i=19 gives "user key 20"
	 * with value "19".
	 */
	private static UserDefinedKeysCollection createUserDefinedKeys() throws Exception{
		UserDefinedKeysCollection result = new UserDefinedKeysCollection();
		for (int i=0; i<20; i++){ 
			result.add("user key " + (i+1), "" + i);
		}
		return result;
	}

    private static boolean doesEditedKeyboardExist(Context parent) throws Exception {
    	File file = BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(parent);
    	return file.exists();
    }

    private static void createEditedKeyboard(Context parent) throws Exception {
    	String layoutName = BrightKeyboardOptions.getCurrentLayoutName(parent);
    	loadEditedKeyboard(parent, layoutName);
    }
    
    /**
     * Overwrites the edited-keyboard file with the XML of the named layout. A built-in layout
     * resource is preferred, then a custom layout file on external storage. Any exception during
     * that lookup is swallowed, so an unknown or unreadable layout falls back to the "us_margin"
     * resource.
     */
    public static void loadEditedKeyboard(Context parent, String layoutName) throws Exception {
    	File destFile = BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(parent);
    	
    	EasyXMLNode sourceXMLNode = null;
    	try{
	    	Integer layoutResourceID = BrightKeyboardKeyboard.getLayoutResourceIDIfItExists(parent, layoutName);
	    	if (layoutResourceID != null){
		    	sourceXMLNode = BrightKeyboardKeyboard.getXMLRootNode(parent.getResources(), layoutResourceID);
	    	}else{
	    		File customFile = BrightKeyboardKeyboard.getExternalStorageCustomLayoutFile(parent, layoutName, true);
	    		if ((customFile != null) && (customFile.exists())){
			    	sourceXMLNode = EasyXMLNode.read(customFile);
	    		}
	    	}
    	}catch (Exception e){}
    	
    	if (sourceXMLNode == null){
	    	Integer layoutResourceID = BrightKeyboardKeyboard.getLayoutResourceID(parent, "us_margin");
	    	sourceXMLNode = BrightKeyboardKeyboard.getXMLRootNode(parent.getResources(), layoutResourceID);
    	}
    	
        sourceXMLNode.write(destFile);
    }

    /**
     * The keyboard is saved first so that the copy in the application directory,
     * copyOfEditedFile.xml, contains the new content.
     */
    public static void saveEditedKeyboardInternally(Context parent, BrightKeyboardKeyboard keyboard) throws Exception {
    	File file = BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(parent);
    	keyboard.save(file);

    	EasyFile.copy(file, new File(BrightKeyboardUtil.getApplicationDir(), "copyOfEditedFile.xml"));
    }

    /**
     * The file is named after keyboardName, so "mine" becomes mine.xml in the custom keyboards
     * directory.
     */
    public static void saveEditedKeyboard(Context parent, BrightKeyboardKeyboard keyboard, String keyboardName) throws Exception {
    	File file = new File(BrightKeyboardUtil.getCustomKeyboardsDir(), keyboardName + ".xml");
    	keyboard.save(file);
    }

	private static final String XML_CLIPBOARD_NODE_NAME = "clipboard";
	
	/**
	 * The key is written under a root named by XML_CLIPBOARD_NODE_NAME, and getKeyFromClipboard
	 * looks up a child by that same constant, so both sides must use the same name.
	 */
	public static void copyKeyToClipboard(Context parent, BrightKeyboardKey key) throws Exception {
		EasyXMLNode root = new EasyXMLNode(XML_CLIPBOARD_NODE_NAME);
		key.addKeyXMLNode(root, XML_CLIPBOARD_NODE_NAME);
		root.write(BrightKeyboardUtil.getEditorKeyClipboardFile());
	}
	
	public static BrightKeyboardKey getKeyFromClipboard(EditKeyboardActivity parent) throws Exception{
		return BrightKeyboardKey.readConfig(EasyXMLNode.read(BrightKeyboardUtil.getEditorKeyClipboardFile()).getFirstChildOrThrowException(XML_CLIPBOARD_NODE_NAME), null);
	}
	
	/**
	 * Only checks that the clipboard file exists, so a copied key stays available until that file
	 * is removed.
	 */
	public static boolean clipboardContainsKey() throws Exception{
		return BrightKeyboardUtil.getEditorKeyClipboardFile().exists();
	}

	/**
	 * Stores the sub layout's keys as copied by copySubLayoutWithGridSize1, and
	 * getSubLayoutFromClipboard reads them back.
	 */
	public static void copySubLayoutToClipboard(Context parent, BrightKeyboardKeyboard keyboard, String subLayoutName) throws Exception {
		List<BrightKeyboardKey> subLayoutKeys = keyboard.copySubLayoutWithGridSize1(subLayoutName);
		EasyXMLNode root = new EasyXMLNode(XML_CLIPBOARD_NODE_NAME);
		keyboard.addSubLayoutXMLNode(root, subLayoutName, subLayoutKeys);
		root.write(BrightKeyboardUtil.getEditorSubLayoutClipboardFile());
	}

	/**
	 * Expects a "layout" child of the root with "key" children and parses each one into a key. An
	 * empty layout gives an empty list, and a missing layout node throws.
	 */
	public static List<BrightKeyboardKey> getSubLayoutFromClipboard(Context parent, BrightKeyboardKeyboard keyboard) throws Exception{
		EasyXMLNode root = EasyXMLNode.read(BrightKeyboardUtil.getEditorSubLayoutClipboardFile());
		List<BrightKeyboardKey> resultSubLayout = new ArrayList<BrightKeyboardKey>();
		EasyXMLNode layoutNode = root.getFirstChildOrThrowException("layout");
		List<EasyXMLNode> keyNodes = layoutNode.getChildren("key");
		for(EasyXMLNode keyNode : keyNodes){
			resultSubLayout.add(BrightKeyboardKey.readConfig(keyNode, null));
		}
		return resultSubLayout;
	}

	/**
	 * Sends a copy of the edited-keyboard file rather than the file itself. When
	 * shareWithCommunity is set, the greeting changes and a fixed recipient is used; otherwise the
	 * recipient is passed as null.
	 */
	public static void sendKeyboardViaMail(Activity parent, boolean shareWithCommunity) throws Exception{
		File targetFile = BrightKeyboardUtil.getKeyboardToMailFile();
		EasyFile.copy(BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(parent), targetFile);
		String recipient = null;
		String desc = "Hi,\ncheck out my keyboard!\n";
		if (shareWithCommunity){
			desc = "Hello,\nI would like to share my keyboard with the community.\n";
			recipient = "community@share.example";
		}
		EasyAndroidUtil.sendEMail(parent, recipient, "Share Keyboard: " + BrightKeyboardUtil.getAppName(), desc, targetFile);
	}

	
}
