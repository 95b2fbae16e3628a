package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXMLNode;

import java.util.Arrays;
import java.util.SortedMap;

/**
 * Visual style of a named key state, read from an XML node. It may inherit every value from a look
 * read earlier.
 */
public class Look {
	private static final String BACKGROUND_COLOR_ATTRIBUTE_NAME = "backgroundColor";
	private static final String FOREGROUND_NORMAL_COLOR_ATTRIBUTE_NAME = "foregroundNormalColor";
	private static final String FOREGROUND_SHIFT_COLOR_ATTRIBUTE_NAME = "foregroundShiftColor";
	private static final String FOREGROUND_ALT_COLOR_ATTRIBUTE_NAME = "foregroundAltColor";
	private static final String KEY_OUTLINE_COLOR_ATTRIBUTE_NAME = "keyOutlineColor";
	private static final String TEXT_OUTLINE_COLOR_ATTRIBUTE_NAME = "textOutlineColor";
	private static final String INHERIT_ATTRIBUTE_NAME = "inherit";
	private static final String NAME_ATTRIBUTE_NAME = "name";
	private static final String BACKGROUND_IMAGE_ATTRIBUTE_NAME = "backgroundImage";
	private static final String BACKGROUND_IMAGE_HUE_ATTRIBUTE_NAME = "backgroundImageHue";
	private static final String BACKGROUND_IMAGE_SATURATION_ATTRIBUTE_NAME = "backgroundImageSaturation";
	private static final String BACKGROUND_IMAGE_LIGHTNESS_ATTRIBUTE_NAME = "backgroundImageLightness";
	private static final String ALT_TEXT_SIZE_ATTRIBUTE_NAME = "altTextSize";
	private static final String SHIFT_TEXT_SIZE_ATTRIBUTE_NAME = "shiftTextSize";
	private static final String PLAIN_TEXT_SIZE_ATTRIBUTE_NAME = "plainTextSize";
	private static final String SHINE_BACKGROUND_COLOR_ATTRIBUTE_NAME = "shineBackgroundColor";
	private static final String FONT_ATTRIBUTE_NAME = "font";
	
	private String name;
	private Integer keyOutlineColor;
	private Integer textOutlineColor;
	private Integer foregroundAltColor;
	private Integer foregroundPlainColor;
	private Integer foregroundShiftColor;
	private Integer backgroundColor;
	private Integer shineBackgroundColor = null;
	private Double plainTextSize;
	private Double shiftTextSize;
	private Double altTextSize;
	private Bitmap backgroundImage;
	private Typeface font;
	private double fontSizeFactor = 1;
	private double fontTopMargin = 0;
	
	
	private Look() {
		super();
	}


	public String getName() {
		return name;
	}
	
	public Integer getShineBackgroundColor() {
		return shineBackgroundColor;
	}
	
	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public Integer getKeyOutlineColor() {
		return keyOutlineColor;
	}


	public Integer getTextOutlineColor() {
		return textOutlineColor;
	}


	public Integer getForegroundPlainColor() {
		return foregroundPlainColor;
	}


	public Integer getForegroundShiftColor() {
		return foregroundShiftColor;
	}


	public Integer getForegroundAltColor() {
		return foregroundAltColor;
	}


	public Bitmap getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * The inherited look must already be in looks, so a parent node has to be read before its
	 * children. An attribute missing from the node keeps the inherited value, and the custom
	 * colors override the XML.
	 */
	public static Look read(Context context, Resources resources, EasyXMLNode node, SortedMap<String, Look> looks, double fontSizeFactor, boolean customImageOrColorUsed, Integer customKeyBackgroundColor, Integer customMainTextColor, Integer customAltTextColor, double plainTextSizeFactor, double shiftTextSizeFactor, double altTextSizeFactor) throws Exception{
		// Read outside the try so the wrapping error message can include the name.
		String name = node.getAttributeAsStringOrException(NAME_ATTRIBUTE_NAME);
		try{
			String inheritLookName = node.getAttribute(INHERIT_ATTRIBUTE_NAME, null, null);
			Look result;
			if(inheritLookName != null){
				Look inheritedLook = looks.get(inheritLookName);
				if(inheritedLook == null){
					throw new Exception("Unknown look to inherit: '" + inheritLookName + "'");
				}
				// Works on a copy, so the parent look in the map is never changed.
				result = inheritedLook.cloneIt();
			}else{
				result = new Look();
			}
			// Set after cloning because the clone carries the parent's name.
			result.name = name;
			// Passes the inherited font values as defaults; readFont writes its result straight
			// into result.
			readFont(result, context, node, FONT_ATTRIBUTE_NAME, result.font, result.fontSizeFactor, result.fontTopMargin);
			result.keyOutlineColor = readColor(node, KEY_OUTLINE_COLOR_ATTRIBUTE_NAME, result.keyOutlineColor);
			result.textOutlineColor = readColor(node, TEXT_OUTLINE_COLOR_ATTRIBUTE_NAME, result.textOutlineColor);

			// The custom main color replaces both the plain and the shift colors from the XML.
			if(customMainTextColor != null){
				result.foregroundPlainColor = customMainTextColor;
				result.foregroundShiftColor = customMainTextColor;
			}else{
				result.foregroundPlainColor = readColor(node, FOREGROUND_NORMAL_COLOR_ATTRIBUTE_NAME, result.foregroundPlainColor);
				result.foregroundShiftColor = readColor(node, FOREGROUND_SHIFT_COLOR_ATTRIBUTE_NAME, result.foregroundShiftColor);
			}
			if(customAltTextColor != null){
				result.foregroundAltColor = customAltTextColor;
				// This runs after the main-color step, so for altUp/altDown/altLock the alt color
				// wins over customMainTextColor.
				if(isAltKeyLook(name)){
					result.foregroundPlainColor = customAltTextColor;
					result.foregroundShiftColor = customAltTextColor;
				}
			}else{
				result.foregroundAltColor = readColor(node, FOREGROUND_ALT_COLOR_ATTRIBUTE_NAME, result.foregroundAltColor);
			}
			// There are three cases. With no custom image or color, background color and image
			// come from the XML. With a custom color, the background is derived per down/lock
			// state. With a custom image but no color, only modifier down/lock looks read the XML
			// color, and the others keep the inherited value.
			if(!customImageOrColorUsed){
				result.backgroundColor = readColor(node, BACKGROUND_COLOR_ATTRIBUTE_NAME, result.backgroundColor);
				result.backgroundImage = readImage(resources, node, BACKGROUND_IMAGE_ATTRIBUTE_NAME, BACKGROUND_IMAGE_HUE_ATTRIBUTE_NAME, BACKGROUND_IMAGE_SATURATION_ATTRIBUTE_NAME, BACKGROUND_IMAGE_LIGHTNESS_ATTRIBUTE_NAME, result.backgroundImage);
			}else if(customKeyBackgroundColor != null){
				if(isDownLook(name)){
					result.backgroundColor = BrightKeyboardUtil.deriveKeyDownColor(customKeyBackgroundColor);
				}else if(isLockLook(name)){
					result.backgroundColor = BrightKeyboardUtil.deriveKeyLockColor(customKeyBackgroundColor);
				}else{
					result.backgroundColor = customKeyBackgroundColor;
				}
			}else{
				if(BrightKeyboardKeyboard.isModifierKeyLookForDownOrLock(result.name)){
					result.backgroundColor = readColor(node, BACKGROUND_COLOR_ATTRIBUTE_NAME, result.backgroundColor);
				}
			}
			// Always read from the XML, whatever the custom settings are.
			result.shineBackgroundColor = readColor(node, SHINE_BACKGROUND_COLOR_ATTRIBUTE_NAME, result.shineBackgroundColor);
			
			// Each size is scaled by the global factor times its own per-kind factor.
			result.plainTextSize = readTextSize(node, PLAIN_TEXT_SIZE_ATTRIBUTE_NAME, result.plainTextSize, fontSizeFactor * plainTextSizeFactor);
			result.shiftTextSize = readTextSize(node, SHIFT_TEXT_SIZE_ATTRIBUTE_NAME, result.shiftTextSize, fontSizeFactor * shiftTextSizeFactor);
			result.altTextSize = readTextSize(node, ALT_TEXT_SIZE_ATTRIBUTE_NAME, result.altTextSize, fontSizeFactor * altTextSizeFactor);
			return result;
		}catch (Exception e) {
			throw new Exception("Could not read look node with name '" + name + "'", e);
		}
	}
	/**
	 * A null fontName keeps the given defaults. An empty name clears the font, with factor 1 and
	 * margin 0. Any other value must be a FontUtil.Font constant name.
	 */
	private static void readFont(Look result, Context context, EasyXMLNode node, String attributeName, Typeface defaultFont, double defaultFontSizeFactor, double defaultFontTopMargin) throws Exception {
		String fontName = node.getAttribute(attributeName, null, "");
		if(fontName == null){
			result.font = defaultFont;
			result.fontSizeFactor = defaultFontSizeFactor;
			result.fontTopMargin = defaultFontTopMargin;
		}else if("".equals(fontName)){
			result.font = null;
			result.fontSizeFactor = 1;
			result.fontTopMargin = 0;
		}else{
			FontUtil.Font fontValue = null;
			try{
				// valueOf is case-sensitive. An unknown name leaves fontValue null and is rejected
				// with the list of valid names.
				fontValue = FontUtil.Font.valueOf(fontName);
			}catch(IllegalArgumentException e){
				// unknown font name: reported below
			}
			if(fontValue == null){
				throw new Exception("Unknown font: '" + fontName + "'. Available fonts: " + EasyUtil.toString(Arrays.asList(FontUtil.Font.values()), ", "));
			}
			result.font = FontUtil.getTypeface(context, fontValue);
			result.fontSizeFactor = FontUtil.getTypefaceSizeFactor(context, fontValue);
			result.fontTopMargin = FontUtil.getTypefaceTopMargin(context, fontValue);
		}
	}
	
	
	/**
	 * Names must match the look names exactly. read() uses this to apply the custom alt color to
	 * every text on alt keys.
	 */
	public static boolean isAltKeyLook(String name){
		return "altUp".equals(name) || "altDown".equals(name) || "altLock".equals(name);
	}

	private static boolean isDownLook(String name) {
		return "shiftDown".equals(name)||"altDown".equals(name)||"controlDown".equals(name)||"systemSymbolDown".equals(name)||"plainDown".equals(name);
	}

	private static boolean isLockLook(String name) {
		return "shiftLock".equals(name)||"altLock".equals(name)||"controlLock".equals(name)||"systemSymbolLock".equals(name);
	}

	/**
	 * A null image name keeps defaultValue, and an empty name removes the image.
	 */
	private static Bitmap readImage(Resources resources, EasyXMLNode node, String imageAttributeName, String hueAttributeName, String saturationAttributeName, String lightnessAttributeName, Bitmap defaultValue) throws Exception {
		String imageName = node.getAttribute(imageAttributeName, null, "");
		Bitmap result = defaultValue;
		if(imageName != null){
			if(imageName.length() == 0){
				result = null;
			}else{
				// The neutral values are hue 0, saturation 1 and lightness 0.
				float hue = Float.parseFloat(node.getAttribute(hueAttributeName, "0", "0"));
				float saturation = Float.parseFloat(node.getAttribute(saturationAttributeName, "1", "1"));
				float lightness = Float.parseFloat(node.getAttribute(lightnessAttributeName, "0", "0"));
				
				result = EasyAndroidGUIUtil.loadImage(resources, BrightKeyboardKey.getImageID(imageName));
				if (result == null) {
					throw new Exception("Could not load image '" + imageName + "'");
				}
				// Adjustment runs only when hue, saturation or lightness is off neutral.
				if(hue != 0 || saturation != 1 || lightness != 0){
					result = EasyAndroidGUIUtil.adjustHueSaturationLightness(result, hue, saturation, lightness);
				}
			}
		}
		return result;
	}

	private static Double readTextSize(EasyXMLNode node, String attributeName, Double defaultValue, double fontSizeFactor) {
		String textSizeAsText = node.getAttribute(attributeName, null, null);
		Double result = defaultValue;
		if(textSizeAsText != null){
			double textSize = Double.parseDouble(textSizeAsText);
			// Truncated toward zero to a whole number. For example, if the quotient is 17.9 the
			// size becomes 17.0.
			result = (double) (int) (0 + (textSize * fontSizeFactor) / BrightKeyboardView.FONT_SIZE_FACTOR_NORMALIZATION_SCALE);
		}
		return result;
	}

	/**
	 * Field-by-field copy. The Bitmap and the Typeface objects are shared with the source look.
	 */
	private Look cloneIt() {
		Look result = new Look();
		result.name = this.name;
		result.keyOutlineColor = this.keyOutlineColor;
		result.textOutlineColor = this.textOutlineColor;
		result.foregroundPlainColor = this.foregroundPlainColor;
		result.foregroundShiftColor = this.foregroundShiftColor;
		result.foregroundAltColor = this.foregroundAltColor;
		result.backgroundColor = this.backgroundColor;
		result.shineBackgroundColor = this.shineBackgroundColor;
		result.plainTextSize = this.plainTextSize;
		result.shiftTextSize = this.shiftTextSize;
		result.altTextSize = this.altTextSize;
		result.backgroundImage = this.backgroundImage;
		result.font = this.font;
		result.fontSizeFactor = this.fontSizeFactor;
		result.fontTopMargin = this.fontTopMargin;
		return result;
	}
	
	private static Integer readColor(EasyXMLNode node, String attributeName, Integer defaultValue) throws Exception {
		String colorString = node.getAttribute(attributeName, null, null);
		// An empty attribute counts as missing and keeps defaultValue. Anything else must parse,
		// or it throws.
		return colorString == null || colorString.length() == 0 ? defaultValue : Integer.valueOf(ColorFormat.parseColor(colorString));
	}


	public Double getPlainTextSize() {
		return plainTextSize;
	}

	public Double getShiftTextSize() {
		return shiftTextSize;
	}
	
	public Double getAltTextSize() {
		return altTextSize;
	}


	public Typeface getFont() {
		return font;
	}

	public double getFontSizeFactor() {
		return fontSizeFactor;
	}

	public double getFontTopMargin() {
		return fontTopMargin;
	}

	@Override
	public String toString() {
		return "Look{" +
				"name=" + name +
				", keyOutlineColor=" + EasyAndroidUtil.colorToString(keyOutlineColor) +
				", textOutlineColor=" + EasyAndroidUtil.colorToString(textOutlineColor) +
				", foregroundPlainColor=" + EasyAndroidUtil.colorToString(foregroundPlainColor) +
				", foregroundShiftColor=" + EasyAndroidUtil.colorToString(foregroundShiftColor) +
				", foregroundAltColor=" + EasyAndroidUtil.colorToString(foregroundAltColor) +
				", backgroundColor=" + EasyAndroidUtil.colorToString(backgroundColor) +
				", plainTextSize=" + plainTextSize +
				", shiftTextSize=" + shiftTextSize +
				", altTextSize=" + altTextSize +
				", shineBackgroundColor=" + EasyAndroidUtil.colorToString(shineBackgroundColor) +
				", backgroundImage=" + backgroundImage +
				'}';
	}
}
