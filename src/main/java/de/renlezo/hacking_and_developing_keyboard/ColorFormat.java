package de.renlezo.hacking_and_developing_keyboard;

import android.graphics.Color;

import de.renlezo.generalclasses.bl.DataConversion;

public class ColorFormat {
	/**
	 * Accepts "#RRGGBB" with alpha 255, or "#RRGGBBAA" with alpha last. For example, "#FF000080"
	 * gives red with alpha 0x80 = 128. An empty string throws from charAt(0).
	 */
	public static int parseColor(String colorAsString) throws Exception{
		int result = 0;
		if (colorAsString.charAt(0) == '#' ) {
			int r;
			int g;
			int b;
			int a = 255;
			if(colorAsString.length() == 7){
				r = DataConversion.convertHexStringToInt(colorAsString.substring(1, 3));
				g = DataConversion.convertHexStringToInt(colorAsString.substring(3, 5));
				b = DataConversion.convertHexStringToInt(colorAsString.substring(5, 7));
			}else if(colorAsString.length() == 9){
				r = DataConversion.convertHexStringToInt(colorAsString.substring(1, 3));
				g = DataConversion.convertHexStringToInt(colorAsString.substring(3, 5));
				b = DataConversion.convertHexStringToInt(colorAsString.substring(5, 7));
				a = DataConversion.convertHexStringToInt(colorAsString.substring(7, 9));
			}else{
				throw new Exception("Cannot parse color '" + colorAsString + "'.  The color-string must be either 6 or 8 characters long.");
			}
			result = Color.argb(a, r, g, b);
		} else {
			throw new Exception("The color must be either the name of a color ressource or a color string that starts with '#' (given string to parse = '"+colorAsString+"')!");
		}
		return result;
	}
	
	public static String formatAsRGBHexString(int color){
		// Drops the alpha byte and always prints six uppercase hex digits, e.g. 0x80FF0000 ->
		// "#FF0000".
		return String.format("#%06X", (0xFFFFFF & color));
	}
}
