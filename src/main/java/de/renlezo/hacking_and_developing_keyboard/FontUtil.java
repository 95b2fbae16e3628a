package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.graphics.Typeface;

import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.EnumMap;

public class FontUtil {
	/**
	 * Constant names are matched with valueOf against look XML font attributes, so renaming a
	 * constant changes the accepted names.
	 */
	public static enum Font {boyzRGross, dbxlnightfever, robotoBold, robotoBoldItalic, robotoRegular, Rumburak}

	/**
	 * Filled lazily by getTypeface, so each font's Typeface is created from assets once and then
	 * reused.
	 */
	private static EnumMap<Font, Typeface> fontsMap = new EnumMap<Font, Typeface>(Font.class);
	/**
	 * Every Font needs an entry in this map, because getTypeface loads the asset from this path.
	 */
	private static EnumMap<Font, String> fontNameToPathMap = createFontNameToPathMap();
	private static EnumMap<Font, Double> sizeFactorMap = createFontSizeFactorMap();
	private static EnumMap<Font, Double> topMarginMap = createTopMarginMap();
	
	public static Typeface getTypeface(Context context, Font font){
		Typeface result;
		if(font == null){
			result = null;
		}else{
			result = fontsMap.get(font);
			if(result == null){
				result = Typeface.createFromAsset(context.getAssets(), fontNameToPathMap.get(font));
				fontsMap.put(font, result);
			}
		}
		return result;
	}
	
	/**
	 * Only boyzRGross gets a top margin. All other fonts fall back to 0.
	 */
	private static EnumMap<Font, Double> createTopMarginMap() {
		EnumMap<Font, Double> result = new EnumMap<Font, Double>(Font.class);
		result.put(Font.boyzRGross, 15.0);
		return result;
	}

	public static double getTypefaceSizeFactor(Context context, Font font) {
		double result;
		if(font == null){
			result = 1.0;
		}else{
			// Fonts without an entry, and a null font, scale by 1.0.
			result = EasyUtil.nullValue(sizeFactorMap.get(font), 1.0) ;
		}
		return result;
	}
	
	public static double getTypefaceTopMargin(Context context, Font font) {
		double result;
		if(font == null){
			result = 0;
		}else{
			result = EasyUtil.nullValue(topMarginMap.get(font), 0.0) ;
		}
		return result;
	}
	
	/**
	 * dbxlnightfever is listed explicitly at 1.0; missing entries give the same result.
	 */
	private static EnumMap<Font, Double> createFontSizeFactorMap() {
		EnumMap<Font, Double> result = new EnumMap<Font, Double>(Font.class);
		result.put(Font.dbxlnightfever, 1.0);
		result.put(Font.boyzRGross, 1.3);
		result.put(Font.Rumburak, 0.8);
		return result;
	}

	private static EnumMap<Font, String> createFontNameToPathMap() {
		EnumMap<Font, String> result = new EnumMap<Font, String>(Font.class);
		result.put(Font.dbxlnightfever, "fonts/dbxlnightfever_DBXLNI__.TTF");
		result.put(Font.boyzRGross, "fonts/BoyzRGrossNF.ttf");
		result.put(Font.robotoBold, "fonts/Roboto-Bold.ttf");
		result.put(Font.robotoBoldItalic, "fonts/Roboto-BoldItalic.ttf");
		result.put(Font.robotoRegular, "fonts/Roboto-Regular.ttf");
		result.put(Font.Rumburak, "fonts/Rumburak.ttf"); 
		return result;
	}
}
