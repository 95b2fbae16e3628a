package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Pair;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyDurationNode;
import de.renlezo.generalclasses.bl.EasyFile;
import de.renlezo.generalclasses.bl.EasySortedMapXToListOfY;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXMLNode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class to draw the keys and process the key logic (pressed, released, change states when modifiers are pressed, etc.)
 */
public class BrightKeyboardKeyboard {
    /**
     * Attribute names read from the look root node; the five here control the background image and
     * the optional hue overlay that draw paints.
     */
    private static final String KEYBOARD_BACKGROUND_IMAGE_ATTRIBUTE_NAME = "keyboardBackgroundImage";
	private static final String KEYBOARD_BACKGROUND_IMAGE_TRANSPARENCY_ATTRIBUTE_NAME = "keyboardBackgroundImageTransparency";
	private static final String CHANGE_HUE_SPEED_ATTRIBUTE_NAME = "changeHueSpeed";
	private static final String CHANGE_HUE_SATURATION_ATTRIBUTE_NAME = "changeHueSaturation";
	private static final String CHANGE_HUE_BRIGHTNESS_ATTRIBUTE_NAME = "changeHueBrightness";
	/**
	 * Child element names inside the layout XML: each "layout" element is one sub-layout, and each
	 * "key" element inside it is one key.
	 */
	public static final String KEY_NODE_NAME = "key";
	public static final String SUB_LAYOUT_NODE_NAME = "layout";
	/**
	 * When present on the layout root, names an internal layout (resolved as R.raw "layout_" plus
	 * this value); the constructor builds that layout first and falls back to its values for
	 * attributes missing here.
	 */
	private static final String INHERIT_ATTRIBUTE_NAME = "inherit";
	private static final String GRID_SIZE_X_ATTRIBUTE_NAME = "gridSizeX";
	private static final String GRID_SIZE_Y_ATTRIBUTE_NAME = "gridSizeY";
	private static final String DEFAULT_KEY_WIDTH_ATTRIBUTE_NAME = "defaultKeyWidth";
	private static final String DEFAULT_KEY_HEIGHT_ATTRIBUTE_NAME = "defaultKeyHeight";
	private static final String KEY_EDGE_RADIUS_ATTRIBUTE_NAME = "keyEdgeRadius";
	private static final String KEY_MARGIN_X_ATTRIBUTE_NAME = "keyMarginX";
	/**
	 * A single keyMargin attribute sets both axes and takes precedence over keyMarginX and
	 * keyMarginY when all are present.
	 */
	private static final String KEY_MARGIN_ATTRIBUTE_NAME = "keyMargin";
	private static final String KEY_MARGIN_Y_ATTRIBUTE_NAME = "keyMarginY";
	private static final String SHINE_AREA_HEIGHT_ATTRIBUTE_NAME = "shineAreaHeight";
	private static final String IMAGE_LABEL_MARGIN_X_ATTRIBUTE_NAME = "imageLabelMarginX";
	private static final String IMAGE_LABEL_MARGIN_Y_ATTRIBUTE_NAME = "imageLabelMarginY";
	private static final String BACKGROUND_COLOR_ATTRIBUTE_NAME = "backgroundColor";
    private static final String BACKGROUND_GRADIENT_COLOR1_ATTRIBUTE_NAME = "backgroundGradientColor1";
    private static final String BACKGROUND_GRADIENT_COLOR2_ATTRIBUTE_NAME = "backgroundGradientColor2";
	private static final String PLAIN_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME = "plainTextSizeFactor";
	private static final String ALT_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME = "altTextSizeFactor";
	private static final String SHIFT_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME = "shiftTextSizeFactor";
	/**
	 * The named sub-layout is added to the referred set in the constructor, so it is not reported
	 * as unused even when no key points to it.
	 */
	private static final String SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER_ATTRIBUTE_NAME = "subLayoutForInputTypeNumber";
	private static final String SUB_LAYOUT_NAME_ATTRIBUTE = "name";
	private static final String SUB_LAYOUT_NEXT_SUB_LAYOUT_ATTRIBUTE = "nextLayout";
	private static final String SUB_LAYOUT_ISO639_PART_1_ATTRIBUTE_NAME = "languageISO639Part1";
	/**
	 * Child element of the look root; each one is parsed by Look.read and must carry one of the
	 * names in LOOK_NAMES.
	 */
	private static final String LOOK_NODE_NAME = "look";
	public static final String LOOK_NAME_SHIFT_UP = "shiftUp";
	public static final String LOOK_NAME_ALT_UP = "altUp";
	public static final String LOOK_NAME_CONTROL_UP = "controlUp";
	public static final String LOOK_NAME_SHIFT_DOWN = "shiftDown";
	public static final String LOOK_NAME_ALT_DOWN = "altDown";
	public static final String LOOK_NAME_CONTROL_DOWN = "controlDown";
	public static final String LOOK_NAME_SHIFT_LOCK = "shiftLock";
	public static final String LOOK_NAME_ALT_LOCK = "altLock";
	public static final String LOOK_NAME_CONTROL_LOCK = "controlLock";
	public static final String LOOK_NAME_LABEL = "label";
	public static final String LOOK_NAME_PLAIN_UP = "plainUp";
	public static final String LOOK_NAME_PLAIN_DOWN = "plainDown";
	public static final String LOOK_NAME_SYSTEM_SYMBOL_UP = "systemSymbolUp";
	public static final String LOOK_NAME_SYSTEM_SYMBOL_DOWN = "systemSymbolDown";
	public static final String LOOK_NAME_SYSTEM_SYMBOL_LOCK = "systemSymbolLock";
	public static final String LOOK_NAME_OPTION = "option";
	public static final String LOOK_NAME_FUNCTION = "function";
	/**
	 * The constructor requires each of these names to be defined exactly once in the look XML: an
	 * unknown name, a duplicate or a missing name throws.
	 */
	public static final SortedSet<String> LOOK_NAMES = new TreeSet<>(Arrays.asList(LOOK_NAME_PLAIN_UP, LOOK_NAME_PLAIN_DOWN, LOOK_NAME_FUNCTION, LOOK_NAME_OPTION, LOOK_NAME_SHIFT_UP, LOOK_NAME_ALT_UP, LOOK_NAME_CONTROL_UP, LOOK_NAME_SHIFT_DOWN, LOOK_NAME_ALT_DOWN, LOOK_NAME_CONTROL_DOWN, LOOK_NAME_SHIFT_LOCK, LOOK_NAME_ALT_LOCK, LOOK_NAME_CONTROL_LOCK, LOOK_NAME_SYSTEM_SYMBOL_UP, LOOK_NAME_SYSTEM_SYMBOL_DOWN, LOOK_NAME_SYSTEM_SYMBOL_LOCK, LOOK_NAME_LABEL));
	/**
	 * Looks that show a modifier as pressed or locked; queried through
	 * isModifierKeyLookForDownOrLock.
	 */
	private static final SortedSet<String> LOOK_NAMES_OF_MODIFIERT_KEYS_DOWN_OR_LOCK = new TreeSet<>(Arrays.asList(LOOK_NAME_SHIFT_DOWN, LOOK_NAME_ALT_DOWN, LOOK_NAME_CONTROL_DOWN, LOOK_NAME_SHIFT_LOCK, LOOK_NAME_ALT_LOCK, LOOK_NAME_CONTROL_LOCK, LOOK_NAME_SYSTEM_SYMBOL_DOWN, LOOK_NAME_SYSTEM_SYMBOL_LOCK));

	/**
	 * getCustomLayoutNames skips files whose name starts with this prefix, and strips the suffix
	 * from the names it does list, so "mine.xml" is offered as "mine".
	 */
	public static final String EXAMPLE_CUSTOM_KEYBOARD_NAME_PREFIX = "example_";
	public static final String CUSTOM_KEYBOARD_NAME_SUFFIX = ".xml";
	private static final boolean CUSTOM_KEYBOARD_LOGGING_ENABLED = false;
	/**
	 * Upper bound of the hue wheel used with Color.HSVToColor; updateHue wraps currentHue back
	 * below this value.
	 */
	private static final double MAXIMUM_HUE = 360;

	/**
	 * The current edited key (used in the key editor to highlight it)
	 */
	private BrightKeyboardKey editorSelectedKey;
	/**
	 * Key: Look name, value: Look object --> a configuration of colors, text sizes and such for the keys
	 */
	private SortedMap<String, Look> looks = new TreeMap<>();
	/**
	 * The main layout consist of sub-layouts as the user can switch between them (such as default letters, special characters, etc.)
	 * Key: Sub-layout name, value: the keys to draw for the sub-layout
	 */
	private SortedMap<String, List<BrightKeyboardKey>> subLayouts = new TreeMap<>();
	/**
	 * The insertion order of sub-layouts
	 */
	private List<String> subLayoutNamesOrdered = new ArrayList<>();
	/**
	 * Sublayouts to which is referred to in some way (as next sublayout or as content)
	 */
	private SortedSet<String> referredSubLayouts = new TreeSet<>();
	/**
	 * Key: sub-layout name, value: name of the next sub-layout name (auto next)
	 */
	private SortedMap<String, String> nextSubLayouts = new TreeMap<>();
	/**
	 * Language of the sublayout
	 * The value is the language code (2-digits)
	 * Key: sub-layout name, value: language of the sub-layout
	 */
	private SortedMap<String, String> iso639Part1Languages = new TreeMap<>();
	/**
	 * The current sub-layout name which is drawn now
	 */
	private String currentSubLayout = null;
	/**
	 * Use null, if no change hue feature is applied
	 */
	private Double changeHueSpeed = null;
	/**
	 * The brightness of the hue color. Range: 0...1
	 */
	private double changeHueBrightness = 1.0;
	/**
	 * The saturation of the hue color. Range: 0...1
	 */
	private double changeHueSaturation = 1.0;
	/**
	 * The hue at the moment - when active. Otherwise it's null
	 */
	private Double currentHue = null;
	/**
	 * There are 3 states: UP, DOWN, LOCK
	 */
	private BrightKeyboardKey.KeyState shiftState = BrightKeyboardKey.KeyState.UP;
	/**
	 * There are 3 states: UP, DOWN, LOCK
	 */
	private BrightKeyboardKey.KeyState altState = BrightKeyboardKey.KeyState.UP;
	/**
	 * There are 3 states: UP, DOWN, LOCK
	 */
	private BrightKeyboardKey.KeyState controlState = BrightKeyboardKey.KeyState.UP;
	/**
	 * there are only 2 states: UP and DOWN
	 */
	private BrightKeyboardKey.KeyState systemSymbolState = BrightKeyboardKey.KeyState.UP;
	/**
	 * The factor for the main text size (range 0.4 ... 1)
	 */
	private double fontSizeShare = 1;
	/**
	 * The currently pressed key (used to highlight)
	 */
	private BrightKeyboardKey pressedKey = null;
	/**
	 * A background image of the keyboard. This image is created when the image is scaled to the keyboard width and height.
	 * No more calculations are required and it saves cpu time.
	 */
	private Bitmap keyboardBackgroundImage = null;
	/**
	 * The transparency: 0 - not transparent, 1 - fully transparent
	 */
	private double keyboardBackgroundImageTransparency = 0;
	/**
	 * Will be set when we wanted a plain layout (custom color) to make it look like custom layout
	 */
	private Integer customColor;
	/**
	 * If we have a custom color, the settings are retrieved from the preferences. This is the alternative text color
	 */
	private Integer customAltTextColor = null;
	/**
	 * If we have a custom color, the settings are retrieved from the preferences. This is the main text color
	 */
	private Integer customMainTextColor = null;
	/**
	 * If we have a custom color, the settings are retrieved from the preferences. This is the background color
	 */
	private Integer customBackgroundColor;
	/**
	 * Applying to the next character entered. Will be changed after entering this character back to false.
	 */
	private boolean nextCharAutoCapitalize = false;
	/**
	 * If modifier keys are active (down), when this sublayout is opened, they will be cleared
	 */
	private Set<String> subLayoutsWhereModifierKeysShouldBeClearedOnOpen = new HashSet<>();

	/**
	 * Resource name of the look's background image; it falls back to the inherited parent's value
	 * and is resolved to a bitmap in the constructor.
	 */
	private String keyboardBackgroundImageName = null;
	/**
	 * The width, which the keyboard should use
	 */
	private int keyboardWidth;
	/**
	 * The height, which the keyboard should use
	 */
	private int keyboardHeight;
	/**
	 * Passed to every key when a label is computed or a key is drawn.
	 */
	private UserDefinedKeysCollection userDefinedKeys;
	/**
	 * Layout sizes in grid units, held as Double because null means "not configured":
	 * createNullKeyboard sets them to null, so readDouble throws when neither this layout nor any
	 * parent in the inherit chain defines the attribute.
	 */
	private Double configGridSizeX;
	private Double configGridSizeY;
	private Double configDefaultKeyWidth;
	private Double configDefaultKeyHeight;
	private Integer configKeyEdgeRadius;
	private Double configShineAreaHeight;
	private Double configImageLabelMarginX;
	private Double configImageLabelMarginY;
	/**
	 * The three text size factors default to 1.0 and are not taken from an inherited parent.
	 */
	private double configPlainTextSizeFactor;
	private double configAltTextSizeFactor;
	private double configShiftTextSizeFactor;
	private String configSubLayoutForInputTypeNumber;
	/**
	 * Key margins are primitive: 0 when neither this layout nor any parent sets them.
	 */
	private double configKeyMarginX;
	private double configKeyMarginY;
	/**
	 * Background colours come from the look node; draw uses the gradient pair when the first
	 * gradient colour is set and the plain colour otherwise.
	 */
	private Integer backgroundColor;
	private Integer backgroundGradientColor1;
	private Integer backgroundGradientColor2;
	/**
	 * The whole layout XML contents
	 * Is used by layouts which inherit from this layout
	 */
	private EasyXMLNode layoutXMLNode;
	/**
	 * Expected root element names; the main constructor throws when the given nodes have other
	 * names.
	 */
	private static final String LAYOUT_ROOT_NODE_NAME = "BrightKeyboardLayout";
	/**
	 * Raw resources are found by field name: "layout_" plus the layout name, "look_" plus the look
	 * name.
	 */
	private static final String LAYOUT_NAME_PREFIX = "layout_";
	private static final String LAYOUT_CLEAR_MODIFIER_KEYS_ON_OPEN_ATTRIBUTE = "clearModifierKeysOnOpen";
	private static final String LOOK_ROOT_NODE_NAME = "BrightKeyboardLook";
	private static final String LOOK_NAME_PREFIX = "look_";

    /**
     * Used only by createNullKeyboard to get an instance that skips all XML reading.
     */
    private BrightKeyboardKeyboard() {
	}

	/**
	 * Reads one keyboard. lookXMLNode and layoutXMLNode must be the roots of a look and a layout
	 * document, and keyboardWidth, keyboardHeight and gapWidth are passed to each key so key
	 * positions can be turned into pixels. readSubLayout is false for inherited parents, which
	 * then contribute only configuration values and a layout node. Sub-layout problems are
	 * appended to warnings, while structural errors throw.
	 */
	public BrightKeyboardKeyboard(
            Context context,
            Resources resources,
                                    EasyXMLNode lookXMLNode,
                                    EasyXMLNode layoutXMLNode,
												  DisplayMetrics displayMetris,
												  int keyboardWidth,
												  int gapWidth,
                                                  int keyboardHeight,
                                                  double fontSizeFactor,
												  String customImagePath,
												  double customImageTransparency,
												  Integer customColor,
												  EasyDurationNode durationParent,
												  boolean readSubLayout,
												  UserDefinedKeysCollection userDefinedKeys,
			List<String> warnings
												  ) throws Exception {
        EasyDurationNode duration = null;
        // Both root names are checked before anything else is read, so passing a look where a
        // layout is expected fails at once.
        if(!LAYOUT_ROOT_NODE_NAME.equals(layoutXMLNode.getName())) {
            throw new Exception("Wrong layout root node name: '" + layoutXMLNode.getName() + "'");
        }
        if(!LOOK_ROOT_NODE_NAME.equals(lookXMLNode.getName())) {
            throw new Exception("Wrong look root node name: '" + lookXMLNode.getName() + "'");
        }
        this.keyboardWidth = keyboardWidth;
        this.keyboardHeight = keyboardHeight;
        this.userDefinedKeys = userDefinedKeys;
		String inheritLayoutName = layoutXMLNode.getAttribute(INHERIT_ATTRIBUTE_NAME, null, null);
		// The placeholder parent supplies null for required sizes, 0 for margins and 1.0 for text
		// factors, so a layout that does not inherit must define the required attributes itself.
		BrightKeyboardKeyboard layoutParent = createNullKeyboard();
		if(inheritLayoutName != null) {
		    BrightKeyboardUtil.writeToLogIfEnabled(context, "BrightKeyboardKeyboard.<init>: inheritLayoutName = '" + inheritLayoutName + "'");
            // Builds the parent with the same look, screen values and size, reading only its
            // configuration; if the parent itself has an inherit attribute, this recurses further
            // up the chain.
            layoutParent = new BrightKeyboardKeyboard(context, resources, lookXMLNode, getXMLRootNode(resources, getLayoutResourceID(context, inheritLayoutName)), displayMetris, keyboardWidth, gapWidth, keyboardHeight, fontSizeFactor, customImagePath, customImageTransparency, customColor, duration, false, userDefinedKeys,warnings);
        }

        // Each value comes from this layout's attribute, else from the parent; because the null
        // keyboard returns null, a missing attribute throws at the top of the chain.
        configGridSizeX = readDouble(layoutXMLNode, GRID_SIZE_X_ATTRIBUTE_NAME, layoutParent.getConfigGridSizeX());
        configGridSizeY = readDouble(layoutXMLNode, GRID_SIZE_Y_ATTRIBUTE_NAME, layoutParent.getConfigGridSizeY());
        configDefaultKeyWidth = readDouble(layoutXMLNode, DEFAULT_KEY_WIDTH_ATTRIBUTE_NAME, layoutParent.getConfigDefaultKeyWidth());
        configDefaultKeyHeight = readDouble(layoutXMLNode, DEFAULT_KEY_HEIGHT_ATTRIBUTE_NAME, layoutParent.getConfigDefaultKeyHeight());
        configKeyEdgeRadius = readInt(layoutXMLNode, KEY_EDGE_RADIUS_ATTRIBUTE_NAME, layoutParent.getConfigKeyEdgeRadius());
        configShineAreaHeight = readDouble(layoutXMLNode, SHINE_AREA_HEIGHT_ATTRIBUTE_NAME, layoutParent.getConfigShineAreaHeight());
        configImageLabelMarginX = readDouble(layoutXMLNode, IMAGE_LABEL_MARGIN_X_ATTRIBUTE_NAME, layoutParent.getConfigImageLabelMarginX());
        configImageLabelMarginY = readDouble(layoutXMLNode, IMAGE_LABEL_MARGIN_Y_ATTRIBUTE_NAME, layoutParent.getConfigImageLabelMarginY());
        // Text size factors use a fixed default of 1.0, so an inheriting layout does not get its
        // parent's factors.
        configPlainTextSizeFactor = readDouble(layoutXMLNode, PLAIN_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME, 1.0);
        configAltTextSizeFactor = readDouble(layoutXMLNode, ALT_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME, 1.0);
        configShiftTextSizeFactor = readDouble(layoutXMLNode, SHIFT_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME, 1.0);
        configSubLayoutForInputTypeNumber = layoutXMLNode.getAttribute(SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER_ATTRIBUTE_NAME, layoutParent.getConfigSubLayoutForInputTypeNumber());

        // keyMargin is read only when the attribute exists, so a layout with just keyMarginX and
        // keyMarginY does not throw here.
        Double configKeyMarginXAndY = null;
        if(layoutXMLNode.getAttribute(KEY_MARGIN_ATTRIBUTE_NAME, null) != null) {
            //key to read both: x and y
            configKeyMarginXAndY = readDouble(layoutXMLNode, KEY_MARGIN_ATTRIBUTE_NAME, null);
        }
        // Example: keyMargin="0.2" gives configKeyMarginX = configKeyMarginY = 0.2, ignoring any
        // keyMarginX or keyMarginY on the same node.
        if(configKeyMarginXAndY != null) {
            this.configKeyMarginX = configKeyMarginXAndY;
            this.configKeyMarginY = configKeyMarginXAndY;
        }
        else {
            // Falls back to the parent's margin, and to 0 at the end of the chain, because
            // createNullKeyboard sets the margins to 0.
            this.configKeyMarginX = EasyUtil.nullValue((Double)readDouble(layoutXMLNode, KEY_MARGIN_X_ATTRIBUTE_NAME, layoutParent.getConfigKeyMarginX()), 0.0d);
            this.configKeyMarginY = EasyUtil.nullValue((Double)readDouble(layoutXMLNode, KEY_MARGIN_Y_ATTRIBUTE_NAME, layoutParent.getConfigKeyMarginY()), 0.0d);
        }

        // Colours are read from the look node with the parent's value as default; a null result
        // leaves that layer unset for draw.
        this.backgroundColor = readColor(lookXMLNode, BACKGROUND_COLOR_ATTRIBUTE_NAME, layoutParent.backgroundColor);
        this.backgroundGradientColor1 = readColor(lookXMLNode, BACKGROUND_GRADIENT_COLOR1_ATTRIBUTE_NAME, layoutParent.backgroundGradientColor1);
        this.backgroundGradientColor2 = readColor(lookXMLNode, BACKGROUND_GRADIENT_COLOR2_ATTRIBUTE_NAME, layoutParent.backgroundGradientColor2);
        // The hue overlay is turned on only by the presence of changeHueSpeed; the starting hue is
        // random in 0 to 360, and saturation and brightness default to 1.
        this.changeHueSpeed = null;
        if (lookXMLNode.getAttribute(CHANGE_HUE_SPEED_ATTRIBUTE_NAME, null) != null) {
            changeHueSpeed = lookXMLNode.getAttributeAsDouble(CHANGE_HUE_SPEED_ATTRIBUTE_NAME, 0);
            currentHue = Math.random() * MAXIMUM_HUE;
            changeHueSaturation = lookXMLNode.getAttributeAsDouble(CHANGE_HUE_SATURATION_ATTRIBUTE_NAME, 1);
            changeHueBrightness = lookXMLNode.getAttributeAsDouble(CHANGE_HUE_BRIGHTNESS_ATTRIBUTE_NAME, 1);
        }
		this.keyboardBackgroundImageName = lookXMLNode.getAttribute(KEYBOARD_BACKGROUND_IMAGE_ATTRIBUTE_NAME, layoutParent.keyboardBackgroundImageName);
		this.keyboardBackgroundImageTransparency = lookXMLNode.getAttributeAsDouble(KEYBOARD_BACKGROUND_IMAGE_TRANSPARENCY_ATTRIBUTE_NAME, layoutParent.keyboardBackgroundImageTransparency);
        // The resource image is scaled once to the keyboard size here, so draw can blit it without
        // scaling each frame.
        if(keyboardBackgroundImageName != null) {
            this.keyboardBackgroundImage = loadImageFromResourceName(context, keyboardBackgroundImageName, keyboardWidth, keyboardHeight);
        }
		// A custom image replaces the resource image and its transparency; when loading fails,
		// tryToLoadCustomImage returns null, which leaves no background image even if a resource
		// image was loaded above.
		if(customImagePath != null) {
            this.keyboardBackgroundImage = tryToLoadCustomImage(context, customImagePath, keyboardWidth, keyboardHeight);
            this.keyboardBackgroundImageTransparency = customImageTransparency;
        }
		this.customColor = customColor;
		// With a custom colour the background and text colours come from the stored preferences;
		// without one the two text colours stay null.
		if(customColor != null) {
			this.customBackgroundColor = BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(context);
			this.customAltTextColor = BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(context);
			this.customMainTextColor = BrightKeyboardUtil.getCustomKeyMainTextColorOrDefault(context);
		}
        else{
        	this.customBackgroundColor = null;
		}
		for(EasyXMLNode lookNode : lookXMLNode.getChildren(LOOK_NODE_NAME)){
			// The boolean tells Look.read whether a custom image or a custom colour is active; the
			// three layout text factors are passed on so each look can scale its text.
			Look look = Look.read(context, resources, lookNode, looks, fontSizeFactor, customImagePath != null || customColor != null, customColor, customMainTextColor, customAltTextColor, getConfigPlainTextSizeFactor(), getConfigShiftTextSizeFactor(), getConfigAltTextSizeFactor());
			if(!LOOK_NAMES.contains(look.getName())){
				throw new Exception("Wrong look name '" + look.getName() + "' allowed names: " + LOOK_NAMES);
			}
			if(looks.containsKey(look.getName())){
				throw new Exception("Look name '" + look.getName() + "' has multiple definitions");
			}
			looks.put(look.getName(), look);
		}
		// Example: if the look XML defines every name except "function", this set ends as
		// [function] and the constructor throws listing it.
		SortedSet<String> missingLookNames = new TreeSet<>(LOOK_NAMES);
		missingLookNames.removeAll(looks.keySet());
		if(!missingLookNames.isEmpty()){
			throw new Exception("Missing defintions for look(s): " + missingLookNames);
		}
		// When inheriting, the sub-layouts are taken from the parent's layout XML, so sub-layout
		// children of the inheriting layout are not read, while its root attributes still override
		// the parent's.
		EasyXMLNode useSubLayoutXMLNode = layoutXMLNode;
        // Stores this keyboard's own node; a child keyboard that inherits from this one reads its
        // sub-layouts from it.
        this.layoutXMLNode = layoutXMLNode;
        if(readSubLayout) {
            if(inheritLayoutName != null) {
                useSubLayoutXMLNode = layoutParent.layoutXMLNode;
            }
            for (EasyXMLNode subLayoutNode : useSubLayoutXMLNode.getChildren(SUB_LAYOUT_NODE_NAME)) {
                // The name attribute is mandatory; the other sub-layout attributes are optional
                // and default to null or false.
                String subLayoutName = subLayoutNode.getAttributeAsStringOrException(SUB_LAYOUT_NAME_ATTRIBUTE);
                String nextSubLayoutName = subLayoutNode.getAttribute(SUB_LAYOUT_NEXT_SUB_LAYOUT_ATTRIBUTE, null);
                String iso639Part1LanguageCode = subLayoutNode.getAttribute(SUB_LAYOUT_ISO639_PART_1_ATTRIBUTE_NAME, null);
                boolean clearModifierKeysOnOpen =  subLayoutNode.getAttributeAsBoolean(LAYOUT_CLEAR_MODIFIER_KEYS_ON_OPEN_ATTRIBUTE, false);
                // The first sub-layout in document order becomes the one shown initially.
                if (currentSubLayout == null) {
                    currentSubLayout = subLayoutName;
                }
                List<BrightKeyboardKey> keys = new ArrayList<>();
                EasyDurationNode readKeysDuration = null;
                // Counts keys from 1 for the error message and is incremented after each
                // successful read, so a failure on the third key reports "#3".
                int keyIndex = 1;
                try {
                    for (EasyXMLNode keyNode : subLayoutNode.getChildren(KEY_NODE_NAME)) {
                        BrightKeyboardKey brightKeyboardKey = BrightKeyboardKey.read(resources, keyNode, looks, displayMetris, getConfigGridSizeX(), getConfigGridSizeY(), getConfigDefaultKeyWidth(), getConfigDefaultKeyHeight(), keyboardWidth, gapWidth, keyboardHeight, getConfigKeyEdgeRadius(), getConfigShineAreaHeight(), configImageLabelMarginX, configImageLabelMarginY, configKeyMarginX, configKeyMarginY, readKeysDuration, warnings);
                        // A null result from BrightKeyboardKey.read is skipped entirely;
                        // sub-layout references of DEV_TOOLS keys are still counted even when the
                        // key itself is left out because developing features are off.
                        if(brightKeyboardKey != null) {
                            this.referredSubLayouts.addAll(brightKeyboardKey.getAllReferredSubLayouts());
                        }
                        keyIndex ++;
                        if ((brightKeyboardKey != null) && ((brightKeyboardKey.getKeyCode() != BrightKeyboardView.KeyCode.DEV_TOOLS) || BrightKeyboardUtil.isDevelopingFeaturesEnabled())) {
                            keys.add(brightKeyboardKey);
                        }
                    }
                } catch (Exception e) {
                    throw new Exception("Error while reading key entry #" + keyIndex + " in sub layout '" + subLayoutName + "'", e);
                }
                // The map is keyed by name, so a repeated sub-layout name replaces the earlier key
                // list, while the ordered list gets the name again.
                this.subLayouts.put(subLayoutName, keys);
                this.subLayoutNamesOrdered.add(subLayoutName);
                if (nextSubLayoutName != null) {
                    this.nextSubLayouts.put(subLayoutName, nextSubLayoutName);
                    // A next-sub-layout target counts as a reference for the missing and unused
                    // warnings.
                    this.referredSubLayouts.add(nextSubLayoutName);
                }
                if (iso639Part1LanguageCode != null) {
                    this.iso639Part1Languages.put(subLayoutName, iso639Part1LanguageCode);
                }
                if (clearModifierKeysOnOpen) {
                    this.subLayoutsWhereModifierKeysShouldBeClearedOnOpen.add(subLayoutName);
                }
            }
            // The number input sub-layout counts as referenced, so it is not reported as unused.
            if(configSubLayoutForInputTypeNumber != null){
                this.referredSubLayouts.add(configSubLayoutForInputTypeNumber);
            }
            addWarningsForUnusedAndMissingSubLayouts(warnings, subLayoutNamesOrdered, referredSubLayouts);
        }
    }

	/**
	 * Advances the hue by changeHueSpeed and wraps it below 360; example: hue 355 with speed 10
	 * becomes 365, then 5. Does nothing when the look has no changeHueSpeed.
	 */
	public void updateHue() {
        if (changeHueSpeed != null) {
            this.currentHue = this.currentHue + changeHueSpeed;
            while (this.currentHue > MAXIMUM_HUE) {
                this.currentHue = this.currentHue - MAXIMUM_HUE;
            }
        }
	}

    /**
     * Missing means referred but not defined, unused means defined but not referred; example:
     * defined {main, sym}, referred {sym, num} gives "missing sub layout 'num'" and "unused sub
     * layout 'main'". The first sub-layout is also reported unless something refers to it.
     */
    private void addWarningsForUnusedAndMissingSubLayouts(List<String> warnings, List<String> existingSubLayouts, SortedSet<String> referredSubLayouts) {
	    SortedSet<String> missingSubLayouts = new TreeSet<>(referredSubLayouts);
        missingSubLayouts.removeAll(existingSubLayouts);
        for(String subLayoutName : missingSubLayouts){
            warnings.add("missing sub layout '" + subLayoutName + "'");
        }
        SortedSet<String> unusedSubLayouts = new TreeSet<>(existingSubLayouts);
        unusedSubLayouts.removeAll(referredSubLayouts);
        for(String subLayoutName : unusedSubLayouts){
            warnings.add("unused sub layout '" + subLayoutName + "'");
        }
    }

    /**
     * Loads the named image resource, scales it to the keyboard size without keeping the aspect
     * ratio, and recycles the unscaled bitmap in finally whether or not scaling succeeded.
     */
    private Bitmap loadImageFromResourceName(Context context, String keyboardBackgroundImageName, int width, int height) throws Exception {
        int imageResourceID = BrightKeyboardUtil.findImageResourceID(keyboardBackgroundImageName);
        Bitmap tempBitmap = EasyAndroidGUIUtil.loadImage(context.getResources(), imageResourceID);
        try {
            return EasyAndroidGUIUtil.scale(tempBitmap, width, height, false);
        } catch (Exception e) {
            throw e;
        } finally {
            tempBitmap.recycle();
        }
    }

    /**
     * Opens the path as a content Uri through the ContentResolver, decodes and scales it; any
     * failure is logged and null is returned, and the stream is closed in every case.
     */
    private Bitmap tryToLoadCustomImage(Context context, String path, int width, int height) {
        InputStream imageStream = null;
        try {
            Uri uri = Uri.parse(path);
            if (uri == null) {
              throw new Exception("could not convert >>" + path + "<< to Uri");
            }

            imageStream = context.getContentResolver().openInputStream(uri);
            if (imageStream == null) {
                throw new Exception("Could not get image stream from path '" + path + "'");
            }
            return EasyAndroidGUIUtil.scale(BitmapFactory.decodeStream(imageStream), width, height, false);
        } catch (Exception e) {
            EasyAndroidLogger.error(e);
            return null;
        } finally {
            if(imageStream != null){
                try {
                    imageStream.close();
                } catch (Exception e){
                    //ignore
                }
            }
        }
    }

    /**
     * Parent used when a layout does not inherit: null sizes force the attributes to be present,
     * while margins 0 and factors 1.0 give neutral defaults.
     */
    private BrightKeyboardKeyboard createNullKeyboard() {
        BrightKeyboardKeyboard result = new BrightKeyboardKeyboard();
        result.setConfigGridSizeX(null);
        result.setConfigGridSizeY(null);
        result.setConfigDefaultKeyWidth(null);
        result.setConfigDefaultKeyHeight(null);
        result.backgroundColor = null;
        result.setConfigKeyEdgeRadius(null);
        result.setConfigShineAreaHeight(null);
        result.setConfigKeyMarginX(0);
        result.setConfigKeyMarginY(0);
        result.setConfigImageLabelMarginX(null);
        result.setConfigImageLabelMarginY(null);
        result.setConfigPlainTextSizeFactor(1.0);
        result.setConfigShiftTextSizeFactor(1.0);
        result.setConfigAltTextSizeFactor(1.0);
        result.setConfigSubLayoutForInputTypeNumber(null);
        return result;
    }

    /**
     * Scans the R.raw fields for "layout_" plus the name and returns the field's resource id, or
     * null when there is no such field.
     */
    public static Integer getLayoutResourceIDIfItExists(Context context, String layoutName) throws Exception {
		Integer layoutNameResourceID = null;
		for (Field field : EasyUtil.nullValue(R.raw.class.getDeclaredFields(), new Field[0])) {
			if (field.getName().equals(LAYOUT_NAME_PREFIX + layoutName)) {
				layoutNameResourceID = field.getInt(R.raw.class);
				break;
			}
		}
		return layoutNameResourceID;
	}

	/**
	 * Same lookup as getLayoutResourceIDIfItExists, but an unknown name throws, listing every name
	 * from getAllLayoutNames.
	 */
	public static int getLayoutResourceID(Context context, String layoutName) throws Exception {
		Integer result = null;
		for (Field field : EasyUtil.nullValue(R.raw.class.getDeclaredFields(), new Field[0])) {
			if (field.getName().equals(LAYOUT_NAME_PREFIX + layoutName)) {
				result = field.getInt(R.raw.class);
				break;
			}
		}
        if(result != null) {
            return result;
        }
		else {
		    throw new Exception("Unknown layout name: '" + layoutName + "' (known names: " + EasyUtil.toString(getAllLayoutNames(context), "'", "'", ", "));
        }
	}

	/**
	 * Looks are found the same way, using the "look_" field prefix; an unknown name throws.
	 */
	public static int getLookResourceID(String lookName) throws Exception {
		Integer result = null;
		for (Field field : EasyUtil.nullValue(R.raw.class.getDeclaredFields(), new Field[0])) {
			if (field.getName().equals(LOOK_NAME_PREFIX + lookName)) {
				result = field.getInt(R.raw.class);
				break;
			}
		}
		if(result != null) {
			return result;
		}
		else {
			throw new Exception("Unknown look name: " + lookName);
		}
	}

    /**
     * The union of internal, custom and cached layout names; the TreeSet removes duplicates and
     * sorts them.
     */
    public static SortedSet<String> getAllLayoutNames(Context context) {
        SortedSet<String> result = new TreeSet<>();
        result.addAll(getInternalLayoutNames());
        result.addAll(getCustomLayoutNames(context, true));
        result.addAll(getCachedLayoutNames(context));
        return result;
    }

    /**
     * Internal names are grouped by the lowercased text before the first underscore, so
     * "DE_qwertz" goes under "de", while a name with no underscore, or one starting with it, goes
     * under "". Custom layouts go under the given key and the cached layout under "".
     */
    public static EasySortedMapXToListOfY<String, String> getLanguageToLayoutNamesMap(Context context, String customLayoutCountryName) {
	    EasySortedMapXToListOfY<String, String> result = new EasySortedMapXToListOfY<>();
        for(String layoutName : getInternalLayoutNames()){
            int pos = layoutName.indexOf("_");
            String language = "";
            if(pos > 0) {
                language = layoutName.substring(0, pos).toLowerCase(Locale.US);
            }
            result.add(language, layoutName);
        }
        for(String layoutName : getCustomLayoutNames(context, true)){
            result.add(customLayoutCountryName, layoutName);
        }
        for(String layoutName : getCachedLayoutNames(context)){
            result.add("", layoutName);
        }
        return result;
    }

    /**
     * Holds at most one name, taken from the file found in the cache directory.
     */
    private static SortedSet<String> getCachedLayoutNames(Context context) {
        SortedSet<String> result = new TreeSet<>();
        File cachedFile = getInternalStorageCachedCustomLayoutFile(context);
        if(cachedFile != null){
            result.add(cachedFile.getName());
        }
        return result;
    }

    /**
     * @return true if the layout is available as cached or external custom layout
     */
    public static boolean updateCustomKeyboardCache(Context context, String layoutName, boolean ignoreErrors, EasyDurationNode parentDuration) throws Exception {
        // If there is no external file, the layout counts as available only when the cached file
        // already has this name. Otherwise the cache is recopied when it is empty, holds another
        // layout, or is older than the external file.
        boolean layoutAvailable;
        File cachedFile = getInternalStorageCachedCustomLayoutFile(context);
        File externalFile = getExternalStorageCustomLayoutFile(context, layoutName, true);
        if(externalFile == null){
            layoutAvailable = (cachedFile != null) && cachedFile.getName().equals(layoutName);
        }
        else {
            if(cachedFile == null || !cachedFile.getName().equals(layoutName) || cachedFile.lastModified() < externalFile.lastModified()) {
                //we need an update
                BrightKeyboardUtil.writeToLogIfEnabled(context, "updateCustomKeyboardCache: cached file needs to be updated");

                //delete old files
                File cachedLayoutsDir = BrightKeyboardUtil.getInternalStorageCachedKeyboardsDir(context);
                // Deleting every cached file first keeps at most one layout in the cache, which
                // the lookups that read files[0] rely on.
                for(File file : EasyUtil.nullValue(cachedLayoutsDir.listFiles(), new File[0])) {
                    file.delete();
                    BrightKeyboardUtil.writeToLogIfEnabled(context, "updateCustomKeyboardCache: deleting old cached custom keyboard '" + file.getAbsolutePath() + "'");
                }

                //copy new file
                File copiedFile = new File(cachedLayoutsDir, layoutName);
                EasyFile.copy(externalFile, copiedFile);

                BrightKeyboardUtil.writeToLogIfEnabled(context, "updateCustomKeyboardCache: copied custom layout from file '" + externalFile.getAbsolutePath() + "' to '" + copiedFile.getAbsolutePath() + "'");
                layoutAvailable = true;
            }
            else {
                //nothing to do here
                //we assume, that the cached file is up to date
                BrightKeyboardUtil.writeToLogIfEnabled(context, "updateCustomKeyboardCache: cached file is up to date");
                layoutAvailable = true;
            }
        }
        return layoutAvailable;
    }

	/**
	 * A cached layout with this name is enough; otherwise the external custom directory is
	 * scanned.
	 */
	public static boolean doesCustomLayoutNameExist(Context context, String layoutName, boolean ignoreErrors) {
        Pair<String, Long> internalStorageCachedCustomLayoutNameAndTime = getInternalStorageCachedCustomLayoutNameAndTime(context);
        if(internalStorageCachedCustomLayoutNameAndTime != null) {
            //we assume, the cached file is up to date
            //this is done in updateCustomKeyboardCache()
            if (internalStorageCachedCustomLayoutNameAndTime.first.equals(layoutName)) {
                return true;
            }
        }
        return getCustomLayoutNames(context, ignoreErrors).contains(layoutName);
    }

    /**
     * Returns the name and modification time of the first file in the cache directory, or null
     * when the directory is empty, unlistable or an error occurs.
     */
    public static Pair<String, Long> getInternalStorageCachedCustomLayoutNameAndTime(Context context) {
        try{
            File dir = BrightKeyboardUtil.getInternalStorageCachedKeyboardsDir(context);
            File[] files = dir.listFiles();
            if((files == null) || (files.length == 0)){
                return null;
            }
            return new Pair(files[0].getName(), files[0].lastModified());
        }
        catch (Exception e){
            BrightKeyboardUtil.handleError(context, e, false);
        }
        return null;
    }

    /**
     * Returns the first file in the cache directory, or null when there is none or an error
     * occurs; errors are passed to handleError without rethrowing.
     */
    public static File getInternalStorageCachedCustomLayoutFile(Context context) {
        try{
            File dir = BrightKeyboardUtil.getInternalStorageCachedKeyboardsDir(context);
            File[] files = dir.listFiles();
            if((files == null) || (files.length == 0)){
                return null;
            }
            return files[0];
        }
        catch (Exception e){
            BrightKeyboardUtil.handleError(context, e, false);
        }
        return null;
    }

    /**
     * Lists plain files in the custom directory that end in ".xml" and do not start with
     * "example_", with the suffix removed; example: "mine.xml" gives "mine", "example_a.xml" and
     * "notes.txt" are skipped. Errors yield the names collected so far.
     */
    private static Collection<String> getCustomLayoutNames(Context context, boolean ignoreErrors) {
		SortedSet<String> result  = new TreeSet<>();
		try {
            File dir = BrightKeyboardUtil.getCustomKeyboardsDir();
			File[] files = dir.listFiles();
			if (files == null) {
				files = new File[0];
			}
			for (File file : files) {
				boolean addFile = false;
				if (file.isFile()) {
					addFile = true;
					String name = file.getName();
					if(name.startsWith(EXAMPLE_CUSTOM_KEYBOARD_NAME_PREFIX)){
						//example keyboards are not allowed
						continue;
					}
					if(!name.endsWith(CUSTOM_KEYBOARD_NAME_SUFFIX)){
						addFile = false;
					}
					if(addFile){
						String nameWithoutSuffix = name.substring(0, name.length() - CUSTOM_KEYBOARD_NAME_SUFFIX.length());
						result.add(nameWithoutSuffix);
					}
				}
			}
		}
		catch (Exception e){
            if(!ignoreErrors){
                BrightKeyboardUtil.handleError(context, e, false);
            }
		}
        return result;
    }

    /**
     * Returns the file whose name is exactly the layout name plus ".xml", or null when there is
     * none or listing fails.
     */
    public static File getExternalStorageCustomLayoutFile(Context context, String layoutName, boolean ignoreErrors) {
		try {
            File dir = BrightKeyboardUtil.getCustomKeyboardsDir();
			File[] files = dir.listFiles();
			if (files == null) {
				files = new File[0];
			}
			String searchName = layoutName + CUSTOM_KEYBOARD_NAME_SUFFIX;
			for (File file : files) {
				if (file.isFile() && searchName.equals(file.getName())) {
					return file;
				}
			}
		}
		catch (Exception e){
			if(!ignoreErrors) {
                BrightKeyboardUtil.handleError(context, e, false);
            }
		}
		return null;
	}

	/**
	 * Every R.raw field starting with "layout_" is one internal layout; the prefix is stripped, so
	 * "layout_en_qwerty" gives "en_qwerty".
	 */
	public static SortedSet<String> getInternalLayoutNames() {
		SortedSet<String> result = new TreeSet<>();
		for (Field field : EasyUtil.nullValue(R.raw.class.getDeclaredFields(), new Field[0])) {
			if (field.getName().startsWith(LAYOUT_NAME_PREFIX)) {
				result.add(field.getName().substring(LAYOUT_NAME_PREFIX.length()));
			}
		}
		return result;
	}

    /**
     * The same scan using the "look_" prefix.
     */
    public static SortedSet<String> getAllLookNames() {
        SortedSet<String> result = new TreeSet<>();
        for (Field field : EasyUtil.nullValue(R.raw.class.getDeclaredFields(), new Field[0])) {
            if (field.getName().startsWith(LOOK_NAME_PREFIX)) {
                result.add(field.getName().substring(LOOK_NAME_PREFIX.length()));
            }
        }
        return result;
    }

	/**
	 * Parses the attribute with ColorFormat.parseColor; an absent attribute returns defaultValue
	 * unchanged, which may be null.
	 */
	public static Integer readColor(EasyXMLNode node, String attributeName, Integer defaultValue) throws Exception {
		String stringValue = node.getAttribute(attributeName, null, null);
		return stringValue != null ? Integer.valueOf(ColorFormat.parseColor(stringValue)) : defaultValue;
	}

	/**
	 * An absent attribute with no default throws; a present one is parsed with Double.parseDouble,
	 * so non-numeric text throws NumberFormatException.
	 */
	private double readDouble(EasyXMLNode node, String attributeName, Double defaultValue) throws Exception {
		String stringValue = node.getAttribute(attributeName, null, null);
		double returnValue;
		if(stringValue == null) {
			if (defaultValue == null) {
				throw new Exception("Could not read attribute '" + attributeName + "' and no default value was specified");
			} else {
				returnValue = defaultValue;
			}
		}
        else {
            returnValue = Double.parseDouble(stringValue);
        }
		return returnValue;
	}

    /**
     * Integer counterpart of readDouble, with the same rule for absent attributes and defaults.
     */
    private int readInt(EasyXMLNode node, String attributeName, Integer defaultValue) throws Exception {
        String stringValue = node.getAttribute(attributeName, null, null);
        int returnValue;
        if(stringValue == null) {
            if (defaultValue == null) {
                throw new Exception("Could not read attribute '" + attributeName + "' and no default value was specified");
            } else {
                returnValue = defaultValue;
            }
        }
        else {
            returnValue = Integer.parseInt(stringValue);
        }
        return returnValue;
    }

    /**
     * Convenience constructor: loads the look from its resource id, picks the layout source
     * through getLayoutXMLRoot, and always reads the sub-layouts.
     */
    public BrightKeyboardKeyboard(Context context, Resources resources, int lookResourceID, Integer layoutResourceID, String customLayoutName, DisplayMetrics displayMetris, boolean editedKeyboard, int keyboardWidth, int gapWidth, int keyboardHeight, double fontSizeFactor, String customImagePath, double customImageTransparency, Integer customColor, UserDefinedKeysCollection userDefinedKeys, EasyDurationNode duration, List<String> warnings) throws Exception {
        this(context,
                resources,
                getXMLRootNode(resources, lookResourceID),
                getLayoutXMLRoot(context, resources, layoutResourceID, customLayoutName, editedKeyboard),
                displayMetris,
                keyboardWidth, gapWidth, keyboardHeight, fontSizeFactor, customImagePath, customImageTransparency, customColor, duration, true, userDefinedKeys, warnings);
    }

    private static EasyXMLNode getLayoutXMLRoot(Context context, Resources resources, Integer resourceID, String customLayoutName, boolean editedKeyboard) throws Exception {
        BrightKeyboardUtil.writeToLogIfEnabled(context, "getLayoutXMLRoot: resourceID = " + resourceID + ", customLayoutName = '" + customLayoutName + "'");
        // Precedence: the edited keyboard file first, then the named custom layout, then the raw
        // resource id.
        return editedKeyboard ? getXMLRootNodeForEditedKeyboard(context) : (customLayoutName != null ? getXMLRootNodeForCustomKeyboard(context, customLayoutName) : getXMLRootNode(resources, resourceID));
    }

    /**
     * Throws when the editor's file does not exist, instead of returning an empty layout.
     */
    private static EasyXMLNode getXMLRootNodeForEditedKeyboard(Context context) throws Exception {
        File file = BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(context);
        if(!file.exists()) {
            throw new Exception("There is not file with path '" + file.getAbsolutePath() + "'");
        }
        return EasyXMLNode.read(file);
    }

    /**
     * Reads the cached copy named exactly customLayoutName; if it is absent, falls back to the
     * external "name.xml". When neither exists, the exception names both paths that were tried.
     */
    public static EasyXMLNode getXMLRootNodeForCustomKeyboard(Context context, String customLayoutName) throws Exception {
        EasyXMLNode root;
        File file;
        BrightKeyboardUtil.writeToLogIfEnabled(context, "getXMLRootNodeForCustomKeyboard: customLayoutName = '" + customLayoutName + "'");
        file = new File(BrightKeyboardUtil.getInternalStorageCachedKeyboardsDir(context), customLayoutName);
        if(file != null) {
            BrightKeyboardUtil.writeToLogIfEnabled(context, "getXMLRootNodeForCustomKeyboard: file = '" + file.getAbsolutePath() + "'");
        }
        if(!file.exists()){
            //alternatively read from external storage
            File externalFile = getExternalStorageCustomLayoutFile(context, customLayoutName, true);
            if(externalFile == null || !externalFile.exists()) {
                throw new Exception("Keyboard layout '" + customLayoutName + "' not found.\n1. no cached file at '" + file.getAbsolutePath() + "'\n2. no external file found at '" + new File(BrightKeyboardUtil.getCustomKeyboardsDir(), customLayoutName + CUSTOM_KEYBOARD_NAME_SUFFIX).getAbsolutePath() + "'");
            }
            root = EasyXMLNode.read(externalFile);
        }
        else{
            root = EasyXMLNode.read(file);
        }
        return root;
    }

    /**
     * Wraps any read or parse failure with the resource id and closes the stream in finally.
     */
    public static EasyXMLNode getXMLRootNode(Resources resources, int resourceID) throws Exception {
		InputStream inputStream = null;
		try{
			inputStream = resources.openRawResource(resourceID);
			return EasyXMLNode.read(inputStream);
		}
		catch (Exception e){
			throw new Exception("Could not open ressorce with id " + resourceID, e);
		}
		finally {
			if(inputStream != null){
				inputStream.close();
			}
		}
	}

	/**
	 * The label depends on all four modifier states, the pending auto-capitalize flag and the
	 * clipboard history position.
	 */
	public String getKeyLabel(BrightKeyboardKey key, List<String> clipboardHistoryEntries, int clipboardHistoryScrollPos, boolean clipboardHistoryEnabled) {
		return key.getLabel(shiftState, altState, controlState, systemSymbolState, nextCharAutoCapitalize, clipboardHistoryEntries, clipboardHistoryScrollPos, clipboardHistoryEnabled, userDefinedKeys);
	}

    /**
     * Paints layers back to front: gradient or plain background, then the background image over
     * black, then the custom colour, then the hue colour, and last the keys of the current
     * sub-layout. currentSubLayout must name an existing sub-layout.
     */
    public void draw(Canvas canvas, Paint paint,List<String> clipboardHistoryEntries, int clipboardHistoryScrollPos, boolean clipboardHistoryEnabled) throws Exception {

                    // The gradient runs from top-left to bottom-right over the whole keyboard;
                    // backgroundGradientColor2 is needed when the first colour is set, and
                    // backgroundColor is needed when it is not.
                    if (backgroundGradientColor1 != null) {
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{backgroundGradientColor1, backgroundGradientColor2});
                        gradient.setBounds(0, 0, keyboardWidth, keyboardHeight);
                        gradient.draw(canvas);
                    } else {
                        canvas.drawColor(backgroundColor);
                    }

		if (keyboardBackgroundImage != null) {
            // Black under the image makes transparency fade toward black rather than the
            // background colour; example: transparency 0.25 gives alpha (0.75 × 255) = 191.
            canvas.drawColor(Color.BLACK);
			int oldAlpha = paint.getAlpha();
			paint.setAlpha((int)((1.0 - keyboardBackgroundImageTransparency) * 255.0));
			canvas.drawBitmap(keyboardBackgroundImage, 0, 0, paint);
			// The paint's alpha is restored because the same Paint is then passed to every key's
			// draw.
			paint.setAlpha(oldAlpha);
		}
		// These colours are drawn over the whole canvas, so their own alpha decides how much of
		// the layers below stays visible.
		if(customColor != null) {
			//overlay the layout
			canvas.drawColor(customBackgroundColor);
		}
		if (currentHue != null) {
			int color = Color.HSVToColor(new float[] {currentHue.floatValue(), (float)changeHueSaturation, (float)changeHueBrightness});
			canvas.drawColor(color);
		}
				for (BrightKeyboardKey key : subLayouts.get(currentSubLayout)) {
					// The editor's selected key is found with equals, so it must be an element of
					// the current sub-layout's list.
					boolean editorHighlight = key.equals(editorSelectedKey);
					key.draw(canvas, paint, shiftState, altState, controlState, systemSymbolState, nextCharAutoCapitalize, pressedKey, clipboardHistoryEntries, clipboardHistoryScrollPos, clipboardHistoryEnabled, userDefinedKeys, fontSizeShare, editorHighlight);

				}

	}

	/**
	 * Returns a copy, so changes by the caller do not alter the sub-layout.
	 */
	public List<BrightKeyboardKey> getKeysOfCurrentSubLayout() {
		return new ArrayList<>(subLayouts.get(currentSubLayout));
	}

	/**
	 * Returns the first key in list order whose area contains the point, or null when the point
	 * hits no key.
	 */
	public BrightKeyboardKey getKeyAtPos(int x, int y) {
    	for(BrightKeyboardKey key : subLayouts.get(currentSubLayout)){
    		if(key.contains(x, y)){
    			return key;
			}
		}
		return null;
	}

	public void shiftPressed() {
        // A pending auto-capitalize is cancelled by shift instead of cycling it; otherwise shift
        // goes UP to DOWN to LOCK and back to UP.
        if(nextCharAutoCapitalize) {
            nextCharAutoCapitalize = false;
        }
        else {
            shiftState = nextState(shiftState);
        }
	}

    public void capsLockPressed() {
        // Caps lock toggles between LOCK and UP; from DOWN it goes to LOCK.
        if(shiftState == BrightKeyboardKey.KeyState.LOCK) {
            shiftState = BrightKeyboardKey.KeyState.UP;
        }
        else {
            shiftState = BrightKeyboardKey.KeyState.LOCK;
        }
    }

	public void altPressed() {
		altState = nextState(altState);
	}

	public void controlPressed() {
		controlState = nextState(controlState);
	}

	/**
	 * Two-state toggle that returns true only when the symbol state goes from DOWN back to UP.
	 */
	public boolean systemSymbolPressed() {
		boolean result;
		if(systemSymbolState ==  BrightKeyboardKey.KeyState.UP){
			systemSymbolState = BrightKeyboardKey.KeyState.DOWN;
			result = false;
		}
		else{
			systemSymbolState = BrightKeyboardKey.KeyState.UP;
			result = true;
		}
		return result;
	}

	private BrightKeyboardKey.KeyState nextState(BrightKeyboardKey.KeyState oldState) {
	    // Cycles UP to DOWN to LOCK to UP; any other input, only null here, gives null.
	    return oldState == BrightKeyboardKey.KeyState.UP ? BrightKeyboardKey.KeyState.DOWN : (oldState == BrightKeyboardKey.KeyState.DOWN ? BrightKeyboardKey.KeyState.LOCK : (oldState == BrightKeyboardKey.KeyState.LOCK ? BrightKeyboardKey.KeyState.UP : null));
    }

	/**
	 * Returns null when control is active or when shift and alt are both active; otherwise SHIFT,
	 * ALT or NONE. DOWN and LOCK both count as active.
	 */
	public BrightKeyboardView.ModifierMode getModifierMode() {
        if(!isControlActive()) {
            boolean shiftDown = isActive(shiftState);
            boolean altDown = isActive(altState);
            if ((!shiftDown) || (!altDown)) {
                return shiftDown ? BrightKeyboardView.ModifierMode.SHIFT : (altDown ? BrightKeyboardView.ModifierMode.ALT :  BrightKeyboardView.ModifierMode.NONE);
            } else {
                return null;
            }
        }
        else{
            return null;
        }
    }

	private boolean isActive(BrightKeyboardKey.KeyState keyState) {
	    return (keyState == BrightKeyboardKey.KeyState.DOWN) || (keyState == BrightKeyboardKey.KeyState.LOCK);
    }

	public void setModifiersUpIfNotLocked(boolean ignoreShift) {
	    // Releases modifiers that are pressed but not locked; ignoreShift keeps shift unchanged.
	    // The system symbol state goes to UP even when it is not UP.
	    if ((!ignoreShift) && (shiftState != BrightKeyboardKey.KeyState.LOCK)) {
			shiftState = BrightKeyboardKey.KeyState.UP;
		}
		if (altState != BrightKeyboardKey.KeyState.LOCK) {
			altState = BrightKeyboardKey.KeyState.UP;
		}
		if (controlState != BrightKeyboardKey.KeyState.LOCK) {
			controlState = BrightKeyboardKey.KeyState.UP;
		}
		systemSymbolState = BrightKeyboardKey.KeyState.UP;
	}

    /**
     * @return true, when the state changed.
     */
    public boolean setNextCharAutoCapitalize(boolean value) {
        // XOR is true only when the new value differs, so setting true twice reports a change only
        // the first time.
        boolean change = (value ^ nextCharAutoCapitalize);
        nextCharAutoCapitalize = value;
        return change;
    }

    public boolean isNextCharAutoCapitalize() {
        return this.nextCharAutoCapitalize;
    }

    public boolean doesSubLayoutExist(String layoutName) {
		// A null name gives false instead of looking it up in the map.
		if (layoutName == null) {
			return false;
		}
		return subLayouts.containsKey(layoutName);
	}

	/**
	 * Stores the name in the options and makes it current without checking that it exists; returns
	 * whether that sub-layout asks for the modifier keys to be cleared.
	 */
	public boolean setSubLayout(Context context, String newSubLayout) {
		BrightKeyboardOptions.setCurrentSubLayout(context, newSubLayout);
        currentSubLayout = newSubLayout;
        return currentSubLayout == null ? false : subLayoutsWhereModifierKeysShouldBeClearedOnOpen.contains(currentSubLayout);
    }

	public boolean isShiftActive() {
	    return isActive(shiftState);
    }

	public boolean isAltActive() {
		return isActive(altState);
	}

	public boolean isShiftLocked() {
	    return shiftState == BrightKeyboardKey.KeyState.LOCK;
    }

    public void setShiftStateToDown() {
        shiftState = BrightKeyboardKey.KeyState.DOWN;
    }


    public boolean isControlActive() {
		return isActive(controlState);
	}

	public boolean isSystemSymbolActive() {
		return isActive(systemSymbolState);
	}

	public void keyDown(BrightKeyboardKey touchedKey) {
        // draw compares each key against pressedKey to highlight it, until keysReleased clears it.
        pressedKey = touchedKey;
    }

	public void keysReleased() {
        pressedKey = null;
    }

    public boolean switchToNextSubLayoutIfRequired(Context context, BrightKeyboardKey key) {
	    //priority: key has precedence over global
        String netxtLayoutName = key.getNetxtLayoutName();
        if(netxtLayoutName == null) {
            netxtLayoutName = nextSubLayouts.get(currentSubLayout);
        }
        if((netxtLayoutName != null) && (!netxtLayoutName.equals(""))) {
            // Returns setSubLayout's result, telling the caller whether to clear modifier keys.
            return setSubLayout(context, netxtLayoutName);
        }
        return false;
	}

	public String getFirstSubLayoutName() {
    	// Requires at least one sub-layout; the first entry of the insertion order is taken.
    	return subLayoutNamesOrdered.get(0);
	}

	public List<BrightKeyboardKey> getSubLayout(String name) {
		return subLayouts.get(name);
	}

	public List<String> getSubLayoutNames() {
    	// Names in the map's alphabetical order, unlike getOrderedSubLayoutNames, which keeps
    	// insertion order.
    	return new ArrayList<>(subLayouts.keySet());
	}

	public void setEditorSelectedKey(BrightKeyboardKey key) {
        editorSelectedKey = key;
    }

	public BrightKeyboardKey getKeyByIndex(String subLayoutName, int keyIndex) {
    	List<BrightKeyboardKey> keys = subLayouts.get(subLayoutName);
    	if((keys != null) && (keyIndex >= 0) && (keyIndex < keys.size())){
    		return keys.get(keyIndex);
		}
		return null;
	}

	/**
	 * Writes only the layout part: root configuration and sub-layouts, not the looks.
	 */
	public void save(File file) throws Exception {
    	EasyXMLNode node = writeToXMLNode();
    	node.write(file);
	}

    /**
     * Margins are written as separate keyMarginX and keyMarginY; the number-input sub-layout is
     * written only when set, and sub-layouts follow the insertion order.
     */
    private EasyXMLNode writeToXMLNode() throws Exception {
        EasyXMLNode result = new EasyXMLNode(LAYOUT_ROOT_NODE_NAME);
        result.setAttribute(GRID_SIZE_X_ATTRIBUTE_NAME, getConfigGridSizeX());
		result.setAttribute(GRID_SIZE_Y_ATTRIBUTE_NAME, getConfigGridSizeY());
		result.setAttribute(DEFAULT_KEY_WIDTH_ATTRIBUTE_NAME, getConfigDefaultKeyWidth());
		result.setAttribute(DEFAULT_KEY_HEIGHT_ATTRIBUTE_NAME, getConfigDefaultKeyHeight());
		result.setAttribute(KEY_EDGE_RADIUS_ATTRIBUTE_NAME, getConfigKeyEdgeRadius());
		result.setAttribute(KEY_MARGIN_X_ATTRIBUTE_NAME, configKeyMarginX);
		result.setAttribute(KEY_MARGIN_Y_ATTRIBUTE_NAME, configKeyMarginY);
		result.setAttribute(SHINE_AREA_HEIGHT_ATTRIBUTE_NAME, getConfigShineAreaHeight());
		result.setAttribute(IMAGE_LABEL_MARGIN_X_ATTRIBUTE_NAME, getConfigImageLabelMarginX());
		result.setAttribute(IMAGE_LABEL_MARGIN_Y_ATTRIBUTE_NAME, getConfigImageLabelMarginY());
		result.setAttribute(BACKGROUND_COLOR_ATTRIBUTE_NAME, backgroundColor);
		result.setAttribute(PLAIN_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME, getConfigPlainTextSizeFactor());
		result.setAttribute(ALT_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME, getConfigAltTextSizeFactor());
		result.setAttribute(SHIFT_TEXT_SIZE_FACTOR_ATTRIBUTE_NAME, getConfigShiftTextSizeFactor());
		if(configSubLayoutForInputTypeNumber != null){
		    result.setAttribute(SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER_ATTRIBUTE_NAME, configSubLayoutForInputTypeNumber);
        }
        for(String subLayoutName : subLayoutNamesOrdered) {
			addSubLayoutXMLNode(result, subLayoutName, subLayouts.get(subLayoutName));
		}
        return result;
    }

    /**
     * Optional attributes are written only when set; keys are written in BrightKeyboardKey.sort
     * order, not their list order.
     */
    public void addSubLayoutXMLNode(EasyXMLNode root, String subLayoutName, List<BrightKeyboardKey> keys) throws Exception {
        EasyXMLNode node = root.addNode(SUB_LAYOUT_NODE_NAME);
        node.setAttribute(SUB_LAYOUT_NAME_ATTRIBUTE, subLayoutName);
        String nextSubLayoutName = nextSubLayouts.get(subLayoutName);
        if (nextSubLayoutName != null) {
            node.setAttribute(SUB_LAYOUT_NEXT_SUB_LAYOUT_ATTRIBUTE, nextSubLayoutName);
        }
        boolean clearModifierKeysOnOpen = subLayoutsWhereModifierKeysShouldBeClearedOnOpen.contains(subLayoutName);
        if (clearModifierKeysOnOpen) {
            node.setAttribute(LAYOUT_CLEAR_MODIFIER_KEYS_ON_OPEN_ATTRIBUTE, clearModifierKeysOnOpen);
        }
        String iso639Part1Language = iso639Part1Languages.get(subLayoutName);
        if (iso639Part1Language != null) {
            node.setAttribute(SUB_LAYOUT_ISO639_PART_1_ATTRIBUTE_NAME, iso639Part1Language);
        }
        for (BrightKeyboardKey key : BrightKeyboardKey.sort(keys)) {
            key.addKeyXMLNode(node, KEY_NODE_NAME);
        }
    }

	/**
	 * Removes every element equal to key; the index advances only when nothing was removed, so two
	 * equal keys next to each other are both removed.
	 */
	public void removeKey(String subLayoutName, BrightKeyboardKey key) {
    	List<BrightKeyboardKey> keys = subLayouts.get(subLayoutName);
    	int i = 0;
    	while(i < keys.size()){
    		if(keys.get(i).equals(key)){
    			keys.remove(i);
			}
			else{
    			i++;
			}

		}
	}

	/**
	 * Grid position times grid size gives a share of the keyboard, where 1.0 is the full width or
	 * height; example: gridSizeX 0.1 and left 3 give 0.3 to the left.
	 */
	public double getSpaceToLeft(BrightKeyboardKey key) {
		return key.getConfigLeft() * getConfigGridSizeX();
	}

	public double getSpaceAbove(BrightKeyboardKey key) {
		return key.getConfigTop() * getConfigGridSizeY();
	}

	/**
	 * Keys without their own width use the default; example: gridSizeX 0.1, left 3, width 2 gives
	 * 1.0 − 0.5 = 0.5 to the right.
	 */
	public double getSpaceToRight(BrightKeyboardKey key) {
    	Double width = EasyUtil.nullValue(key.getConfigWidth(), getConfigDefaultKeyWidth());
		return 1.0d - (key.getConfigLeft() + width) * getConfigGridSizeX();
	}

	public double getSpaceBelow(BrightKeyboardKey key) {
		Double height = EasyUtil.nullValue(key.getConfigHeight(), getConfigDefaultKeyHeight());
		return 1.0d - (key.getConfigTop() + height) * getConfigGridSizeY();
	}

	/**
	 * Grid-unit rectangle checked against every key of the named sub-layout using
	 * overlapsWithIgnoreEdges, with the default key size passed for keys that need it.
	 */
	private boolean overlapsWithAnyKey(RectF newRect, String subLayoutName) {
    	for(BrightKeyboardKey key : subLayouts.get(subLayoutName)){
			boolean overlaps = key.overlapsWithIgnoreEdges(newRect, getConfigDefaultKeyWidth(), getConfigDefaultKeyHeight());
    		if(overlaps){
    			return true;
			}
		}
		return false;
	}

	/**
	 * Two checks: the free share must hold one default-sized key, then a default-sized rectangle
	 * just left of the key, in grid units, must not overlap another key.
	 */
	public boolean enoughSpaceToLeft(BrightKeyboardKey key, String subLayoutName) {
		boolean result;
		if(getSpaceToLeft(key) < getConfigDefaultKeyWidth() * getConfigGridSizeX()) {
			result = false;
		}
		else{
			RectF rect = new RectF((float) (key.getConfigLeft() - getConfigDefaultKeyWidth()), (float) key.getConfigTop(), (float) (key.getConfigLeft()), (float) (key.getConfigTop() + getConfigDefaultKeyHeight()));
			if (overlapsWithAnyKey(rect, subLayoutName)) {
				result = false;
			} else {
				result = true;
			}

		}
		return result;
	}

	/**
	 * The candidate rectangle starts at the key's right edge, which uses the key's own width or
	 * else the default width.
	 */
	public boolean enoughSpaceToRight(BrightKeyboardKey key, String subLayoutName) {
		boolean result;
		if(getSpaceToRight(key) < getConfigDefaultKeyWidth() * getConfigGridSizeX()) {
			result = false;
		}
		else{
			double left = key.getConfigLeft() + EasyUtil.nullValue(key.getConfigWidth(), getConfigDefaultKeyWidth());
			RectF rect = new RectF((float) left, (float) key.getConfigTop(), (float) (left + getConfigDefaultKeyWidth()), (float) (key.getConfigTop() + getConfigDefaultKeyHeight()));
			if (overlapsWithAnyKey(rect, subLayoutName)) {
				result = false;
			} else {
				result = true;
			}

		}
		return result;
	}

	/**
	 * The candidate rectangle spans the key's full width and one default height directly above it.
	 */
	public boolean enoughSpaceAbove(BrightKeyboardKey key, String subLayoutName) {
		boolean result;
		if(getSpaceAbove(key) < getConfigDefaultKeyHeight() * getConfigGridSizeY()) {
			result = false;
		}
		else{
			double right = key.getConfigLeft() + EasyUtil.nullValue(key.getConfigWidth(), getConfigDefaultKeyWidth());
			RectF rect = new RectF((float) key.getConfigLeft(), (float) (key.getConfigTop() - getConfigDefaultKeyHeight()), (float) (right), (float) (key.getConfigTop()));
			if (overlapsWithAnyKey(rect, subLayoutName)) {
				result = false;
			} else {
				result = true;
			}

		}
		return result;
	}

	/**
	 * The candidate rectangle starts at the key's bottom edge, using its own height or else the
	 * default, and spans its full width.
	 */
	public boolean enoughSpaceBelow(BrightKeyboardKey key, String subLayoutName) {
		boolean result;
		if(getSpaceBelow(key) < getConfigDefaultKeyHeight() * getConfigGridSizeY()) {
			result = false;
		}
		else{
			double right = key.getConfigLeft() + EasyUtil.nullValue(key.getConfigWidth(), getConfigDefaultKeyWidth());
			double top = key.getConfigTop()+ EasyUtil.nullValue(key.getConfigHeight(), getConfigDefaultKeyHeight());
			RectF rect = new RectF((float) key.getConfigLeft(), (float) top, (float) right, (float) (top + getConfigDefaultKeyHeight()));
			if (overlapsWithAnyKey(rect, subLayoutName)) {
				result = false;
			} else {
				result = true;
			}

		}
		return result;
	}

	/**
	 * The pasted key loses its own width and height, so it takes the default size, and is placed
	 * one default width to the left; no overlap check is done, which enoughSpaceToLeft provides.
	 */
	public void pasteKeyToLeft(String subLayoutName, BrightKeyboardKey key, BrightKeyboardKey newKey) {
		newKey.setConfigWidth(null);
		newKey.setConfigHeight(null);
		newKey.setConfigLeft(key.getConfigLeft() - getConfigDefaultKeyWidth());
		newKey.setConfigTop(key.getConfigTop());
		addKey(subLayoutName, newKey);
	}

	/**
	 * Placed one default height above the key, sharing its left edge.
	 */
	public void pasteKeyAbove(String subLayoutName, BrightKeyboardKey key, BrightKeyboardKey newKey) {
		newKey.setConfigWidth(null);
		newKey.setConfigHeight(null);
		newKey.setConfigLeft(key.getConfigLeft());
		newKey.setConfigTop(key.getConfigTop() - getConfigDefaultKeyHeight());
		addKey(subLayoutName, newKey);
	}

	/**
	 * Placed at the key's right edge, using the key's own width or else the default.
	 */
	public void pasteKeyToRight(String subLayoutName, BrightKeyboardKey key, BrightKeyboardKey newKey) {
		newKey.setConfigWidth(null);
		newKey.setConfigHeight(null);
		newKey.setConfigLeft(key.getConfigLeft() + EasyUtil.nullValue(key.getConfigWidth(), getConfigDefaultKeyWidth()));
		newKey.setConfigTop(key.getConfigTop());
		addKey(subLayoutName, newKey);
	}

	/**
	 * Placed at the key's bottom edge, using the key's own height or else the default.
	 */
	public void pasteKeyBelow(String subLayoutName, BrightKeyboardKey key, BrightKeyboardKey newKey) {
		newKey.setConfigWidth(null);
		newKey.setConfigHeight(null);
		newKey.setConfigLeft(key.getConfigLeft());
		newKey.setConfigTop(key.getConfigTop() + EasyUtil.nullValue(key.getConfigHeight(), getConfigDefaultKeyHeight()));
		addKey(subLayoutName, newKey);
	}

	/**
	 * Appends to the end of the list, so the new key is drawn last and found last by getKeyAtPos.
	 */
	private void addKey(String subLayoutName, BrightKeyboardKey newKey) {
        subLayouts.get(subLayoutName).add(newKey);
	}

	public void addNewKeyOnLeft(String subLayoutName, BrightKeyboardKey key) {
		pasteKeyToLeft(subLayoutName, key, BrightKeyboardKey.createNewKeyConfig());
	}

	public void addNewKeyOnRight(String subLayoutName, BrightKeyboardKey key) {
		pasteKeyToRight(subLayoutName, key, BrightKeyboardKey.createNewKeyConfig());
	}

	public void addNewKeyAbove(String subLayoutName, BrightKeyboardKey key) {
		pasteKeyAbove(subLayoutName, key, BrightKeyboardKey.createNewKeyConfig());
	}

	public void addNewKeyBelow(String subLayoutName, BrightKeyboardKey key) {
		pasteKeyBelow(subLayoutName, key, BrightKeyboardKey.createNewKeyConfig());
	}

	public int getNumberOfKeys(String subLayoutName) {
    	return subLayouts.get(subLayoutName).size();
	}

	public List<String> getOrderedSubLayoutNames() {
		return subLayoutNamesOrdered;
	}

	/**
	 * The new sub-layout holds one fresh key and is added last in the insertion order, with no
	 * next link, language or clear flag.
	 */
	public void addNewSubLayoutWithSingleKey(String newSubLayoutName) {
		List<BrightKeyboardKey> subLayout = new ArrayList<>();
		subLayout.add(BrightKeyboardKey.createNewKeyConfig());
		subLayouts.put(newSubLayoutName, subLayout);
		subLayoutNamesOrdered.add(newSubLayoutName);
	}

	/**
	 * Scales keys stored for grid size 1 to this keyboard's grid sizes; used with
	 * copySubLayoutWithGridSize1 to move a sub-layout between keyboards with different grids.
	 */
	public void addSubLayoutWithGridSize1(String selectedLayoutSourceResourceName, List<BrightKeyboardKey> subLayoutWithGridSize1, String newSubLayoutName) {
		List<BrightKeyboardKey> subLayout = new ArrayList<>();
		for(BrightKeyboardKey key : subLayoutWithGridSize1) {
			subLayout.add(key.deriveConfigFromGridSize1(getConfigGridSizeX(), getConfigGridSizeY()));
		}
		subLayouts.put(newSubLayoutName, subLayout);
		subLayoutNamesOrdered.add(newSubLayoutName);

	}

    /**
     * Searches in insertion order; a next-layout link gives the sub-layout name with a null index,
     * a key reference gives its 0-based index. The next link is checked before the keys of the
     * same sub-layout; null means no reference.
     */
    public de.renlezo.generalclasses.bl.Pair<String, Integer> getFirstKeyWhereSubLayoutIsReferenced(String subLayoutToBeDeletedName) {
        for(String subLayoutName : subLayoutNamesOrdered){
            List<BrightKeyboardKey> subLayout = subLayouts.get(subLayoutName);
            if(subLayoutToBeDeletedName.equals(nextSubLayouts.get(subLayoutName))){
                return new de.renlezo.generalclasses.bl.Pair<String, Integer>(subLayoutName, null);
            }
            int keyIndex = 0;
            for(BrightKeyboardKey key : subLayout) {
                if(key.referencesSubLayout(subLayoutToBeDeletedName)){
                    return new de.renlezo.generalclasses.bl.Pair<String, Integer>(subLayoutName, keyIndex);
                }
                keyIndex ++;
            }
        }
        return null;
    }

    /**
     * Removes the keys and the ordered entry only; the next-layout, language and clear-modifier
     * entries for that name stay in place.
     */
    public void deleteSubLayout(String subLayoutToBeDeletedName) {
        subLayouts.remove(subLayoutToBeDeletedName);
        subLayoutNamesOrdered.remove(subLayoutToBeDeletedName);
    }

	/**
	 * Copies each key converted to grid size 1 so the result can be pasted into a keyboard with
	 * another grid through addSubLayoutWithGridSize1.
	 */
	public List<BrightKeyboardKey> copySubLayoutWithGridSize1(String sublayoutName) {
    	List<BrightKeyboardKey> result = new ArrayList<>();
    	for(BrightKeyboardKey key : subLayouts.get(sublayoutName)) {
    		result.add(key.deriveConfigWithGridSize1(getConfigGridSizeX(), getConfigGridSizeY()));
		}
		return result;
	}

	/**
	 * Moves the next-layout, language and clear-modifier entries to the new name, keeps the
	 * position in the insertion order, and renames references in every key of every sub-layout.
	 */
	public void renameSubLayout(String oldName, String newName) {
        String nextSubLayout = nextSubLayouts.get(oldName);
        if(nextSubLayout != null) {
            nextSubLayouts.remove(oldName);
            nextSubLayouts.put(newName, nextSubLayout);
        }
		String iso639Part1Language = iso639Part1Languages.get(oldName);
		if (iso639Part1Language != null) {
			iso639Part1Languages.remove(oldName);
			iso639Part1Languages.put(newName, iso639Part1Language);
		}
		if (subLayoutsWhereModifierKeysShouldBeClearedOnOpen.contains(oldName)) {
            subLayoutsWhereModifierKeysShouldBeClearedOnOpen.remove(oldName);
            subLayoutsWhereModifierKeysShouldBeClearedOnOpen.add(newName);
        }
        List<String> newSubLayoutNamesOrdered = new ArrayList<>();
        for(String subLayoutName : subLayoutNamesOrdered){
            if(subLayoutName.equals(oldName)){
                newSubLayoutNamesOrdered.add(newName);
            }
            else {
                newSubLayoutNamesOrdered.add(subLayoutName);
            }
        }
        this.subLayoutNamesOrdered = newSubLayoutNamesOrdered;
        List<BrightKeyboardKey> subLayout = subLayouts.remove(oldName);
        subLayouts.put(newName, subLayout);
        //rename all references to the sub layout in the keys of all sub layouts
        for(String subLayoutName : subLayouts.keySet()){
            for(BrightKeyboardKey key : subLayouts.get(subLayoutName)) {
                key.renameSubLayout(oldName, newName);
            }
        }
	}

    public String getNextSubLayoutName(String subLayoutName) {
        return nextSubLayouts.get(subLayoutName);
    }

	public String getISO639Part1Language(String subLayoutName) {
		return iso639Part1Languages.get(subLayoutName);
	}

	/**
	 * A null target removes the link, so the sub-layout no longer moves on by itself.
	 */
	public void setNextSubLayout(String subLayoutName, String nextSubLayoutName) {
	    if(nextSubLayoutName == null) {
            nextSubLayouts.remove(subLayoutName);
        }
        else{
	        nextSubLayouts.put(subLayoutName, nextSubLayoutName);
        }
    }

	/**
	 * A null language removes the entry, so getSublayoutNameByLanguageISO639Part1 no longer finds
	 * this sub-layout.
	 */
	public void setISO639Part1Languages(String subLayoutName, String iso639Part1Language) {
		if (iso639Part1Language == null) {
			iso639Part1Languages.remove(subLayoutName);
		} else {
			iso639Part1Languages.put(subLayoutName, iso639Part1Language);
		}
	}

	public boolean getClearModifierKeysOnOpen(String selectedSubLayoutName) {
        return subLayoutsWhereModifierKeysShouldBeClearedOnOpen.contains(selectedSubLayoutName);
    }

    /**
     * Adds or removes the name, which setSubLayout and save read.
     */
    public void setClearModifierKeysOnOpen(String selectedSubLayoutName, boolean value) {
        if(!value) {
            subLayoutsWhereModifierKeysShouldBeClearedOnOpen.remove(selectedSubLayoutName);
        }
        else{
            subLayoutsWhereModifierKeysShouldBeClearedOnOpen.add(selectedSubLayoutName);
        }
    }

	/**
	 * Grid sizes may be null only on the null keyboard; a keyboard that finished construction has
	 * them set.
	 */
	public Double getConfigGridSizeX() {
		return configGridSizeX;
	}

	public void setConfigGridSizeX(Double configGridSizeX) {
		this.configGridSizeX = configGridSizeX;
	}

	public Double getConfigGridSizeY() {
		return configGridSizeY;
	}

	public void setConfigGridSizeY(Double configGridSizeY) {
		this.configGridSizeY = configGridSizeY;
	}

	public Double getConfigDefaultKeyWidth() {
		return configDefaultKeyWidth;
	}

	public void setConfigDefaultKeyWidth(Double configDefaultKeyWidth) {
		this.configDefaultKeyWidth = configDefaultKeyWidth;
	}

	public Double getConfigDefaultKeyHeight() {
		return configDefaultKeyHeight;
	}

	public void setConfigDefaultKeyHeight(Double configDefaultKeyHeight) {
		this.configDefaultKeyHeight = configDefaultKeyHeight;
	}

	public Integer getConfigKeyEdgeRadius() {
		return configKeyEdgeRadius;
	}

	public void setConfigKeyEdgeRadius(Integer configKeyEdgeRadius) {
		this.configKeyEdgeRadius = configKeyEdgeRadius;
	}

	public double getConfigKeyMarginX() {
		return configKeyMarginX;
	}

	public void setConfigKeyMarginX(double configKeyMarginX) {
		this.configKeyMarginX = configKeyMarginX;
	}

    public double getConfigKeyMarginY() {
        return configKeyMarginY;
    }

    public void setConfigKeyMarginY(double configKeyMarginY) {
        this.configKeyMarginY = configKeyMarginY;
    }

    public Double getConfigShineAreaHeight() {
		return configShineAreaHeight;
	}

	public void setConfigShineAreaHeight(Double configShineAreaHeight) {
		this.configShineAreaHeight = configShineAreaHeight;
	}

	public Double getConfigImageLabelMarginX() {
		return configImageLabelMarginX;
	}

	public void setConfigImageLabelMarginX(Double configImageLabelMarginX) {
		this.configImageLabelMarginX = configImageLabelMarginX;
	}

    public Double getConfigImageLabelMarginY() {
        return configImageLabelMarginY;
    }

    public void setConfigImageLabelMarginY(Double configImageLabelMarginY) {
        this.configImageLabelMarginY = configImageLabelMarginY;
    }

	public double getConfigPlainTextSizeFactor() {
		return configPlainTextSizeFactor;
	}

	public void setConfigPlainTextSizeFactor(double configPlainTextSizeFactor) {
		this.configPlainTextSizeFactor = configPlainTextSizeFactor;
	}

	public double getConfigAltTextSizeFactor() {
		return configAltTextSizeFactor;
	}

	public void setConfigAltTextSizeFactor(double configAltTextSizeFactor) {
		this.configAltTextSizeFactor = configAltTextSizeFactor;
	}

	public double getConfigShiftTextSizeFactor() {
		return configShiftTextSizeFactor;
	}

	public void setConfigShiftTextSizeFactor(double configShiftTextSizeFactor) {
		this.configShiftTextSizeFactor = configShiftTextSizeFactor;
	}

    /**
     * @param newGridSizeX in grid units
     */
	public void adjustGridSizeX(double newGridSizeX) {
	    // Factor is old size divided by new size; example: 0.1 to 0.05 gives factor 2, so a key at
	    // left 3 moves to 6 and keeps its place, since 3 × 0.1 = 6 × 0.05. Margin, default width
	    // and image label margin scale the same way.
	    double factor = this.configGridSizeX / newGridSizeX;
        this.configGridSizeX = newGridSizeX;
        this.configKeyMarginX = this.configKeyMarginX * factor;
        this.configDefaultKeyWidth = this.configDefaultKeyWidth * factor;
        this.configImageLabelMarginX = this.configImageLabelMarginX * factor;
        for(String subLayoutName : subLayouts.keySet()){
            for(BrightKeyboardKey key : subLayouts.get(subLayoutName)) {
                key.adjustGridSizeByFactor(factor, 1);
            }
        }
    }

	/**
	 * @param newGridSizeY in grid units
	 */
	public void adjustGridSizeY(double newGridSizeY) {
		// Same conversion on the vertical axis, which also rescales the shine area height; each
		// key gets factor 1 horizontally.
		double factor = this.configGridSizeY / newGridSizeY;
		this.configGridSizeY = newGridSizeY;
		this.configKeyMarginY = this.configKeyMarginY * factor;
		this.configDefaultKeyHeight = this.configDefaultKeyHeight * factor;
		this.configImageLabelMarginY = this.configImageLabelMarginY * factor;
		this.configShineAreaHeight = this.configShineAreaHeight * factor;
		for(String subLayoutName : subLayouts.keySet()){
			for(BrightKeyboardKey key : subLayouts.get(subLayoutName)) {
				key.adjustGridSizeByFactor(1, factor);
			}
		}
	}

	public void setFirstSubLayout(String firstSubLayoutName) {
	    // Moves the name to the front while keeping the others' order; example: [a, b, c] with c
	    // becomes [c, a, b]. A name not yet listed is inserted at the front.
	    if(!subLayoutNamesOrdered.get(0).equals(firstSubLayoutName)) {
            subLayoutNamesOrdered.remove(firstSubLayoutName);
            subLayoutNamesOrdered.add(0, firstSubLayoutName);
        }
	}

	public String getConfigSubLayoutForInputTypeNumber() {
		return configSubLayoutForInputTypeNumber;
	}

	public void setConfigSubLayoutForInputTypeNumber(String configSubLayoutForInputTypeNumber) {
		this.configSubLayoutForInputTypeNumber = configSubLayoutForInputTypeNumber;
	}

	public static boolean isModifierKeyLookForDownOrLock(String lookName) {
    	return LOOK_NAMES_OF_MODIFIERT_KEYS_DOWN_OR_LOCK.contains(lookName);
	}

	public void setFontSizeShare(double fontSizeShare) {
		// Clamped to 0.4 ... 1; example: 0.2 becomes 0.4 and 1.3 becomes 1.0.
		this.fontSizeShare = EasyUtil.putInRange(fontSizeShare, 0.4d, 1.0d);
	}

	public String getSublayoutNameByLanguageISO639Part1(String languageAsISO639Part1) {
		// Returns the first sub-layout in insertion order whose language code equals the argument,
		// or null when none matches or the argument is null.
		if (languageAsISO639Part1 != null) {
			for (String subLayoutName : subLayoutNamesOrdered) {
				if (languageAsISO639Part1.equals(iso639Part1Languages.get(subLayoutName))) {
					return subLayoutName;
				}
			}
		}
		return null;
	}
}
