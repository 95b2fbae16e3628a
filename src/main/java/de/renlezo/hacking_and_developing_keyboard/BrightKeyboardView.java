/*
 * Builds and runs the on-screen keyboard of an input method service as a custom layout. It sizes
 * the keyboard in centimetres, loads the layout, look and options into a BrightKeyboardKeyboard,
 * draws it (or a development tools view) on a canvas, and turns touches into key actions that it
 * sends through the service. A touch goes from onTouchEvent to getKeyAtPos to keyboardKeyDown,
 * which dispatches on the key's custom code, character, text or KeyCode; characters pass through
 * keyTyped, where modifiers, text templates and demo mode are applied. The last typed key feeds
 * the long-press RepeatKeyTask, and lastTemplate lets the next backspace undo an expansion. When
 * touch exploration is on, one invisible view per key takes over touch handling, and initKeyboard
 * must run again whenever options or the language change.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyDurationNode;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.Pair;
import de.renlezo.hacking_and_developing_keyboard.devtools.DevToolsView;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public class BrightKeyboardView extends RelativeLayout {
	/**
	 * Special key actions. keyboardKeyDown handles some of them itself and sends every code
	 * outside CODES_TO_HANDLE_INTERNALLY to the service as a key code.
	 */
	public enum KeyCode {
		BACKSPACE, DELETE, CURSOR_LEFT, CURSOR_RIGHT, SELECT_LEFT, SELECT_RIGHT, SELECT_ALL, COPY, PASTE, SHIFT, ALT, CONTROL, SYSTEM_SYMBOL, LABEL, CHANGE_LAYOUT, 
		HIDE, ENTER, ESCAPE, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, TAB, CUT, PAGE_UP, PAGE_DOWN, HOME, END, CURSOR_UP, CURSOR_DOWN,
		PAUSE, PRINT, INSERT, OPTIONS, TIMESTAMP, DEV_TOOLS, SPEECH_INPUT, UNDO, REDO, CAPS_LOCK, WINDOWS, 
		CLIPBOARD_HISTORY_SCROLL_UP, CLIPBOARD_HISTORY_SCROLL_DOWN, 
		CLIPBOARD_HISTORY_ENTRY_1, CLIPBOARD_HISTORY_ENTRY_2, CLIPBOARD_HISTORY_ENTRY_3, CLIPBOARD_HISTORY_ENTRY_4, CLIPBOARD_HISTORY_ENTRY_5, CLEAR_CLIPBOARD_HISTORY, 
		USER_DEFINED_KEY_1, USER_DEFINED_KEY_2, USER_DEFINED_KEY_3, USER_DEFINED_KEY_4, USER_DEFINED_KEY_5, USER_DEFINED_KEY_6,
		USER_DEFINED_KEY_7, USER_DEFINED_KEY_8, USER_DEFINED_KEY_9, USER_DEFINED_KEY_10, USER_DEFINED_KEY_11, USER_DEFINED_KEY_12,
		USER_DEFINED_KEY_13, USER_DEFINED_KEY_14, USER_DEFINED_KEY_15, USER_DEFINED_KEY_16
	}

	/**
	 * Chooses which character a key's getChar returns. NONE is used when a code key is forwarded
	 * together with its unmodified character.
	 */
	public enum ModifierMode{
		NONE, SHIFT, ALT
	}
	/**
	 * Number of recognition alternatives that speech input asks for.
	 */
	private final static int SPEECH_INPUT_NUMBER_OF_RESULTS_TO_RECEIVE = 5;
	
	/**
	 * Limits click sounds during key repeat. With a 150 ms repeat interval the next sound is due
	 * 250 ms later, so the sound plays on every second repeat.
	 */
	private static final long CLICK_SOUND_TIME_DELAY_ON_KEY_REPEAT_IN_MILLIS = 250;

	/**
	 * After a template or user-defined text is inserted, selection changes within this window keep
	 * lastTemplate, because the insertion itself moves the cursor and fires onSelectionChange.
	 */
	private static final long LAST_TEMPLATE_CLEAR_PREVENT_DURATION_IN_MILLIS = 500;
	
	/**
	 * Absolute cap on keyboard height; updateKeyboardHeight also caps it at 80 % of the screen
	 * height.
	 */
	private static final double MAXIMUM_KEYBOARD_HEIGHT_IN_CM = 10;

	/**
	 * Codes that this view handles itself instead of forwarding them as key events. Codes outside
	 * this set, together with user-defined keys, may also trigger an automatic sub-layout switch
	 * after the key press.
	 */
	private static final Set<KeyCode> CODES_TO_HANDLE_INTERNALLY = new HashSet<BrightKeyboardView.KeyCode>(Arrays.asList(BrightKeyboardView.KeyCode.SHIFT, BrightKeyboardView.KeyCode.ALT, BrightKeyboardView.KeyCode.CONTROL, BrightKeyboardView.KeyCode.SYSTEM_SYMBOL, BrightKeyboardView.KeyCode.LABEL, BrightKeyboardView.KeyCode.CHANGE_LAYOUT, BrightKeyboardView.KeyCode.OPTIONS,
			BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_SCROLL_UP, BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_SCROLL_DOWN,
			BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_ENTRY_1, BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_ENTRY_2, BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_ENTRY_3, BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_ENTRY_4, BrightKeyboardView.KeyCode.CLIPBOARD_HISTORY_ENTRY_5, 
			BrightKeyboardView.KeyCode.CLEAR_CLIPBOARD_HISTORY,
			BrightKeyboardView.KeyCode.USER_DEFINED_KEY_1, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_2, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_3, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_4, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_5, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_6,
			BrightKeyboardView.KeyCode.USER_DEFINED_KEY_7, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_8, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_9, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_10, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_11, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_12,
			BrightKeyboardView.KeyCode.USER_DEFINED_KEY_13, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_14, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_15, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_16

	));

	/**
	 * User-defined keys belong to the internal set but still take part in the automatic sub-layout
	 * switch at the end of keyboardKeyDown.
	 */
	private static final Set<KeyCode> USER_DEFINED_KEYS = new HashSet<BrightKeyboardView.KeyCode>(Arrays.asList(BrightKeyboardView.KeyCode.USER_DEFINED_KEY_1, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_2, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_3, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_4, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_5, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_6,
			BrightKeyboardView.KeyCode.USER_DEFINED_KEY_7, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_8, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_9, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_10, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_11, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_12,
			BrightKeyboardView.KeyCode.USER_DEFINED_KEY_13, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_14, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_15, BrightKeyboardView.KeyCode.USER_DEFINED_KEY_16
			
	));

	/**
	 * initKeyboard compares this with the code stored in the options; a match turns demo mode off.
	 */
	private static final String CODE = "UNLOCK_CODE_PLACEHOLDER";
	
	/**
	 * Text appended after every committed character while demoMode is true.
	 */
	public final static String DEMO_VERSION_TEXT = "[demo version]";

	/**
	 * Template keys can be 3 to 10 characters long. processTemplateLogic tests every suffix length
	 * in this range, and the templates collection is indexed by key length.
	 */
	public final static int TEMPLATE_KEY_LENGTH_MAX = 10;
	public final static int TEMPLATE_KEY_LENGTH_MIN = 3;
	/**
	 * Number of characters before the cursor that are read to find the indentation of the current
	 * line.
	 */
	public final static int INDENT_DETERMINE_LENGTH_MAX = 200;
	private static final String PLAIN_LOOK_NAME = "plain";
	
	/**
	 * Time a highlighted key stays drawn as pressed before the second redraw shows it released.
	 */
	private static final long KEY_DOWN_DELAY_IN_MILLIS = 50;
	/**
	 * Key event code pressed around a character while the system symbol modifier is active, and
	 * sent as a single press when handleSystemSymbolPressed reports a repeated press.
	 */
	private static final int SYSTEM_SYMBOL_KEY_CODE = 117;


	/**
	 * textTyped turns "${BACKSPACE}" in template or key text into this character, and then into a
	 * BACKSPACE key action.
	 */
	public static final char BACKSPACE_CHAR = '\b';
	public static double FONT_SIZE_FACTOR_NORMALIZATION_SCALE = 160;
	
	/**
	 * The split gap in the middle of the keyboard is only allowed on screens at least 15 cm wide.
	 */
	private static final int CM_TO_ALLOW_GAP = 15;
	
	/**
	 * Current layout. It is replaced on every initKeyboard call and stays unset if the first build
	 * fails.
	 */
	private BrightKeyboardKeyboard keyboard;
	private Paint paint = new Paint();
	private BrightKeyboardService service;
	private Dialog dialog;
	/**
	 * Width is fixed by the constructor, while height is recomputed by updateKeyboardHeight;
	 * onMeasure reports both.
	 */
	private int width = 0;
	private int height = 0;
	private double fontSizeFactor;
	/**
	 * Set when initKeyboard fails. onDraw then paints the message in red over the keyboard.
	 */
	private String errorText = null;
	private SoundPool soundPool;
	private int clickSoundID;
	/**
	 * Set by the SoundPool load callback. playClickSoundSound does nothing until loading has
	 * finished and after onDestroy.
	 */
	private boolean clickSoundLoaded = false;
	/**
	 * Set after a key is highlighted. The next onDraw releases the key and schedules one more
	 * redraw, so a press shows as a short flash.
	 */
	private boolean afterDrawReleaseKeyAndDrawAgain = false;
	/**
	 * Pixel width of the middle gap; it is 0 when gaps are disabled or the screen is too narrow.
	 */
	private int gapWidth = 0;
	private boolean vibrateOnKeyPress = false;
	private boolean playSoundOnKeyPressEnabled = true;
	private float playSoundOnKeyPressVolume = 1;
	private boolean highlightPressedKeys = true;
	
	private boolean demoMode = BrightKeyboardUtil.isDemoVersion();
	private boolean autoCapitalize = true;
	/**
	 * Set by the host through setAutoCapitalizePossibleInApp. autoCapitalize can only be true when
	 * this is also true.
	 */
	private boolean autoCapitalizePossibleInApp = true;
	
	/**
	 * The last typed or single-touched key. Long presses hand these to RepeatKeyTask so the same
	 * key repeats.
	 */
	private Character lastTypedCharacter;
	private KeyCode lastTypedKeyCode;
	private BrightKeyboardKey lastTypedKey;
	
	
	private Bitmap fullScreenBitmap;
	private Bitmap backBitmap;
	private Bitmap hideKeyboardBitmap;
	private Bitmap playBitmap;
	private Bitmap pauseBitmap;
	private Bitmap clearBitmap;
	private Bitmap copyBitmap;
	

	private DevToolsView devToolsView;
	
	// TEXT TEMPLATES:
	private String typedTextWithUnreadabField = "";
	private TemplateCollection templates = new TemplateCollection();
	private UserDefinedKeysCollection userDefinedKeys = new UserDefinedKeysCollection();
	/**
	 * Length of the text just inserted and the text it replaced. A following backspace deletes the
	 * first and retypes the second; any other key or a late selection change clears it.
	 */
	private Pair<Integer, String> lastTemplate = null;
	private RepeatKeyTask repeatKeyTask;
	/**
	 * Starts true on each initKeyboard and turns false for good once one character is seen around
	 * the cursor; the value is passed to the service with forwarded key codes.
	 */
	private boolean isEmptyOrUnreadableField = true;
	
	private boolean devToolsMode = false;
	/**
	 * Touches before this time are not passed to the dev tools view, so the touch that opened it
	 * does not also act inside it.
	 */
	private long devToolsStartHandleInputTime = 0;
	
	private boolean androidAccessibilityEnabled = false;
	private boolean androidAccessibilityTouchExplorationEnabled = false; 
	private boolean accessibilitySayKeyOnSwipe = false;
	private boolean accessibilityDoubleTouchToType = false;
	/**
	 * True only when accessibility and touch exploration are both enabled. In that mode, per-key
	 * child views receive the clicks and onTouchEvent skips its own key handling.
	 */
	private boolean accessibilityCreateViewsPerKey = true;
	/**
	 * False after a key is only announced and true after a real key press. In double-touch mode a
	 * long press starts repeating only when it is true.
	 */
	private boolean accessibilityKeyMayBeRepeated = false;
	/**
	 * Key announced by the first tap in double-touch mode; a second tap on the same key types it.
	 */
	private BrightKeyboardKey accessibilitySingleTouchedKey = null;
	/**
	 * False means the per-key accessibility views are stale and are rebuilt at the next draw.
	 */
	private boolean accesibilityKeyViewsUpdated = false;
	private List<View> accesibilityKeyViews = new ArrayList<View>();
	/**
	 * Delay between repeats. initKeyboard derives it from the repeats-per-minute option.
	 */
	private long characterRepeatIntervalInMillis = 150;
	private String debugText = "";
	private AccessibilityNodeProvider accessibilityNodeProvider;
	private long preventClearLastTemplateBeforeTimeInMillis = 0;
	private boolean isKeyCodeReceiverApp = false;
	/**
	 * When true, textTyped sends each character with a short delay and maps line breaks and
	 * backspace markers to key actions. When false, it commits the characters directly and
	 * inserted text gets the current line's indentation.
	 */
	private boolean lineBreakAsKeyCodeReceiverApp = true;
	/**
	 * Last announced text, kept so that swiping within one key does not repeat the announcement.
	 */
	private String lastSaidText = null;
	private double keyboardHeightScale;
	
	private AccessibilityUtil accessibilityUtil = new AccessibilityUtil();
	
	/**
	 * The order of steps matters. Bitmaps and initKeyboard must come before the dev tools view,
	 * which receives the bitmaps, height and font size factor. Any exception is only reported, so
	 * the view can end up partly built.
	 */
	public BrightKeyboardView(BrightKeyboardService service, Dialog dialog, int width, boolean inputTypeNumber) {
		super(service);
		try{
			this.service = service;
			this.dialog = dialog;
			this.width = width;
			
			loadBitmaps();
			initKeyboard(inputTypeNumber, false);
			
			View.OnClickListener closeDevToolsListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeDevTools();
				}
			};
			View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideKeyboardActionPerformed();
				}
			};
			// The dev tools view is created only under the same condition that openDevTools
			// checks, so devToolsMode can only become true while devToolsView exists.
			if (BrightKeyboardUtil.isDevelopingFeaturesEnabled()){
				devToolsView = new DevToolsView(service, this, width, height, fontSizeFactor, 25, 
						fullScreenBitmap, backBitmap, hideKeyboardBitmap, playBitmap, pauseBitmap, copyBitmap, clearBitmap, 
						getWidthInCMAsPixels(1), getHeightInCMAsPixels(1), getWidthInCMAsPixels(0.2), 
						closeDevToolsListener, hideKeyboardListener);
			}
			
			initSound();
			
			this.setHorizontalFadingEdgeEnabled(true);
			// A ViewGroup skips onDraw by default; this line is needed for the keyboard to be
			// painted at all.
			this.setWillNotDraw(false);
			this.setHorizontalScrollBarEnabled(false);
			this.setVerticalScrollBarEnabled(false);
		    // A long press starts key repeat for the last key; see onLongClickActionPerformed.
		    this.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return onLongClickActionPerformed();
				}
			});
		    accessibilitySayKeyOnSwipe = BrightKeyboardOptions.getAccessibilitySayKeyOnSwipe(service);
		    accessibilityDoubleTouchToType = BrightKeyboardOptions.getAccessibilityDoubleTouchToType(service);

			
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(null, e, false);
		}
	}

	/**
	 * Any failure is rethrown with one message, and the constructor's catch reports it.
	 */
	private void loadBitmaps() throws Exception{
		try{
			copyBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.copy);
			clearBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.clear);
			playBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.play);
			pauseBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.pause);
			fullScreenBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.full_screen);
			backBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.details);
			hideKeyboardBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.hide);
		}catch (Exception e) {
			throw new Exception("Could not load bitmaps", e);
		}
	}
	
	/**
	 * Creates a pool with up to 10 parallel streams. Loading is asynchronous, so clicks stay
	 * silent until the load callback sets clickSoundLoaded.
	 */
	private void initSound(){
		try{
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					clickSoundLoaded = true;
					BrightKeyboardUtil.writeToLogIfEnabled(getContext(), "ClickSoundLoaded");
				}
			});
			
			clickSoundID = soundPool.load(getContext(), R.raw.click1, 1);
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(null, e, false);
		}
	}
	
	/**
	 * Starts repeating only for space and the deletion or navigation keys. Because && binds
	 * tighter than ||, the first test means a non-null character equal to space. In double-touch
	 * mode a key that was only announced is not repeated. Returning false leaves the long click
	 * unconsumed.
	 */
	private boolean onLongClickActionPerformed() {
		if (lastTypedCharacter != null && lastTypedCharacter == ' '
				|| lastTypedKeyCode == KeyCode.BACKSPACE
				|| lastTypedKeyCode == KeyCode.DELETE
				|| lastTypedKeyCode == KeyCode.CURSOR_LEFT
				|| lastTypedKeyCode == KeyCode.CURSOR_RIGHT
				|| lastTypedKeyCode == KeyCode.CURSOR_UP
				|| lastTypedKeyCode == KeyCode.CURSOR_DOWN
				|| lastTypedKeyCode == KeyCode.PAGE_UP
				|| lastTypedKeyCode == KeyCode.PAGE_DOWN) {
			if (accessibilityDoubleTouchToType){
				if (accessibilityKeyMayBeRepeated){
					updateLastRepeatKeyTask(true, true);
				}
			}else{
				updateLastRepeatKeyTask(true, true);

			}
		}
		return false;
	}

	/**
	 * Can be used to reload the keyboard. This must be called for example when the language of the keyboard was changed
	 */
	public void initKeyboard(boolean inputTypeNumber, boolean missingDemoKey){
		// Reads the accessibility state again on every call, because the user may have turned
		// touch exploration on or off since the last build.
		AccessibilityManager accessibilityManager = (AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE);
		androidAccessibilityEnabled = accessibilityManager.isEnabled();
		if (androidAccessibilityEnabled){
			androidAccessibilityTouchExplorationEnabled = AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager);
		}else{
			androidAccessibilityTouchExplorationEnabled = false;
		}
		DisplayMetrics displayMetris = new DisplayMetrics();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetris);

		accessibilityCreateViewsPerKey = androidAccessibilityEnabled && androidAccessibilityTouchExplorationEnabled;
		// Forces the per-key views to be rebuilt on the next draw for the new layout.
		accesibilityKeyViewsUpdated = false;
	    
	    accessibilitySayKeyOnSwipe = BrightKeyboardOptions.getAccessibilitySayKeyOnSwipe(service);
	    
	    BrightKeyboardUtil.writeCustomKeyboardExampleFilesIfMissing(getContext(), true);
		
	    // Must run before the keyboard is built, because the height and scale it sets are used for
	    // the font size factor and the keyboard size.
	    updateKeyboardHeight();
	    
		String languageISO639_1 = BrightKeyboardUtil.getLanguageISO639Part1Code(service);
		
		// A language sub-layout is requested only when the system language differs from the one
		// stored at the previous call. For example, if the stored language is en and it is now de,
		// the German sub-layout is chosen once; later calls keep the user's choice.
		String requestedSublayoutLanguage = null;
		String lastLanguageISO396_1 = BrightKeyboardOptions.getLastLanguageISO639_1(service);
		if (languageISO639_1 != null && !languageISO639_1.equals(lastLanguageISO396_1)){
			requestedSublayoutLanguage = languageISO639_1;
		}
		if (languageISO639_1 != null){
			BrightKeyboardOptions.setLastLanguageISO639_1(service, languageISO639_1);
		}
		if (accessibilitySayKeyOnSwipe){
			accessibilityUtil.initIfNecessary(service, ""+ service.getText(R.string.keyboard_keyboard_speech_ready));
		}
		
		typedTextWithUnreadabField = "";
		debugText = "init to true";
		isEmptyOrUnreadableField = true;
		updateIsEmptyOrUnreadableField();
		
		
		// Demo builds are unlocked by the stored code. If reading the code fails, demo mode stays
		// on. Dev builds without a demo key are unlocked by an installed paid version or the code,
		// and a missing demo key forces demo mode whatever came before.
		if (BrightKeyboardUtil.isDemoVersion()){
			try{
				if (CODE.equals(BrightKeyboardOptions.getCode(getContext()))){
					demoMode = false;
				}else{
					demoMode = BrightKeyboardUtil.isDemoVersion();
				}
			}catch (Exception e) {
				demoMode = true;
			}
		}else{
			demoMode = false;
		}
		if (BrightKeyboardUtil.isDevVersion() && !BrightKeyboardUtil.isDemoKeyRequiredVersion()){
			demoMode = true;
			if (BrightKeyboardUtil.doesPaidVersionExist(getContext())){
				demoMode = false;
			}else if (CODE.equals(BrightKeyboardOptions.getCode(getContext()))){
				demoMode = false;
			}
		}
		if (missingDemoKey){
			BrightKeyboardUtil.toast(service, "Missing Demo Key: Demo Mode", 3000);
			demoMode = true;
		}


	    // Example: with a 2000 px wide keyboard and a gap share of 0.1 the gap is 200 px; on
	    // screens narrower than 15 cm it is always 0.
	    if (getScreenWidthInCM() >= CM_TO_ALLOW_GAP && BrightKeyboardOptions.getUseGap(getContext())){
	    	gapWidth = (int) (width * BrightKeyboardOptions.getGapWidthShare(getContext()));
	    }else{
	    	gapWidth = 0;
	    }
	    
		vibrateOnKeyPress = BrightKeyboardOptions.getVibrateOnKeyPress(getContext());
		highlightPressedKeys = BrightKeyboardOptions.getHighlightPressedKeys(getContext());
		playSoundOnKeyPressEnabled = BrightKeyboardOptions.getClickSoundOnKeyPressEnabled(getContext());
		playSoundOnKeyPressVolume = BrightKeyboardOptions.getClickSoundOnKeyPressVolume(getContext());
		try{
			templates = BrightKeyboardOptions.getTemplates(getContext());
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, false);
			templates = new TemplateCollection();
		}
		try{
			userDefinedKeys = BrightKeyboardOptions.getUserDefinedKeys(getContext());
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, false);
			userDefinedKeys = new UserDefinedKeysCollection();
		}
		try{
			// If reading the option throws, autoCapitalize keeps its previous value.
			autoCapitalize = autoCapitalizePossibleInApp && BrightKeyboardOptions.getAutoCapitalize(getContext());
		}catch (Exception e) {
		}
		lastTemplate = null;
		String lookName = BrightKeyboardOptions.getCurrentLookName(getContext());
		String layoutName = BrightKeyboardOptions.getCurrentLayoutName(getContext());
		logIfEnabled("initKeyboard: current layoutName = '" + layoutName + "'");
		
		String customImagePath = BrightKeyboardOptions.getCustomImagePath(getContext());
		double customImageTransparency = BrightKeyboardOptions.getCustomImageTransparency(getContext());
		// A custom image or colour skin only applies when that skin type is selected, and it
		// replaces the look with a plain black one so the custom background shows through.
		if (BrightKeyboardOptions.getSkinType(getContext()) != BrightKeyboardOptions.SkinType.CUSTOM_IMAGE){
			customImagePath = null;
		}
		Integer customColor = BrightKeyboardOptions.getCustomColor(getContext());
		if (BrightKeyboardOptions.getSkinType(getContext()) != BrightKeyboardOptions.SkinType.CUSTOM_COLOR){
			customColor = null;
		}
		if (customImagePath != null){
			lookName = "black";
		}else if (customColor != null){
			lookName = "black_no_shine";
		}
			
		
		try{
			String customLayoutName = null;
			boolean isCustomKeyboard = false;
			EasyDurationNode lookAndLayoutIDDuration = null;
			Integer lookResourceID = BrightKeyboardKeyboard.getLookResourceID(lookName);
			Integer layoutResourceID = BrightKeyboardKeyboard.getLayoutResourceIDIfItExists(getContext(), layoutName);
			logIfEnabled("initKeyboard: layoutResourceID = " + layoutResourceID);
			// A layout name with no built-in resource is treated as a custom keyboard file. If
			// that file does not exist, the built-in us_margin layout is used instead.
			if (layoutResourceID == null){
				isCustomKeyboard = true;
				try{
					logIfEnabled("initKeyboard: custom keyboard");
					boolean customKeyboardExists = BrightKeyboardKeyboard.updateCustomKeyboardCache(getContext(), layoutName, true, lookAndLayoutIDDuration);
					logIfEnabled("initKeyboard: customKeyboardExists = " + customKeyboardExists);
					if (customKeyboardExists){
						customLayoutName = layoutName;
					}else{
						customLayoutName = null;
					}
					logIfEnabled("initKeyboard: customLayoutName = >>" + customLayoutName + "<<");
				}catch (Exception e) {
					BrightKeyboardUtil.handleError(getContext(), e, false);
					customLayoutName = null;
				}
				if (customLayoutName == null){
					logIfEnabled("initKeyboard: customLayoutName is null ==> a custom keyboard name has been specified but that keyboard does not exist");
					layoutResourceID = BrightKeyboardKeyboard.getLayoutResourceID(getContext(), "us_margin");
				}
			}
			EasyDurationNode readKeyboardDuration = null;
			// Computed here because it depends on the height set by updateKeyboardHeight above.
			fontSizeFactor = getFontSizeFactor();
			List<String> warnings = new ArrayList<String>();
			try{
				logIfEnabled("initKeyboard: loading keyboad with name '" + customLayoutName + "' and layoutResourceID = " + layoutResourceID);
				keyboard = new BrightKeyboardKeyboard(getContext(), getResources(), lookResourceID, layoutResourceID, customLayoutName, displayMetris, false, width, gapWidth, height, fontSizeFactor, customImagePath, customImageTransparency, customColor, userDefinedKeys, readKeyboardDuration, warnings);
			}catch (Exception e) {
				logIfEnabled("initKeyboard: error occured: >>" + EasyAndroidUtil.toStringAndroidBugfix(e) + "<<");
				if (isCustomKeyboard){
					BrightKeyboardUtil.handleError(getContext(), new Exception("Could not read custom keyboard", e), false);
					BrightKeyboardUtil.toast(getContext(), "Could not read custom keyboard. Error written to 'errors.log'", 4000);
					layoutResourceID = BrightKeyboardKeyboard.getLayoutResourceID(getContext(), BrightKeyboardKeyboard.getInternalLayoutNames().first());
					keyboard = new BrightKeyboardKeyboard(getContext(), getResources(), lookResourceID, layoutResourceID, null, displayMetris, false, width, gapWidth, height, fontSizeFactor, customImagePath, customImageTransparency, customColor, userDefinedKeys, readKeyboardDuration, warnings);
				}else{
					throw e;
				}
			}
			keyboard.setFontSizeShare(BrightKeyboardOptions.getTextSize(service));
			
			if (!warnings.isEmpty()){
				BrightKeyboardUtil.toast(getContext(), "Warnings: " + EasyUtil.toString(warnings, "\n - ", "", ""), 5000);
			}
			
			logIfEnabled("initKeyboard: used fontSizeFactor: " + fontSizeFactor + ", getFontSizeFactor: " + getFontSizeFactor() + ", width = " + width + ", height = " + height);
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, false);
			EasyAndroidLogger.error(e);
			errorText = EasyUtil.toString(e);
		}
	    
	    keyboard.setNextCharAutoCapitalize(nextCharAutoCapitalize());
	    // Converts repeats per minute into a delay. For example, 400 per minute is 6.67 per
	    // second, which gives a 150 ms interval.
	    characterRepeatIntervalInMillis = (long)(1000.0 / ((BrightKeyboardOptions.getKeyRepeatsPerMinute(service)) / 60.0));
	    
	    String subLayoutNameForInputTypeNumber = keyboard.getConfigSubLayoutForInputTypeNumber();
	    // Number fields get the layout's configured number sub-layout, or the stored one if none
	    // is configured, falling back to the first sub-layout when the name does not exist.
	    if (inputTypeNumber){
	    	String currentSubLayoutName = subLayoutNameForInputTypeNumber;
	    	if (currentSubLayoutName == null){
				currentSubLayoutName = BrightKeyboardOptions.getCurrentSubLayoutName(getContext());	    		
	    	}
			if (!keyboard.doesSubLayoutExist(currentSubLayoutName)){
				currentSubLayoutName = keyboard.getFirstSubLayoutName();
			}
			if (currentSubLayoutName != null){
				keyboard.setSubLayout(getContext(), currentSubLayoutName);				
			}
	    }else{
			String currentSubLayoutName = BrightKeyboardOptions.getCurrentSubLayoutName(getContext());
			// Other fields leave the number sub-layout so it does not stick after a number field,
			// and a language change requested above overrides the stored choice.
			if (currentSubLayoutName != null && currentSubLayoutName.equals(subLayoutNameForInputTypeNumber)){
				currentSubLayoutName = keyboard.getFirstSubLayoutName();
			}
			if (requestedSublayoutLanguage != null){
				currentSubLayoutName = keyboard.getSublayoutNameByLanguageISO639Part1(requestedSublayoutLanguage);
				if (currentSubLayoutName == null){
					currentSubLayoutName = keyboard.getFirstSubLayoutName();
				}
			}
			if (!keyboard.doesSubLayoutExist(currentSubLayoutName)){
				currentSubLayoutName = keyboard.getFirstSubLayoutName();
			}
			if (currentSubLayoutName != null){
				keyboard.setSubLayout(getContext(), currentSubLayoutName);				
			}
	    	
	    }
	    redraw();
	}
	
	private void logIfEnabled(String text){
		BrightKeyboardUtil.writeToLogIfEnabled(getContext(), text);

	}
	
	/**
	 * Uses the scale option for the current orientation, clamped to the range 0.3 to 3.
	 */
	public static double getKeyboardHeightScale(Context context){
		double result = 0;
		if (EasyAndroidGUIUtil.getScreenOrientation(context) == EasyAndroidGUIUtil.Orientation.PORTRAIT){
			result = BrightKeyboardOptions.getPortraitKeyboardHeightScale(context);
		}else{
			result = BrightKeyboardOptions.getLandscapeKeyboardHeightScale(context);
		}
		return EasyUtil.putInRange(result, 0.3, 3);
	}
	
	/**
	 * Height is the smallest of 10 cm, 80 % of the screen height, and screen width × share ×
	 * scale. Example: on a 6.5 cm wide portrait screen at scale 1 this gives 6.5 × 0.8 = 5.2 cm,
	 * converted to pixels with ydpi, and the result is passed on to the service.
	 */
	private void updateKeyboardHeight(){
	    keyboardHeightScale = getKeyboardHeightScale(service);

	    double keyboardHeightShare = 0.4;
		if (EasyAndroidGUIUtil.getScreenOrientation(service) == EasyAndroidGUIUtil.Orientation.PORTRAIT){
			keyboardHeightShare = 0.8;
	    }
	    
	    int maximumHeight = Math.min(getHeightInCMAsPixels(MAXIMUM_KEYBOARD_HEIGHT_IN_CM), getHeightInCMAsPixels(getScreenHeightInCM() * 0.8));
	    height = Math.min(maximumHeight, getHeightInCMAsPixels(getScreenWidthInCM() * keyboardHeightShare * keyboardHeightScale));
		service.sendPrivateCommandHeight(height);
	}
	
	/**
	 * Pixels divided by dots per inch gives inches; times 2.54 gives centimetres.
	 */
	private double getScreenWidthInCM(){
	    DisplayMetrics metrics = new DisplayMetrics();
	    dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return (metrics.widthPixels / metrics.xdpi) * 2.54f;
	}
	
	private double getScreenHeightInCM(){
	    DisplayMetrics metrics = new DisplayMetrics();
	    dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return (metrics.heightPixels / metrics.ydpi) * 2.54f;
	}
	
	private double getFontSizeFactor(){
		return getFontSizeFactor(dialog.getWindow().getWindowManager().getDefaultDisplay(), width, height, keyboardHeightScale);
	}
	
	/**
	 * Base size is the geometric mean of width and height divided by 3. For example, 1080 × 600
	 * gives about 805 / 3 ≈ 268. It is reduced by 20 % on screens with a diagonal over 15 cm, and
	 * a height scale below 1 shrinks it by half the reduction: scale 0.6 multiplies by 0.8.
	 */
	public static double getFontSizeFactor(Display display, double width, double height, double keyboardHeightScale){
	    double result = Math.sqrt(width * height) / 3;
	    if (display != null){
	    	if (BrightKeyboardView.getScreenDiagonaleInCM(display) > 15){
	    		result *= 0.8;
	    	}
	    }
	    
	    if (keyboardHeightScale < 1){
	    	result = result * (1 - (1 - keyboardHeightScale) / 2);
	    }
	    
	    return result;		
	}
	
	private static float getScreenDiagonaleInCM(Display display){
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    float width = ((display.getWidth() / metrics.xdpi) * 2.54f);
	    float height = ((display.getHeight() / metrics.ydpi) * 2.54f);
	    return (float) Math.sqrt(width * width + height * height);
	}
	
	private double getScreenHeightInPixels(){
		return dialog.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}
	/**
	 * Example: 2.54 cm at a ydpi of 400 gives 400 px. Widths use xdpi, because the two densities
	 * can differ.
	 */
	private int getHeightInCMAsPixels(double heightInCM){
	    DisplayMetrics metrics = new DisplayMetrics();
	    dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return (int)((heightInCM / 2.54f) * metrics.ydpi);		
	}
	private int getWidthInCMAsPixels(double widthInCM){
	    DisplayMetrics metrics = new DisplayMetrics();
	    dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return (int)((widthInCM / 2.54f) * metrics.xdpi);		
	}
	
	/**
	 * The parent is measured first so its children get measured, and then the fixed keyboard size
	 * overrides the result.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try{
			setMeasuredDimension(width, height);
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, false);
		}
	}    

	@Override
	public void onDraw(Canvas canvas){
		// Rebuilds stale per-key accessibility views before painting, so they match the layout
		// being drawn.
		if (!accesibilityKeyViewsUpdated){
			updateAccesibilityKeyViews();
		}
		if (canvas != null){
			try{
				canvas.drawColor(Color.argb(255, 0, 0, 0)); // black background
				paint.setAntiAlias(true);
				if (devToolsMode){
					devToolsView.draw(canvas, paint);
				}else{
					if (keyboard != null){
						keyboard.draw(canvas, paint, service.getClipboardHistory(), service.getClipboardHistoryScrollPos(), service.isClipboardHistoryEnabled());
						// Second half of the key flash: the pressed look has just been drawn, so
						// the key is released and redrawn 50 ms later.
						if (afterDrawReleaseKeyAndDrawAgain){
							keyboard.keysReleased();
							afterDrawReleaseKeyAndDrawAgain = false;
							redrawDelayed(KEY_DOWN_DELAY_IN_MILLIS);
						}
					}
				}
				if (errorText != null){
					paint.setColor(Color.BLACK);
					canvas.drawRect(0, (float)(getScreenHeightInPixels() - height), width, (float)getScreenHeightInPixels(), paint);
					EasyAndroidGUIUtil.drawAndWrapTextBelowWithOutline(errorText, 0, 0, width, canvas, paint, Color.RED, Color.WHITE);
				}
			}catch (Exception e) {
				BrightKeyboardUtil.handleError(getContext(), e, false);
			}
			// Child views are drawn explicitly after the keyboard; they are transparent.
			for (View i: accesibilityKeyViews){
				i.draw(canvas);
			}
		}
	}
	
	/**
	 * Removes all per-key views and, in per-key mode, adds one view over each key's draw
	 * rectangle, positioned with left and top margins. The updated flag is only set in that mode.
	 */
	private void updateAccesibilityKeyViews() {
		for (View i: accesibilityKeyViews){
			removeView(i);
		}
		accesibilityKeyViews.clear();
		if (accessibilityCreateViewsPerKey){
			if (keyboard != null){
				for (BrightKeyboardKey i: keyboard.getKeysOfCurrentSubLayout()){
					View view = createAccessibilityKeyView(i, keyboard.isShiftActive(), keyboard.isAltActive(), keyboard.isControlActive());
					Rect rect = i.getDrawRect();
					RelativeLayout.LayoutParams layoutParams = new LayoutParams(rect.width(), rect.height());
					layoutParams.leftMargin = rect.left;
					layoutParams.topMargin = rect.top;
					addView(view, layoutParams);
					accesibilityKeyViews.add(view);
				}
			}
			accesibilityKeyViewsUpdated = true;
			redraw();
		}
	}

	/**
	 * Returns a transparent clickable TextView whose content description is the spoken key text,
	 * so a screen reader can focus and activate it; a click runs the normal key press path.
	 */
	private View createAccessibilityKeyView(final BrightKeyboardKey key, boolean shiftActive, boolean altActive, boolean controlActive){
		TextView result = new TextView(getContext());
		result.setClickable(true);
		String text = EasyUtil.nullValue(getTextToSay(key), "");
		result.setText(text);
		result.setContentDescription(text);
		result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keyboardKeyDown(key);
			}
		});
		result.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
			}
		});
		result.setBackgroundColor(Color.TRANSPARENT);
		result.setTextColor(Color.TRANSPARENT);
		return result;
	}
	
    /**
     * Also runs on RepeatKeyTask's background thread. Control sends raw key events; system symbol
     * wraps the character in presses of its key code. Otherwise a template or key-code match
     * replaces the character, and only then is the possibly capitalised character committed.
     * Afterwards, unlocked modifiers are released and the capitalisation state is recomputed.
     */
    private void keyTyped(Character character, KeyCode keyCode, BrightKeyboardKey key){
    	try{
	    	lastTypedCharacter = character;
	    	lastTypedKeyCode = keyCode;
	    	lastTypedKey = key;
	    	Character useCharacter = character;
	    	if (keyboard.isNextCharAutoCapitalize()){
	    		if (useCharacter != null){
	    			useCharacter = Character.toUpperCase(useCharacter);
	    		}
	    	}
	    	if (character != null){
	    		if (keyboard.isControlActive()) {
	    			service.keyTypedDownUp(character, keyboard.isShiftActive(), keyboard.isAltActive(), keyboard.isControlActive());
	    		}else{
	    			if (keyboard.isSystemSymbolActive()) {
	    				service.simpleKeyDown(SYSTEM_SYMBOL_KEY_CODE);
	        			service.keyTypedDownUp(character, keyboard.isShiftActive(), keyboard.isAltActive(), keyboard.isControlActive());
	    				service.simpleKeyUp(SYSTEM_SYMBOL_KEY_CODE);
	    			}else{
	        			if (!processTemplateLogic(character)){
	        				service.keyTypedCommitText(useCharacter);
	        			}
	    				if (demoMode){
	    					textTyped(DEMO_VERSION_TEXT, null);
	    				}
	    			}
	    		}
	    	}else{
	    		// A key without a character is forwarded by code together with the modifier state
	    		// and the empty-field flag.
	    		service.keyTyped(keyCode, keyboard.isShiftActive(), keyboard.isAltActive(), keyboard.isControlActive(), isEmptyOrUnreadableField, debugText);
	    	}
	    	keyboard.setModifiersUpIfNotLocked(false);
	    	keyboard.setNextCharAutoCapitalize(nextCharAutoCapitalize());
	    	if (key != null && highlightPressedKeys){
				keyboard.keyDown(key);
				afterDrawReleaseKeyAndDrawAgain = true;
	    	}
	    	updateIsEmptyOrUnreadableField();
	    	updateAccesibilityKeyViewsAsynchronously();
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, false);
		}
    }
    
    /**
     * Looks at up to 20 characters before the cursor. The result is true for an empty or
     * all-whitespace field, or when the last character is whitespace and the last visible one ends
     * a sentence. Example: "Hi. " gives true, while "Hi." gives false until a space is typed.
     */
    private boolean nextCharAutoCapitalize(){
    	boolean result = false;
    	if (autoCapitalize){
    		Character lastNonWhitespaceChar = getLastNonWhitespaceChar(20);
    		Character lastChar = getLastChar(20);
    		if (lastNonWhitespaceChar == null || lastChar == null){
    			result = true;
    		}else{
    			if (lastChar == '\r' 
    				|| lastChar == '\n' 
    				|| lastChar == '\t' 
    				|| lastChar == ' '){
    				if (lastNonWhitespaceChar == '.' 
    					|| lastNonWhitespaceChar == '!'
    					|| lastNonWhitespaceChar == '?'){
    					result = true;
    				}
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * With line-break handling on, each character is posted 20 ms after the one before; for
     * "ab\n", a goes at 0 ms, b at 20 ms and ENTER at 40 ms. Modifiers are released and the key
     * highlighted right away, before the delayed characters run.
     */
    private void textTyped(String text, final BrightKeyboardKey key){
    	final int delayTimePerChar = 20;
    	int delayTime = 0;
    	text = text.replace("${BACKSPACE}", "" + BACKSPACE_CHAR);
    	for (char i : text.toCharArray()){
    		final Character currentChar = i;
    		if (lineBreakAsKeyCodeReceiverApp){
    			final char finalChar = currentChar;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (finalChar == '\n'){
							keyTyped(null, KeyCode.ENTER, null);
						}else if (finalChar == BACKSPACE_CHAR){
							keyTyped(null, KeyCode.BACKSPACE, null);
									
						}else{
							service.keyTypedCommitText(finalChar);
						}
					}
				}, delayTime);
				delayTime += delayTimePerChar;
    		}else{
    			service.keyTypedCommitText(currentChar);
    		}
    	}
    	keyboard.setModifiersUpIfNotLocked(false);
    	updateAccesibilityKeyViewsAsynchronously();
    	if (key != null && highlightPressedKeys){
			keyboard.keyDown(key);
			afterDrawReleaseKeyAndDrawAgain = true;
    	}
    }
    
	/**
	 * Trimming drops trailing whitespace, so this returns the last visible character, or null when
	 * there is none.
	 */
	private Character getLastNonWhitespaceChar(int lengthToCheck){
		String input = EasyUtil.nullValue(service.getInputConnection().getTextBeforeCursor(lengthToCheck, 0), "").trim();
		return input.length() == 0 ? null : input.charAt(input.length() - 1);
	}
	
    private Character getLastChar(int lengthToCheck){
		String input = EasyUtil.nullValue(service.getInputConnection().getTextBeforeCursor(lengthToCheck, 0), "");
		return input.length() == 0 ? null : input.charAt(input.length() - 1);
    }
    
    /**
     * Reads up to 9 characters before the cursor and appends the new one. Suffixes from 3 to 10
     * characters are tried in ascending order, so the shortest matching key wins. Example: with
     * template brb and "…br" in the field, typing b matches; the two typed characters are deleted,
     * the new b is never committed, and lastTemplate records the value's length and brb.
     */
    private boolean processTemplateLogic(char nextCharacter){
		InputConnection inputConnection = service.getInputConnection();
		String input = EasyUtil.nullValue(inputConnection.getTextBeforeCursor(TEMPLATE_KEY_LENGTH_MAX - 1, 0), "");
		input = input + nextCharacter;
		// A length of 1 means the field showed no text before the cursor, so the buffered
		// keystrokes stand in for it.
		if (input.length() == 1){
			typedTextWithUnreadabField += input;
			input = typedTextWithUnreadabField;
		}
		if (!processDirectKeyCodeTemplateLocic(input)){
			int inputLength = input.length();
			for (int length = TEMPLATE_KEY_LENGTH_MIN; length <= TEMPLATE_KEY_LENGTH_MAX; length++){
				if (inputLength >= length){
					String key = input.substring(inputLength - length);
					SortedMap<String, String> map = templates.get(length);
					if (map != null){
						String value = map.get(key);
						if (value != null){
							deleteLastCharacters(length - 1);
							if (!this.lineBreakAsKeyCodeReceiverApp){
								value = addIndentChars(value);
							}
							textTyped(value, null);
							preventClearLastTemplateBeforeTimeInMillis = System.currentTimeMillis() + LAST_TEMPLATE_CLEAR_PREVENT_DURATION_IN_MILLIS; // keeps onSelectionChange from clearing lastTemplate right away
							lastTemplate = new Pair<Integer, String>(value.length(), key);
							return true;
						}
					}
				}
			}
			return false;
		}else{
			return true;
		}
	}
    
	/**
	 * Fires when the typed text ends a "§<number>" pattern, for example typing > after "§<66".
	 * That key code is then sent down and up and the > is not committed. Text between the marks
	 * that is not a number falls through to normal typing.
	 */
	private boolean processDirectKeyCodeTemplateLocic(String input){
		boolean result = false;
		String keyCodeMark = "§<";
		String closeMark = ">";
		int posStart = input.lastIndexOf(keyCodeMark);
		if (posStart >= 0){
			int posEnd = input.lastIndexOf(closeMark);
			if (posEnd > posStart){
				String numberText = input.substring(posStart + keyCodeMark.length(), posEnd);
				int keyEventCode;
				try{
					keyEventCode = Integer.parseInt(numberText);
				}catch (Exception e) {
					return result;
				}
				service.keyDownUp(keyEventCode, false, false, false);
				BrightKeyboardUtil.toast(service, BrightKeyboardUtil.getAppName() + ": sending key code " + keyEventCode, 3000);
				result = true;
			}
		}
		return result;
	}
	
    /**
     * Deletes one character per call, as many times as requested.
     */
    private void deleteLastCharacters(int amount){
		InputConnection inputConnection = service.getInputConnection();
		for (int i = 0; i < amount; i++){
			inputConnection.deleteSurroundingText(1, 0);
		}    	
    }
    
    /**
     * Minute-precision timestamp with underscores between its parts, typed by the TIMESTAMP key.
     */
    private String getTimestampString(){
		return new SimpleDateFormat("yyyy_MM_dd__HH_mm").format(System.currentTimeMillis());
    }
    
	/**
	 * In per-key accessibility mode the child views handle clicks, so only the default handling
	 * runs. Returning the result of super keeps long-click detection working for key repeat.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (accessibilityCreateViewsPerKey){
			return super.onTouchEvent(event);
		}
		try{
			// Lifting the finger ends any key repeat.
			if (event.getAction() == MotionEvent.ACTION_UP){
				updateLastRepeatKeyTask(true, false);
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE){
				if (accessibilitySayKeyOnSwipe){
					BrightKeyboardKey key = getKeyAtPos((int)event.getX(), (int)event.getY());
					if (key != null){
						keySingleTouched(key);
					}				
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				// A new touch stops any repeat still running. In double-touch mode the first tap
				// only announces the key, and a second tap on the same key types it.
				updateLastRepeatKeyTask(true, false);
				BrightKeyboardKey key = getKeyAtPos((int)event.getX(), (int)event.getY());
				if (key != null){
					if (accessibilityDoubleTouchToType && !key.equals(accessibilitySingleTouchedKey)){
						// only single tap
						keySingleTouched(key);
					}else{
						accessibilitySingleTouchedKey = null;
						keyboardKeyDown(key);
					}
					redraw();
				}
			}
			if (devToolsMode && System.currentTimeMillis() >= devToolsStartHandleInputTime){
				devToolsView.onTouchEvent(event);
			}
		}catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, false);
		}
        return super.onTouchEvent(event);
	}
	
	/**
	 * Dispatch order matters: a custom code beats everything, backspace right after an insertion
	 * undoes it, and a character wins over text and code except on CHANGE_LAYOUT keys. Codes
	 * outside the internal set are forwarded with the unmodified character. Any key other than
	 * backspace clears lastTemplate, so undo only works immediately after an insertion.
	 */
	private void keyboardKeyDown(BrightKeyboardKey key){
		Character character = key.getChar(keyboard.getModifierMode());
		String text = key.getText();
		Character characterWithoutModifiers = key.getChar(ModifierMode.NONE);
		KeyCode code = key.getKeyCode();
		CustomKeyCode customKeyCode = key.getCustomKeyCode();
		if (code != KeyCode.BACKSPACE){
			lastTemplate = null;
		}
		if (customKeyCode != null){
			processCustomKeyCode(customKeyCode);
		}else if (code == KeyCode.BACKSPACE && lastTemplate != null){
			undoTemplate();
		}else if (code != KeyCode.CHANGE_LAYOUT && character != null){
			keyTyped(character, null, key);
		}else if (text != null){
			textTyped(text, key);
		}else if (code == KeyCode.TIMESTAMP){
			textTyped(getTimestampString(), key);
		}else if (code == KeyCode.SPEECH_INPUT){
			speechInputActionPerformed();
		}else if (code == KeyCode.UNDO){
			undoActionPerformed();
		}else if (code == KeyCode.REDO){
			redoActionPerformed();
		}else if (code == KeyCode.CAPS_LOCK){
			capsLockActionPerformed();
		}else if (code == KeyCode.DEV_TOOLS){
			openDevTools();
		}else if (!CODES_TO_HANDLE_INTERNALLY.contains(code)){
			keyTyped(characterWithoutModifiers, code, key);
		}else if (code == KeyCode.SHIFT){
			shiftActionPerformed();
		}else if (code == KeyCode.ALT){
			altActionPerformed();
		}else if (code == KeyCode.CONTROL){
			controlActionPerformed();
		}else if (code == KeyCode.SYSTEM_SYMBOL){
			handleSystemSymbolPressed();
		}else if (code == KeyCode.LABEL){
			handleLabelKeyPressed(key);
		}else if (code == KeyCode.CHANGE_LAYOUT){
			changeSubLayoutActionPerformed(key.getTargetLayoutName(keyboard.isShiftActive(), keyboard.isAltActive()));
		}else if (code == KeyCode.OPTIONS){
			optionsActionPerformed();
		}else if (code == KeyCode.CLIPBOARD_HISTORY_SCROLL_UP){
			clipboardHistoryScrollActionPerformed(-1);			
		}else if (code == KeyCode.CLIPBOARD_HISTORY_SCROLL_DOWN){
			clipboardHistoryScrollActionPerformed(1);			
		}else if (code == KeyCode.CLIPBOARD_HISTORY_ENTRY_1){
			pasteHistoryActionPerformed(0);
		}else if (code == KeyCode.CLIPBOARD_HISTORY_ENTRY_2){
			pasteHistoryActionPerformed(1);
		}else if (code == KeyCode.CLIPBOARD_HISTORY_ENTRY_3){
			pasteHistoryActionPerformed(2);
		}else if (code == KeyCode.CLIPBOARD_HISTORY_ENTRY_4){
			pasteHistoryActionPerformed(3);
		}else if (code == KeyCode.CLIPBOARD_HISTORY_ENTRY_5){
			pasteHistoryActionPerformed(4);
		}else if (code == KeyCode.CLEAR_CLIPBOARD_HISTORY){
			service.clearClipboardHistory();
		}else if (code == KeyCode.USER_DEFINED_KEY_1){
			userDefinedKeyActionPerformed(0);
		}else if (code == KeyCode.USER_DEFINED_KEY_2){
			userDefinedKeyActionPerformed(1);
		}else if (code == KeyCode.USER_DEFINED_KEY_3){
			userDefinedKeyActionPerformed(2);
		}else if (code == KeyCode.USER_DEFINED_KEY_4){
			userDefinedKeyActionPerformed(3);
		}else if (code == KeyCode.USER_DEFINED_KEY_5){
			userDefinedKeyActionPerformed(4);
		}else if (code == KeyCode.USER_DEFINED_KEY_6){
			userDefinedKeyActionPerformed(5);
		}else if (code == KeyCode.USER_DEFINED_KEY_7){
			userDefinedKeyActionPerformed(6);
		}else if (code == KeyCode.USER_DEFINED_KEY_8){
			userDefinedKeyActionPerformed(7);
		}else if (code == KeyCode.USER_DEFINED_KEY_9){
			userDefinedKeyActionPerformed(8);
		}else if (code == KeyCode.USER_DEFINED_KEY_10){
			userDefinedKeyActionPerformed(9);
		}else if (code == KeyCode.USER_DEFINED_KEY_11){
			userDefinedKeyActionPerformed(10);
		}else if (code == KeyCode.USER_DEFINED_KEY_12){
			userDefinedKeyActionPerformed(11);
		}else if (code == KeyCode.USER_DEFINED_KEY_13){
			userDefinedKeyActionPerformed(12);
		}else if (code == KeyCode.USER_DEFINED_KEY_14){
			userDefinedKeyActionPerformed(13);
		}else if (code == KeyCode.USER_DEFINED_KEY_15){
			userDefinedKeyActionPerformed(14);
		}else if (code == KeyCode.USER_DEFINED_KEY_16){
			userDefinedKeyActionPerformed(15);
		}
		// Layouts may switch sub-layout automatically after a key press, for example back from a
		// symbol page; modifiers are cleared only when the keyboard asks for it.
		if (!CODES_TO_HANDLE_INTERNALLY.contains(code) || USER_DEFINED_KEYS.contains(code)){
			boolean clearModifierKeys = keyboard.switchToNextSubLayoutIfRequired(getContext(), key);
			if (clearModifierKeys){
				keyboard.setModifiersUpIfNotLocked(false);
				updateAccesibilityKeyViewsAsynchronously();
				
			}
		}
		if (vibrateOnKeyPress){
			vibrate();
		}
		if (playSoundOnKeyPressEnabled && key.getConfigKeyType() != BrightKeyboardKey.KeyType.LABEL){
			playClickSoundSound();
		}
		if (accessibilityCreateViewsPerKey){
			if (!accesibilityKeyViewsUpdated){
				updateAccesibilityKeyViews();
			}
		}
		keyboard.updateHue();
		accessibilityKeyMayBeRepeated = true;
	}

	private void handleLabelKeyPressed(BrightKeyboardKey key) {
		// nothing to do
	}

	/**
	 * Sends the configured key code with its own modifier flags, whatever the on-screen modifier
	 * state.
	 */
	private void processCustomKeyCode(CustomKeyCode code) {
		service.keyDownUp(code.getValue(), code.isShift(), code.isAlt(), code.isControl());
	}
    
    /**
     * Undo and redo are sent as Ctrl+Z and Ctrl+Y key presses.
     */
    private void undoActionPerformed(){
    	service.keyTypedDownUp('z', false, false, true);
    }

    private void redoActionPerformed(){
    	service.keyTypedDownUp('y', false, false, true);
    }

	private void controlActionPerformed() {
		keyboard.controlPressed();
		updateAccesibilityKeyViewsAsynchronously();
	}

	private void altActionPerformed() {
		keyboard.altPressed();
		updateAccesibilityKeyViewsAsynchronously();
	}

	/**
	 * Posts the rebuild to the view's thread. keyTyped can run on RepeatKeyTask's background
	 * thread, and this keeps view changes off that thread; it also lets the rebuild run after the
	 * current modifier change.
	 */
	private void updateAccesibilityKeyViewsAsynchronously() {
		post(new Runnable() {
			
			@Override
			public void run() {
				updateAccesibilityKeyViews();
			}
		});
	}

	private void shiftActionPerformed() {
		keyboard.shiftPressed();
		updateAccesibilityKeyViewsAsynchronously();
	}

	private void capsLockActionPerformed() {
		keyboard.capsLockPressed();
		updateAccesibilityKeyViewsAsynchronously();
	}
	
	/**
	 * The keyboard reports whether the key was already down and pressed again; only then is a
	 * single system symbol key press sent.
	 */
	private void handleSystemSymbolPressed() {
		boolean downAndPressedAgain = keyboard.systemSymbolPressed();
		if (downAndPressedAgain){
			service.keyDownUp(SYSTEM_SYMBOL_KEY_CODE, false, false, false);
		}
	}

	private void speechInputActionPerformed(){
		SpeechInputManager.startSpeechInput(service, BrightKeyboardUtil.getAppName() + ": Speech Input", SPEECH_INPUT_NUMBER_OF_RESULTS_TO_RECEIVE);
	}

	/**
	 * Label keys stay silent. Other keys say their label, or the enum name when there is none, in
	 * localised form; layout-change keys say their target sub-layout name instead.
	 */
	private String getTextToSay(BrightKeyboardKey key){
		if (key == null || key.getConfigKeyType() == BrightKeyboardKey.KeyType.LABEL){
			return null;
		}
		String text = keyboard.getKeyLabel(key, service.getClipboardHistory(), service.getClipboardHistoryScrollPos(), service.isClipboardHistoryEnabled());
		KeyCode code = key.getKeyCode();
		String textToSay;
		if (text != null){
			textToSay = text;
		}else{
			textToSay = "" + code;
		}
		String result = accessibilityUtil.localize(getContext(), textToSay, androidAccessibilityTouchExplorationEnabled);
		if (key.getKeyCode() == KeyCode.CHANGE_LAYOUT){
			result = key.getTargetLayoutName(keyboard.isShiftActive(), keyboard.isAltActive());
		}
		
		return result;
	}
	
	/**
	 * Records the key as last typed so a following long press repeats it, and disables repeat
	 * until a real press. The announcement is skipped when it matches the previous one.
	 */
	private void keySingleTouched(BrightKeyboardKey key) {
		accessibilityKeyMayBeRepeated = false;
		lastTypedCharacter = key.getChar(keyboard.getModifierMode());
    	lastTypedKeyCode = key.getKeyCode();
    	lastTypedKey = key;
    	String textToSay = EasyUtil.nullValue(getTextToSay(key), "");
    	if (!textToSay.equals(lastSaidText)){
    		accessibilityUtil.sayText(service, textToSay, true, "" + service.getText(R.string.keyboard_keyboard_speech_ready));
    		lastSaidText = textToSay;
    	}
		accessibilitySingleTouchedKey = key;
	}
	
	/**
	 * adds the indent of the current line after each line break of the given text
	 */
	private String addIndentChars(String text){
		String result;
		if (text == null){
			result = null;
		}else{
			String indent = getIndentChars();
			result = text.replace("\n", "\n" + indent);
		}
		return result;
	}

	/**
	 * lastTemplate gets an empty replacement, so a following backspace removes the whole inserted
	 * text and types nothing back.
	 */
	private void userDefinedKeyActionPerformed(int keyIndex){
		String text = userDefinedKeys.getText(keyIndex);
		if (text != null){
			if (!lineBreakAsKeyCodeReceiverApp){
				text = addIndentChars(text);
			}
			textTyped(text, null);
			preventClearLastTemplateBeforeTimeInMillis = System.currentTimeMillis() + LAST_TEMPLATE_CLEAR_PREVENT_DURATION_IN_MILLIS; // keeps onSelectionChange from clearing lastTemplate right away
			lastTemplate = new Pair<Integer, String>(text.length(), "");
		}
		
	}
	
	/**
	 * Returns the leading spaces and tabs of the current line, found within the last 200
	 * characters. Example: if the line is "    foo", addIndentChars turns "a\nb" into "a\n    b".
	 * If no line break is in that window, the window's start counts as the line start.
	 */
	private String getIndentChars(){
		String text = EasyUtil.nullValue(service.getInputConnection().getTextBeforeCursor(INDENT_DETERMINE_LENGTH_MAX, 0), "");
		if (text == null){
			logIfEnabled("BrightKeyboadView.getIndentChars(): text is null");
		}else{
			logIfEnabled("BrightKeyboadView.getIndentChars(): text length = " + text.length());
		}
		if (text == null || text.length() == 0){
			return "";
		}
		int lineBreakPos = text.lastIndexOf('\n');
		if (lineBreakPos >= 0){
			text = text.substring(lineBreakPos + 1);
		}
		StringBuilder result = new StringBuilder();
		for (char i : text.toCharArray()){
			if (i == ' ' || i == '\t'){
				result.append(i);
			}else{
				break;
			}
			
		}
		return result.toString();
	}
	
	/**
	 * Plays at the configured volume on both channels, with no loop and at normal rate.
	 */
	private void playClickSoundSound(){
		if (clickSoundLoaded){
			soundPool.play(clickSoundID, playSoundOnKeyPressVolume, playSoundOnKeyPressVolume, 1, 0, 1f);
		}
	}
	
	private void vibrate() {
	    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(50);		
	}

	/**
	 * Entry buttons are relative to the scroll position. With scroll position 3, the second entry
	 * button (index 1) pastes history item 4. Indexes past the end are ignored.
	 */
	private void pasteHistoryActionPerformed(int index){
		if (service.getClipboardHistory() != null){
			index = index + service.getClipboardHistoryScrollPos();
			if (index < service.getClipboardHistory().size()){
				service.pasteTextActionPerformed(service.getClipboardHistory().get(index));
			}
		}
	}
	

	/**
	 * Clamps the position between 0 and the last history index; when the history is disabled the
	 * position is reset to 0.
	 */
	private void clipboardHistoryScrollActionPerformed(int amount) {
		if (!service.isClipboardHistoryEnabled()){
			service.setClipboardHistoryScrollPos(0);
		}else{
			service.setClipboardHistoryScrollPos(EasyUtil.putInRange(service.getClipboardHistoryScrollPos() + amount, 0, service.getClipboardHistory().size() - 1));
		}
	}

	/**
	 * A missing target only shows a toast. Otherwise the clipboard scroll position is reset and
	 * the per-key views are marked stale for the new sub-layout.
	 */
	private void changeSubLayoutActionPerformed(String targetSubLayoutName) {
		if (!keyboard.doesSubLayoutExist(targetSubLayoutName)){
			BrightKeyboardUtil.toast(getContext(), "Sub layout '" + targetSubLayoutName + "' does not exist.", 4000);
		}else{
			service.setClipboardHistoryScrollPos(0);
			boolean clearModifierKeys = keyboard.setSubLayout(getContext(), targetSubLayoutName);
			if (clearModifierKeys){
				keyboard.setModifiersUpIfNotLocked(false);
			}
			accesibilityKeyViewsUpdated = false;
			updateAccesibilityKeyViewsAsynchronously();
		}
	}


    /**
     * Deletes the inserted text and retypes the original key through textTyped, which skips
     * template matching, so the key is not expanded again. Example: 13 characters of "be right
     * back" are deleted and brb is typed.
     */
    private void undoTemplate(){
	   	deleteLastCharacters(lastTemplate.getFirst());
	   	textTyped(lastTemplate.getSecond(), null);
	   	lastTemplate = null;
    }
    
    /**
     * Synchronized because it is reached from the touch and long-click handlers. Stopping only
     * sets a flag; the running task ends after its current sleep and types nothing more.
     */
    private synchronized void updateLastRepeatKeyTask(boolean stop, boolean start){
    	if (stop && repeatKeyTask != null){
    		repeatKeyTask.stop();
    		repeatKeyTask = null;
    	}
    	if (start){
    		repeatKeyTask = new RepeatKeyTask(lastTypedCharacter, lastTypedKeyCode, lastTypedKey);
    		repeatKeyTask.execute();
    	}
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context;
     * holding control shows the code button.
     */
    private void optionsActionPerformed(){
    	Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClass(getContext(), SettingsActivity.class);
    	if (keyboard.isControlActive()){
    		intent.putExtra("showCodeButton", true);
    	}
    	getContext().startActivity(intent);
    }
    
    /**
     * postInvalidate may be called from any thread, so redraws requested from key repeat still
     * work.
     */
    public void redraw(){
		try{
			postInvalidate();
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void redrawDelayed(long delayMilliseconds){
		try{
			postInvalidateDelayed(delayMilliseconds);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    

    /**
     * Returns null in dev tools mode, so keyboard keys cannot be hit while the dev tools are
     * shown.
     */
    private BrightKeyboardKey getKeyAtPos(int posXInPixels, int posYInPixels){
    	return !devToolsMode && keyboard != null ? keyboard.getKeyAtPos(posXInPixels, posYInPixels) : null;
    }
    /**
     * Reads one character on each side of the cursor, and only while the flag is still true.
     */
    private void updateIsEmptyOrUnreadableField(){
    	if (isEmptyOrUnreadableField){
        	InputConnection conn = service.getInputConnection();
        	String text = "" + EasyUtil.nullValue(conn.getTextBeforeCursor(1, 0), "") + EasyUtil.nullValue(conn.getTextAfterCursor(1, 0), "");
			debugText = "text='" + text + "'";
        	isEmptyOrUnreadableField = text.length() == 0;
    	}
    }
    
    /**
     * Clears lastTemplate unless the change falls inside the protection window after an insertion.
     * Only redraws when the capitalisation state actually changed.
     */
    public void onSelectionChange(int newSelStart, int newSelEnd){
    	if (System.currentTimeMillis() > preventClearLastTemplateBeforeTimeInMillis){
    		lastTemplate = null;
    	}
    	typedTextWithUnreadabField = "";
    	updateIsEmptyOrUnreadableField();
    	if (keyboard.setNextCharAutoCapitalize(nextCharAutoCapitalize())){
    		redraw();
    	}
    }
    
    
    public void setCodeReceiverApp(boolean isKeyCodeReceiverApp){
    	this.isKeyCodeReceiverApp = isKeyCodeReceiverApp;
    }

    public void setAutoCapitalizePossibleInApp(boolean autoCapitalizePossibleInApp){
    	this.autoCapitalizePossibleInApp = autoCapitalizePossibleInApp;
    }
    public void setLineBreakAsKeyCodeReceiverApp(boolean lineBreakAsKeyCodeReceiverApp){
    	this.lineBreakAsKeyCodeReceiverApp = lineBreakAsKeyCodeReceiverApp;
    }
    
    
    /**
     * The loaded flag is reset together with the release, so later click requests are skipped
     * instead of hitting a released pool.
     */
    public void onDestroy(){
    	try{
    		if (soundPool != null){
    			soundPool.release();
    			soundPool = null;
    			clickSoundLoaded = false;
    		}
    		accessibilityUtil.destroy();
	    }catch (Exception e){
	    	EasyAndroidLogger.warn("Error while realeaing sound pool: " + EasyAndroidUtil.toStringAndroidBugfix(e));
	    }
    }
    
	/**
	 * Handles key repeat if necessary
	 *
	 */
	private class RepeatKeyTask extends AsyncTask<Object, Object, Object>{
		
		/**
		 * Set by stop and checked after each sleep, so a stop during a sleep prevents one more
		 * repeat.
		 */
		private boolean wantToStop = false;

		private Character character;
		private KeyCode keyCode;
		private BrightKeyboardKey key;
		
		public RepeatKeyTask(Character character, KeyCode keyCode, BrightKeyboardKey key) {
			this.character = character;
			this.keyCode = keyCode;
			this.key = key;
		}

		public void stop(){
			wantToStop = true;
		}
		
		/**
		 * The first repeat comes one full interval after the task starts. After that, each sleep
		 * subtracts the time the last keyTyped took. With a 150 ms interval and 20 ms of typing,
		 * the next sleep is 130 ms. The click sound is rate-limited separately.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			long startTime = System.currentTimeMillis();
			long sleepTime = characterRepeatIntervalInMillis;
			long nextClickSoundTime = System.currentTimeMillis();
			while (!wantToStop){
				long sleptTime = System.currentTimeMillis() - startTime;
				long timeToSleep = Math.max(sleepTime - sleptTime, 0);
				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {
				}
				startTime = System.currentTimeMillis();
				if (!wantToStop){
					if (playSoundOnKeyPressEnabled && System.currentTimeMillis() >= nextClickSoundTime){
						playClickSoundSound();
						nextClickSoundTime = System.currentTimeMillis() + CLICK_SOUND_TIME_DELAY_ON_KEY_REPEAT_IN_MILLIS;
					}
					keyTyped(character, keyCode, key);
				}
			}
			return null;
		}
	}
    
    
    //*******************************
    //
    //   Devtools
    //
    //*******************************
    
    private void closeDevTools(){
    	devToolsMode = false;
    	invalidate();
    }
    
    private void openDevTools(){
    	if (!BrightKeyboardUtil.isDevelopingFeaturesEnabled()){
			BrightKeyboardUtil.toast(service, "Development tools are only available in Hacking & Developing Keyboard", 3000);
			return;
    	}
    	devToolsMode = true;
    	// Input is ignored for 500 ms so the touch that pressed DEV_TOOLS is not delivered to the
    	// dev tools view.
    	devToolsStartHandleInputTime = System.currentTimeMillis() + 500;
    	
    }
    
	private void hideKeyboardActionPerformed() {
		onCloseKeyboard();
    	service.closeKeyboard();
	}
	
	/**
	 * Resets the dev tools to their menu and leaves dev tools mode, so the next opening of the
	 * keyboard shows the keys.
	 */
	public void onCloseKeyboard(){
		if (devToolsView != null){
			devToolsView.onCloseKeyboard();
			devToolsView.openMenu();
		}
		devToolsMode = false;
	}

	public void updateState(){
		if (devToolsView != null){
			devToolsView.updateState();
		}
	}

	public void onKeyboardHidden() {
		onCloseKeyboard();
	}
}
