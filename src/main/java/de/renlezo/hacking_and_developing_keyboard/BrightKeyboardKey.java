/*
 * Models one key of a configurable on-screen keyboard. It parses a key element from XML into
 * config fields, turns those grid-unit values into pixel rectangles, chars, labels and looks for
 * one concrete keyboard size, paints the key on a Canvas, and writes the config back to XML. The
 * usual path is readConfig (pure parsing) called from read (layout, chars, looks, label image),
 * followed by repeated draw and getLabel calls that receive the current modifier states and
 * clipboard or user-key data from the caller. The editor works on config-only instances through
 * the getters, setters, copyValues, the derive methods and addKeyXMLNode. A static id counter and
 * a static scaled-image cache are shared by all instances.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Pair;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyCacheMap;
import de.renlezo.generalclasses.bl.EasyDurationNode;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXMLNode;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.KeyCode;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.ModifierMode;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sorting is by configured position first (see compareTo), while equality is by the per-instance
 * id alone, so two keys with identical config are still different keys.
 */
public class BrightKeyboardKey implements Comparable<BrightKeyboardKey> {

	/**
	 * State of a modifier as passed to draw, getLabel and getLook; DOWN and LOCK each select their
	 * own Look for modifier keys, and for ordinary keys any non-UP shift state switches to the
	 * shift label.
	 */
	public enum KeyState {
		UP,
		DOWN,
		LOCK,
	}
	
	/**
	 * Parsed from the keyType attribute by parseConfigType and written back by
	 * toXMLValue(KeyType); read picks the set of looks from it, while getLook chooses among those
	 * looks by the separate key code.
	 */
	public enum KeyType {
		PLAIN_LETTER,	//auto-capitalized by "auto-capitalize for next char"-option.
		PLAIN,			//one or two labels representing chars, no auto capitalize.
		TEXT,
		CUSTOM_CODE,
		OPTION,
		SHIFT,
		CAPS_LOCK,
		ALT,
		CONTROL,
		FUNCTION,
		SYSTEM_SYMBOL,
		LABEL,
	}

	/**
	 * Controls how read places the key relative to the central gap of a split keyboard: LEFT adds
	 * no offset, RIGHT shifts the key by the gap width, STRETCH widens it by the gap width, and
	 * ONLY_IN_GAP positions it from the keyboard's middle and drops it when there is no gap or it
	 * does not fit inside the gap.
	 */
	public enum SplitMode {
		LEFT,
		RIGHT,
		STRETCH,
		ONLY_IN_GAP,
	}

	/**
	 * XML spellings of the key types; the same strings feed KEY_TYPE_NAMES, parseConfigType and
	 * toXMLValue(KeyType), so renaming one changes the file format for all three.
	 */
	private static final String KEY_TYPE_NAME_PLAIN_LETTER = "plainLetter";
	private static final String KEY_TYPE_NAME_PLAIN = "plain";
	private static final String KEY_TYPE_NAME_TEXT = "text";
	private static final String KEY_TYPE_NAME_CUSTOM_CODE = "customCode";
	private static final String KEY_TYPE_NAME_OPTION = "option";
	private static final String KEY_TYPE_NAME_SHIFT = "shift";
	private static final String KEY_TYPE_NAME_CAPS_LOCK = "capsLock";
	private static final String KEY_TYPE_NAME_ALT = "alt";
	private static final String KEY_TYPE_NAME_CONTROL = "control";
	private static final String KEY_TYPE_NAME_FUNCTION = "function";
	private static final String KEY_TYPE_NAME_SYSTEM_SYMBOL = "systemSymbol";
	private static final String KEY_TYPE_NAME_LABEL = "label";

	/**
	 * Used by readConfig to reject unknown keyType values before parsing; as a TreeSet it prints
	 * the allowed names sorted in the error message. A new type name must be added here as well as
	 * to parseConfigType, or readConfig throws before parsing is reached.
	 */
	private static final SortedSet<String> KEY_TYPE_NAMES = new TreeSet<String>(Arrays.asList(new String[]{
			KEY_TYPE_NAME_PLAIN, KEY_TYPE_NAME_PLAIN_LETTER, KEY_TYPE_NAME_TEXT, KEY_TYPE_NAME_CUSTOM_CODE, KEY_TYPE_NAME_FUNCTION, KEY_TYPE_NAME_OPTION, KEY_TYPE_NAME_SHIFT, KEY_TYPE_NAME_CAPS_LOCK, KEY_TYPE_NAME_ALT, KEY_TYPE_NAME_CONTROL, KEY_TYPE_NAME_SYSTEM_SYMBOL, KEY_TYPE_NAME_LABEL}));
	
	/**
	 * XML spellings of KeyCode values, mapped one to one by parseKeyCode and toXMLValue(KeyCode).
	 * Some strings coincide with key type names, which does not clash because they are read from
	 * different attributes.
	 */
	private static final String KEY_CODE_NAME_LABEL = "label";
	private static final String KEY_CODE_NAME_SHIFT = "shift";
	private static final String KEY_CODE_NAME_ALT = "alt";
	private static final String KEY_CODE_NAME_CONTROL = "control";
	private static final String KEY_CODE_NAME_SYSTEM_SYMBOL = "systemSymbol";
	private static final String KEY_CODE_NAME_BACKSPACE = "backspace";
	private static final String KEY_CODE_NAME_ENTER = "enter";
	private static final String KEY_CODE_NAME_CHANGE_LAYOUT = "changeLayout";
	private static final String KEY_CODE_NAME_HIDE = "hide";
	private static final String KEY_CODE_NAME_DELETE = "delete";
	private static final String KEY_CODE_NAME_ESCAPE = "escape";
	private static final String KEY_CODE_NAME_F1 = "F1";
	private static final String KEY_CODE_NAME_F2 = "F2";
	private static final String KEY_CODE_NAME_F3 = "F3";
	private static final String KEY_CODE_NAME_F4 = "F4";
	private static final String KEY_CODE_NAME_F5 = "F5";
	private static final String KEY_CODE_NAME_F6 = "F6";
	private static final String KEY_CODE_NAME_F7 = "F7";
	private static final String KEY_CODE_NAME_F8 = "F8";
	private static final String KEY_CODE_NAME_F9 = "F9";
	private static final String KEY_CODE_NAME_F10 = "F10";
	private static final String KEY_CODE_NAME_F11 = "F11";
	private static final String KEY_CODE_NAME_F12 = "F12";
	private static final String KEY_CODE_NAME_TAB = "tab";
	private static final String KEY_CODE_NAME_CUT = "cut";
	private static final String KEY_CODE_NAME_COPY = "copy";
	private static final String KEY_CODE_NAME_PASTE = "paste";
	private static final String KEY_CODE_NAME_SELECT_ALL = "selectAll";
	private static final String KEY_CODE_NAME_PAGE_UP = "pageUp";
	private static final String KEY_CODE_NAME_PAGE_DOWN = "pageDown";
	private static final String KEY_CODE_NAME_HOME = "home";
	private static final String KEY_CODE_NAME_END = "end";
	private static final String KEY_CODE_NAME_CURSOR_UP = "cursorUp";
	private static final String KEY_CODE_NAME_CURSOR_DOWN = "cursorDown";
	private static final String KEY_CODE_NAME_CURSOR_LEFT = "cursorLeft";
	private static final String KEY_CODE_NAME_CURSOR_RIGHT = "cursorRight";
	private static final String KEY_CODE_NAME_PAUSE = "pause";
	private static final String KEY_CODE_NAME_PRINT = "print";
	private static final String KEY_CODE_NAME_INSERT = "insert";
	private static final String KEY_CODE_NAME_OPTIONS = "options";
	private static final String KEY_CODE_NAME_TIMESTAMP = "timeStamp";
	private static final String KEY_CODE_NAME_SPEECH_INPUT = "speechInput";
	private static final String KEY_CODE_NAME_UNDO = "undo";
	private static final String KEY_CODE_NAME_REDO = "redo";
	private static final String KEY_CODE_NAME_CAPS_LOCK = "capsLock";
	private static final String KEY_CODE_NAME_DEV_TOOLS = "devTools";
	/**
	 * The five clipboard entry codes become slots 0 to 4 through getClipboardHistoryEntryIndex,
	 * which switches the key into the clipboard branch of getLabel and draw.
	 */
	private static final String KEY_CODE_CLIPBOARD_HISTORY_SCROLL_UP = "clipboardHistoryScrollUp";
	private static final String KEY_CODE_CLIPBOARD_HISTORY_SCROLL_DOWN = "clipboardHistoryScrollDown";
	private static final String KEY_CODE_CLIPBOARD_HISTORY_ENTRY_1 = "clipboardHistoryEntry1";
	private static final String KEY_CODE_CLIPBOARD_HISTORY_ENTRY_2 = "clipboardHistoryEntry2";
	private static final String KEY_CODE_CLIPBOARD_HISTORY_ENTRY_3 = "clipboardHistoryEntry3";
	private static final String KEY_CODE_CLIPBOARD_HISTORY_ENTRY_4 = "clipboardHistoryEntry4";
	private static final String KEY_CODE_CLIPBOARD_HISTORY_ENTRY_5 = "clipboardHistoryEntry5";
	private static final String KEY_CODE_CLEAR_CLIPBOARD_HISTORY = "clearClipboardHistory";

	/**
	 * User defined key codes, mapped to indices 0 to 15 by getUserDefinedKeyEntryIndex; those
	 * indices are handed to UserDefinedKeysCollection.getLabel.
	 */
	private static final String KEY_CODE_USER_DEFINED_KEY_1 = "userDefinedKey1";
	private static final String KEY_CODE_USER_DEFINED_KEY_2 = "userDefinedKey2";
	private static final String KEY_CODE_USER_DEFINED_KEY_3 = "userDefinedKey3";
	private static final String KEY_CODE_USER_DEFINED_KEY_4 = "userDefinedKey4";
	private static final String KEY_CODE_USER_DEFINED_KEY_5 = "userDefinedKey5";
	private static final String KEY_CODE_USER_DEFINED_KEY_6 = "userDefinedKey6";
	private static final String KEY_CODE_USER_DEFINED_KEY_7 = "userDefinedKey7";
	private static final String KEY_CODE_USER_DEFINED_KEY_8 = "userDefinedKey8";
	private static final String KEY_CODE_USER_DEFINED_KEY_9 = "userDefinedKey9";
	private static final String KEY_CODE_USER_DEFINED_KEY_10 = "userDefinedKey10";
	private static final String KEY_CODE_USER_DEFINED_KEY_11 = "userDefinedKey11";
	private static final String KEY_CODE_USER_DEFINED_KEY_12 = "userDefinedKey12";
	private static final String KEY_CODE_USER_DEFINED_KEY_13 = "userDefinedKey13";
	private static final String KEY_CODE_USER_DEFINED_KEY_14 = "userDefinedKey14";
	private static final String KEY_CODE_USER_DEFINED_KEY_15 = "userDefinedKey15";
	private static final String KEY_CODE_USER_DEFINED_KEY_16 = "userDefinedKey16";

	/**
	 * Attribute names of a key element. top, left, width and height are in grid units that read
	 * multiplies by the grid size and the keyboard's pixel size; a width or height of 0 means the
	 * layout's default size.
	 */
	private static final String TOP_ATTRIBUTE_NAME = "top";

	private static final String LEFT_ATTRIBUTE_NAME = "left";

	private static final String WIDTH_ATTRIBUTE_NAME = "width";

	private static final String HEIGHT_ATTRIBUTE_NAME = "height";

	private static final String PLAIN_CHAR_ATTRIBUTE_NAME = "plain";

	private static final String SHIFT_CHAR_ATTRIBUTE_NAME = "shift";

	private static final String ALT_CHAR_ATTRIBUTE_NAME = "alt";

	/**
	 * splitMode is mandatory: readConfig throws when it is absent or is not one of the four names
	 * below.
	 */
	private static final String SPLIT_MODE_ATTRIBUTE_NAME = "splitMode";

	private static final String SPLIT_MODE_NAME_LEFT = "left";

	private static final String SPLIT_MODE_NAME_RIGHT = "right";

	private static final String SPLIT_MODE_NAME_STRETCH = "stretch";

	private static final String SPLIT_MODE_NAME_ONLY_IN_GAP = "onlyInGap";

	/**
	 * keyType is mandatory and must be one of KEY_TYPE_NAMES.
	 */
	private static final String KEY_TYPE_ATTRIBUTE_NAME = "keyType";

	/**
	 * nextLayout and the three targetLayout attributes hold sub-layout names; getTargetLayoutName
	 * picks among the target ones by modifier, and referencesSubLayout, renameSubLayout and
	 * getAllReferredSubLayouts treat all four together.
	 */
	private static final String NEXT_LAYOUT_ATTRIBUTE_NAME = "nextLayout";

	private static final String TARGET_LAYOUT_PLAIN_ATTRIBUTE_NAME = "targetLayout";

	private static final String TARGET_LAYOUT_SHIFT_ATTRIBUTE_NAME = "targetLayoutShift";

	private static final String TARGET_LAYOUT_ALT_ATTRIBUTE_NAME = "targetLayoutAlt";

	private static final String KEY_CODE_ATTRIBUTE_NAME = "keyCode";

	/**
	 * label overrides every char-derived label in read; it is passed through
	 * EmojiUtil.decodeEmojis when read and encodeEmojis when written.
	 */
	private static final String EXPLICIT_LABEL_ATTRIBUTE_NAME = "label";

	private static final String LABEL_IMAGE_ATTRIBUTE_NAME = "labelImage";

	/**
	 * The custom code attributes are only read when keyType is customCode; customCodeValue is then
	 * required and the three modifier flags default to false.
	 */
	private static final String CUSTOM_CODE_VALUE_ATTRIBUTE_NAME = "customCodeValue";

	private static final String CUSTOM_CODE_ALT_ATTRIBUTE_NAME = "customCodeAlt";

	private static final String CUSTOM_CODE_SHIFT_ATTRIBUTE_NAME = "customCodeShift";

	private static final String CUSTOM_CODE_CONTROL_ATTRIBUTE_NAME = "customCodeControl";

	//calculated values for the given key.
	private Rect rect;			//hit box
	/**
	 * Inset of rect by the key margin on each side. All painting and clipping uses this, while
	 * touches are tested against the larger rect, so the margin between keys still registers a
	 * press.
	 */
	private Rect drawRect;		//display rect
	/**
	 * Char sent per modifier mode, filled in read from the plain, shift and alt attributes; modes
	 * without an attribute have no entry and getChar returns null for them.
	 */
	private EnumMap<ModifierMode, Character> chars;
	/**
	 * Labels shown on the key. For plain letters plainLabel is stored upper-case and shiftLabel is
	 * cleared; an explicit label replaces plainLabel and clears the other two.
	 */
	private String plainLabel;
	private String shiftLabel;
	private String altLabel;
	/**
	 * Used as both the x and y radius of every rounded rectangle and clip path in draw.
	 */
	private int keyEdgeRadius;  //0=rectangle, >0=rounded
	/**
	 * Height in pixels of the highlight band painted at the top of the key; read derives it from
	 * the layout's share like a grid height, and 0 turns the band off.
	 */
	private int shineAreaHeight;
	/**
	 * Set in read from the rect and the display's dpi; the constructor's value of 1 only remains
	 * for keys that never went through read.
	 */
	private double keyHeightInCM;	//shorter side of the key in centimeters
	/**
	 * When set, the key shows this bitmap instead of any text and getLabel returns null. It is
	 * already tinted with the up look's foreground colour, so draw paints it with full alpha and
	 * no colour of its own.
	 */
	private Bitmap labelImage; // null if no images set
	/**
	 * Same image tinted with the outline colour; drawOutlineImage stamps it at the eight one-pixel
	 * offsets around the image to form an outline.
	 */
	private Bitmap labelImageOutline;
	/**
	 * Pixel margins subtracted twice from the rect's size to get the box the label image is scaled
	 * into.
	 */
	private int imageLabelMarginX;
	private int imageLabelMarginY;
	//not-null if the keys represent the clipboard history.
	//The value 0 represents the first clipboard history entry. 1 represents the second.
	private Integer clipboardHistoryEntryIndex;
	//not-null if the keys represent the user defined keys.
	private Integer userDefinedKeyEntryIndex;

	//configured values read from the XML
	private double configLeft;
	/**
	 * configLeft and configTop are the key's position in grid units; read multiplies them by the
	 * grid size and by the content width or keyboard height.
	 */
	private double configTop;
	/**
	 * null means the caller's default size; readConfig maps a width or height of 0 to null and
	 * addKeyXMLNode omits null, so the value round-trips.
	 */
	private Double configWidth;
	private Double configHeight;
	private SplitMode configSplitMode;
	/**
	 * Raw char attributes; read requires each to be at most one character and copies them into
	 * chars and into the labels.
	 */
	private String configPlainCharString;
	private String configShiftCharString;
	private String configAltCharString;
	/**
	 * Optional; decides the look choice in getLook and whether the key is a clipboard or user
	 * defined key.
	 */
	private KeyCode configKeyCode;
	private KeyType configKeyType;
	/**
	 * Sub-layout names; getTargetLayoutName falls back from alt to shift to plain.
	 */
	private String configTargetLayoutNamePlain = null;
	private String configTargetLayoutNameShift = null;
	private String configTargetLayoutNameAlt = null;
	private String configNextLayoutName = null;
	private String configExplicitLabel = null;
	/**
	 * Required for CUSTOM_CODE keys and turned into a CustomKeyCode by getCustomKeyCode together
	 * with the three modifier flags below.
	 */
	private Integer configCustomCodeValue = null;
	private boolean configCustomCodeShift = false;
	private boolean configCustomCodeAlt = false;
	private boolean configCustomCodeControl = false;
	/**
	 * Name of a drawable resource field; read resolves it through getImageID inside
	 * loadAndScaleImage.
	 */
	private String configLabelImageName;

	/**
	 * Assigned from lastID in the constructor; equals and the final tiebreak of compareTo rely on
	 * it alone.
	 */
	private long id;
	
	/**
	 * Shared counter across all instances, increased by one per construction, including copies
	 * made by copyValues.
	 */
	private static long lastID = 0;

	/**
	 * Reference size for calculateFactorByKeySizeInCM: a key whose shorter side has this length
	 * gets factor 1 at a share of 1.
	 */
	private static final double NORMAL_KEY_HEIGHT_IN_CM = 0.25;   //this key would have the default font size (in the theme)
	
	/**
	 * Looks for the three states, looked up by name in read according to the key type. lookDown
	 * and lookLock stay null for types that do not set them, and draw then falls back to lookUp.
	 */
	private Look lookUp;
	private Look lookDown;
	private Look lookLock;

	/**
	 * Share of the draw rect's height used as font size for single-letter keys; a 100 px high key
	 * with font size factor and share 1 gets a 70 px letter.
	 */
	private static final double FONT_SIZE_CONVERSION_FACTOR = 0.7;
	
	/**
	 * Shared by all keys and keyed by image name, target size and both colours, so equally sized
	 * keys with the same image reuse one pair of bitmaps; the constructor argument is 100.
	 */
	private static EasyCacheMap<String, Pair<Bitmap, Bitmap>> scaledImagesCache = new EasyCacheMap<String, Pair<Bitmap, Bitmap>>(100);

	/**
	 * Private: instances come from readConfig, createNewKeyConfig or copyValues. Each gets the
	 * next id, an empty char map and no image or clipboard/user-key role.
	 */
	private BrightKeyboardKey(){
		this.id = lastID;
		lastID++;
	
		this.keyHeightInCM = 1;
		this.chars = new EnumMap<BrightKeyboardView.ModifierMode, Character>(BrightKeyboardView.ModifierMode.class);
		this.labelImage = null;
		this.labelImageOutline = null;
	
		this.clipboardHistoryEntryIndex = null;
		this.userDefinedKeyEntryIndex = null;
		
	}
	
	/**
	 * Returns the text the key currently shows, using the same decisions as draw without painting.
	 * Image keys give null. For plain, plain-letter and option keys a non-empty alt label wins
	 * whenever alt is not UP. Clipboard keys show the entry at their slot plus the scroll
	 * position, e.g. slot 2 with scroll 3 gives entry 5, returned as "6) " followed by the entry
	 * and cut to 100 characters. The placeholder strings here must stay in step with those in
	 * draw.
	 */
	public String getLabel(KeyState shiftState, KeyState altState, KeyState controlState, KeyState systemSymbolState, boolean nextCharAutoCapitalize, List<String> clipboardHistoryEntries, int clipboardHistoryScrollPos, boolean clipboardHistoryEnabled, UserDefinedKeysCollection userDefinedKeys) {
		if (labelImage != null) {
			return null;
		}
		if ((configKeyType == KeyType.PLAIN || configKeyType == KeyType.PLAIN_LETTER || configKeyType == KeyType.OPTION) && (altLabel != null) && (altLabel.length() > 0) && (altState != KeyState.UP)) {
			return altLabel;
		}
		
		String result = null;
		if (this.clipboardHistoryEntryIndex != null) {
			int entryIndex = this.clipboardHistoryEntryIndex + clipboardHistoryScrollPos;
			if (!clipboardHistoryEnabled) {
				result = "(You've disabled the clipboard history)";
			} else {
				// An empty history gives a placeholder; a scrolled index past the end of a
				// non-empty history leaves the result null.
				if (clipboardHistoryEntries.size() == 0) {
					result = "(No entries)";
				} else if (entryIndex < clipboardHistoryEntries.size()) {
					result = (entryIndex + 1) + ") " + clipboardHistoryEntries.get(entryIndex);
					if (result.length() > 100) {
						result = result.substring(0, 100);
					}
				}
			}
		} else if (this.userDefinedKeyEntryIndex != null) {
			// With no user defined keys configured, only the first two such keys show hint text;
			// the others return null.
			if (userDefinedKeys.isEmpty()) {
				if (userDefinedKeyEntryIndex == 0) {
					result = "(User defined key)";
				}
				if (userDefinedKeyEntryIndex == 1) {
					result = "(Configure in options)";
				}
			} else {
				result = userDefinedKeys.getLabel(userDefinedKeyEntryIndex);
			}
		} else {
			// Plain letters are stored upper-case, so they are lowered only when shift is UP and
			// the next char is not to be auto-capitalized.
			if (configKeyType == KeyType.PLAIN_LETTER) {
				if (shiftState == KeyState.UP && !nextCharAutoCapitalize) {
					result = plainLabel.toLowerCase();
				} else {
					result = plainLabel;
				}
			} else {
				// Other keys switch to the shift label when shift is DOWN or LOCK and a non-empty
				// shift label exists, and otherwise show the plain label.
				if (shiftState != KeyState.UP && (shiftLabel != null) && (shiftLabel.length() > 0)) {
					result = shiftLabel;
				} else {
					if (configKeyType == KeyType.PLAIN || (shiftLabel != null && shiftLabel.length() > 0) || (altLabel != null && altLabel.length() > 0)) {
						result = plainLabel;
					} else {
						result = plainLabel;
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Paints the key into drawRect in layers: optional background image, background colour, editor
	 * highlight, top shine band, then either the label image or the text labels under a rounded
	 * clip, and last the key outline. The look comes from getLook for the current modifier states
	 * and pressed key. fontSizeShare scales the single-letter font size and, below 0.8, moves
	 * letters to the left. The shared Paint is left with changed colour, style, typeface and text
	 * size, so callers must set what they need before their own drawing.
	 */
	public void draw(Canvas canvas, Paint paint, KeyState shiftState, KeyState altState, KeyState controlState, KeyState systemSymbolState, boolean nextCharAutoCapitalize, BrightKeyboardKey pressedKey, List<String> clipboardHistoryEntries, int clipboardHistoryScrollPos, boolean clipboardHistoryEnabled, UserDefinedKeysCollection userDefinedKeys, double fontSizeShare, boolean editorHighlight) throws Exception {
		// getLook can return null when the state's look was not set for this key type, for example
		// lookDown of a function key, so lookUp is passed as the fallback.
		Look look = EasyUtil.nullValue(getLook(shiftState, altState, controlState, systemSymbolState, configKeyCode, pressedKey), lookUp);

		paint.setColor(Color.BLACK);
		
		// Clipboard keys after the first are skipped entirely when the history is off or when
		// their scrolled index has no entry, so neither background nor outline is drawn; the first
		// clipboard key always stays visible to carry the placeholder text.
		if (this.clipboardHistoryEntryIndex != null) {
			if (!clipboardHistoryEnabled && (this.clipboardHistoryEntryIndex > 0)) {
				//only the first clipboard history key is drawn if the history is disabled
				return;
			}
			if ((this.clipboardHistoryEntryIndex > 0) && (this.clipboardHistoryEntryIndex + clipboardHistoryScrollPos >= clipboardHistoryEntries.size())) {
				//clipboard entry does not exist, don't draw anything
				
				return;
			}
		}
			
		//size share
		float oneCharOnlyKeyFontSize = (float) (look.getFontSizeFactor() * fontSizeShare * (double) drawRect.height() * FONT_SIZE_CONVERSION_FACTOR);
		double normalKeySizeFactor = look.getFontSizeFactor() * calculateFactorByKeySizeInCM(keyHeightInCM, fontSizeShare);
		// Size factors for plain and alt text; the plain, shift and alt text sizes come from the
		// look and are multiplied by these.
		double plainFontSizeFactor = look.getFontSizeFactor();
		double altFontSizeFactor = look.getFontSizeFactor();
		
		// The single-letter top margin scales with the pixel font size, e.g. a margin of 0.1 on a
		// 70 px letter gives 7 px, while the plain and alt margins are multiplied by the size
		// factor only.
		int oneCharOnlyKeyFontTopMargin = (int) (look.getFontTopMargin() * oneCharOnlyKeyFontSize);
		int plainFontTopMargin = (int) (look.getFontTopMargin() * plainFontSizeFactor);
		int altFontTopMargin = (int) (look.getFontTopMargin() * altFontSizeFactor);

		
		// A look without a font falls back to Typeface.DEFAULT, so a typeface set by a previous
		// key's draw does not carry over to this key.
		Typeface typeface = look.getFont();
		if (typeface != null) {
			paint.setTypeface(typeface);
		} else {
			paint.setTypeface(Typeface.DEFAULT);
		}
		
		// The background image is stretched over drawRect and clipped to the rounded shape; save
		// and restore keep that clip from affecting later layers.
		if (look.getBackgroundImage() != null) {
			canvas.save();
			Path path = new Path();
			path.addRoundRect(new RectF(drawRect), keyEdgeRadius, keyEdgeRadius, Direction.CW);
			canvas.clipPath(path);
			canvas.drawBitmap(look.getBackgroundImage(), null, drawRect, paint);
			canvas.restore();
		}
		
		paint.setStyle(Style.FILL);

		// The colour fill is drawn over the image, so an opaque background colour hides the image.
		if (look.getBackgroundColor() != null) {
			paint.setColor(look.getBackgroundColor());
			canvas.drawRoundRect(new RectF(this.drawRect), keyEdgeRadius, keyEdgeRadius, paint);
		}
		// Painted after the background and before the labels, so the labels stay on top of the
		// editor highlight.
		if (editorHighlight) {
			paint.setColor(EditKeyboardUtil.KEY_HIGHLIGHT_COLOR);
			canvas.drawRoundRect(new RectF(this.drawRect), keyEdgeRadius, keyEdgeRadius, paint);
		}
		
		// The shine band is drawn only for a positive height and a colour with non-zero alpha, as
		// a rounded rect of shineAreaHeight from the top of drawRect, clipped to the key's rounded
		// shape. clipPath can throw UnsupportedOperationException on canvases without path
		// clipping; the band is then skipped and only a warning is logged, while restore still
		// balances save.
		if ((shineAreaHeight > 0) && (look.getShineBackgroundColor() != null) && (Color.alpha(look.getShineBackgroundColor()) > 0)) {
			paint.setColor(look.getShineBackgroundColor());
			canvas.save();
			Path path = new Path();
			RectF clipRect = new RectF(this.drawRect); 
			path.addRoundRect(clipRect, keyEdgeRadius, keyEdgeRadius, Direction.CW);
			try {
				canvas.clipPath(path);
				canvas.drawRoundRect(new RectF(drawRect.left, drawRect.top, drawRect.right, drawRect.top + shineAreaHeight), keyEdgeRadius, keyEdgeRadius, paint);
			} catch (UnsupportedOperationException e) {
				EasyAndroidLogger.warn("unsupported operation: clip rect = " + EasyAndroidUtil.toString(clipRect) + "\n" + EasyAndroidUtil.toStringAndroidBugfix(e));
			}
			canvas.restore();
		}

		// Clip for the label layer so text and images stay inside the key's rounded shape; if
		// clipping is unsupported a warning is logged and the label is drawn unclipped. The
		// matching restore follows the alt label.
		canvas.save();
		Path path = new Path();
		path.addRoundRect(new RectF(drawRect), keyEdgeRadius, keyEdgeRadius, Direction.CW);
			try {
				canvas.clipPath(path);
			} catch (UnsupportedOperationException e) {
				EasyAndroidLogger.warn("could not set clip path" + EasyAndroidUtil.toStringAndroidBugfix(e));
			}
		// Image keys paint the outline copy first and the tinted image on top, both centred in
		// drawRect; a 60 px wide image in a 100 px wide rect starts 20 px from its left edge.
		// Alpha is reset to 255 because an earlier setColor may have left a lower alpha in the
		// paint.
		if (labelImage != null) {
			paint.setAlpha(255);
			
			//do not use look.getForegroundPlainColor(); instead already filtered loaded image.

			if (labelImageOutline != null) {
				 drawOutlineImage(canvas, labelImageOutline, drawRect.left + (drawRect.width() - labelImage.getWidth()) / 2, drawRect.top + (drawRect.height() - labelImage.getHeight()) / 2, paint);
			}

			if (labelImage != null) {
				canvas.drawBitmap(labelImage, drawRect.left + (drawRect.width() - labelImage.getWidth()) / 2, drawRect.top + (drawRect.height() - labelImage.getHeight()) / 2, paint);
			}
		} else {

			// Text branch. The outline colour may be null, in which case each drawing helper skips
			// its outline pass.
			Integer foregroundOutlineColor = look.getTextOutlineColor();

			paint.setColor(look.getForegroundPlainColor());
			
			String labelToDraw = null;
			
			// Clipboard keys use the same text choice as getLabel and draw it left-aligned and
			// vertically centred through drawLeading.
			if (this.clipboardHistoryEntryIndex != null) {
				paint.setTextSize((float) (EasyUtil.nullValue(look.getPlainTextSize(), 0.0) * plainFontSizeFactor));
				int entryIndex = this.clipboardHistoryEntryIndex + clipboardHistoryScrollPos;
				//draw string
				if (!clipboardHistoryEnabled) {
					labelToDraw = "(You've disabled the clipboard history)";
				} else {
					if (clipboardHistoryEntries.size() == 0) {
						labelToDraw = "(No entries)";
					} else if (entryIndex < clipboardHistoryEntries.size()) {
						labelToDraw = (entryIndex + 1) + ") " + clipboardHistoryEntries.get(entryIndex);
						if (labelToDraw.length() > 100) {
							labelToDraw = labelToDraw.substring(0, 100);
						}
					}
				}
				if (labelToDraw != null) {
					drawLeading(canvas, paint, drawRect, labelToDraw, 0, plainFontTopMargin, look.getForegroundPlainColor(), foregroundOutlineColor);
				}
			} else if (this.userDefinedKeyEntryIndex != null) {
				paint.setTextSize((float) (EasyUtil.nullValue(look.getPlainTextSize(), 0.0) * plainFontSizeFactor));
				if (userDefinedKeys.isEmpty()) {
					if (userDefinedKeyEntryIndex == 0) {
						labelToDraw = "(User defined key)";
					}
					if (userDefinedKeyEntryIndex == 1) {
						labelToDraw = "(Configure in options)";
					}
				} else {
					labelToDraw = userDefinedKeys.getLabel(userDefinedKeyEntryIndex);
				}
				if (labelToDraw != null) {
					drawCentered(canvas, paint, drawRect, labelToDraw, 0, plainFontTopMargin, null, null, look.getForegroundPlainColor(), foregroundOutlineColor);
				}
			} else {
				// Single letters are sized from the key height (oneCharOnlyKeyFontSize) rather
				// than the look's plain text size, and are drawn against the top edge.
				if (configKeyType == KeyType.PLAIN_LETTER) {
					paint.setTextSize(oneCharOnlyKeyFontSize);
					if (shiftState == KeyState.UP && !nextCharAutoCapitalize) {
						labelToDraw = plainLabel.toLowerCase();
					} else {
						labelToDraw = plainLabel;
					}
					boolean alignmentRight = false;
					// A font share below 0.8 moves the letter to the left side, 13 % of the width
					// in from the left edge; otherwise it is centred horizontally.
					boolean alignmentLeft = fontSizeShare < 0.8;
					boolean alignmentCenterHorizontally = !alignmentLeft && !alignmentRight;
					drawPlainLetter(canvas, paint, drawRect, labelToDraw, 0, alignmentLeft, alignmentCenterHorizontally, oneCharOnlyKeyFontTopMargin, look.getForegroundPlainColor(), foregroundOutlineColor);
				} else {
					// Keys with a shift or alt label, and all PLAIN keys, put the plain label in
					// the bottom-left quarter (true/false in drawCentered) with the shift label in
					// the top-left quarter; other keys centre their label over the whole key.
					if (configKeyType == KeyType.PLAIN || (shiftLabel != null && shiftLabel.length() > 0) || (altLabel != null && altLabel.length() > 0)) {
						paint.setTextSize((float) (EasyUtil.nullValue(look.getPlainTextSize(), 0.0) * plainFontSizeFactor));
						drawCentered(canvas, paint, drawRect, plainLabel, 0, plainFontTopMargin, true, false, look.getForegroundPlainColor(), foregroundOutlineColor);
					} else {
						if (configKeyType == KeyType.TEXT) {
							paint.setTextSize((float) (EasyUtil.nullValue(look.getPlainTextSize(), 0.0) * plainFontSizeFactor));
							drawCentered(canvas, paint, drawRect, plainLabel, 0, plainFontTopMargin, null, null, look.getForegroundPlainColor(), foregroundOutlineColor);
						} else {
							paint.setTextSize((float) (EasyUtil.nullValue(look.getPlainTextSize(), 0.0) * plainFontSizeFactor));
							drawCentered(canvas, paint, drawRect, plainLabel, 0, plainFontTopMargin, null, null, look.getForegroundPlainColor(), foregroundOutlineColor);
						}
					}
					// Drawn in addition to the plain label, in the top-left quarter with the shift
					// colour and size, whatever the shift state.
					if (shiftLabel != null && shiftLabel.length() > 0) {
						paint.setColor(look.getForegroundShiftColor());
						paint.setTextSize((float) (EasyUtil.nullValue(look.getShiftTextSize(), 0.0) *plainFontSizeFactor));
						drawCentered(canvas, paint, drawRect, shiftLabel, 0, plainFontTopMargin, true, true, look.getForegroundShiftColor(), foregroundOutlineColor);
					}
				}
			}
			// The alt label goes to the bottom-right quarter for plain, plain-letter and option
			// keys in any alt state, whereas getLabel swaps it in only when alt is not UP. Image
			// keys never reach this because it sits in the text branch.
			if ((configKeyType == KeyType.PLAIN || configKeyType == KeyType.PLAIN_LETTER || configKeyType == KeyType.OPTION) && (altLabel != null) && (altLabel.length() > 0)) {
				paint.setColor(look.getForegroundAltColor());
				paint.setTextSize((float) (EasyUtil.nullValue(look.getAltTextSize(), 0.0) * altFontSizeFactor));
				drawCentered(canvas, paint, drawRect, altLabel, 0, altFontTopMargin, false, false, look.getForegroundAltColor(), foregroundOutlineColor);
			}
		}
		// Ends the label clip started before the image/text branch.
		canvas.restore();

		// The outline is stroked after the restore, so it is not limited by the label clip; the
		// paint stays in STROKE style afterwards.
		paint.setStyle(Style.STROKE);
		Integer keyOutlineColor = look.getKeyOutlineColor();
		if (keyOutlineColor != null) {
			paint.setColor(keyOutlineColor);
			
			canvas.drawRoundRect(new RectF(drawRect), keyEdgeRadius, keyEdgeRadius, paint);
		}
	}

	/**
	 * Draws a single letter with its baseline |fontMetrics.top| below the top of r, so the tallest
	 * glyphs of the font reach the top edge. Horizontally it starts at r.left, moved right by 13 %
	 * of the width when smallLetterOnLeftSide, or replaced by a centred position when
	 * smallLetterCentered; a 20 px wide glyph in a 100 px rect at left 0 starts at x 40. Blank or
	 * null text draws nothing. With an outline colour the text is first drawn at all nine
	 * one-pixel offsets in that colour, then once in the foreground colour.
	 */
	private void drawPlainLetter(Canvas canvas, Paint paint, Rect r, String text, int extraMargin, boolean smallLetterOnLeftSide, boolean smallLetterCentered, int fontTopMargin, int foregroundColor, Integer foregroundOutlineColor) {
		if (text == null || text.trim().length() == 0) {
			return;
		}
		
		Rect boundingBox = new Rect();
		boundingBox.left = r.left + extraMargin;
		boundingBox.right = r.right - extraMargin;
		
		//align text to top of box
		Rect startingLetterTextBounds = new Rect();
		paint.getTextBounds("ÄAÊqpg!", 0, 6, startingLetterTextBounds);
		int lettersCentered = 0;
		if (text.equals("Ä") || text.equals("Ö") || text.equals("Ü") || text.equals("Ё")) {
			//center stärker
			lettersCentered = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		if (text.equals("Â") || text.equals("Ê") || text.equals("Ô") || text.equals("Û") || text.equals("Î")) {
			//no ^ sign, text needs more space
			lettersCentered = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		if (text.equals("Á") || text.equals("É") || text.equals("Ó") || text.equals("Ú") || text.equals("Í")) {
			//no ^ sign, text needs more space
			lettersCentered = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		if (text.equals("À") || text.equals("È") || text.equals("Ò") || text.equals("Ù") || text.equals("Ì")) {
			//no ^ sign, text needs more space
			lettersCentered = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		

		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		
		int centerX = r.left + extraMargin;
		if (smallLetterOnLeftSide) {
			centerX += (int) (r.width() * 0.13);
		}
		if (smallLetterCentered) {
			centerX = r.left + r.width() / 2 - textBounds.width() / 2;
		}
		int centerY = r.top + extraMargin - paint.getFontMetricsInt().top;
		
		if (foregroundOutlineColor != null) {
			paint.setColor(foregroundOutlineColor);
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				for (int offsetY = -1; offsetY <= 1; offsetY++) {
					canvas.drawText(text, centerX + offsetX, centerY + offsetY, paint);
				}
			}
		}
		paint.setColor(foregroundColor);
		canvas.drawText(text, centerX, centerY, paint);
	}

	/**
	 * Linear factor relative to NORMAL_KEY_HEIGHT_IN_CM: a key with a 0.5 cm shorter side and
	 * share 1.0 gives 0.5 × 1.0 / 0.25 = 2.0.
	 */
	private double calculateFactorByKeySizeInCM(double keyHeightInCM, double normalKeySizeShare) {
		return (keyHeightInCM * normalKeySizeShare) / NORMAL_KEY_HEIGHT_IN_CM; 
	}

	/**
	 * Stamps the outline bitmap at the eight positions one pixel around (left, top), skipping the
	 * centre, so the image drawn afterwards is ringed by a one-pixel border in the outline colour.
	 */
	private void drawOutlineImage(Canvas canvas, Bitmap outlineImage, int left, int top, Paint paint) {
		for (int offsetX = -1; offsetX <= 1; offsetX++) {
			for (int offsetY = -1; offsetY <= 1; offsetY++) {
				if (offsetX != 0 || offsetY != 0) {
					canvas.drawBitmap(outlineImage, left + offsetX, top + offsetY, paint);
				}
			}
		}
	}
	
	/**
	 * Centres text within a region of r chosen by two nullable flags: null uses the full width or
	 * height, true the left or top half, false the right or bottom half. For r = (0,0,100,60),
	 * true/true gives the box (0,0,50,30) and false/false gives (50,30,100,60). Horizontal
	 * centring uses the text's own width; vertical centring uses the height of a fixed reference
	 * string. Blank or null text draws nothing.
	 */
	private void drawCentered(Canvas canvas, Paint paint, Rect r, String text, int extraMargin, int fontTopMargin, Boolean alignmentLeftNull, Boolean alignmentTopNull, int foregroundColor, Integer foregroundOutlineColor) {
		if (text == null || text.trim().length() == 0) {
			return;
		}

		Rect boundingBox = new Rect();
		if (alignmentLeftNull == null) {
			boundingBox.left = r.left + extraMargin;
			boundingBox.right = r.right - extraMargin;
		} else {
			if (alignmentLeftNull) {
				boundingBox.left = r.left + extraMargin;
				boundingBox.right = r.width() / 2 + r.left;
			} else {
				boundingBox.left = r.width() / 2 + r.left;
				boundingBox.right = r.right - extraMargin;
			}
		}

		if (alignmentTopNull == null) {
			boundingBox.top = r.top + extraMargin;
			boundingBox.bottom = r.bottom - extraMargin;
		} else {
			if (alignmentTopNull) {
				boundingBox.top = r.top + extraMargin;
				boundingBox.bottom = r.height() / 2 + r.top;
			} else {
				boundingBox.top = r.height() / 2 + r.top;
				boundingBox.bottom = r.bottom - extraMargin;
			}
		}

		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		
		//align text to vertical center of box
		Rect startingLetterTextBounds = new Rect();
		// Measuring the first six chars of a fixed string instead of the label makes every label's
		// vertical position independent of its own glyph heights, so different labels share one
		// baseline.
		paint.getTextBounds("ÄAÊqpg!", 0, 6, startingLetterTextBounds);
		
		// A single accented capital gets centerAdjustment = -|top| / 4, which is subtracted from
		// centerY and so moves the baseline down; with a font top of -40 px the letter drops by 10
		// px.
		int centerAdjustment = 0;
		if (text.equals("Ä") || text.equals("Ö") || text.equals("Ü") || text.equals("Ё")) {
			//center stärker
			centerAdjustment = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		if (text.equals("Â") || text.equals("Ê") || text.equals("Ô") || text.equals("Û") || text.equals("Î")) {
			//no ^ sign, text needs more space
			centerAdjustment = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		if (text.equals("Á") || text.equals("É") || text.equals("Ó") || text.equals("Ú") || text.equals("Í")) {
			//no ^ sign, text needs more space
			centerAdjustment = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		if (text.equals("À") || text.equals("È") || text.equals("Ò") || text.equals("Ù") || text.equals("Ì")) {
			//no ^ sign, text needs more space
			centerAdjustment = -Math.abs(paint.getFontMetricsInt().top) / 4;
		}
		
		// Horizontally the text starts at the box's left plus half the unused width, e.g. a 20 px
		// text in a 50 px box starts 15 px in. Vertically the baseline is half the box's spare
		// height above the reference height, plus the ascent (-top), minus the descent, minus the
		// adjustment, plus the caller's top margin.
		int centerX = boundingBox.left + (boundingBox.width() - textBounds.width()) / 2;
		int centerY = boundingBox.top + (boundingBox.height() - startingLetterTextBounds.height()) / 2 - paint.getFontMetricsInt().top - paint.getFontMetricsInt().descent - centerAdjustment + fontTopMargin;

		// Outline pass: the text is drawn at all nine one-pixel offsets, the centre included,
		// before the final foreground draw covers the centre.
		if (foregroundOutlineColor != null) {
			paint.setColor(foregroundOutlineColor);
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				for (int offsetY = -1; offsetY <= 1; offsetY++) {
					canvas.drawText(text, centerX + offsetX, centerY + offsetY, paint);
				}
			}
		}
		paint.setColor(foregroundColor);
		canvas.drawText(text, centerX, centerY, paint);
	}
	
	/**
	 * Like drawCentered over all of r, but left-aligned at r.left + extraMargin and vertically
	 * centred on the label's own bounds instead of the reference string, so long clipboard entries
	 * start at the key's left edge and run off to the right, where the clip set in draw cuts them.
	 */
	private void drawLeading(Canvas canvas, Paint paint, Rect r, String text, int extraMargin, int fontTopMargin, int foregroundColor, Integer foregroundOutlineColor) {
		if (text == null || text.trim().length() == 0) {
			return;
		}

		Rect boundingBox = new Rect();
		boundingBox.left = r.left + extraMargin;
		boundingBox.right = r.right - extraMargin;
		boundingBox.top = r.top + extraMargin;
		boundingBox.bottom = r.bottom - extraMargin;
		
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		
		int centerAdjustment = 0;
		
		int centerX = boundingBox.left;
		int centerY = boundingBox.top + (boundingBox.height() - textBounds.height()) / 2 - paint.getFontMetricsInt().top - paint.getFontMetricsInt().descent - centerAdjustment + fontTopMargin;
		
		if (foregroundOutlineColor != null) {
			paint.setColor(foregroundOutlineColor);
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				for (int offsetY = -1; offsetY <= 1; offsetY++) {
					canvas.drawText(text, centerX + offsetX, centerY + offsetY, paint);
				}
			}
		}
		paint.setColor(foregroundColor);
		canvas.drawText(text, centerX, centerY, paint);
	}
	


	/**
	 * Chooses the look from the key code, not the key type. Shift, alt, control and system-symbol
	 * keys follow the matching modifier state, DOWN giving lookDown and LOCK lookLock; caps-lock
	 * keys only react to a locked shift; label keys always use lookUp; every other key, keys
	 * without a code included, uses lookDown only while it is the pressed key, compared by id
	 * through equals. The result may be null when that look was not set in read.
	 */
	private Look getLook(KeyState shiftState, KeyState altState, KeyState controlState, KeyState systemSymbolState, KeyCode keyCode, BrightKeyboardKey pressedKey) {
		Look result = this.lookUp;
		//apply StateModifiers
		if (keyCode == KeyCode.SHIFT) {
			if (shiftState == KeyState.DOWN) {
				result = this.lookDown;
			} else if (shiftState == KeyState.LOCK) {
				result = this.lookLock;
			}
		} else if (keyCode == KeyCode.CAPS_LOCK) {
			if (shiftState == KeyState.LOCK) {
				result = this.lookLock;
			}
		} else if (keyCode == KeyCode.ALT) {
			if (altState == KeyState.DOWN) {
				result = this.lookDown;
			} else if (altState == KeyState.LOCK) {
				result = this.lookLock;
			}
		} else if (keyCode == KeyCode.CONTROL) {
			if (controlState == KeyState.DOWN) {
				result = this.lookDown;
			} else if (controlState == KeyState.LOCK) {
				result = this.lookLock;
			}
		} else if (keyCode == KeyCode.SYSTEM_SYMBOL) {
			if (systemSymbolState == KeyState.DOWN) {
				result = this.lookDown;
			} else if (systemSymbolState == KeyState.LOCK) {
				result = this.lookLock;
			}
		} else if (keyCode == KeyCode.LABEL) {
			result = this.lookUp;
		} else {
			if (this.equals(pressedKey)) {
				result = this.lookDown;
			} else {
				result = this.lookUp;
			}
		}

		return result;
	}

	/**
	 * Hit test against rect, which includes the margin that drawRect leaves out; Android's
	 * Rect.contains includes the left and top edges and excludes the right and bottom ones.
	 */
	public boolean contains(int x, int y) {
		return rect.contains(x, y);
	}

	/**
	 * Looks up the char for the caller's resolved modifier mode; a null mode or a mode the key has
	 * no char for gives null.
	 */
	public Character getChar(ModifierMode computedNextModifierMode) {
		if (computedNextModifierMode == null) {
			return null;
		}
		return chars.get(computedNextModifierMode);
	}

	public KeyCode getKeyCode() {
		return this.configKeyCode;
	}

	/**
	 * Builds a new CustomKeyCode on each call from the configured value and modifier flags; null
	 * when no custom value is set.
	 */
	public CustomKeyCode getCustomKeyCode() {
		CustomKeyCode result = null;
		if (configCustomCodeValue != null) {
			result = new CustomKeyCode(configCustomCodeValue, configCustomCodeAlt, configCustomCodeShift, configCustomCodeControl);
		}
		return result;
	}

	/**
	 * Parses only the configured values of a key element and needs no keyboard size or resources.
	 * splitMode and keyType are mandatory and validated, a width or height of 0 becomes null, the
	 * explicit label is emoji-decoded, and a keyCode, if present, must be a known name. Each
	 * violation throws an Exception naming the offending value.
	 */
	public static BrightKeyboardKey readConfig(EasyXMLNode keyNode, EasyDurationNode parentDuration) throws Exception {
		BrightKeyboardKey result = new BrightKeyboardKey();
		
		String splitMode = keyNode.getAttributeAsStringOrException(SPLIT_MODE_ATTRIBUTE_NAME);
		result.configSplitMode = readSplitMode(splitMode);
		
		result.configLeft = keyNode.getAttributeAsDouble(LEFT_ATTRIBUTE_NAME);
		result.configTop = keyNode.getAttributeAsDouble(TOP_ATTRIBUTE_NAME);
		result.configWidth = keyNode.getAttributeAsDouble(WIDTH_ATTRIBUTE_NAME, 0.0, 0.0);
		// A width of 0 is stored as null, which read later replaces with defaultKeyWidth; the
		// height below is handled the same way.
		if (result.configWidth == 0) {
			result.configWidth = null;
		}
		result.configHeight = keyNode.getAttributeAsDouble(HEIGHT_ATTRIBUTE_NAME, 0.0, 0.0);
		if (result.configHeight == 0) {
			result.configHeight = null;
		}
		
		result.configPlainCharString = keyNode.getAttribute(PLAIN_CHAR_ATTRIBUTE_NAME, null, null);
		result.configShiftCharString = keyNode.getAttribute(SHIFT_CHAR_ATTRIBUTE_NAME, null, null);
		result.configAltCharString = keyNode.getAttribute(ALT_CHAR_ATTRIBUTE_NAME, null, null);
		
		String typeString = keyNode.getAttributeAsStringOrException(KEY_TYPE_ATTRIBUTE_NAME);
		// The name check runs before parseConfigType so that the error lists all allowed types.
		if (!KEY_TYPE_NAMES.contains(typeString)) {
			throw new Exception("Unknown key type: '" + typeString + "' allowed types: " + KEY_TYPE_NAMES);
		}
		
		result.configKeyType = parseConfigType(typeString);
		// A customCode key without customCodeValue is rejected here, which is what lets
		// addKeyXMLNode and getCustomKeyCode rely on the value for parsed keys of that type.
		if (result.configKeyType == KeyType.CUSTOM_CODE) {
			result.configCustomCodeValue = keyNode.getAttributeAsInteger(CUSTOM_CODE_VALUE_ATTRIBUTE_NAME, null);
			if (result.configCustomCodeValue == null) {
				throw new Exception("Key type is custom code but no custom code was specified");
			}
			result.configCustomCodeAlt = keyNode.getAttributeAsBoolean(CUSTOM_CODE_ALT_ATTRIBUTE_NAME, false);
			result.configCustomCodeShift = keyNode.getAttributeAsBoolean(CUSTOM_CODE_SHIFT_ATTRIBUTE_NAME, false);
			result.configCustomCodeControl = keyNode.getAttributeAsBoolean(CUSTOM_CODE_CONTROL_ATTRIBUTE_NAME, false);
		}
		
		result.configTargetLayoutNamePlain = keyNode.getAttribute(TARGET_LAYOUT_PLAIN_ATTRIBUTE_NAME, null, null);
		result.configTargetLayoutNameShift = keyNode.getAttribute(TARGET_LAYOUT_SHIFT_ATTRIBUTE_NAME, null, null);
		result.configTargetLayoutNameAlt = keyNode.getAttribute(TARGET_LAYOUT_ALT_ATTRIBUTE_NAME, null, null);
		result.configNextLayoutName = keyNode.getAttribute(NEXT_LAYOUT_ATTRIBUTE_NAME, null, "");
		result.configExplicitLabel = keyNode.getAttribute(EXPLICIT_LABEL_ATTRIBUTE_NAME, null, null);
		if (result.configExplicitLabel != null) {
			result.configExplicitLabel = EmojiUtil.decodeEmojis(result.configExplicitLabel);
		}
		result.configLabelImageName = keyNode.getAttribute(LABEL_IMAGE_ATTRIBUTE_NAME, null, null);
		
		String configKeyCodeStringOrNull = keyNode.getAttribute(KEY_CODE_ATTRIBUTE_NAME, null, null);
		if (configKeyCodeStringOrNull != null) {
			result.configKeyCode = parseKeyCode(configKeyCodeStringOrNull);
		}
			
		return result;
	}
			
	/**
	 * Builds a ready-to-draw key for one concrete keyboard: parses the config, converts grid units
	 * to pixels, fills chars, labels and looks, loads the label image and tags clipboard or user
	 * defined keys. It returns null instead of throwing for keys that do not belong on this
	 * keyboard: gap-only keys without a gap, keys entirely left or right of the keyboard, and
	 * gap-only keys that do not fit the gap. Config errors are rethrown, in a dev build after the
	 * failing node has been written out. Soft problems such as oversized image margins go into
	 * warnings.
	 */
	public static BrightKeyboardKey read(Resources resources, EasyXMLNode keyNode, SortedMap<String, Look> looks, DisplayMetrics displayMetris, double gridSizeX, double gridSizeY, double defaultKeyWidth, double defaultKeyHeight, int keyboardWidth, int gapWidth, int keyboardHeight, int keyEdgeRadius, double shineAreaHeight, double imageLabelMarginShareX, double imageLabelMarginShareY, double keyMarginShareX, double keyMarginShareY, EasyDurationNode parentDuration, List<String> warnings) throws Exception {
		EasyDurationNode duration = null;
		
		BrightKeyboardKey result;
		try {
			result = readConfig(keyNode, duration);
		} catch (Exception e) {
			if (BrightKeyboardUtil.isDevVersion()) {
				BrightKeyboardUtil.writeKeyboardWithErrorsNodeToMainApplicationDir(keyNode);
			}
			throw e;
		}

		// Grid x units refer to the width without the gap, so widening the gap narrows every key;
		// keyboardWidth 1000 with gapWidth 200 gives a content width of 800.
		int keyboardContentWidth = keyboardWidth - gapWidth;
		// Margin in pixels removed from each side of the hit rect to get drawRect: keyMarginShareX
		// 0.05, gridSizeX 0.1 and content width 800 give 4 px.
		int widthByMargin = (int) (keyMarginShareX * gridSizeX * keyboardContentWidth);


		int heightByMargin = (int) (keyMarginShareY * gridSizeY * keyboardHeight);
		
		int leftMargin = 0;
		int widthMargin = 0;
		
		boolean onlyInSpace = false;
		if (result == null) {
			throw new Exception("result is null");
		}
		// readSplitMode throws for unknown names, so this only guards against a missing value.
		if (result.configSplitMode == null) {
			throw new Exception("configSplitMode is null");
		}
		// RIGHT keys are shifted right by the gap, STRETCH keys are widened by it, ONLY_IN_GAP
		// keys are placed from the keyboard's middle and checked against the gap further down, and
		// LEFT keys get no offset.
		if (result.configSplitMode == SplitMode.RIGHT) {
			leftMargin = gapWidth;
		} else if (result.configSplitMode == SplitMode.STRETCH) {
			widthMargin = gapWidth;
		} else if (result.configSplitMode == SplitMode.ONLY_IN_GAP) {
			if (gapWidth == 0) { 
				//return without creating a key.
				return null;
			}
			leftMargin = keyboardWidth / 2;
			onlyInSpace = true;
		}
		
		// keyEdgeRadius is taken as given in pixels, while the shine height and the image margins
		// are shares converted like grid sizes.
		result.keyEdgeRadius = keyEdgeRadius;
		result.shineAreaHeight = (int) (shineAreaHeight * gridSizeY * keyboardHeight);
		
		result.imageLabelMarginX = (int) (imageLabelMarginShareX * gridSizeX * keyboardContentWidth);
		result.imageLabelMarginY = (int) (imageLabelMarginShareY * gridSizeY * keyboardHeight);
		
		//compute rectangle based on master-rectangle
		double left = result.configLeft * gridSizeX * keyboardContentWidth;
		double top = result.configTop * gridSizeY * keyboardHeight;
		double width = defaultKeyWidth * gridSizeX * keyboardContentWidth;
		if (result.configWidth != null) {
			width = result.configWidth * gridSizeX * keyboardContentWidth;
		}
		double height = defaultKeyHeight * gridSizeY * keyboardHeight;
		if (result.configHeight != null) {
			height = result.configHeight * gridSizeY * keyboardHeight;
		}
		
		// Margins larger than the key only add a warning; loadAndScaleImage turns any non-positive
		// target size into 1 px.
		if (result.imageLabelMarginX > width) {
			warnings.add("imageLabelMarginX must be smaller than button width");
		}
		if (result.imageLabelMarginY > height) {
			warnings.add("imageLabelMarginY must be smaller than button height");
		}
		
		
		// The left and top edges are truncated before the offset is added, the right and bottom
		// edges after the whole sum.
		result.rect = new Rect(
				(int) left + leftMargin,
				(int) top,
				(int) (leftMargin + left + width + widthMargin),
				(int) (top + height));

				
		result.drawRect = new Rect(
				result.rect.left + widthByMargin,
				result.rect.top + heightByMargin,
				result.rect.right - widthByMargin,
				result.rect.bottom - heightByMargin);
		
		// Uses the hit rect, not drawRect, so the key margin does not change the font sizing.
		result.keyHeightInCM = calculateMinKeySideLengthInCM(result.rect.width(), result.rect.height(), displayMetris);
		
		// Keys lying completely outside the keyboard's width are dropped; a key only partly
		// outside is kept.
		if ((result.rect.right < 0) || (result.rect.left > keyboardWidth)) {
			return null;
		}
		
		// Gap-only keys must lie inside the middle gap: with width 1000 and gap 200 that is x 400
		// to 600, so a key at configLeft 0 with width 80 (500 to 580) is kept while one starting
		// 160 px in (660 to 740) is dropped.
		if (onlyInSpace && ((result.rect.left < (keyboardWidth - gapWidth) / 2) || (result.rect.right > (keyboardWidth + gapWidth) / 2))) {
			return null;
		}
		
		// Each char attribute must be at most one character long; its first char becomes the char
		// sent for NONE, SHIFT or ALT.
		if (result.configPlainCharString != null) {
			if (result.configPlainCharString.length() > 1) {
				throw new Exception("Plain-char '" + result.configPlainCharString + "' is more than 1 chars long");
			}
			result.chars.put(ModifierMode.NONE, result.configPlainCharString.charAt(0));
		}
		if (result.configShiftCharString != null) {
			if (result.configShiftCharString.length() > 1) {
				throw new Exception("Shift-char '" + result.configShiftCharString + "' is more than 1 chars long");
			}
			result.chars.put(ModifierMode.SHIFT, result.configShiftCharString.charAt(0));
		}
		if (result.configAltCharString != null) {
			if (result.configAltCharString.length() > 1) {
				throw new Exception("Alt-char '" + result.configAltCharString + "' is more than 1 chars long");
			}
			result.chars.put(ModifierMode.ALT, result.configAltCharString.charAt(0));
		}

		// Labels start as the raw chars and are then adjusted per key type and by an explicit
		// label below.
		result.plainLabel = result.configPlainCharString;
		result.shiftLabel = result.configShiftCharString;
		result.altLabel = result.configAltCharString;

		//Look handling
		if (result.configKeyType == KeyType.PLAIN_LETTER){
			result.plainLabel = result.configPlainCharString.toUpperCase();
			result.shiftLabel = null;
			//Set the ALT-label as is
			result.altLabel = result.configAltCharString;
			if ("@".equals(result.altLabel)) {
			}
			result.lookUp = looks.get("plainUp");
			result.lookDown = looks.get("plainDown");
		} else if(result.configKeyType == KeyType.PLAIN){
			result.lookUp = looks.get("plainUp");
			result.lookDown = looks.get("plainDown");
		} else if(result.configKeyType == KeyType.TEXT){
			result.lookUp = looks.get("plainUp");
			result.lookDown = looks.get("plainDown");
		} else if(result.configKeyType == KeyType.CUSTOM_CODE){
			result.lookUp = looks.get("plainUp");
			result.lookDown = looks.get("plainDown");
		} else if (result.configKeyType == KeyType.FUNCTION) {
			result.lookUp = looks.get("function");
		} else if (result.configKeyType == KeyType.OPTION) {
			result.lookUp = looks.get("option");
		} else if (result.configKeyType == KeyType.SHIFT) {
			result.lookUp = looks.get("shiftUp");
			result.lookDown = looks.get("shiftDown");
			result.lookLock = looks.get("shiftLock");
		} else if (result.configKeyType == KeyType.CAPS_LOCK) {
			result.lookUp = looks.get("shiftUp");
			result.lookDown = looks.get("shiftDown");
			result.lookLock = looks.get("shiftLock");
		} else if (result.configKeyType == KeyType.ALT) {
			result.lookUp = looks.get("altUp");
			result.lookDown = looks.get("altDown");
			result.lookLock = looks.get("altLock");
		} else if (result.configKeyType == KeyType.CONTROL) {
			result.lookUp = looks.get("controlUp");
			result.lookDown = looks.get("controlDown");
			result.lookLock = looks.get("controlLock");
		} else if (result.configKeyType == KeyType.SYSTEM_SYMBOL) {
			result.lookUp = looks.get("systemSymbolUp");
			result.lookDown = looks.get("systemSymbolDown");
			result.lookLock = looks.get("systemSymbolLock");
		} else if (result.configKeyType == KeyType.LABEL) {
			result.lookUp = looks.get("label");
		} else {
			throw new Exception("Unknown key type: " + result.configKeyType);
		}

		// Applied after the type handling so it also overrides the upper-cased plain-letter label;
		// the chars map keeps the configured chars, so the typed chars do not change.
		if (result.configExplicitLabel != null) {
			result.plainLabel = result.configExplicitLabel;
			result.shiftLabel = null;
			result.altLabel = null;
		}
		
		EasyDurationNode loadImageDuration = null;
		if (result.configLabelImageName != null) {
			// Needs rect and the looks set above, and lookUp must not be null. The image is scaled
			// into the rect minus both margins, e.g. 80 × 60 with margins 5 and 4 gives 70 × 52,
			// and tinted with lookUp's plain and outline colours; a null colour is passed as 0 and
			// leaves that side of the pair null.
			Pair<Bitmap, Bitmap> scaledImages = loadAndScaleImage(resources, result.configLabelImageName, result.rect.width() - result.imageLabelMarginX * 2, result.rect.height() - result.imageLabelMarginY * 2, EasyUtil.nullValue(result.lookUp.getForegroundPlainColor(), 0), EasyUtil.nullValue(result.lookUp.getTextOutlineColor(), 0), loadImageDuration);
			result.labelImage = scaledImages.first;
			result.labelImageOutline = scaledImages.second;
		}

		// Only keys with a key code can become clipboard or user defined keys; for all other codes
		// both indices stay null.
		if (result.configKeyCode != null) {
			result.clipboardHistoryEntryIndex = getClipboardHistoryEntryIndex(result.configKeyCode);
			result.userDefinedKeyEntryIndex = getUserDefinedKeyEntryIndex(result.configKeyCode);
		}
		
		return result;
	}
	
	/**
	 * Pixels divided by dots per inch give inches, times 2.54 gives centimetres, and the shorter
	 * side is returned; 200 × 100 px at 400 dpi in both axes gives 1.27 and 0.635 cm, so 0.635.
	 * The division is in float because xdpi and ydpi are floats.
	 */
	private static double calculateMinKeySideLengthInCM(int keyRectWidthInAndroidPixels, int keyRectHeightInAndroidPixels, DisplayMetrics displayMetris) {
		double widthInCM = keyRectWidthInAndroidPixels / displayMetris.xdpi * 2.54f;
		double heightInCM = keyRectHeightInAndroidPixels / displayMetris.ydpi * 2.54f;
		double minLength = Math.min(widthInCM, heightInCM);
		return minLength;
	}

	/**
	 * Exact, case-sensitive match against the XML names; it must stay the inverse of
	 * toXMLValue(KeyType).
	 */
	private static KeyType parseConfigType(String attributeString) throws Exception {
		KeyType result;
		if (KEY_TYPE_NAME_PLAIN_LETTER.equals(attributeString)) {
			result = KeyType.PLAIN_LETTER;
		} else if (KEY_TYPE_NAME_PLAIN.equals(attributeString)) {
			result = KeyType.PLAIN;
		} else if (KEY_TYPE_NAME_TEXT.equals(attributeString)) {
			result = KeyType.TEXT;
		} else if (KEY_TYPE_NAME_CUSTOM_CODE.equals(attributeString)) {
			result = KeyType.CUSTOM_CODE;
		} else if (KEY_TYPE_NAME_FUNCTION.equals(attributeString)) {
			result = KeyType.FUNCTION;
		} else if (KEY_TYPE_NAME_OPTION.equals(attributeString)) {
			result = KeyType.OPTION;
		} else if (KEY_TYPE_NAME_SHIFT.equals(attributeString)) {
			result = KeyType.SHIFT;
		} else if (KEY_TYPE_NAME_CAPS_LOCK.equals(attributeString)) {
			result = KeyType.CAPS_LOCK;
		} else if (KEY_TYPE_NAME_ALT.equals(attributeString)) {
			result = KeyType.ALT;
		} else if (KEY_TYPE_NAME_CONTROL.equals(attributeString)) {
			result = KeyType.CONTROL;
		} else if (KEY_TYPE_NAME_SYSTEM_SYMBOL.equals(attributeString)) {
			result = KeyType.SYSTEM_SYMBOL;
		} else if (KEY_TYPE_NAME_LABEL.equals(attributeString)) {
			result = KeyType.LABEL;
		} else {
			throw new Exception("Unknown key type: " + attributeString);
		}
		
		return result;
	}
	
	/**
	 * Maps the five clipboard entry codes to 0-based slots 0 to 4; the scroll position is added
	 * later in getLabel and draw. Every other code gives null.
	 */
	private static Integer getClipboardHistoryEntryIndex(KeyCode keyCode) {
		Integer result = null;
		
		if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_1) {
			result = 0;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_2) {
			result = 1;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_3) {
			result = 2;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_4) {
			result = 3;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_5) {
			result = 4;
		}

		return result;	
	}
	

	/**
	 * Maps user defined key codes 1 to 16 to indices 0 to 15; null for every other code.
	 */
	private static Integer getUserDefinedKeyEntryIndex(KeyCode keyCode) {
		Integer result = null;
		
		if (keyCode == KeyCode.USER_DEFINED_KEY_1) {
			result = 0;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_2) {
			result = 1;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_3) {
			result = 2;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_4) {
			result = 3;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_5) {
			result = 4;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_6) {
			result = 5;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_7) {
			result = 6;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_8) {
			result = 7;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_9) {
			result = 8;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_10) {
			result = 9;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_11) {
			result = 10;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_12) {
			result = 11;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_13) {
			result = 12;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_14) {
			result = 13;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_15) {
			result = 14;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_16) {
			result = 15;
		}

		return result;	
	}
	

	/**
	 * Case-sensitive; the inverse of toXMLValue(SplitMode).
	 */
	private static SplitMode readSplitMode(String propertyString) throws Exception {
		SplitMode result;
		if (propertyString.equals(SPLIT_MODE_NAME_LEFT)) {
			result = SplitMode.LEFT;
		} else if (propertyString.equals(SPLIT_MODE_NAME_RIGHT)) {
			result = SplitMode.RIGHT;
		} else if (propertyString.equals(SPLIT_MODE_NAME_STRETCH)) {
			result = SplitMode.STRETCH;
		} else if (propertyString.equals(SPLIT_MODE_NAME_ONLY_IN_GAP)) {
			result = SplitMode.ONLY_IN_GAP;
		} else {
			throw new Exception("Unknown split mode: '" + propertyString + "'");
		}
		return result;
	}

	/**
	 * Inverse of readSplitMode, used when writing XML; a null mode reaches the final branch and
	 * throws.
	 */
	private static String toXMLValue(SplitMode splitMode) throws Exception {
		String result;
		if (splitMode == SplitMode.LEFT) {
			result = SPLIT_MODE_NAME_LEFT;
		} else if (splitMode == SplitMode.RIGHT) {
			result = SPLIT_MODE_NAME_RIGHT;
		} else if (splitMode == SplitMode.STRETCH) {
			result = SPLIT_MODE_NAME_STRETCH;
		} else if (splitMode == SplitMode.ONLY_IN_GAP) {
			result = SPLIT_MODE_NAME_ONLY_IN_GAP;
		} else {
			throw new Exception("Unknown split mode: '" + splitMode + "'");
		}
		
		return result;
	}

	/**
	 * Loads a drawable by field name, makes one colour-replaced copy for the foreground and one
	 * for the outline, scales both to the target box and caches the pair under a tab-separated key
	 * of name, size and both colours, so keys sharing all five values share the bitmaps. A colour
	 * of 0 skips that copy and leaves its side of the pair null. An unknown name or a failed load
	 * throws.
	 */
	private static Pair<Bitmap, Bitmap> loadAndScaleImage(Resources resources, String resourceName, int maxWidth, int maxHeight, int foregroundColor, int foregroundOutlineColor, EasyDurationNode parentDuration) throws Exception {
		String cacheKey = resourceName + "\t" + maxWidth + "\t" + maxHeight + "\t" + foregroundColor + "\t" + foregroundOutlineColor;
		Pair<Bitmap, Bitmap> result = scaledImagesCache.get(cacheKey);
		if (result == null) {
			Bitmap image = EasyAndroidGUIUtil.loadImage(resources, getImageID(resourceName));
			if (image == null) {
				throw new Exception("Could not load image '" + resourceName + "'");
			}
			
			Bitmap filteredImage = null;
			if (foregroundColor != 0) {
				filteredImage = EasyAndroidGUIUtil.replaceNonAlphaColor(image, foregroundColor);
			}
			Bitmap filteredOutlineImage = null;
			if (foregroundOutlineColor != 0) {
				filteredOutlineImage = EasyAndroidGUIUtil.replaceNonAlphaColor(image, foregroundOutlineColor);
			}
			
			//Avoid invalid values
			int scaledWidth = maxWidth;
			if (scaledWidth <= 0) {
				scaledWidth = 1;
			}
			int scaledHeight = maxHeight;
			if (scaledHeight <= 0) {
				scaledHeight = 1;
			}
			
			if (filteredImage != null) {
				filteredImage = EasyAndroidGUIUtil.scale(filteredImage, scaledWidth, scaledHeight, true);
			}
			if (filteredOutlineImage != null) {
				filteredOutlineImage = EasyAndroidGUIUtil.scale(filteredOutlineImage, scaledWidth, scaledHeight, true);
			}

			
			result = new Pair<Bitmap, Bitmap>(filteredImage, filteredOutlineImage);
			scaledImagesCache.put(cacheKey, result);
		}
		return result;
	}

	/**
	 * Finds the resource id by scanning the fields of the generated R.drawable class through
	 * reflection for an exact name match and reading that static int field. Throws when no
	 * drawable has the name.
	 */
	public static int getImageID(String name) throws Exception {
		for (Field i : EasyUtil.nullValue(R.drawable.class.getDeclaredFields(), new Field[]{})) {
			if (i.getName().equals(name)) {
				return i.getInt(R.drawable.class);
			}
		}
		
		throw new Exception("Unknown image name: " + name);
	}
	
	/**
	 * Exact, case-sensitive mapping from XML name to KeyCode; it must stay the inverse of
	 * toXMLValue(KeyCode), or keys would not survive a save and reload.
	 */
	private static KeyCode parseKeyCode(String attributeString) throws Exception {
		KeyCode result;
		if (KEY_CODE_NAME_BACKSPACE.equals(attributeString)) {
			result = KeyCode.BACKSPACE;
		} else if (KEY_CODE_NAME_SHIFT.equals(attributeString)) {
			result = KeyCode.SHIFT;
		} else if (KEY_CODE_NAME_ALT.equals(attributeString)) {
			result = KeyCode.ALT;
		} else if (KEY_CODE_NAME_CONTROL.equals(attributeString)) {
			result = KeyCode.CONTROL;
		} else if (KEY_CODE_NAME_SYSTEM_SYMBOL.equals(attributeString)) {
			result = KeyCode.SYSTEM_SYMBOL;
		} else if (KEY_CODE_NAME_LABEL.equals(attributeString)) {
			result = KeyCode.LABEL;
		} else if (KEY_CODE_NAME_CHANGE_LAYOUT.equals(attributeString)) {
			result = KeyCode.CHANGE_LAYOUT;
		} else if (KEY_CODE_NAME_HIDE.equals(attributeString)) {
			result = KeyCode.HIDE;
		} else if (KEY_CODE_NAME_DELETE.equals(attributeString)) {
			result = KeyCode.DELETE;
		} else if (KEY_CODE_NAME_ENTER.equals(attributeString)) {
			result = KeyCode.ENTER;
		} else if (KEY_CODE_NAME_ESCAPE.equals(attributeString)) {
			result = KeyCode.ESCAPE;
		} else if (KEY_CODE_NAME_F1.equals(attributeString)) {
			result = KeyCode.F1;
		} else if (KEY_CODE_NAME_F2.equals(attributeString)) {
			result = KeyCode.F2;
		} else if (KEY_CODE_NAME_F3.equals(attributeString)) {
			result = KeyCode.F3;
		} else if (KEY_CODE_NAME_F4.equals(attributeString)) {
			result = KeyCode.F4;
		} else if (KEY_CODE_NAME_F5.equals(attributeString)) {
			result = KeyCode.F5;
		} else if (KEY_CODE_NAME_F6.equals(attributeString)) {
			result = KeyCode.F6;
		} else if (KEY_CODE_NAME_F7.equals(attributeString)) {
			result = KeyCode.F7;
		} else if (KEY_CODE_NAME_F8.equals(attributeString)) {
			result = KeyCode.F8;
		} else if (KEY_CODE_NAME_F9.equals(attributeString)) {
			result = KeyCode.F9;
		} else if (KEY_CODE_NAME_F10.equals(attributeString)) {
			result = KeyCode.F10;
		} else if (KEY_CODE_NAME_F11.equals(attributeString)) {
			result = KeyCode.F11;
		} else if (KEY_CODE_NAME_F12.equals(attributeString)) {
			result = KeyCode.F12;
		} else if (KEY_CODE_NAME_TAB.equals(attributeString)) {
			result = KeyCode.TAB;
		} else if (KEY_CODE_NAME_CUT.equals(attributeString)) {
			result = KeyCode.CUT;
		} else if (KEY_CODE_NAME_COPY.equals(attributeString)) {
			result = KeyCode.COPY;
		} else if (KEY_CODE_NAME_PASTE.equals(attributeString)) {
			result = KeyCode.PASTE;
		} else if (KEY_CODE_NAME_SELECT_ALL.equals(attributeString)) {
			result = KeyCode.SELECT_ALL;
		} else if (KEY_CODE_NAME_PAGE_UP.equals(attributeString)) {
			result = KeyCode.PAGE_UP;
		} else if (KEY_CODE_NAME_PAGE_DOWN.equals(attributeString)) {
			result = KeyCode.PAGE_DOWN;
		} else if (KEY_CODE_NAME_HOME.equals(attributeString)) {
			result = KeyCode.HOME;
		} else if (KEY_CODE_NAME_END.equals(attributeString)) {
			result = KeyCode.END;
		} else if (KEY_CODE_NAME_CURSOR_UP.equals(attributeString)) {
			result = KeyCode.CURSOR_UP;
		} else if (KEY_CODE_NAME_CURSOR_DOWN.equals(attributeString)) {
			result = KeyCode.CURSOR_DOWN;
		} else if (KEY_CODE_NAME_CURSOR_LEFT.equals(attributeString)) {
			result = KeyCode.CURSOR_LEFT;
		} else if (KEY_CODE_NAME_CURSOR_RIGHT.equals(attributeString)) {
			result = KeyCode.CURSOR_RIGHT;
		} else if (KEY_CODE_NAME_PAUSE.equals(attributeString)) {
			result = KeyCode.PAUSE;
		} else if (KEY_CODE_NAME_PRINT.equals(attributeString)) {
			result = KeyCode.PRINT;
		} else if (KEY_CODE_NAME_INSERT.equals(attributeString)) {
			result = KeyCode.INSERT;
		} else if (KEY_CODE_NAME_OPTIONS.equals(attributeString)) {
			result = KeyCode.OPTIONS;
		} else if (KEY_CODE_NAME_TIMESTAMP.equals(attributeString)) {
			result = KeyCode.TIMESTAMP;
		} else if (KEY_CODE_NAME_SPEECH_INPUT.equals(attributeString)) {
			result = KeyCode.SPEECH_INPUT;
		} else if (KEY_CODE_NAME_UNDO.equals(attributeString)) {
			result = KeyCode.UNDO;
		} else if (KEY_CODE_NAME_REDO.equals(attributeString)) {
			result = KeyCode.REDO;
		} else if (KEY_CODE_NAME_CAPS_LOCK.equals(attributeString)) {
			result = KeyCode.CAPS_LOCK;
		} else if (KEY_CODE_NAME_DEV_TOOLS.equals(attributeString)) {
			result = KeyCode.DEV_TOOLS;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_SCROLL_UP.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_SCROLL_UP;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_SCROLL_DOWN.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_SCROLL_DOWN;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_ENTRY_1.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_ENTRY_1;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_ENTRY_2.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_ENTRY_2;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_ENTRY_3.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_ENTRY_3;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_ENTRY_4.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_ENTRY_4;
		} else if (KEY_CODE_CLIPBOARD_HISTORY_ENTRY_5.equals(attributeString)) {
			result = KeyCode.CLIPBOARD_HISTORY_ENTRY_5;
		} else if (KEY_CODE_CLEAR_CLIPBOARD_HISTORY.equals(attributeString)) {
			result = KeyCode.CLEAR_CLIPBOARD_HISTORY;
		} else if (KEY_CODE_USER_DEFINED_KEY_1.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_1;
		} else if (KEY_CODE_USER_DEFINED_KEY_2.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_2;
		} else if (KEY_CODE_USER_DEFINED_KEY_3.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_3;
		} else if (KEY_CODE_USER_DEFINED_KEY_4.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_4;
		} else if (KEY_CODE_USER_DEFINED_KEY_5.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_5;
		} else if (KEY_CODE_USER_DEFINED_KEY_6.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_6;
		} else if (KEY_CODE_USER_DEFINED_KEY_7.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_7;
		} else if (KEY_CODE_USER_DEFINED_KEY_8.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_8;
		} else if (KEY_CODE_USER_DEFINED_KEY_9.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_9;
		} else if (KEY_CODE_USER_DEFINED_KEY_10.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_10;
		} else if (KEY_CODE_USER_DEFINED_KEY_11.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_11;
		} else if (KEY_CODE_USER_DEFINED_KEY_12.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_12;
		} else if (KEY_CODE_USER_DEFINED_KEY_13.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_13;
		} else if (KEY_CODE_USER_DEFINED_KEY_14.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_14;
		} else if (KEY_CODE_USER_DEFINED_KEY_15.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_15;
		} else if (KEY_CODE_USER_DEFINED_KEY_16.equals(attributeString)) {
			result = KeyCode.USER_DEFINED_KEY_16;
		} else {
			throw new Exception("Unknown key code: '" + attributeString + "'");
		}
		return result;
	}


	/**
	 * Priority is alt, then shift, then plain, each step taken only when the previous one gave
	 * null. With both modifiers down, no alt target and a shift target set, the shift target is
	 * used; with nothing set the result is null.
	 */
	public String getTargetLayoutName(boolean shiftDown, boolean altDown) {
		String result = null;
		
		if (altDown) {
			result = this.configTargetLayoutNameAlt;
		}
		if (shiftDown) {
			if (result == null) {
				result = this.configTargetLayoutNameShift;
			}
		}
		if (result == null) {
			result = this.configTargetLayoutNamePlain;
		}
		
		return result;
	}

	/**
	 * Identity by the per-instance id only; copies from copyValues get a new id and so never equal
	 * their source, even with identical config.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof BrightKeyboardKey)) return false;
		BrightKeyboardKey other = (BrightKeyboardKey) o;
		return other.id == this.id; 
	}

	/**
	 * Returns the same value as getConfigNextLayoutName.
	 */
	public String getNetxtLayoutName() {
		return configNextLayoutName;
	}

	/**
	 * Text keys commit their plain label, which read takes from the plain char or the explicit
	 * label; every other type gives null.
	 */
	public String getText() {
		if (this.configKeyType == KeyType.TEXT) {
			return this.plainLabel;
		}
		return null;
	}

	/**
	 * The setters below change only config fields; rect, chars, labels and looks computed in read
	 * are not updated, so a key must be rebuilt through read before a change shows on screen.
	 */
	public double getConfigLeft() {
		return configLeft;
	}

	public void setConfigLeft(double configLeft) {
		this.configLeft = configLeft;
	}

	public double getConfigTop() {
		return configTop;
	}

	public void setConfigTop(double configTop) {
		this.configTop = configTop;
	}

	public Double getConfigWidth() {
		return configWidth;
	}

	public void setConfigWidth(Double configWidth) {
		this.configWidth = configWidth;
	}

	public Double getConfigHeight() {
		return configHeight;
	}

	public void setConfigHeight(Double configHeight) {
		this.configHeight = configHeight;
	}

	public SplitMode getConfigSplitMode() {
		return configSplitMode;
	}

	public void setConfigSplitMode(SplitMode configSplitMode) {
		this.configSplitMode = configSplitMode;
	}

	public String getConfigPlainCharString() {
		return configPlainCharString;
	}

	public void setConfigPlainCharString(String configPlainCharString) {
		this.configPlainCharString = configPlainCharString;
	}

	public String getConfigShiftCharString() {
		return configShiftCharString;
	}

	public void setConfigShiftCharString(String configShiftCharString) {
		this.configShiftCharString = configShiftCharString;
	}

	public String getConfigAltCharString() {
		return configAltCharString;
	}

	public void setConfigAltCharString(String configAltCharString) {
		this.configAltCharString = configAltCharString;
	}

	public KeyCode getConfigKeyCode() {
		return configKeyCode;
	}

	public void setConfigKeyCode(KeyCode configKeyCode) {
		this.configKeyCode = configKeyCode;
	}

	/**
	 * A CUSTOM_CODE key needs a non-null value here, since addKeyXMLNode writes it as an int.
	 */
	public void setConfigCustomCodeValue(Integer value) {
		this.configCustomCodeValue = value;
	}

	public boolean isConfigCustomCodeAlt() {
		return this.configCustomCodeAlt;
	}

	public boolean isConfigCustomCodeControl() {
		return this.configCustomCodeControl;
	}

	public boolean isConfigCustomCodeShift() {
		return this.configCustomCodeShift;
	}

	public Integer getConfigCustomKeyCodeValue() {
		return this.configCustomCodeValue;
	}

	public void setConfigCustomCodeAlt(boolean configCustomCodeAlt) {
		this.configCustomCodeAlt = configCustomCodeAlt;
	}

	public void setConfigCustomCodeShift(boolean configCustomCodeShift) {
		this.configCustomCodeShift = configCustomCodeShift;
	}

	public void setConfigCustomCodeControl(boolean configCustomCodeControl) {
		this.configCustomCodeControl = configCustomCodeControl;
	}

	public KeyType getConfigKeyType() {
		return configKeyType;
	}

	public void setConfigKeyType(KeyType configKeyType) {
		this.configKeyType = configKeyType;
	}

	public String getConfigTargetLayoutNamePlain() {
		return configTargetLayoutNamePlain;
	}

	public void setConfigTargetLayoutNamePlain(String configTargetLayoutNamePlain) {
		this.configTargetLayoutNamePlain = configTargetLayoutNamePlain;
	}

	public String getConfigTargetLayoutNameShift() {
		return configTargetLayoutNameShift;
	}

	public void setConfigTargetLayoutNameShift(String configTargetLayoutNameShift) {
		this.configTargetLayoutNameShift = configTargetLayoutNameShift;
	}

	public String getConfigTargetLayoutNameAlt() {
		return configTargetLayoutNameAlt;
	}

	public void setConfigTargetLayoutNameAlt(String configTargetLayoutNameAlt) {
		this.configTargetLayoutNameAlt = configTargetLayoutNameAlt;
	}

	public String getConfigNextLayoutName() {
		return configNextLayoutName;
	}

	public void setConfigNextLayoutName(String configNextLayoutName) {
		this.configNextLayoutName = configNextLayoutName;
	}

	public String getConfigExplicitLabel() {
		return configExplicitLabel;
	}

	public void setConfigExplicitLabel(String configExplicitLabel) {
		this.configExplicitLabel = configExplicitLabel;
	}

	public String getConfigLabelImageName() {
		return configLabelImageName;
	}

	public void setConfigLabelImageName(String configLabelImageName) {
		this.configLabelImageName = configLabelImageName;
	}

	/**
	 * Debug text of the config fields only; the layout names, explicit label and image name appear
	 * only when set.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("BrightKeyboardKey{");
		sb.append("left = " + configLeft);
		sb.append(", top = " + configTop);
		if (configWidth != null) {
			sb.append(", width = " + configWidth);
		}
		if (configHeight != null) {
			sb.append(", height = " + configHeight);
		}
		sb.append(", splitMode = " + configSplitMode);
		sb.append(", plainChar = '" + configPlainCharString + "'");
		sb.append(", shiftChar = '" + configShiftCharString + "'");
		sb.append(", altChar = '" + configAltCharString + "'");
		sb.append(", keyCode = " + configKeyCode);
		sb.append(", keyType = " + configKeyType);
		if (configTargetLayoutNamePlain != null) {
			sb.append(", configTargetLayoutNamePlain = " + configTargetLayoutNamePlain);
		}
		if (configTargetLayoutNameShift != null) {
			sb.append(", configTargetLayoutNameShift = " + configTargetLayoutNameShift);
		}
		if (configTargetLayoutNameAlt != null) {
			sb.append(", configTargetLayoutNameAlt = " + configTargetLayoutNameAlt);
		}
		if (configNextLayoutName != null) {
			sb.append(", configNextLayoutName = " + configNextLayoutName);
		}
		if (configExplicitLabel != null) {
			sb.append(", configExplicitLabel = '" + configExplicitLabel + "'");
		}
		if (configLabelImageName != null) {
			sb.append(", configLabelImageName = '" + configLabelImageName + "'");
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Inverse of parseConfigType; every KeyType needs a branch here or saving throws.
	 */
	private String toXMLValue(KeyType keyType) throws Exception {
		String result;
		if (keyType == KeyType.PLAIN) {
			result = KEY_TYPE_NAME_PLAIN;
		} else if (keyType == KeyType.PLAIN_LETTER) {
			result = KEY_TYPE_NAME_PLAIN_LETTER;
		} else if (keyType == KeyType.TEXT) {
			result = KEY_TYPE_NAME_TEXT;
		} else if (keyType == KeyType.CUSTOM_CODE) {
			result = KEY_TYPE_NAME_CUSTOM_CODE;
		} else if (keyType == KeyType.FUNCTION) {
			result = KEY_TYPE_NAME_FUNCTION;
		} else if (keyType == KeyType.OPTION) {
			result = KEY_TYPE_NAME_OPTION;
		} else if (keyType == KeyType.SHIFT) {
			result = KEY_TYPE_NAME_SHIFT;
		} else if (keyType == KeyType.CAPS_LOCK) {
			result = KEY_TYPE_NAME_CAPS_LOCK;
		} else if (keyType == KeyType.ALT) {
			result = KEY_TYPE_NAME_ALT;
		} else if (keyType == KeyType.CONTROL) {
			result = KEY_TYPE_NAME_CONTROL;
		} else if (keyType == KeyType.SYSTEM_SYMBOL) {
			result = KEY_TYPE_NAME_SYSTEM_SYMBOL;
		} else if (keyType == KeyType.LABEL) {
			result = KEY_TYPE_NAME_LABEL;
		} else {
			throw new Exception("Unknown value: " + keyType);
		}
		
		return result;
	}
	
	/**
	 * Inverse of parseKeyCode; every KeyCode that can be configured needs a branch here or saving
	 * throws.
	 */
	private String toXMLValue(KeyCode keyCode) throws Exception {
		String result;
		if (keyCode == KeyCode.BACKSPACE) {
			result = KEY_CODE_NAME_BACKSPACE;
		} else if (keyCode == KeyCode.SHIFT) {
			result = KEY_CODE_NAME_SHIFT;
		} else if (keyCode == KeyCode.ALT) {
			result = KEY_CODE_NAME_ALT;
		} else if (keyCode == KeyCode.CONTROL) {
			result = KEY_CODE_NAME_CONTROL;
		} else if (keyCode == KeyCode.SYSTEM_SYMBOL) {
			result = KEY_CODE_NAME_SYSTEM_SYMBOL;
		} else if (keyCode == KeyCode.LABEL) {
			result = KEY_CODE_NAME_LABEL;
		} else if (keyCode == KeyCode.CHANGE_LAYOUT) {
			result = KEY_CODE_NAME_CHANGE_LAYOUT;
		} else if (keyCode == KeyCode.HIDE) {
			result = KEY_CODE_NAME_HIDE;
		} else if (keyCode == KeyCode.DELETE) {
			result = KEY_CODE_NAME_DELETE;
		} else if (keyCode == KeyCode.ENTER) {
			result = KEY_CODE_NAME_ENTER;
		} else if (keyCode == KeyCode.ESCAPE) {
			result = KEY_CODE_NAME_ESCAPE;
		} else if (keyCode == KeyCode.F1) {
			result = KEY_CODE_NAME_F1;
		} else if (keyCode == KeyCode.F2) {
			result = KEY_CODE_NAME_F2;
		} else if (keyCode == KeyCode.F3) {
			result = KEY_CODE_NAME_F3;
		} else if (keyCode == KeyCode.F4) {
			result = KEY_CODE_NAME_F4;
		} else if (keyCode == KeyCode.F5) {
			result = KEY_CODE_NAME_F5;
		} else if (keyCode == KeyCode.F6) {
			result = KEY_CODE_NAME_F6;
		} else if (keyCode == KeyCode.F7) {
			result = KEY_CODE_NAME_F7;
		} else if (keyCode == KeyCode.F8) {
			result = KEY_CODE_NAME_F8;
		} else if (keyCode == KeyCode.F9) {
			result = KEY_CODE_NAME_F9;
		} else if (keyCode == KeyCode.F10) {
			result = KEY_CODE_NAME_F10;
		} else if (keyCode == KeyCode.F11) {
			result = KEY_CODE_NAME_F11;
		} else if (keyCode == KeyCode.F12) {
			result = KEY_CODE_NAME_F12;
		} else if (keyCode == KeyCode.TAB) {
			result = KEY_CODE_NAME_TAB;
		} else if (keyCode == KeyCode.CUT) {
			result = KEY_CODE_NAME_CUT;
		} else if (keyCode == KeyCode.COPY) {
			result = KEY_CODE_NAME_COPY;
		} else if (keyCode == KeyCode.PASTE) {
			result = KEY_CODE_NAME_PASTE;
		} else if (keyCode == KeyCode.SELECT_ALL) {
			result = KEY_CODE_NAME_SELECT_ALL;
		} else if (keyCode == KeyCode.PAGE_UP) {
			result = KEY_CODE_NAME_PAGE_UP;
		} else if (keyCode == KeyCode.PAGE_DOWN) {
			result = KEY_CODE_NAME_PAGE_DOWN;
		} else if (keyCode == KeyCode.HOME) {
			result = KEY_CODE_NAME_HOME;
		} else if (keyCode == KeyCode.END) {
			result = KEY_CODE_NAME_END;
		} else if (keyCode == KeyCode.CURSOR_UP) {
			result = KEY_CODE_NAME_CURSOR_UP;
		} else if (keyCode == KeyCode.CURSOR_DOWN) {
			result = KEY_CODE_NAME_CURSOR_DOWN;
		} else if (keyCode == KeyCode.CURSOR_LEFT) {
			result = KEY_CODE_NAME_CURSOR_LEFT;
		} else if (keyCode == KeyCode.CURSOR_RIGHT) {
			result = KEY_CODE_NAME_CURSOR_RIGHT;
		} else if (keyCode == KeyCode.PAUSE) {
			result = KEY_CODE_NAME_PAUSE;
		} else if (keyCode == KeyCode.PRINT) {
			result = KEY_CODE_NAME_PRINT;
		} else if (keyCode == KeyCode.INSERT) {
			result = KEY_CODE_NAME_INSERT;
		} else if (keyCode == KeyCode.OPTIONS) {
			result = KEY_CODE_NAME_OPTIONS;
		} else if (keyCode == KeyCode.TIMESTAMP) {
			result = KEY_CODE_NAME_TIMESTAMP;
		} else if (keyCode == KeyCode.SPEECH_INPUT) {
			result = KEY_CODE_NAME_SPEECH_INPUT;
		} else if (keyCode == KeyCode.UNDO) {
			result = KEY_CODE_NAME_UNDO;
		} else if (keyCode == KeyCode.REDO) {
			result = KEY_CODE_NAME_REDO;
		} else if (keyCode == KeyCode.CAPS_LOCK) {
			result = KEY_CODE_NAME_CAPS_LOCK;
		} else if (keyCode == KeyCode.DEV_TOOLS) {
			result = KEY_CODE_NAME_DEV_TOOLS;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_SCROLL_UP) {
			result = KEY_CODE_CLIPBOARD_HISTORY_SCROLL_UP;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_SCROLL_DOWN) {
			result = KEY_CODE_CLIPBOARD_HISTORY_SCROLL_DOWN;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_1) {
			result = KEY_CODE_CLIPBOARD_HISTORY_ENTRY_1;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_2) {
			result = KEY_CODE_CLIPBOARD_HISTORY_ENTRY_2;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_3) {
			result = KEY_CODE_CLIPBOARD_HISTORY_ENTRY_3;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_4) {
			result = KEY_CODE_CLIPBOARD_HISTORY_ENTRY_4;
		} else if (keyCode == KeyCode.CLIPBOARD_HISTORY_ENTRY_5) {
			result = KEY_CODE_CLIPBOARD_HISTORY_ENTRY_5;
		} else if (keyCode == KeyCode.CLEAR_CLIPBOARD_HISTORY) {
			result = KEY_CODE_CLEAR_CLIPBOARD_HISTORY;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_1) {
			result = KEY_CODE_USER_DEFINED_KEY_1;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_2) {
			result = KEY_CODE_USER_DEFINED_KEY_2;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_3) {
			result = KEY_CODE_USER_DEFINED_KEY_3;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_4) {
			result = KEY_CODE_USER_DEFINED_KEY_4;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_5) {
			result = KEY_CODE_USER_DEFINED_KEY_5;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_6) {
			result = KEY_CODE_USER_DEFINED_KEY_6;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_7) {
			result = KEY_CODE_USER_DEFINED_KEY_7;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_8) {
			result = KEY_CODE_USER_DEFINED_KEY_8;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_9) {
			result = KEY_CODE_USER_DEFINED_KEY_9;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_10) {
			result = KEY_CODE_USER_DEFINED_KEY_10;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_11) {
			result = KEY_CODE_USER_DEFINED_KEY_11;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_12) {
			result = KEY_CODE_USER_DEFINED_KEY_12;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_13) {
			result = KEY_CODE_USER_DEFINED_KEY_13;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_14) {
			result = KEY_CODE_USER_DEFINED_KEY_14;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_15) {
			result = KEY_CODE_USER_DEFINED_KEY_15;
		} else if (keyCode == KeyCode.USER_DEFINED_KEY_16) {
			result = KEY_CODE_USER_DEFINED_KEY_16;
		} else {
			throw new Exception("Unknown value: " + keyCode);
		}
		
		return result;
	}
	
	/**
	 * Appends one element for this key to parent, in the format readConfig parses. Which char, key
	 * code and target layout attributes are written depends on the type: plain and plain-letter
	 * keys write their chars; function, text and modifier keys their key code; option keys their
	 * key code plus chars and target layouts when the code is CHANGE_LAYOUT. Position, split mode
	 * and type are always written; width, height, next layout, label and image only when set.
	 */
	public void addKeyXMLNode(EasyXMLNode parent, String keyNodeName) throws Exception {
		
		boolean showPlainCharString = false;
		boolean showShiftCharString = false;
		boolean showAltCharString = false;
		boolean showKeyCode = false;
		boolean showTargetLayoutNamePlain = false;
		boolean showTargetLayoutNameShift = false;
		boolean showTargetLayoutNameAlt = false;
		
		// Attributes not written for a type are dropped even if set, so a save and reload clears
		// them.
		if (EasyUtil.in(configKeyType, new KeyType[]{KeyType.PLAIN, KeyType.PLAIN_LETTER})) {
			showPlainCharString = true;
			showShiftCharString = true;
			showAltCharString = true;
		} else if (configKeyType == KeyType.FUNCTION) {
			showKeyCode = true;
		} else if (configKeyType == KeyType.OPTION) {
			showKeyCode = true;
			if (configKeyCode == KeyCode.CHANGE_LAYOUT) {
				showPlainCharString = true;
				showShiftCharString = true;
				showAltCharString = true;
				showTargetLayoutNamePlain = true;
				showTargetLayoutNameShift = true;
				showTargetLayoutNameAlt = true;
			}
		} else if (EasyUtil.in(configKeyType, new KeyType[]{KeyType.TEXT, KeyType.ALT, KeyType.CONTROL, KeyType.SHIFT, KeyType.CAPS_LOCK, KeyType.SYSTEM_SYMBOL})) {
			showKeyCode = true;
		}
		
		EasyXMLNode keyNode = parent.addNode(keyNodeName);
		// Whole numbers are written without a fractional part, e.g. 3.0 as 3, while 2.5 stays 2.5.
		keyNode.setAttribute(LEFT_ATTRIBUTE_NAME, toStringRemoveDotZeroIfNotNeeded(configLeft));
		keyNode.setAttribute(TOP_ATTRIBUTE_NAME, toStringRemoveDotZeroIfNotNeeded(configTop));
		if (configWidth != null) {
			keyNode.setAttribute(WIDTH_ATTRIBUTE_NAME, toStringRemoveDotZeroIfNotNeeded(configWidth));
		}
		if (configHeight != null) {
			keyNode.setAttribute(HEIGHT_ATTRIBUTE_NAME, toStringRemoveDotZeroIfNotNeeded(configHeight));
		}
		keyNode.setAttribute(SPLIT_MODE_ATTRIBUTE_NAME, toXMLValue(configSplitMode));

		if (configPlainCharString != null && showPlainCharString) {
			keyNode.setAttribute(PLAIN_CHAR_ATTRIBUTE_NAME, configPlainCharString);
		}
		if (configShiftCharString != null && showShiftCharString) {
			keyNode.setAttribute(SHIFT_CHAR_ATTRIBUTE_NAME, configShiftCharString);
		}
		if (configAltCharString != null && showAltCharString) {
			keyNode.setAttribute(ALT_CHAR_ATTRIBUTE_NAME, configAltCharString);
		}
		
		keyNode.setAttribute(KEY_TYPE_ATTRIBUTE_NAME, toXMLValue(configKeyType));
		if (configKeyCode != null && showKeyCode) {
			keyNode.setAttribute(KEY_CODE_ATTRIBUTE_NAME, toXMLValue(configKeyCode));
		}
		if (configTargetLayoutNamePlain != null && showTargetLayoutNamePlain) {
			keyNode.setAttribute(TARGET_LAYOUT_PLAIN_ATTRIBUTE_NAME, configTargetLayoutNamePlain);
		}
		if (configTargetLayoutNameShift != null && showTargetLayoutNameShift) {
			keyNode.setAttribute(TARGET_LAYOUT_SHIFT_ATTRIBUTE_NAME, configTargetLayoutNameShift);
		}
		if (configTargetLayoutNameAlt != null && showTargetLayoutNameAlt) {
			keyNode.setAttribute(TARGET_LAYOUT_ALT_ATTRIBUTE_NAME, configTargetLayoutNameAlt);
		}
		
		if (configNextLayoutName != null) {
			keyNode.setAttribute(NEXT_LAYOUT_ATTRIBUTE_NAME, configNextLayoutName);
		}

		// Emoji encoding mirrors the decoding in readConfig.
		if (configExplicitLabel != null) {
			keyNode.setAttribute(EXPLICIT_LABEL_ATTRIBUTE_NAME, EmojiUtil.encodeEmojis(configExplicitLabel));
		}
		
		if (configLabelImageName != null) {
			keyNode.setAttribute(LABEL_IMAGE_ATTRIBUTE_NAME, configLabelImageName);
		}

		// The modifier flags are written only when true, matching readConfig's default of false.
		if (this.configKeyType == KeyType.CUSTOM_CODE) {
			keyNode.setAttribute(CUSTOM_CODE_VALUE_ATTRIBUTE_NAME, this.configCustomCodeValue.intValue());
			if (this.configCustomCodeAlt) {
				keyNode.setAttribute(CUSTOM_CODE_ALT_ATTRIBUTE_NAME, this.configCustomCodeAlt);
			}
			if (this.configCustomCodeShift) {
				keyNode.setAttribute(CUSTOM_CODE_SHIFT_ATTRIBUTE_NAME, this.configCustomCodeShift);
			}
			if (this.configCustomCodeControl) {
				keyNode.setAttribute(CUSTOM_CODE_CONTROL_ATTRIBUTE_NAME, this.configCustomCodeControl);
			}
		}
	}
	
	/**
	 * Values equal to their own floor are written through an int cast, all others with Java's
	 * default double formatting.
	 */
	private String toStringRemoveDotZeroIfNotNeeded(double value) {
		if (Math.floor(value) == value) {
			return "" + (int) value;
		} else {
			return "" + value;
		}
	}
	
	/**
	 * Compares in config grid units, substituting the given defaults for a null width or height.
	 * Containment either way counts; otherwise the rectangles must overlap under strict
	 * inequalities, so keys that only share an edge, e.g. (0,0,1,1) and (1,0,2,1), do not overlap.
	 */
	public boolean overlapsWithIgnoreEdges(RectF r, double defaultWidth, double defaultHeight) {
		RectF ownRectangle = new RectF(
				(float) configLeft,
				(float) configTop,
				(float) (configLeft + EasyUtil.nullValue(configWidth, defaultWidth)),
				(float) (configTop + EasyUtil.nullValue(configHeight, defaultHeight)));
		
		if (ownRectangle.contains(r)) return true;
		if (r.contains(ownRectangle)) return true;
		
		if ((ownRectangle.left < r.right) && (ownRectangle.right > r.left)) {
			if ((ownRectangle.top < r.bottom) && (ownRectangle.bottom > r.top)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Config for a newly added key: a plain key at the grid origin with default size, plain char
	 * "1", shift char "!" and an empty alt char. It has no rect or looks, so it must go through
	 * read before it can be drawn.
	 */
	public static BrightKeyboardKey createNewKeyConfig() {
		BrightKeyboardKey result = new BrightKeyboardKey();
		
		result.configSplitMode = SplitMode.LEFT;
		result.configLeft = 0;
		result.configTop = 0;
		result.configWidth = null;
		result.configHeight = null;
		result.configKeyType = KeyType.PLAIN;
		result.configPlainCharString = "1";
		result.configShiftCharString = "!";
		result.configAltCharString = "";
		
		return result;
	}

	/**
	 * True when any of the three targets or the next layout equals the given name; layoutName must
	 * not be null.
	 */
	public boolean referencesSubLayout(String layoutName) {
		return layoutName.equals(configTargetLayoutNamePlain) || layoutName.equals(configTargetLayoutNameShift) || layoutName.equals(configTargetLayoutNameAlt) || layoutName.equals(configNextLayoutName);
	}

	/**
	 * Copies only the config fields into a fresh instance with a new id; rect, chars, labels,
	 * looks and images are left unset.
	 */
	public BrightKeyboardKey copyValues() {
		BrightKeyboardKey result = new BrightKeyboardKey();
		
		result.setConfigLeft(this.getConfigLeft());
		result.setConfigTop(this.getConfigTop());
		result.setConfigWidth(null);
		if (this.getConfigWidth() != null) {
			result.setConfigWidth(this.getConfigWidth());
		}
		result.setConfigHeight(null);
		if (this.getConfigHeight() != null) {
			result.setConfigHeight(this.getConfigHeight());
		}
		result.setConfigSplitMode(this.getConfigSplitMode());
		result.setConfigPlainCharString(this.getConfigPlainCharString());
		result.setConfigShiftCharString(this.getConfigShiftCharString());
		result.setConfigAltCharString(this.getConfigAltCharString());
		result.setConfigKeyCode(this.getConfigKeyCode());
		result.setConfigKeyType(this.getConfigKeyType());
		result.setConfigTargetLayoutNamePlain(this.getConfigTargetLayoutNamePlain());
		result.setConfigTargetLayoutNameShift(this.getConfigTargetLayoutNameShift());
		result.setConfigTargetLayoutNameAlt(this.getConfigTargetLayoutNameAlt());
		result.setConfigNextLayoutName(this.getConfigNextLayoutName());
		result.setConfigExplicitLabel(this.getConfigExplicitLabel());
		result.setConfigLabelImageName(this.getConfigLabelImageName());
		result.configCustomCodeValue = this.configCustomCodeValue;
		result.configCustomCodeAlt = this.configCustomCodeAlt;
		result.configCustomCodeShift = this.configCustomCodeShift;
		result.configCustomCodeControl = this.configCustomCodeControl;

		return result;
	}

	/**
	 * Returns a config copy with x values multiplied by factorX and y values by factorY, e.g.
	 * factor 0.5 turns left 4 into 2. deriveConfigFromGridSize1 divides by the same factors, so
	 * applying one after the other restores the values for non-zero factors up to floating-point
	 * rounding.
	 */
	public BrightKeyboardKey deriveConfigWithGridSize1(double factorX, double factorY) {
		BrightKeyboardKey result;
		
		result = this.copyValues();
		
		result.setConfigLeft(result.getConfigLeft() * factorX);
		result.setConfigTop(result.getConfigTop() * factorY);
		if (this.getConfigWidth() != null) {
			result.setConfigWidth(result.getConfigWidth() * factorX);
		}
		if (this.getConfigHeight() != null) {
			result.setConfigHeight(result.getConfigHeight() * factorY);
		}
		
		return result;
	}

	/**
	 * Divides instead of multiplying: factor 0.5 turns left 4 into 8.
	 */
	public BrightKeyboardKey deriveConfigFromGridSize1(double factorX, double factorY) {
		BrightKeyboardKey result;
		
		result = this.copyValues();
		
		result.setConfigLeft(result.getConfigLeft() / factorX);
		result.setConfigTop(result.getConfigTop() / factorY);
		if (this.getConfigWidth() != null) {
			result.setConfigWidth(result.getConfigWidth() / factorX);
		}
		if (this.getConfigHeight() != null) {
			result.setConfigHeight(result.getConfigHeight() / factorY);
		}
		
		return result;
	}

	/**
	 * Replaces each of the four layout references that equals oldName; oldName must not be null.
	 */
	public void renameSubLayout(String oldName, String newName) {
		if (oldName.equals(configTargetLayoutNamePlain)) {
			configTargetLayoutNamePlain = newName;
		}
		if (oldName.equals(configTargetLayoutNameShift)) {
			configTargetLayoutNameShift = newName;
		}
		if (oldName.equals(configTargetLayoutNameAlt)) {
			configTargetLayoutNameAlt = newName;
		}
		if (oldName.equals(configNextLayoutName)) {
			configNextLayoutName = newName;
		}
	}

	/**
	 * In-place counterpart of deriveConfigWithGridSize1: scales the position and any explicit size
	 * of this key itself.
	 */
	public void adjustGridSizeByFactor(double factorX, double factorY) {
		configLeft *= factorX;
		configTop *= factorY;
		if (configWidth != null) {
			configWidth *= factorX;
		}
		if (configHeight != null) {
			configHeight *= factorY;
		}
	}

	public Rect getDrawRect() {
		return drawRect;
	}

	private void addIfNotNull(SortedSet<String> result, String value) {
		if (value != null) {
			result.add(value);
		}
	}

	/**
	 * Collects the non-null layout references into a sorted set, so a name used by several fields
	 * appears once.
	 */
	public SortedSet<String> getAllReferredSubLayouts() {
		SortedSet<String> result = new TreeSet<String>();
		addIfNotNull(result, configTargetLayoutNamePlain);
		addIfNotNull(result, configTargetLayoutNameShift);
		addIfNotNull(result, configTargetLayoutNameAlt);
		addIfNotNull(result, configNextLayoutName);
		return result;
	}

	/**
	 * Returns a sorted copy in compareTo order; the input list is left as it was.
	 */
	public static List<BrightKeyboardKey> sort(List<BrightKeyboardKey> listToBeSorted) {
		List<BrightKeyboardKey> result = new ArrayList<BrightKeyboardKey>(listToBeSorted);
		Collections.sort(result);
		return result;
	}

	/**
	 * Orders by configured top, then left, so a sorted list runs row by row from the top-left: a
	 * key at top 0, left 3 comes before one at top 1, left 0. The remaining config fields then
	 * break ties, enums and the custom code compared as strings, and the id comes last, so two
	 * different instances never compare as 0. A null argument sorts before this key.
	 */
	@Override
	public int compareTo(BrightKeyboardKey another) {
		int result;
		if (another == null) {
			result = 1;
		} else {
			result = EasyUtil.compareDouble(this.configTop, another.configTop);
			if (result == 0) {
				result = EasyUtil.compareDouble(this.configLeft, another.configLeft);
				if (result == 0) {
					result = EasyUtil.compareDouble(this.configWidth, another.configWidth);
					if (result == 0) {
						result = EasyUtil.compareDouble(this.configHeight, another.configHeight);
						if (result == 0) {
							result = EasyUtil.compareString(this.configSplitMode + "", another.configSplitMode + "");
							if (result == 0) {
								result = EasyUtil.compareString(this.configPlainCharString, another.configPlainCharString);
								if (result == 0) {
									result = EasyUtil.compareString(this.configShiftCharString, another.configShiftCharString);
									if (result == 0) {
										result = EasyUtil.compareString(this.configAltCharString, another.configAltCharString);
										if (result == 0) {
											result = EasyUtil.compareString(this.configKeyCode + "", another.configKeyCode + "");
											if (result == 0) {
												result = EasyUtil.compareString(this.configKeyType + "", another.configKeyType + "");
												if (result == 0) {
													result = EasyUtil.compareString(this.configCustomCodeValue + "", another.configCustomCodeValue + "");
													if (result == 0) {
														result = EasyUtil.compareBoolean(this.configCustomCodeAlt, another.configCustomCodeAlt);
														if (result == 0) {
															result = EasyUtil.compareBoolean(this.configCustomCodeShift, another.configCustomCodeShift);
															if (result == 0) {
																result = EasyUtil.compareBoolean(this.configCustomCodeControl, another.configCustomCodeControl);
																if (result == 0) {
																	result = EasyUtil.compareString(this.configTargetLayoutNamePlain, another.configTargetLayoutNamePlain);
																	if (result == 0) {
																		result = EasyUtil.compareString(this.configTargetLayoutNameShift, another.configTargetLayoutNameShift);
																		if (result == 0) {
																			result = EasyUtil.compareString(this.configTargetLayoutNameAlt, another.configTargetLayoutNameAlt);
																			if (result == 0) {
																				result = EasyUtil.compareString(this.configNextLayoutName, another.configNextLayoutName);
																				if (result == 0) {
																					result = EasyUtil.compareString(this.configExplicitLabel, another.configExplicitLabel);
																					if (result == 0) {
																						result = EasyUtil.compareString(this.configLabelImageName, another.configLabelImageName);
																						if (result == 0) {
																							result = EasyUtil.compareLong(this.id, another.id);
																							if (result == 0) {
																								//identical;
																								result = 0;
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

}
