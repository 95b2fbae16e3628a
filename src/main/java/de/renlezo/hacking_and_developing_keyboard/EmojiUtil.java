package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EmojiUtil {
	public static enum Category {
		SMILEYS(R.string.emoji_category_smileys),
		PEOPLE(R.string.emoji_category_people),
		ANIMALS_AND_NATURE(R.string.emoji_category_animals_and_nature),
		FOOD_AND_DRINK(R.string.emoji_category_food_and_drink),
		ACTIVITIES(R.string.emoji_category_activities),
		TRAVEL_AND_PLACES(R.string.emoji_category_travel_and_places),
		OBJECTS(R.string.emoji_category_objects),
		SYMBOLS(R.string.emoji_category_symbols);

		private final int labelResourceID;

		private Category(int labelResourceID) {
			this.labelResourceID = labelResourceID;
		}
	}

	private static final String ENCODED_START = "{U+";
	private static final String ENCODED_END = "}";
	private static final int ENCODED_MAX_HEX_DIGITS = 6;
	private static final String HEX_DIGITS = "0123456789abcdefABCDEF";

	/**
	 * Emoji codes are hexadecimal code points, e.g. "1F600". Each category lists its emojis in
	 * display order.
	 */
	public static final Map<Category, List<String>> CATEGORY_TO_EMOJI_MAP = new EnumMap<Category, List<String>>(Category.class);
	/**
	 * The emojis as strings, in the form toChar returns and key labels hold.
	 */
	public static final Set<String> EMOJIS_SET = new HashSet<String>();
	private static final Map<String, Integer> EMOJI_CODE_TO_LABEL_RESOURCE_ID_MAP = new LinkedHashMap<String, Integer>();

	static {
		add(Category.SMILEYS, "1F600", R.string.emoji_grinning_face);
		add(Category.SMILEYS, "1F602", R.string.emoji_face_with_tears_of_joy);
		add(Category.SMILEYS, "1F609", R.string.emoji_winking_face);
		add(Category.SMILEYS, "1F60D", R.string.emoji_smiling_face_with_heart_eyes);
		add(Category.SMILEYS, "1F622", R.string.emoji_crying_face);
		add(Category.SMILEYS, "1F62E", R.string.emoji_face_with_open_mouth);

		add(Category.PEOPLE, "1F44D", R.string.emoji_thumbs_up);
		add(Category.PEOPLE, "1F44E", R.string.emoji_thumbs_down);
		add(Category.PEOPLE, "1F44B", R.string.emoji_waving_hand);
		add(Category.PEOPLE, "1F44F", R.string.emoji_clapping_hands);
		add(Category.PEOPLE, "1F64F", R.string.emoji_folded_hands);
		add(Category.PEOPLE, "1F4AA", R.string.emoji_flexed_biceps);

		add(Category.ANIMALS_AND_NATURE, "1F436", R.string.emoji_dog_face);
		add(Category.ANIMALS_AND_NATURE, "1F431", R.string.emoji_cat_face);
		add(Category.ANIMALS_AND_NATURE, "1F42D", R.string.emoji_mouse_face);
		add(Category.ANIMALS_AND_NATURE, "1F427", R.string.emoji_penguin);
		add(Category.ANIMALS_AND_NATURE, "1F333", R.string.emoji_deciduous_tree);
		add(Category.ANIMALS_AND_NATURE, "1F33B", R.string.emoji_sunflower);

		add(Category.FOOD_AND_DRINK, "1F34E", R.string.emoji_red_apple);
		add(Category.FOOD_AND_DRINK, "1F355", R.string.emoji_pizza);
		add(Category.FOOD_AND_DRINK, "1F354", R.string.emoji_hamburger);
		add(Category.FOOD_AND_DRINK, "1F370", R.string.emoji_shortcake);
		add(Category.FOOD_AND_DRINK, "1F37A", R.string.emoji_beer_mug);
		add(Category.FOOD_AND_DRINK, "1F375", R.string.emoji_teacup_without_handle);

		add(Category.ACTIVITIES, "26BD", R.string.emoji_soccer_ball);
		add(Category.ACTIVITIES, "1F3C0", R.string.emoji_basketball);
		add(Category.ACTIVITIES, "1F3BE", R.string.emoji_tennis);
		add(Category.ACTIVITIES, "1F3AE", R.string.emoji_video_game);
		add(Category.ACTIVITIES, "1F3B2", R.string.emoji_game_die);
		add(Category.ACTIVITIES, "1F389", R.string.emoji_party_popper);

		add(Category.TRAVEL_AND_PLACES, "1F697", R.string.emoji_automobile);
		add(Category.TRAVEL_AND_PLACES, "1F6B2", R.string.emoji_bicycle);
		add(Category.TRAVEL_AND_PLACES, "1F686", R.string.emoji_train);
		add(Category.TRAVEL_AND_PLACES, "1F680", R.string.emoji_rocket);
		add(Category.TRAVEL_AND_PLACES, "1F3E0", R.string.emoji_house);
		add(Category.TRAVEL_AND_PLACES, "1F30D", R.string.emoji_globe_showing_europe_africa);

		add(Category.OBJECTS, "1F4F1", R.string.emoji_mobile_phone);
		add(Category.OBJECTS, "1F4BB", R.string.emoji_laptop);
		add(Category.OBJECTS, "1F4A1", R.string.emoji_light_bulb);
		add(Category.OBJECTS, "1F4DA", R.string.emoji_books);
		add(Category.OBJECTS, "1F511", R.string.emoji_key);
		add(Category.OBJECTS, "1F4E7", R.string.emoji_e_mail);

		add(Category.SYMBOLS, "1F49A", R.string.emoji_green_heart);
		add(Category.SYMBOLS, "1F494", R.string.emoji_broken_heart);
		add(Category.SYMBOLS, "2705", R.string.emoji_check_mark_button);
		add(Category.SYMBOLS, "274C", R.string.emoji_cross_mark);
		add(Category.SYMBOLS, "2753", R.string.emoji_question_mark);
		add(Category.SYMBOLS, "1F4AF", R.string.emoji_hundred_points);
	}

	private static void add(Category category, String emojiCode, int labelResourceID) {
		List<String> emojiCodes = CATEGORY_TO_EMOJI_MAP.get(category);
		if (emojiCodes == null) {
			emojiCodes = new ArrayList<String>();
			CATEGORY_TO_EMOJI_MAP.put(category, emojiCodes);
		}
		emojiCodes.add(emojiCode);
		EMOJIS_SET.add(toChar(emojiCode));
		EMOJI_CODE_TO_LABEL_RESOURCE_ID_MAP.put(emojiCode, labelResourceID);
	}

	public static String getLabel(Context context, Category category) {
		return context.getString(category.labelResourceID);
	}

	/**
	 * "1F600" becomes the single emoji character it stands for.
	 */
	public static String toChar(String emojiCode) {
		return new String(Character.toChars(Integer.parseInt(emojiCode, 16)));
	}

	/**
	 * Keys are emojis as toChar returns them; values are their names in the context's language.
	 */
	public static Map<String, String> getEmojiToLabelMap(Context context) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Integer> entry : EMOJI_CODE_TO_LABEL_RESOURCE_ID_MAP.entrySet()) {
			result.put(toChar(entry.getKey()), context.getString(entry.getValue()));
		}
		return result;
	}

	/**
	 * Most emojis lie outside the Basic Multilingual Plane, and some XML writers split such a
	 * character's surrogate pair into two invalid character references. So every code point above
	 * U+FFFF is written as the ASCII token "{U+1F600}". A "{" that already starts such a token in
	 * the text is written as "{U+7B}", so decodeEmojis gives back exactly the original text. Other
	 * text is unchanged.
	 */
	public static String encodeEmojis(String text) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			if (Character.isSupplementaryCodePoint(codePoint) || getEncodedTokenEnd(text, i) != -1) {
				result.append(ENCODED_START).append(Integer.toHexString(codePoint).toUpperCase(Locale.US)).append(ENCODED_END);
			} else {
				result.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return result.toString();
	}

	/**
	 * Replaces each "{U+hex}" token with its character. Text without such tokens is unchanged.
	 */
	public static String decodeEmojis(String text) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int tokenEnd = getEncodedTokenEnd(text, i);
			if (tokenEnd != -1) {
				String hexValue = text.substring(i + ENCODED_START.length(), tokenEnd - ENCODED_END.length());
				result.appendCodePoint(Integer.parseInt(hexValue, 16));
				i = tokenEnd;
			} else {
				result.append(text.charAt(i));
				i++;
			}
		}
		return result.toString();
	}

	/**
	 * Returns the index after the token that starts at start, or -1 if no token starts there. A
	 * token is "{U+", one to six ASCII hex digits naming a valid code point, and "}".
	 */
	private static int getEncodedTokenEnd(String text, int start) {
		if (!text.startsWith(ENCODED_START, start)) {
			return -1;
		}
		int hexStart = start + ENCODED_START.length();
		int hexEnd = hexStart;
		while (hexEnd < text.length() && hexEnd - hexStart < ENCODED_MAX_HEX_DIGITS && HEX_DIGITS.indexOf(text.charAt(hexEnd)) != -1) {
			hexEnd++;
		}
		if (hexEnd == hexStart || !text.startsWith(ENCODED_END, hexEnd)) {
			return -1;
		}
		if (!Character.isValidCodePoint(Integer.parseInt(text.substring(hexStart, hexEnd), 16))) {
			return -1;
		}
		return hexEnd + ENCODED_END.length();
	}
}
