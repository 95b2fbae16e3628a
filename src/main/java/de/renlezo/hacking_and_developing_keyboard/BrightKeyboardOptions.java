/*
 * Keeps the keyboard's settings in one private SharedPreferences file and offers a typed static
 * getter and setter for each setting. Each typed read goes through one of four static caches: the
 * first read of a key loads it from the preferences, including a key that is not there, and later
 * reads use only the cache. Each typed setter updates the cache and then commits the preference,
 * so both agree afterwards. The layout and look getters check the stored name against the names
 * that exist and fall back when it is unknown. exportToXMLFile writes the current settings,
 * templates and user-defined keys to one XML file, and importFromXMLFile reads them back through
 * the same setters.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXMLNode;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * All members are static and hold no per-instance state; the Context argument is used only to open
 * the preferences file or to reach the other helpers.
 */
public class BrightKeyboardOptions {
    public static final String DEFAULT_LOOK_NAME_CUSTOM_COLOR = "black_no_shine";
    /**
     * Default look when BrightKeyboardUtil.isHackingAndDevelopingVersion() is true; otherwise
     * getCurrentLookName uses DEFAULT_LOOK_NAME.
     */
    public static final String DEFAULT_HACKING_AND_DEVELOPING_LOOK_NAME = "black_green";
    public static final String DEFAULT_LOOK_NAME = "black";
    /**
     * Default for getLogFileMonitorScale and for an import whose file lacks the attribute, so both
     * paths give the same value.
     */
    public static final float DEFAULT_LOG_FILE_MONITOR_SCALE = 5f;
    /**
     * Shared by getGapWidthShare and importFromXMLFile, so an unset preference and a missing XML
     * attribute give the same share.
     */
    public static final float DEFAULT_GAP_WIDTH_SHARE = 0.33f;
    /**
     * getCurrentLayoutName picks one of these layout defaults from the device language; any
     * language not listed there gets DEFAULT_LAYOUT_NAME.
     */
    public static final String DEFAULT_LAYOUT_NAME_PT = "pt_margin";
    public static final String DEFAULT_LAYOUT_NAME_DE = "de_margin";
    public static final String DEFAULT_LAYOUT_NAME = "us_margin";
    public static final String DEFAULT_LAYOUT_NAME_ES = "es_margin";
    public static final String DEFAULT_LAYOUT_NAME_FR = "fr_margin";
    /**
     * Used for both the "cz" and the "cs" language codes in getCurrentLayoutName.
     */
    public static final String DEFAULT_LAYOUT_NAME_CZ = "cz_no_margin";
    public static final String DEFAULT_LAYOUT_NAME_KO = "ko_margin";
    public static final String DEFAULT_LAYOUT_NAME_RU = "ru_margin";

    /**
     * The preference key and the XML attribute for the repeat rate have the same text but are
     * separate constants; the value is stored as a float even though the public API uses double.
     */
    private static final String PREF_KEY_REPEATS_PER_MINUTE = "keyRepeatsPerMinute";
    private static final String XML_KEY_REPEATS_PER_MINUTE = "keyRepeatsPerMinute";
    /**
     * 120 repeats per minute, which is two per second; it is narrowed to float when passed to
     * getFloat.
     */
    private static final double DEFAULT_KEY_REPEATS_PER_MINUTE = 120.0;

    /**
     * Key for getCode and setCode; an unset value reads as null.
     */
    private static final String PREF_NAME_CODE = "code";


    private static final String PREF_NAME_AUTO_CAPITALIZE = "autoCapitalize";
    private static final String PREF_NAME_LAYOUT_NAME = "layoutName";
    private static final String PREF_NAME_SUB_LAYOUT_NAME = "subLayoutName";
    private static final String PREF_NAME_LOOK_NAME = "lookName";
    private static final String PREF_NAME_SKIN_TYPE = "skinType";
    private static final String PREF_NAME_CUSTOM_IMAGE_PATH = "customImagePath";


    private static final String PREF_NAME_USE_GAP = "useGAP";
    private static final String PREF_NAME_CUSTOM_COLOR_RED = "customColorRed";
    private static final String PREF_NAME_CUSTOM_COLOR_GREEN = "customColorGreen";
    private static final String PREF_NAME_CUSTOM_COLOR_BLUE = "customColorBlue";
    private static final String PREF_NAME_GAP_WIDTH_SHARE = "gapWidthShare";
    private static final String PREF_NAME_CLIPBOARD_HISTORY_ENABLED = "clipboardHistoryEnabled";
    private static final String PREF_NAME_VIBRATE_ON_KEY_PRESS = "vibrateOnKeyPress";
    private static final String PREF_NAME_PORTRAIT_KEYBOARD_HEIGHT_SCALE = "portraitKeyboardHeightScale";
    private static final String PREF_NAME_LANDSCAPE_KEYBOARD_HEIGHT_SCALE = "landscapeKeyboardHeightScale";

    private static final String PREF_NAME_HIGHLIGHT_PRESSED_KEYS = "highlightPressedKeys";
    /**
     * Stored preferences and exported files use this exact key text, so changing it would stop
     * older values from being found.
     */
    private static final String PREF_NAME_CUSTOM_IMAGE_TRANSPARENCY = "customImageTransparancy";
    private static final String PREF_NAME_CUSTOM_COLOR_KEYBOARD_BACKGROUND = "customColorKeyboardBackground";
    private static final String PREF_NAME_CUSTOM_COLOR_KEY_MAIN_TEXT = "customColorKeyMainText";
    private static final String PREF_NAME_CUSTOM_COLOR_KEY_ALT_TEXT = "customColorKeyAltText";
    private static final String PREF_NAME_TEXT_SIZE = "textSize";
    private static final String PREF_NAME_CLICK_SOUND_ON_KEY_PRESS_ENABLED = "clickSoundOnKeyPressEnabled";
    private static final String PREF_NAME_CLICK_SOUND_ON_KEY_PRESS_VOLUME = "clickSoundOnKeyPressVolume";

    private static final String PREF_NAME_ENABLE_OPEN_KEYBOARD_NOTIFICATION = "enableOpenKeyboardNotification";
    private static final String PREF_NAME_TEMPLATES = "templates";
    private static final String PREF_NAME_MONITORED_LOG_FILE = "monitoredLogFile";
    private static final String PREF_NAME_LOG_FILE_MONITOR_SCALE_FACTOR = "logFileMonitorScale";
    private static final String PREF_NAME_DEV_LOG = "devLog";
    /**
     * Maximum number of characters the dev log keeps; addToDevLog drops the oldest characters
     * beyond this.
     */
    private static final int MAX_DEV_LOG_LENGTH = 10000;
    private static final String PREF_NAME_VERSION_CODE = "versionCode";
    private static final String PREF_NAME_USER_DEFINED_KEYS = "userDefinedKeys";

    private static final String PREF_NAME_EDITOR_CURRENT_SUB_LAYOUT_NAME = "editorCurrentSubLayoutName";
    private static final String PREF_NAME_EDITOR_CURRENT_EDITED_KEY_INDEX = "editorCurrentEditedKeyIndex";
    private static final String PREF_NAME_SETUP_KEYBOARD_LAYOUT_FINISHED = "setupKeyboardLayoutFinished";
    private static final String PREF_NAME_SETUP_LOOK_FINISHED = "setupLookFinished";
    private static final String PREF_NAME_SETUP_FINISH_SCREEN_FINISHED = "setupFinishScreenFinished";
    /**
     * The key text, not the constant name, is what stored values are found by.
     */
    private static final String PREF_NAME_LAST_LANGUAGE_ISO639_1 = "lastLanguageISO369_1";

    private static final String XML_LAST_LANGUAGE_ISO639_1 = "lastLanguageISO369_1";
    private static final String XML_ATTRIBUTE_NAME_SETUP_KEYBOARD_LAYOUT_FINISHED = "setupKeyboardLayoutFinished";
    private static final String XML_ATTRIBUTE_NAME_SETUP_LOOK_FINISHED = "setupLookFinished";
    private static final String XML_ATTRIBUTE_NAME_SETUP_FINISH_SCREEN_FINISHED = "setupFinishScreenFinished";


    /**
     * Every accessor opens this file with MODE_PRIVATE, so all settings share one preferences
     * file.
     */
    private static final String PREFERENCES_NAME = "BrightKeyboard";
    /**
     * importFromXMLFile checks this name before it writes any setting, and throws on a mismatch.
     */
    private static final String XML_ROOT_NODE_NAME = "BrightKeyboardOptions";
    private static final String XML_ATTRIBUTE_NAME_USE_GAP = "useGAP";
    private static final String XML_ATTRIBUTE_NAME_VIBRATE_ON_KEY_PRESS = "vibrateOnKeyPress";
    private static final String XML_ATTRIBUTE_NAME_CLICK_SOUND_ON_KEY_PRESS_ENABLED = "clickSoundOnKeyPressEnabled";
    private static final String XML_ATTRIBUTE_NAME_CLICK_SOUND_ON_KEY_PRESS_VOLUME = "clickSoundOnKeyPressVolume";

    private static final String XML_ATTRIBUTE_NAME_HIGHLIGHT_PRESSED_KEYS = "highlightPressedKeys";
    private static final String XML_ATTRIBUTE_NAME_LAYOUT_NAME = "layoutName";
    private static final String XML_ATTRIBUTE_NAME_GAP_WIDTH_SHARE = "gapWidthShare";
    private static final String XML_ATTRIBUTE_NAME_LOOK_NAME = "lookName";
    private static final String XML_ATTRIBUTE_NAME_ENABLE_OPEN_KEYBOARD_NOTIFICATION = "enableOpenKeyboardNotification";
    private static final String XML_ATTRIBUTE_NAME_PORTRAIT_KEYBOARD_HEIGHT_SCALE = "portraitKeyboardHeightScale";
    private static final String XML_ATTRIBUTE_NAME_LANDSCAPE_KEYBOARD_HEIGHT_SCALE = "landscapeKeyboardHeightScale";

    private static final String XML_ATTRIBUTE_NAME_CUSTOM_IMAGE_PATH = "customImagePath";

    private static final String XML_ATTRIBUTE_NAME_CUSTOM_COLOR_RED = "customColorRed";
    private static final String XML_ATTRIBUTE_NAME_CUSTOM_COLOR_GREEN = "customColorGreen";
    private static final String XML_ATTRIBUTE_NAME_CUSTOM_COLOR_BLUE = "customColorBlue";
    private static final String XML_ATTRIBUTE_NAME_CUSTOM_IMAGE_TRANSPARENCY = "customImageTransparancy";
    private static final String XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEYBOARD_BACKGROUND = "customColorKeyboardBackground";
    private static final String XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEY_MAIN_TEXT = "customColorKeyMainText";
    private static final String XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEY_ALT_TEXT = "customColorKeyAltText";

    private static final String XML_ATTRIBUTE_NAME_TEXT_SIZE = "textSize";
    private static final String XML_ATTRIBUTE_NAME_AUTO_CAPITALIZE = "autoCapitalize";
    private static final String XML_ATTRIBUTE_NAME_SKIN_TYPE = "skinType";
    private static final String XML_ATTRIBUTE_NAME_LOG_FILE_MONITOR_SCALE_FACTOR = "logFileMonitorScale";
    private static final String XML_ATTRIBUTE_NAME_MONITORED_LOG_FILE = "monitoredLogFile";

    /**
     * Per-type caches keyed by preference name. A key that is present with a null value means the
     * key was missing from the preferences, so the getter returns its default without reading
     * again. Values are loaded only once, so a change made to the file outside these setters is
     * not seen by the typed getters while the maps hold the key.
     */
    private static Map<String, Boolean> cachedSettingsBoolean = new TreeMap<String, Boolean>();
    private static Map<String, Integer> cachedSettingsInt = new TreeMap<String, Integer>();
    private static Map<String, Float> cachedSettingsFloat = new TreeMap<String, Float>();
    private static Map<String, String> cachedSettingsString = new TreeMap<String, String>();

    /**
     * Returns the cached or stored string, or defaultValue when there is none. The default is
     * applied only on return and is never cached, so callers may pass different defaults. For
     * example, with the key missing, a call with default "a" caches null and returns "a", and a
     * later call with default "b" returns "b".
     */
    private static String getString(Context context, String keyName, String defaultValue) {
        String result = null;
        if(!cachedSettingsString.containsKey(keyName)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            result = prefs.getString(keyName, null);
            cachedSettingsString.put(keyName, result);
        } else {
            result = cachedSettingsString.get(keyName);
        }
        return result != null ? result : defaultValue;
    }

    /**
     * A null value is stored as "" in both the cache and the preferences, so later reads get ""
     * rather than the getter's default; getCustomImagePath and getMonitoredLogFile therefore treat
     * "" as unset. commit() writes synchronously before returning.
     */
    private static void setString(Context context, String keyName, String value) {
        cachedSettingsString.put(keyName, EasyUtil.nullValue(value, ""));
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyName, EasyUtil.nullValue(value, ""));
        editor.commit();
    }


    /**
     * The contains check makes a missing key cache as null and not as the first caller's default.
     * Without it, the first default passed would stay in the cache, and later calls to
     * getCustomKeyboardBackgroundColor with a different default would still get the old one.
     */
    private static int getInt(Context context, String keyName, int defaultValue) {
        Integer result = null;
        if(!cachedSettingsInt.containsKey(keyName)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            if(prefs.contains(keyName)) {
                result = prefs.getInt(keyName, defaultValue);
            }
            cachedSettingsInt.put(keyName, result);
        } else {
            result = cachedSettingsInt.get(keyName);
        }
        return result != null ? result : defaultValue;
    }

    /**
     * Cache first, then preferences; both hold the same int once commit returns.
     */
    private static void setInt(Context context, String keyName, int value) {
        cachedSettingsInt.put(keyName, value);
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyName, value);
        editor.commit();
    }

    /**
     * Same load-once pattern as getInt. Getters that return double widen the stored float, so
     * 0.33f reads back as 0.33000001311302185.
     */
    private static float getFloat(Context context, String keyName, float defaultValue) {
        Float result = null;
        if(!cachedSettingsFloat.containsKey(keyName)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            if(prefs.contains(keyName)) {
                result = prefs.getFloat(keyName, defaultValue);
            }
            cachedSettingsFloat.put(keyName, result);
        } else {
            result = cachedSettingsFloat.get(keyName);
        }
        return result != null ? result : defaultValue;
    }

    /**
     * Callers that take double narrow to float before calling here, which may round the value
     * slightly.
     */
    private static void setFloat(Context context, String keyName, float value) {
        cachedSettingsFloat.put(keyName, value);
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(keyName, value);
        editor.commit();
    }

    /**
     * Same load-once and null-for-missing pattern as getInt, for boolean settings.
     */
    private static boolean getBoolean(Context context, String keyName, boolean defaultValue) {
        Boolean result = null;
        if(!cachedSettingsBoolean.containsKey(keyName)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            if(prefs.contains(keyName)) {
                result = prefs.getBoolean(keyName, defaultValue);
            }
            cachedSettingsBoolean.put(keyName, result);
        } else {
            result = cachedSettingsBoolean.get(keyName);
        }
        return result != null ? result : defaultValue;
    }

    /**
     * Keeps the boolean cache and the preferences in step; later getBoolean calls read the cached
     * value.
     */
    private static void setBoolean(Context context, String keyName, boolean value) {
        cachedSettingsBoolean.put(keyName, value);
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keyName, value);
        editor.commit();
    }


    /**
     * A gap is used unless it has been turned off; the share of width it takes comes from
     * getGapWidthShare.
     */
    public static boolean getUseGap(Context context) {
        return getBoolean(context, PREF_NAME_USE_GAP, true);
    }

    public static boolean getVibrateOnKeyPress(Context context) {
        return getBoolean(context, PREF_NAME_VIBRATE_ON_KEY_PRESS, false);
    }

    /**
     * When unset, the default depends on the build: it is on only when BrightKeyboardUtil reports
     * a blind-accessibility version.
     */
    public static boolean getClickSoundOnKeyPressEnabled(Context context) {
        return getBoolean(context, PREF_NAME_CLICK_SOUND_ON_KEY_PRESS_ENABLED, BrightKeyboardUtil.isABlindAccessibilityVersion());
    }

    /**
     * Volume defaults to 1.0f when never set.
     */
    public static float getClickSoundOnKeyPressVolume(Context context) {
        return getFloat(context, PREF_NAME_CLICK_SOUND_ON_KEY_PRESS_VOLUME, 1.0f);
    }

    public static boolean getHighlightPressedKeys(Context context) {
        return getBoolean(context, PREF_NAME_HIGHLIGHT_PRESSED_KEYS, true);
    }

    public static boolean getEnableOpenKeyboardNotification(Context context) {
        return getBoolean(context, PREF_NAME_ENABLE_OPEN_KEYBOARD_NOTIFICATION, false);
    }

    public static boolean getAutoCapitalize(Context context) {
        return getBoolean(context, PREF_NAME_AUTO_CAPITALIZE, true);
    }

    public static SkinType getSkinType(Context context) {
        // Maps the constant name written by setSkinType back to the enum with Enum.valueOf; an
        // unset key gives the text "LOOK" and so SkinType.LOOK.
        return EasyUtil.nullValue(SkinType.valueOf(getString(context, PREF_NAME_SKIN_TYPE, ""+SkinType.LOOK)), SkinType.LOOK);
    }

    public static double getCustomImageTransparency(Context context) {
        // Stored as float and widened to double on return, so 0.5f comes back as exactly 0.5.
        return getFloat(context, PREF_NAME_CUSTOM_IMAGE_TRANSPARENCY, DEFAULT_CUSTOM_IMAGE_TRANSPARANCY);
    }


    public static double getTextSize(Context context) {
        // The double default 0.5 is narrowed to float for getFloat and widened back on return.
        return getFloat(context, PREF_NAME_TEXT_SIZE, (float)DEFAULT_TEXT_SIZE);
    }

    public static double getKeyRepeatsPerMinute(Context context) {
        return getFloat(context, PREF_KEY_REPEATS_PER_MINUTE, (float)DEFAULT_KEY_REPEATS_PER_MINUTE);
    }

    /**
     * The caller supplies the default, often a color derived elsewhere; getInt's null caching
     * makes that per-call default take effect whenever the key is unset.
     */
    public static int getCustomKeyboardBackgroundColor(Context context, int defaultBackgroundColor) {
        return getInt(context, PREF_NAME_CUSTOM_COLOR_KEYBOARD_BACKGROUND, defaultBackgroundColor);
    }

    public static int getCustomKeyMainTextColor(Context context, int defaultMainTextColor) {
        return getInt(context, PREF_NAME_CUSTOM_COLOR_KEY_MAIN_TEXT, defaultMainTextColor);
    }

    public static int getCustomKeyAltTextColor(Context context, int defaultAltTextColor) {
        return getInt(context, PREF_NAME_CUSTOM_COLOR_KEY_ALT_TEXT, defaultAltTextColor);
    }

    /**
     * Each channel defaults to 0 and is combined into a color by getCustomColor.
     */
    public static int getCustomColorRed(Context context) {
        return getInt(context, PREF_NAME_CUSTOM_COLOR_RED, 0);
    }

    public static int getCustomColorGreen(Context context) {
        return getInt(context, PREF_NAME_CUSTOM_COLOR_GREEN, 0);
    }

    public static int getCustomColorBlue(Context context) {
        return getInt(context, PREF_NAME_CUSTOM_COLOR_BLUE, 0);
    }

    public static String getCustomImagePath(Context context) {
        // Since setString turns null into "", an empty stored path is mapped back to null here to
        // mean no image.
        String result = getString(context, PREF_NAME_CUSTOM_IMAGE_PATH, null);
        if(result != null && result.length() == 0) result = null;
        return result;
    }

    /**
     * Reads and writes the preferences directly and not through the string cache; getDevLog reads
     * the same way, so the two stay consistent. Keeps only the newest characters: with a
     * 9990-character log and 20 new characters the total is 10010, and substring(10) keeps the
     * last 10000.
     */
    public static void addToDevLog(Context context, String text){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String newLog = prefs.getString(PREF_NAME_DEV_LOG, "") + text;
        if(newLog.length() > MAX_DEV_LOG_LENGTH) {
            newLog = newLog.substring(newLog.length() - MAX_DEV_LOG_LENGTH);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_NAME_DEV_LOG, newLog);
        editor.commit();
    }

    /**
     * Returns "" when nothing has been logged yet.
     */
    public static String getDevLog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_NAME_DEV_LOG, "");
    }

    public static String getCode(Context context) {
        return getString(context, PREF_NAME_CODE, null);
    }

    /**
     * A scale of 1.0 is used until a landscape value has been set.
     */
    public static double getLandscapeKeyboardHeightScale(Context context) {
        return getFloat(context, PREF_NAME_LANDSCAPE_KEYBOARD_HEIGHT_SCALE, 1.0f);
    }

    public static double getPortraitKeyboardHeightScale(Context context) {
        return getFloat(context, PREF_NAME_PORTRAIT_KEYBOARD_HEIGHT_SCALE, 1.0f);
    }

    /**
     * The double scale is narrowed to float for storage.
     */
    public static void setPortraitKeyboardHeightScale(Context context, double scale) {
        setFloat(context, PREF_NAME_PORTRAIT_KEYBOARD_HEIGHT_SCALE, (float)scale);
    }

    public static void setLandscapeKeyboardHeightScale(Context context, double scale) {
        setFloat(context, PREF_NAME_LANDSCAPE_KEYBOARD_HEIGHT_SCALE, (float)scale);
    }


    /**
     * Returns DEFAULT_GAP_WIDTH_SHARE, widened from float, when unset.
     */
    public static double getGapWidthShare(Context context) {
        return getFloat(context, PREF_NAME_GAP_WIDTH_SHARE, DEFAULT_GAP_WIDTH_SHARE);
    }


    /**
     * The default depends on the device language. For example, a "cs" locale gives "cz_no_margin"
     * and "it" gives "us_margin". A stored name that is not among the available layouts falls back
     * to that default when it exists, otherwise to the first name in sorted order. The fallback is
     * returned but not stored, so the preference keeps the unknown name.
     */
    public static String getCurrentLayoutName(Context context) {
        String languageCode = EasyUtil.nullValue(Locale.getDefault().getLanguage(), "").toLowerCase();
        String defaultName = DEFAULT_LAYOUT_NAME;
        if("de".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_DE;
        if("pt".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_PT;
        if("es".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_ES;
        if("fr".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_FR;
        if("cz".equals(languageCode) || "cs".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_CZ;
        if("ko".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_KO;
        if("ru".equals(languageCode)) defaultName = DEFAULT_LAYOUT_NAME_RU;

        String keyboardName = getString(context, PREF_NAME_LAYOUT_NAME, defaultName);
        SortedSet<String> names = BrightKeyboardKeyboard.getAllLayoutNames(context);
        if(!names.contains(keyboardName)) {
            if(names.contains(defaultName)) {
                keyboardName = defaultName;
            } else {
                keyboardName = names.first();
            }
        }
        return keyboardName;
    }
    /**
     * Unlike the layout getter, an unknown stored look skips the default and goes straight to the
     * first look name in sorted order.
     */
    public static String getCurrentLookName(Context context) {
        String defaultLookName = DEFAULT_LOOK_NAME;
        if(BrightKeyboardUtil.isHackingAndDevelopingVersion()) {
            defaultLookName = DEFAULT_HACKING_AND_DEVELOPING_LOOK_NAME;
        }
        String lookName = getString(context, PREF_NAME_LOOK_NAME, defaultLookName);

        SortedSet<String> names = BrightKeyboardKeyboard.getAllLookNames();
        if(!names.contains(lookName)) {
            lookName = names.first();
        }
        return lookName;
    }
    /**
     * Null when never set, and "" after setCurrentSubLayout was given null.
     */
    public static String getCurrentSubLayoutName(Context context) {
        return getString(context, PREF_NAME_SUB_LAYOUT_NAME, null);
    }

    /**
     * The log line runs before the value is stored; callingMethodInfo goes only into that log
     * line.
     */
    public static void setCurrentLayout(Context context, String value, String callingMethodInfo) {
        BrightKeyboardUtil.writeToLogIfEnabled(context, "BrightKeyboardOptions: setCurrentLayout = '" + value + "'. callingMethodInfo = " + callingMethodInfo);
        setString(context, PREF_NAME_LAYOUT_NAME, value);
    }
    public static void setTextSize(Context context, double textSize) {
        setFloat(context, PREF_NAME_TEXT_SIZE, (float)textSize);
    }

    public static void setKeyRepeatsPerMinute(Context context, double value) {
        setFloat(context, PREF_KEY_REPEATS_PER_MINUTE, (float)value);
    }

    public static void setCurrentSubLayout(Context context, String value) {
        // An empty string rather than null reaches the preferences.
        setString(context, PREF_NAME_SUB_LAYOUT_NAME, EasyUtil.nullValue(value, ""));
    }

    public static void setCustomImagePath(Context context, String value) {
        setString(context, PREF_NAME_CUSTOM_IMAGE_PATH, value);
    }

    public static void setCode(Context context, String value) {
        setString(context, PREF_NAME_CODE, value);
    }



    public static void setSkinType(Context context, SkinType value) {
        // Stores the enum constant name, which getSkinType and parseSkinType read back with
        // Enum.valueOf.
        setString(context, PREF_NAME_SKIN_TYPE, ""+value);
    }

    public static void setUseGap(Context context, boolean value) {
        setBoolean(context, PREF_NAME_USE_GAP, value);
    }

    public static void setVibrateOnKeyPress(Context context, boolean value) {
        setBoolean(context, PREF_NAME_VIBRATE_ON_KEY_PRESS, value);
    }

    public static void setClickSoundOnKeyPressEnabled(Context context, boolean value) {
        // Once written, this value replaces the build-dependent default of
        // getClickSoundOnKeyPressEnabled.
        setBoolean(context, PREF_NAME_CLICK_SOUND_ON_KEY_PRESS_ENABLED, value);
    }

    public static void setClickSoundOnKeyPressVolume(Context context, float value) {
        setFloat(context, PREF_NAME_CLICK_SOUND_ON_KEY_PRESS_VOLUME, value);
    }



    public static void setHighlightPressedKeys(Context context, boolean value) {
        setBoolean(context, PREF_NAME_HIGHLIGHT_PRESSED_KEYS, value);
    }

    public static void setEnableOpenKeyboardNotification(Context context, boolean value) {
        setBoolean(context, PREF_NAME_ENABLE_OPEN_KEYBOARD_NOTIFICATION, value);
    }

    public static boolean getClipboardHistoryEnabled(Context context) {
        // Clipboard history is on until it is turned off here.
        return getBoolean(context, PREF_NAME_CLIPBOARD_HISTORY_ENABLED, true);
    }


    public static void setClipboardHistoryEnabled(Context context, boolean value) {
        setBoolean(context, PREF_NAME_CLIPBOARD_HISTORY_ENABLED, value);
    }

    public static void setAutoCapitalize(Context context, boolean value) {
        setBoolean(context, PREF_NAME_AUTO_CAPITALIZE, value);
    }


    /**
     * Written under the key spelled "Transparancy", which getCustomImageTransparency and export
     * also use.
     */
    public static void setCustomImageTransparancy(Context context, double transparency) {
        setFloat(context, PREF_NAME_CUSTOM_IMAGE_TRANSPARENCY, (float)transparency);
    }


    /**
     * Read back by getCustomKeyboardBackgroundColor with whatever default its caller passes.
     */
    public static void setCustomKeyboardBackgroundColor(Context context, int value) {
        setInt(context, PREF_NAME_CUSTOM_COLOR_KEYBOARD_BACKGROUND, value);
    }

    public static void setCustomKeyMainTextColor(Context context, int value) {
        setInt(context, PREF_NAME_CUSTOM_COLOR_KEY_MAIN_TEXT, value);
    }
    public static void setCustomKeyAltTextColor(Context context, int value) {
        setInt(context, PREF_NAME_CUSTOM_COLOR_KEY_ALT_TEXT, value);
    }

    /**
     * Takes a channel value that getCustomColor later passes to Color.argb, which expects 0 to
     * 255.
     */
    public static void setCustomColorRed(Context context, int value) {
        setInt(context, PREF_NAME_CUSTOM_COLOR_RED, value);
    }

    public static void setCustomColorGreen(Context context, int value) {
        setInt(context, PREF_NAME_CUSTOM_COLOR_GREEN, value);
    }

    public static void setCustomColorBlue(Context context, int value) {
        setInt(context, PREF_NAME_CUSTOM_COLOR_BLUE, value);
    }

    public static void setGapWidthShare(Context context, double gapWidthShare) {
        setFloat(context, PREF_NAME_GAP_WIDTH_SHARE, (float)gapWidthShare);
    }


    /**
     * The main-text default is used when exporting custom colors that were never set. The
     * background and alt-text colors that are never set are exported as the keyboard derives them
     * from the key color (BrightKeyboardUtil), not as these.
     */
    private static final int DEFAULT_CUSTOM_COLOR_BACKGROUND = Color.BLACK;
    /**
     * Also the import default when the main-text color attribute is missing or empty.
     */
    public static final int DEFAULT_CUSTOM_COLOR_KEY_MAIN_TEXT = Color.WHITE;
    private static final int DEFAULT_CUSTOM_COLOR_KEY_ALT_TEXT = Color.BLUE;
    /**
     * Shared by getCustomImageTransparency and the import default.
     */
    public static final float DEFAULT_CUSTOM_IMAGE_TRANSPARANCY = 0.5f;
    /**
     * Text size default, shared by getTextSize and the import default.
     */
    private static final double DEFAULT_TEXT_SIZE = 0.5;


    /**
     * Stored as given; getCurrentLookName checks it against the known looks on each read.
     */
    public static void setCurrentLook(Context context, String lookName) {
        setString(context, PREF_NAME_LOOK_NAME, lookName);
    }
    /**
     * A null file is stored as "", and getMonitoredLogFile maps "" back to null; otherwise the
     * absolute path is kept.
     */
    public static void setMonitoredLogFile(Context context, File monitoriedLogFile) {
        String stringValue = "";
        if(monitoriedLogFile != null) stringValue = monitoriedLogFile.getAbsolutePath();
        setString(context, PREF_NAME_MONITORED_LOG_FILE, stringValue);
    }
    public static void setLogFileMonitorScale(Context context, float scale) {
        setFloat(context, PREF_NAME_LOG_FILE_MONITOR_SCALE_FACTOR, scale);
    }
    /**
     * Defaults to 0 in getVersionCode when never set.
     */
    public static void setVersionCode(Context context, int value) {
        setInt(context, PREF_NAME_VERSION_CODE, value);
    }

    public static int getCustomColor(Context context) {
        // Opaque color from the three stored channels. For example, red 255, green 128 and blue 0
        // give 0xFFFF8000, and unset channels give opaque black.
        return Color.argb(0xff, getCustomColorRed(context), getCustomColorGreen(context), getCustomColorBlue(context));
    }

    public static void setTemplates(Context context, TemplateCollection templates) throws Exception {
        // The whole collection is serialized to one XML string under a single key. If toXMLString
        // throws, nothing is written.
        setString(context, PREF_NAME_TEMPLATES, templates.toXMLString());
    }
    public static void setUserDefinedKeys(Context context, UserDefinedKeysCollection userDefinedKeys) throws Exception {
        setString(context, PREF_NAME_USER_DEFINED_KEYS, userDefinedKeys.toXMLString());
    }

    public static TemplateCollection getTemplates(Context context) throws Exception {
        // An unset or empty value gives a new empty collection; otherwise the stored XML is
        // parsed, and parse errors go to the caller.
        String xmlString = getString(context, PREF_NAME_TEMPLATES, "");
        if(xmlString.length() == 0) return new TemplateCollection();
        return TemplateCollection.readFromXMLString(xmlString);
    }

    public static File getMonitoredLogFile(Context context) {
        // "" means no file is monitored, and the method then returns null.
        String logFileString = getString(context, PREF_NAME_MONITORED_LOG_FILE, "");
        if(logFileString == null || logFileString.length() == 0) return null;
        return new File(logFileString);
    }

    public static float getLogFileMonitorScale(Context context) {
        return getFloat(context, PREF_NAME_LOG_FILE_MONITOR_SCALE_FACTOR, DEFAULT_LOG_FILE_MONITOR_SCALE);
    }

    /**
     * Returns 0 until setVersionCode has been called.
     */
    public static int getVersionCode(Context context) {
        return getInt(context, PREF_NAME_VERSION_CODE, 0);
    }


    /**
     * Same empty-or-parse rule as getTemplates, for the user-defined keys.
     */
    public static UserDefinedKeysCollection getUserDefinedKeys(Context context) throws Exception {
        String xmlString = getString(context, PREF_NAME_USER_DEFINED_KEYS, "");
        if(xmlString.length() == 0) return new UserDefinedKeysCollection();
        return UserDefinedKeysCollection.readFromXMLString(xmlString);
    }


    /**
     * Every value comes from its public getter, so the file holds the values the keyboard actually
     * uses: the defaults, validated names and derived colors, not the raw preferences. Float
     * settings are widened before being turned into text, so a gap share of 0.33f is written as
     * "0.33000001311302185". outputFile is first used by the final write, so an exception before
     * that leaves the file untouched.
     */
    public static void exportToXMLFile(Context context, File outputFile) throws Exception {
        EasyXMLNode rootNode = new EasyXMLNode(XML_ROOT_NODE_NAME);
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_LOOK_NAME, EasyUtil.nullValue(getCurrentLookName(context), ""));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_LAYOUT_NAME, EasyUtil.nullValue(getCurrentLayoutName(context), ""));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_GAP_WIDTH_SHARE, "" + getGapWidthShare(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_USE_GAP, "" + getUseGap(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_VIBRATE_ON_KEY_PRESS, "" + getVibrateOnKeyPress(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CLICK_SOUND_ON_KEY_PRESS_ENABLED, "" + getClickSoundOnKeyPressEnabled(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CLICK_SOUND_ON_KEY_PRESS_VOLUME, "" + getClickSoundOnKeyPressVolume(context));

        rootNode.setAttribute(XML_ATTRIBUTE_NAME_HIGHLIGHT_PRESSED_KEYS, "" + getHighlightPressedKeys(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_ENABLE_OPEN_KEYBOARD_NOTIFICATION, "" + getEnableOpenKeyboardNotification(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_AUTO_CAPITALIZE, "" + getAutoCapitalize(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_RED, "" + getCustomColorRed(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_GREEN, "" + getCustomColorGreen(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_BLUE, "" + getCustomColorBlue(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEYBOARD_BACKGROUND, ColorFormat.formatAsRGBHexString(BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(context)));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEY_MAIN_TEXT, ColorFormat.formatAsRGBHexString(getCustomKeyMainTextColor(context, DEFAULT_CUSTOM_COLOR_KEY_MAIN_TEXT)));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEY_ALT_TEXT, ColorFormat.formatAsRGBHexString(BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(context)));

        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_IMAGE_TRANSPARENCY, "" + getCustomImageTransparency(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_CUSTOM_IMAGE_PATH, EasyUtil.nullValue(getCustomImagePath(context), ""));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_SKIN_TYPE, "" + getSkinType(context));

        rootNode.setAttribute(XML_ATTRIBUTE_NAME_PORTRAIT_KEYBOARD_HEIGHT_SCALE, "" + getPortraitKeyboardHeightScale(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_LANDSCAPE_KEYBOARD_HEIGHT_SCALE, "" + getLandscapeKeyboardHeightScale(context));
        // The attribute is left out when no log file is set; import then stores "", which reads
        // back as no file.
        if (getMonitoredLogFile(context) != null)
            rootNode.setAttribute(XML_ATTRIBUTE_NAME_MONITORED_LOG_FILE, "" + getMonitoredLogFile(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_LOG_FILE_MONITOR_SCALE_FACTOR, "" + getLogFileMonitorScale(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_SETUP_KEYBOARD_LAYOUT_FINISHED, "" + getSetupKeyboardLayoutFinished(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_SETUP_LOOK_FINISHED, "" + getSetupLookFinished(context));
        rootNode.setAttribute(XML_ATTRIBUTE_NAME_SETUP_FINISH_SCREEN_FINISHED, "" + getSetupFinishScreenFinished(context));


        rootNode.setAttribute(XML_ATTRIBUTE_NAME_TEXT_SIZE, "" + getTextSize(context));
        rootNode.setAttribute(XML_KEY_REPEATS_PER_MINUTE, "" + getKeyRepeatsPerMinute(context));
        // Left out when no language was ever stored; import then keeps whatever value the device
        // already has.
        if(getLastLanguageISO639_1(context) != null) rootNode.setAttribute(XML_LAST_LANGUAGE_ISO639_1, "" + getLastLanguageISO639_1(context));

        // Templates and user-defined keys become child nodes of the same root, which
        // importFromXMLFile reads back with readAsSubNode.
        getTemplates(context).addAsSubNode(rootNode);
        getUserDefinedKeys(context).addAsSubNode(rootNode);

        rootNode.write(outputFile);
    }

    /**
     * After the root-name check, each setter commits on its own. An exception later on, such as an
     * unparsable color or an unknown skin type, leaves the settings already processed in their new
     * state.
     */
    public static void importFromXMLFile(Context context, File inputFile) throws Exception {
        EasyXMLNode rootNode = EasyXMLNode.read(inputFile);
        if(!XML_ROOT_NODE_NAME.equals(rootNode.getName())) {
            throw new Exception("Wrong root node name: '" + rootNode.getName()+ "', expected: '" + XML_ROOT_NODE_NAME + "'");
        }


        // A missing look or layout is stored as "", and the getters then fall back to a default or
        // to the first available name.
        setCurrentLook(context, rootNode.getAttribute(XML_ATTRIBUTE_NAME_LOOK_NAME, ""));
        setCurrentLayout(context, rootNode.getAttribute(XML_ATTRIBUTE_NAME_LAYOUT_NAME, ""), "import XML file: " + inputFile);
        setGapWidthShare(context, rootNode.getAttributeAsDouble(XML_ATTRIBUTE_NAME_GAP_WIDTH_SHARE, DEFAULT_GAP_WIDTH_SHARE));
        setUseGap(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_USE_GAP, true));
        setVibrateOnKeyPress(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_VIBRATE_ON_KEY_PRESS, false));
        // A missing attribute imports as false, not as the build-dependent default that
        // getClickSoundOnKeyPressEnabled uses when nothing is stored.
        setClickSoundOnKeyPressEnabled(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_CLICK_SOUND_ON_KEY_PRESS_ENABLED, false));
        setClickSoundOnKeyPressVolume(context, rootNode.getAttributeAsFloat(XML_ATTRIBUTE_NAME_CLICK_SOUND_ON_KEY_PRESS_VOLUME, 1.0f));

        setHighlightPressedKeys(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_HIGHLIGHT_PRESSED_KEYS, true));
        setEnableOpenKeyboardNotification(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_ENABLE_OPEN_KEYBOARD_NOTIFICATION, false));
        setAutoCapitalize(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_AUTO_CAPITALIZE, true));
        setCustomColorRed(context, rootNode.getAttributeAsInt(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_RED, 0));
        setCustomColorGreen(context, rootNode.getAttributeAsInt(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_GREEN, 0));
        setCustomColorBlue(context, rootNode.getAttributeAsInt(XML_ATTRIBUTE_NAME_CUSTOM_COLOR_BLUE, 0));
        // Must run after the three channel setters: getCustomColor reads the channels back through
        // the cache, so computing it earlier would base the derived colors on the old channels.
        final int mainColor = getCustomColor(context);
        // When the attribute is missing, the background and alt-text colors are derived from the
        // imported main color through BrightKeyboardUtil.
        setCustomKeyboardBackgroundColor(context, readColor(rootNode, XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEYBOARD_BACKGROUND, BrightKeyboardUtil.generateKeyboardBackgroundColor(mainColor)));
        setCustomKeyMainTextColor(context, readColor(rootNode, XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEY_MAIN_TEXT, DEFAULT_CUSTOM_COLOR_KEY_MAIN_TEXT));
        setCustomKeyAltTextColor(context, readColor(rootNode, XML_ATTRIBUTE_NAME_CUSTOM_COLOR_KEY_ALT_TEXT, BrightKeyboardUtil.generateAltColor(mainColor)));

        setCustomImageTransparancy(context, rootNode.getAttributeAsDouble(XML_ATTRIBUTE_NAME_CUSTOM_IMAGE_TRANSPARENCY, DEFAULT_CUSTOM_IMAGE_TRANSPARANCY));
        setCustomImagePath(context, rootNode.getAttribute(XML_ATTRIBUTE_NAME_CUSTOM_IMAGE_PATH, ""));
        // A missing attribute gives "", which Enum.valueOf inside parseSkinType rejects, so the
        // import stops at this step.
        setSkinType(context, parseSkinType(rootNode.getAttribute(XML_ATTRIBUTE_NAME_SKIN_TYPE, "")));

        // Height scales default to 1.0 when the attribute is missing.
        setPortraitKeyboardHeightScale(context, rootNode.getAttributeAsDouble(XML_ATTRIBUTE_NAME_PORTRAIT_KEYBOARD_HEIGHT_SCALE, 1.0f));
        setLandscapeKeyboardHeightScale(context, rootNode.getAttributeAsDouble(XML_ATTRIBUTE_NAME_LANDSCAPE_KEYBOARD_HEIGHT_SCALE, 1.0f));
        // The setup-progress flags default to false, so importing a file without them marks setup
        // as not finished.
        setSetupKeyboardLayoutFinished(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_SETUP_KEYBOARD_LAYOUT_FINISHED, false));
        setSetupLookFinished(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_SETUP_LOOK_FINISHED, false));
        setSetupFinishScreenFinished(context, rootNode.getAttributeAsBoolean(XML_ATTRIBUTE_NAME_SETUP_FINISH_SCREEN_FINISHED, false));

        setTextSize(context, rootNode.getAttributeAsDouble(XML_ATTRIBUTE_NAME_TEXT_SIZE, DEFAULT_TEXT_SIZE));
        setKeyRepeatsPerMinute(context, rootNode.getAttributeAsDouble(XML_KEY_REPEATS_PER_MINUTE, DEFAULT_KEY_REPEATS_PER_MINUTE));
        // A missing attribute clears the monitored file; a present one is stored as that file's
        // absolute path.
        String rawString = rootNode.getAttribute(XML_ATTRIBUTE_NAME_MONITORED_LOG_FILE, null);
        if (rawString == null) {
            setMonitoredLogFile(context, null);
        } else {
            setMonitoredLogFile(context, new File(rawString));
        }
        setLogFileMonitorScale(context, rootNode.getAttributeAsFloat(XML_ATTRIBUTE_NAME_LOG_FILE_MONITOR_SCALE_FACTOR, DEFAULT_LOG_FILE_MONITOR_SCALE));
        // The language is changed only when the file carries it, which matches export leaving it
        // out when unset.
        rawString = rootNode.getAttribute(XML_LAST_LANGUAGE_ISO639_1, null);
        if(rawString != null) setLastLanguageISO639_1(context, rawString);

        // Both collections are stored through their setters, so a serialization error there stops
        // the import after all the plain settings are saved.
        setTemplates(context, TemplateCollection.readAsSubNode(rootNode));
        setUserDefinedKeys(context, UserDefinedKeysCollection.readAsSubNode(rootNode));
    }

    /**
     * A missing or empty attribute gives defaultColor; any other text goes to
     * ColorFormat.parseColor, and a parse failure is passed to the caller.
     */
    private static Integer readColor(EasyXMLNode rootNode, String attributeName, Integer defaultColor) throws Exception {
        String colorString = rootNode.getAttribute(attributeName, null, null);
        if(colorString == null || colorString.length() == 0) {
            return defaultColor;
        } else {
            return ColorFormat.parseColor(colorString);
        }
    }

    /**
     * Converts the exported constant name back to the enum; text that names no constant makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    private static SkinType parseSkinType(String text) throws Exception {
        SkinType result = SkinType.valueOf(text);
        if(result == null) throw  new Exception("Could not read skin type from text '" + text + "'");
        return result;
    }

    /**
     * The constant names are the persisted text in both the preferences and the XML files, so
     * renaming a constant would stop stored values from being read.
     */
    public enum SkinType {
        LOOK, CUSTOM_IMAGE, CUSTOM_COLOR;
    }

    /**
     * The editor's selected sub-layout; it is null until set and is not part of export or import.
     */
    public static String getEditorCurrentSubLayoutName(Context context) {
        return getString(context, PREF_NAME_EDITOR_CURRENT_SUB_LAYOUT_NAME, null);
    }
    public static void setEditorCurrentSubLayoutName(Context context, String value) {
        setString(context, PREF_NAME_EDITOR_CURRENT_SUB_LAYOUT_NAME, value);
    }

    /**
     * Index of the key being edited; defaults to 0 and, like the sub-layout name, is not exported.
     */
    public static int getEditorCurrentEditedKeyIndex(Context context) {
        return getInt(context, PREF_NAME_EDITOR_CURRENT_EDITED_KEY_INDEX, 0);
    }
    public static void setEditorCurrentEditedKeyIndex(Context context, int value) {
        setInt(context, PREF_NAME_EDITOR_CURRENT_EDITED_KEY_INDEX, value);
    }

    /**
     * Reads no preference: the value is fixed by the build through BrightKeyboardUtil and cannot
     * be changed here.
     */
    public static boolean getAccessibilitySayKeyOnSwipe(Context context) {
        return BrightKeyboardUtil.isABlindAccessibilityVersion();
    }

    /**
     * Same as getAccessibilitySayKeyOnSwipe: follows the build, not a stored setting.
     */
    public static boolean getAccessibilityDoubleTouchToType(Context context) {
        return BrightKeyboardUtil.isABlindAccessibilityVersion();
    }
    /**
     * Each setup-step flag defaults to false until its setter runs, and all three are part of
     * export and import.
     */
    public static boolean getSetupKeyboardLayoutFinished(Context context) {
        return getBoolean(context, PREF_NAME_SETUP_KEYBOARD_LAYOUT_FINISHED, false);
    }
    public static boolean getSetupLookFinished(Context context) {
        return getBoolean(context, PREF_NAME_SETUP_LOOK_FINISHED, false);
    }

    public static void setSetupKeyboardLayoutFinished(Context context, boolean value) {
        setBoolean(context, PREF_NAME_SETUP_KEYBOARD_LAYOUT_FINISHED, value);
    }
    public static void setSetupLookFinished(Context context, boolean value) {
        setBoolean(context, PREF_NAME_SETUP_LOOK_FINISHED, value);
    }
    public static boolean getSetupFinishScreenFinished(Context context) {
        return getBoolean(context, PREF_NAME_SETUP_FINISH_SCREEN_FINISHED, false);
    }
    public static void setSetupFinishScreenFinished(Context context, boolean value) {
        setBoolean(context, PREF_NAME_SETUP_FINISH_SCREEN_FINISHED, value);
    }

    /**
     * Null when never stored, which export takes as the reason to leave the attribute out.
     */
    public static String getLastLanguageISO639_1(Context context) {
        return getString(context, PREF_NAME_LAST_LANGUAGE_ISO639_1, null);
    }
    public static void setLastLanguageISO639_1(Context context, String value) {
        setString(context, PREF_NAME_LAST_LANGUAGE_ISO639_1, value);
    }
}
