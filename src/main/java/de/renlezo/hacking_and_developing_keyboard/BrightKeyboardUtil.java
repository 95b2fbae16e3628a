/*
 * Static helpers shared across the keyboard app: error reporting, working-directory lookup,
 * edition checks, demo-key handling and derivation of key and keyboard colors. Errors go to
 * logcat, the shared logger, an errors.log file under the external application directory, and
 * optionally a dialog or a toast. The versionType field is computed once when the class loads.
 * Edition checks, the app name, the app icon and every toast icon read from it. The directory
 * getters create folders on demand and throw when creation fails. writeLogEnabled is cached on its
 * first lookup and keeps that value for as long as the class stays loaded.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyFile;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXMLNode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BrightKeyboardUtil {

	public static final String ERRORS_LOG_FILE_NAME = "errors.log";
	private static enum VersionType {BRIGHT_KEYBOARD, BRIGHT_KEYBOARD_DEV, BRIGHT_KEYBOARD_DEMO, HACKING_AND_DEVEVELOPING, BLIND_ACCESSIBILITY, BLIND_ACCESSIBILITY_DEV}; 
    /**
     * Set during class initialization. determinVersionType compares fixed string literals, so this
     * is always HACKING_AND_DEVEVELOPING here.
     */
    private static VersionType versionType = determinVersionType();
    
	/**
	 * null means the marker file has not been checked yet. isWriteLogEnabled sets it on the first
	 * call and never resets it.
	 */
	private static Boolean writeLogEnabled = null;
	public static final String EXTERNAL_KEYBOARD_FILE_ENDING = ".bk_keyboard";

	public static void handleError(Context context, Exception exception, boolean showDialog) {
		handleError(context, (Throwable)exception, showDialog, true);
	}
	
	/**
	 * Each reporting step has its own try block, so a failing step does not skip the later ones.
	 * The outer catch keeps error reporting from ever throwing back to the caller.
	 */
	public static void handleError(Context context, Throwable exception, boolean showDialog, boolean writeToLogIfEnabled) {
        
		try {
			Log.e("BrightKeyboard", "Error", exception);
			EasyAndroidLogger.error(exception);
			
			File loggingFile = null;
			String message = EasyAndroidUtil.toStringAndroidBugfix(exception);
			
			// writeToLogIfEnabled passes false here when its own write fails. With true, a failing
			// log write would call handleError, which would write to the log again and recurse
			// without end.
			if (writeToLogIfEnabled) {
				try {
					writeToLogIfEnabled(context, "(handleError:)" + message);
				} catch (Exception e) {
					EasyAndroidLogger.error(e);
					toast(context, "Could log error in log file: " + e, 2000);
				} 
			}
			
			try {
				// getApplicationDir throws when external storage has no root folder. In that case
				// loggingFile stays null and the file write below is skipped.
				loggingFile = new File(getApplicationDir(), ERRORS_LOG_FILE_NAME);
			} catch (Exception e) {
				EasyAndroidLogger.error(e);
				toast(context, "Could not get application dir: " + e, 2000);
			}
			
			if (loggingFile != null) {
				try {
					// Each entry starts with Date.toString(), then a newline, then the exception
					// text.
					String s = new Date() + ":\n" + message;
					EasyFile.addStringToFile(loggingFile.getAbsolutePath(), s);
				} catch (Exception e) {
					EasyAndroidLogger.error(e);
					toast(context, "Could not write error to logging file ('" + loggingFile + "'): " + e, 2000);
				}
			}
			
			if (showDialog) {
				Activity activity = null;
				// Only an Activity can host the dialog. Services and application contexts get a
				// 3-second toast instead.
				if (context instanceof Activity) activity = (Activity)context;
	
				if (activity != null) {
					EasyAndroidGUIUtil.showErrorDialog(activity, message, exception);
				} else {
					toast(context, "Bright Keyboard Error: " + exception, 3000);
				}
			}
		} catch (Exception e) {
			Log.e("BrightKeyboard", "Unexpected error", e);
		}
	}

	/**
	 * mkdir creates a single level, so the external storage root is checked first. The return
	 * value of mkdir is ignored, so the second exists() check is what detects a failed creation.
	 */
	public static File getApplicationDir() throws Exception {
		File rootDir = Environment.getExternalStorageDirectory();
		if (!rootDir.exists()) {
			throw new Exception("Root directory >>" + rootDir + "<< does not exist!");
		}
		File dir = new File(rootDir, "de.renlezo.hacking_and_developing_keyboard");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.exists()) {
			throw new Exception("Directory >>" + dir + "<< does not exist and could not be created");
		}
		return dir;
	}

	/**
	 * The parent already exists because getApplicationDir either guarantees it or throws, so a
	 * one-level mkdir is enough.
	 */
	public static File getCustomKeyboardsDir() throws Exception {
		File dir = new File(getApplicationDir(), "customKeyboards");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.exists()) {
			throw new Exception("Directory >>" + dir + "<< does not exist and could not be created");
		}
		return dir;
	}

	public static File getLookThumbnailsDir() throws Exception {
		File dir = new File(getApplicationDir(), "lookThumbnails");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.exists()) {
			throw new Exception("Directory >>" + dir + "<< does not exist and could not be created");
		}
		return dir;
	}

	/**
	 * Holds both clipboard files, key.xml and sublayout.xml. The folder is created the first time
	 * either path is requested.
	 */
	public static File getEditorClipboardDir() throws Exception {
		File dir = new File(getApplicationDir(), "editorClipboard");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.exists()) {
			throw new Exception("Directory >>" + dir + "<< does not exist and could not be created");
		}
		return dir;
	}

	/**
	 * Returns only the path. The file itself is not checked or created.
	 */
	public static File getKeyboardToMailFile() throws Exception{
		return new File(getApplicationDir(), "keyboardToMail.bk_keyboard");
	}
	
	public static File getEditorKeyClipboardFile() throws Exception{
		return new File(getEditorClipboardDir(), "key.xml");
	}

	public static File getEditorSubLayoutClipboardFile() throws Exception{
		return new File(getEditorClipboardDir(), "sublayout.xml");
	}

	/**
	 * Uses app-private internal storage, so it works even when external storage is missing.
	 * clearKeyboardCache empties this folder.
	 */
	public static File getInternalStorageCachedKeyboardsDir(Context context) throws Exception {
		File dir = new File(context.getFilesDir(), "customKeyboards");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.exists()) {
			throw new Exception("Directory >>" + dir + "<< does not exist and could not be created");
		}
		return dir;
	}

	/**
	 * Creates the editedKeyboards folder if needed and always returns the same file,
	 * edited_keyboard.xml.
	 */
	public static File getInternalStorageEditedKeyboardFile(Context context) throws Exception {
		File dir = new File(context.getFilesDir(), "editedKeyboards");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.exists()) {
			throw new Exception("Directory >>" + dir + "<< does not exist and could not be created");
		}
		return new File(dir, "edited_keyboard.xml");
	}

	private static final String CUSTOM_LAYOUT_EXAMPLE_FILE_NAME = "example_1.xml";
	/**
	 * Copies the bundled raw layout to customKeyboards/example_1.xml only when that file is
	 * absent, so an existing copy is never overwritten. With ignoreErrors set to true, failures
	 * are dropped silently.
	 */
	public static void writeCustomKeyboardExampleFilesIfMissing(Context context, boolean ignoreErrors) {
		try {
			File dir = getCustomKeyboardsDir();

			File file = new File(dir, CUSTOM_LAYOUT_EXAMPLE_FILE_NAME);
			if (!file.exists()) {
				InputStream inputStream = null;
				try {
					inputStream = context.getResources().openRawResource(R.raw.layout_us_no_margin);
					byte[] data = EasyFile.readAllStreamData(inputStream, false);
					EasyFile.writeFile(file, data);
				} catch (Exception e) {
					throw new Exception("Could not open ressorce", e);
				} finally {
					// inputStream stays null when openRawResource itself throws. The finally block
					// still runs before the wrapped exception propagates.
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
		} catch (Exception e) {
			if (!ignoreErrors) {
				BrightKeyboardUtil.handleError(context, e, false);
			}
		}
	}


	/**
	 * Builds a feedback mail body from device, locale, screen, hardware keyboard, edition, version
	 * and install details, followed by empty prompt sections. Any failure, such as a package
	 * lookup error, is shown to the user through handleError with a dialog.
	 */
	public static void sendMailToDeveloper(Activity activity) {
		@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM_dd  HH:mm");
		try {
			Display display = activity.getWindow().getWindowManager().getDefaultDisplay(); 
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);

			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			
			String text = "System:";
			text += "\n   OS version: " + android.os.Build.VERSION.RELEASE + ", API Level:" + android.os.Build.VERSION.SDK_INT;
			text += "\n   Device: " + android.os.Build.MANUFACTURER + " '" + android.os.Build.MODEL + "' (" + android.os.Build.BRAND + ")";
			text += "\n   Language/Country: " + Locale.getDefault().getDisplayLanguage() + "/" + activity.getResources().getConfiguration().locale.getDisplayCountry();
			text += "\n   Screen: " + activity.getWindow().getWindowManager().getDefaultDisplay().getWidth() + "x" + activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			// True for any configuration keyboard type other than KEYBOARD_NOKEYS.
			text += "\n   Hardware Keyboard: " + (activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
			text += "\n   App version: " + versionType + " v" + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
			text += "\n   Install/Update: " + format.format(packageInfo.firstInstallTime) + " / " + format.format(packageInfo.lastUpdateTime);
			
			text += "\n\nMy personal rating (0 = bad, 5=ok, 10=good):\n";
			text += "\n\nWhat I like about the app (optional):\n";
			text += "\n\nWhat I do NOT like about the app (optional):\n";
			text += "\n\nWhat I don't understand in app (optional):\n";
			text += "\n\nFeature(s)/function(s) that I want to suggest (optional):\n";
			text += "\n\nOther topics (optional):\n";
			
			EasyAndroidUtil.sendEMail(activity, "feedback@keyboard-app.example", "Feedback: " + BrightKeyboardUtil.getAppName(), text);
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(activity, e, true);
		}

	}

	
	/**
	 * Unlike the rest of the class, this is an instance method. toggleSoftInput hides the soft
	 * keyboard if it is already showing.
	 */
	public void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm != null) {
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    }
	}

	/**
	 * Example: "U+00E9" parses to 0xE9, which is 233, and returns "é". A code point above 0xFFFF,
	 * such as "U+1F600", returns a two-char surrogate pair. A bare "U+", bad hex digits or an
	 * invalid code point all leave the result as "?". An empty string throws
	 * StringIndexOutOfBoundsException from charAt.
	 */
	public static String getCharHandleUnicode(String s) {
		String result = "";
		//values like "U+00E9" are parsed as hexadecimal code points, otherwise the first character is used
		if (s.startsWith("U+") || s.startsWith("u+")) {
			result = "?";
			try {
				String hexValue = s.substring(2);
				int intValue = Integer.parseInt(hexValue, 16);
				String stringValue = new String(Character.toChars(intValue));
				result = stringValue;
			} catch(Exception e) {
				
			}
		} else {
			// Only the first char is kept, so input that starts with a surrogate pair keeps just
			// the high surrogate.
			result += s.charAt(0);
		}
		return result;
	}

	
	public static boolean isDemoVersion() {
		return versionType == VersionType.BRIGHT_KEYBOARD_DEMO;
	}
	public static boolean isHackingAndDevelopingVersion() {
		return versionType == VersionType.HACKING_AND_DEVEVELOPING;
	}
	public static boolean isABlindAccessibilityVersion() {
		return (versionType == VersionType.BLIND_ACCESSIBILITY) || (versionType == VersionType.BLIND_ACCESSIBILITY_DEV);
	}

	
	/**
	 * True only for BLIND_ACCESSIBILITY_DEV. BRIGHT_KEYBOARD_DEMO does not count here.
	 */
	public static boolean isDemoKeyRequiredVersion() {
		return (versionType == VersionType.BLIND_ACCESSIBILITY_DEV);
	}
	
	public static boolean isDevVersion() {
		return versionType == VersionType.BRIGHT_KEYBOARD_DEV || versionType == VersionType.BLIND_ACCESSIBILITY_DEV;
	}
	
	/**
	 * True for the hacking edition and for both dev editions.
	 */
	public static boolean isDevelopingFeaturesEnabled() {
		return versionType == VersionType.HACKING_AND_DEVEVELOPING || versionType == VersionType.BRIGHT_KEYBOARD_DEV || versionType == VersionType.BLIND_ACCESSIBILITY_DEV;
	}
	
	/**
	 * Returns false only when neither checkSignatures call yields SIGNATURE_MATCH. A package that
	 * is not installed yields a non-match code rather than an exception.
	 */
	public static boolean doesPaidVersionExist(Context context) {
		String myAppName = "de.renlezo.hacking_and_developing_keyboard";

		boolean result = true;
		int signatureCompareResult = context.getPackageManager().checkSignatures(myAppName, "de.renlezo.brightkeyboard");
		if (signatureCompareResult != PackageManager.SIGNATURE_MATCH) {
			signatureCompareResult = context.getPackageManager().checkSignatures(myAppName, "de.renlezo.hacking_and_developing_keyboard");
			if (signatureCompareResult != PackageManager.SIGNATURE_MATCH) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * When versionType is null, no branch matches and the default icon is kept.
	 */
	public static int getAppIconResourceID() {
		int resourceID = R.drawable.icon;
		if (versionType == VersionType.BLIND_ACCESSIBILITY) {
			resourceID = R.drawable.icon_accessibility;
		} else if (versionType == VersionType.BLIND_ACCESSIBILITY_DEV) {
			resourceID = R.drawable.icon_bak_dev;
		} else if (versionType == VersionType.BRIGHT_KEYBOARD) {
			resourceID = R.drawable.icon;
		} else if (versionType == VersionType.BRIGHT_KEYBOARD_DEMO) {
			resourceID = R.drawable.icon_demo_version;
		} else if (versionType == VersionType.BRIGHT_KEYBOARD_DEV) {
			resourceID = R.drawable.icon_dev_version;
		} else if (versionType == VersionType.HACKING_AND_DEVEVELOPING) {
			resourceID = R.drawable.icon_hacking_and_developing_version;
		} 
		
		return resourceID;
	}

	public static String getAppName() {
		String name;
		if (versionType == VersionType.BLIND_ACCESSIBILITY) {
			name = "Blind Accessibility Keyboard";
		} else if (versionType == VersionType.BLIND_ACCESSIBILITY_DEV) {
			name = "BAK Dev";
		} else if (versionType == VersionType.BRIGHT_KEYBOARD) {
			name = "Bright Keyboard";
		} else if (versionType == VersionType.BRIGHT_KEYBOARD_DEMO) {
			name = "Bright Keyboard Demo";
		} else if (versionType == VersionType.BRIGHT_KEYBOARD_DEV) {
			name = "Bright Keyboard Dev";
		} else if (versionType == VersionType.HACKING_AND_DEVEVELOPING) {
			name = "Hacking & Developing Keyboard";
		} else {
			// Reached only when versionType is null, which produces "(versionType: null)".
			name = "(versionType: " + versionType + ")";
		}
		return name;
	}

	/**
	 * The result of delete() is ignored. A file that cannot be removed, such as a non-empty
	 * subfolder, is still logged as deleted.
	 */
	public static void clearKeyboardCache(Context context) throws Exception {
		File dir = BrightKeyboardUtil.getInternalStorageCachedKeyboardsDir(context);
		
		File[] filesToDelete = EasyUtil.nullValue(dir.listFiles(), new File[0]);
		for (File oneFile : filesToDelete) {
			oneFile.delete();
			BrightKeyboardUtil.writeToLogIfEnabled(context, "clearKeyboardCache: deleting old cached custom keyboard '" + oneFile.getAbsolutePath() + "'");
		}
	}

	public static double calculateKeyHeight(BrightKeyboardKey key, BrightKeyboardKeyboard keyboard) {
		return EasyUtil.nullValue(key.getConfigHeight(), keyboard.getConfigDefaultKeyHeight());
	}

	public static double calculateKeyWidth(BrightKeyboardKey key, BrightKeyboardKeyboard brightKeyboardKeyboard) {
		return EasyUtil.nullValue(key.getConfigWidth(), brightKeyboardKeyboard.getConfigDefaultKeyWidth());
	}

	
	/**
	 * Looks up the fixed package name. Returns 0 when that package is not found.
	 */
	public static int getVersionCode(Context context) {
		int result = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("de.renlezo.hacking_and_developing_keyboard", 0);
			result = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			EasyAndroidLogger.error(e);
		}
		return result;
	}

	/**
	 * Every comparison is between two literals, so only the HACKING_AND_DEVEVELOPING branch can
	 * match.
	 */
	private static VersionType determinVersionType() {
		VersionType result;
		if ("de.renlezo.hacking_and_developing_keyboard".equals("de.renlezo.brightkeyboard")) {
			result = VersionType.BRIGHT_KEYBOARD;
		} else if ("de.renlezo.hacking_and_developing_keyboard".equals("de.renlezo.brightkeyboard_dev")) {
			result = VersionType.BRIGHT_KEYBOARD_DEV;
		} else if ("de.renlezo.hacking_and_developing_keyboard".equals("de.renlezo.brightkeyboard_demo")) {
			result = VersionType.BRIGHT_KEYBOARD_DEMO;
		} else if ("de.renlezo.hacking_and_developing_keyboard".equals("de.renlezo.hacking_and_developing_keyboard")) {
			result = VersionType.HACKING_AND_DEVEVELOPING;
		} else if ("de.renlezo.hacking_and_developing_keyboard".equals("de.renlezo.blind_accessibility_keyboard")) {
			result = VersionType.BLIND_ACCESSIBILITY;
		} else if ("de.renlezo.hacking_and_developing_keyboard".equals("de.renlezo.bak_dev")) {
			result = VersionType.BLIND_ACCESSIBILITY_DEV;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * The device key is the decimal hashCode of manufacturer, model and brand joined, and it may
	 * be negative. On first use, DemoKey.txt is written with that key and a random UUID on
	 * separate lines. The result is the two lines concatenated, but only if the file has exactly
	 * two lines and the first still equals the current device key. A file copied from another
	 * device, or with extra lines, yields null.
	 */
	public static String writeOrGetDemoKeyIfConsistent() throws Exception {
		File demoKeyFile = new File(getApplicationDir(), "DemoKey.txt");
		String deviceKey = "" + (android.os.Build.MANUFACTURER + android.os.Build.MODEL + android.os.Build.BRAND).hashCode();
		if (!demoKeyFile.exists()) {
			EasyFile.writeStringToFile(demoKeyFile.getAbsolutePath(), deviceKey + "\n" + UUID.randomUUID());
		}
		String result;
		if (!demoKeyFile.exists()) {
			result = null;
		} else {
			List<String> lines = EasyFile.readLineFileToStringList(demoKeyFile);
			if (lines.size() != 2) {
				result = null;
			} else if (!lines.get(0).equals(deviceKey)) {
				result = null;
			} else {
				result = lines.get(0) + lines.get(1);
			}
		}
		return result;
	}

	/**
	 * Returns null when code.txt is absent. Otherwise returns what readLineFileToString reads from
	 * it.
	 */
	public static String getDemoCode() throws Exception {
		File demoKeyFile = new File(getApplicationDir(), "code.txt");
		String result;
		if (!demoKeyFile.exists()) {
			result = null;
		} else {
			result = EasyFile.readLineFileToString(demoKeyFile.getAbsolutePath());
		}
		return result;
	}

	/**
	 * Checks run in order: missing key, missing code, then a code that differs from
	 * DemoKeyCodeManager.getCodeForKey. Each failure shows a 3-second toast and returns false.
	 * Both inputs may be null because writeOrGetDemoKeyIfConsistent and getDemoCode can return
	 * null.
	 */
	public static boolean checkDemoModeDisabled(Context context, String demoKey, String demoKeyCode) {
		boolean result = false;
		if (demoKey == null) {
			toast(context, "BrightKeyboard: Demo key wrong", 3000);
		} else if (demoKeyCode == null) {
			toast(context, "BrightKeyboard: Code missing", 3000);
		} else if (!DemoKeyCodeManager.getCodeForKey(demoKey).equals(demoKeyCode)) {
			toast(context, "BrightKeyboard: Code wrong", 3000);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Two independent sinks are used. Dev editions with a non-null context also write to the
	 * options dev log, and log.txt is appended only when the marker file exists. Each entry is the
	 * date, ">", the text and a newline.
	 */
	public static void writeToLogIfEnabled(Context context, String s) {
		try {
			if (isDevVersion() && (context != null)) {
				BrightKeyboardOptions.addToDevLog(context, new Date() + ">" + s + "\n");
			}
			if (isWriteLogEnabled(context)) {
				EasyFile.appendToFile(new File(getApplicationDir(), "log.txt").getAbsolutePath(), new String(new Date() + ">" + s + "\n").getBytes());
			}
		} catch (Throwable e) {
			// Passing false for writeToLogIfEnabled stops handleError from calling back into this
			// method.
			BrightKeyboardUtil.handleError(context, e, false, false);
		}
	}
	
	/**
	 * A failed lookup caches false, so later calls neither retry nor report the error again.
	 */
	public static boolean isWriteLogEnabled(Context context) {
		if (writeLogEnabled == null) {
			try {
				writeLogEnabled = determineWriteLogEnabled();
			} catch (Exception e) {
				writeLogEnabled = false;
				BrightKeyboardUtil.handleError(context, e, false);
			}
		}
		return writeLogEnabled;
	}

	/**
	 * Only the existence of the marker file matters; its content is never read.
	 */
	private static boolean determineWriteLogEnabled() throws Exception {
		File file = new File(getApplicationDir(), "enable_writeToLog");
		boolean result = file.exists();
		return result;
	}
	
	public static void toast(Context context, String s, int duration) {
		EasyAndroidGUIUtil.toastWithIcon(context, s, BrightKeyboardUtil.getAppIconResourceID(), duration);
	}

	/**
	 * Matches imageName exactly against the field names of the generated R.drawable class, without
	 * a file extension. The fields are static ints, so getInt(null) reads them. Throws when no
	 * field matches.
	 */
	public static int findImageResourceID(String imageName) throws Exception {
		for (Field field : EasyUtil.nullValue(R.drawable.class.getDeclaredFields(), new Field[0])) {
			if (field.getName().equals(imageName)) {
				return field.getInt(null);
			}
		}
		throw new Exception("Could not find resource for image with name '" + imageName + "'");
	}

	/**
	 * The fallback background is derived from the user's custom base color.
	 */
	public static int getCustomKeyboardBackgroundColorOrDefault(Context context) {
		int keyboardBaseColor = BrightKeyboardOptions.getCustomColor(context);
		return BrightKeyboardOptions.getCustomKeyboardBackgroundColor(context, generateKeyboardBackgroundColor(keyboardBaseColor));
	}

	public static int getCustomKeyMainTextColorOrDefault(Context context) {
		return BrightKeyboardOptions.getCustomKeyMainTextColor(context, BrightKeyboardOptions.DEFAULT_CUSTOM_COLOR_KEY_MAIN_TEXT);
	}

	public static int getCustomKeyAltTextColorOrDefault(Context context) {
		int keyboardBaseColor = BrightKeyboardOptions.getCustomColor(context);
		return BrightKeyboardOptions.getCustomKeyAltTextColor(context,  generateAltColor(keyboardBaseColor));
	}


	/**
	 * Bright colors, meaning a maximum channel of at least 128, have each channel halved. Example:
	 * (200,100,50) becomes (100,50,25). Darker colors are scaled by 1.5 and lifted by 80 minus the
	 * maximum. Example: (40,20,0) has maximum 40, so the lift is 40, giving (100,70,40). Casting
	 * to int truncates, so 101 becomes 50 after halving. Alpha is forced to 255.
	 */
	public static int generateKeyboardBackgroundColor(int keyColor) {
		double r = Color.red(keyColor);
		double g = Color.green(keyColor);
		double b = Color.blue(keyColor);
		
		double changeFactor = -1;
		double constFactor = 1.0/2.0;
		double constValue = 0;
		
		double maxColor = Math.max(Math.max(r, g), b);
		// Below 128, a factor of 1 makes the result 1.5 times the channel plus constValue. The
		// lift is 0 once the maximum reaches 80.
		if (maxColor < 128) {
			changeFactor = 1;
			constValue = Math.max(80-maxColor, 0);
		}
		
		int newR = (int) (r + r * changeFactor * constFactor + constValue);
		int newG = (int) (g + g * changeFactor * constFactor + constValue);
		int newB = (int) (b + b * changeFactor * constFactor + constValue);
		
		// The scaling above keeps values within 0..255, and the clamp holds that range even if the
		// factors change.
		newR = EasyUtil.putInRange(newR, 0, 255);
		newG = EasyUtil.putInRange(newG, 0, 255);
		newB = EasyUtil.putInRange(newB, 0, 255);
		
		int resultColor = Color.argb(255, newR, newG, newB);
		return resultColor;
	}

	/**
	 * Picks whichever of red, light green or light blue is farthest from mainColor, with blue's
	 * distance doubled. Ties favor blue, then green, then red. White gives red 510, green 310,
	 * blue 620, so blue wins. Pure blue (0,0,255) gives red 510, green 510, blue 400, so green
	 * wins.
	 */
	public static int generateAltColor(int mainColor) {
		int colorRed = Color.argb(255, 255, 0, 0);
		int colorGreen = Color.argb(255, 100, 255, 100);
		int colorBlue = Color.argb(255, 100, 100, 255);
		
		int distR = calculateColorDistance(mainColor, colorRed);
		int distG = calculateColorDistance(mainColor, colorGreen);
		int distB = calculateColorDistance(mainColor, colorBlue) 
				* 2; //make it more likely that the blue zero point vector becomes the winner in case of conflict
		
		int resultColor = colorRed;
		int maxValue = Math.max(Math.max(distR, distG), distB);
		if (maxValue == distB) {
			resultColor = colorBlue;
		} else if (maxValue == distG) {
			resultColor = colorGreen;
		}
		
		return resultColor;
	}

	/**
	 * A change of 64 per channel is half of the lock color's 128.
	 */
	public static int deriveKeyDownColor(int color) {
		int delta = 64;
		return deriveKeyColor(color, delta);
	}

	public static int deriveKeyLockColor(int color) {
		int delta = 128;
		return deriveKeyColor(color, delta);
	}

	/**
	 * A mean above 128 darkens every channel by delta, floored at 0. Otherwise every channel is
	 * lightened, capped at 255. Example with delta 64: (200,200,200) becomes (136,136,136). With
	 * delta 128: (30,60,90) has mean 60 and becomes (158,188,218). The input alpha is dropped and
	 * 0xFF is used.
	 */
	private static int deriveKeyColor(int colorValue, int delta) {
		double r = Color.red(colorValue);
		double g = Color.green(colorValue);
		double b = Color.blue(colorValue);
		double meanValue = (r + g + b)/3.0;
		
		if (meanValue > 128) {
			r = Math.max(0., r - delta);
			g = Math.max(0., g - delta);
			b = Math.max(0., b - delta);
		} else {
			r = Math.min(255., delta + r);
			g = Math.min(255., delta + g);
			b = Math.min(255., delta + b);
		}

		int result = Color.argb(0xFF, (int)r, (int)g, (int)b);
		return result;
	}


	/**
	 * Sums the absolute channel differences with alpha ignored, giving a range of 0 to 765.
	 */
	public static int calculateColorDistance(int color1, int color2) {
		int resultDistance = Math.abs(Color.red(color2) - Color.red(color1)) 
				+ Math.abs(Color.green(color2) - Color.green(color1)) 
				+ Math.abs(Color.blue(color2) - Color.blue(color1));
		return resultDistance;
	}

	/**
	 * Keeps only the part of the subtype locale before the first underscore, so "en_US" gives
	 * "en". Returns null when no subtype is active. An empty locale string yields an empty
	 * language.
	 */
	public static String getLanguageISO639Part1Code(BrightKeyboardService brightKeyboardService) {
        InputMethodManager im = (InputMethodManager) brightKeyboardService.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype ims = im.getCurrentInputMethodSubtype();
        String result;
        if (ims == null) {
        	result = null;
        } else {
        	String subtypeLocaleString = ims.getLocale(); 
        	Locale subtypeLocale = new Locale(subtypeLocaleString.split("_")[0]);
        	
        	result = subtypeLocale.getLanguage();
        }
        return result;
	}

	/**
	 * Always writes to keyboardWithErrors.xml in the application directory, so each call targets
	 * the same file.
	 */
	public static void writeKeyboardWithErrorsNodeToMainApplicationDir(EasyXMLNode node) throws Exception {
		File mainDir = BrightKeyboardUtil.getApplicationDir();
		node.write(new File(mainDir, "keyboardWithErrors.xml"));
	}
}
