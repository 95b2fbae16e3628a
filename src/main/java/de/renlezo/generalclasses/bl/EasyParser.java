package de.renlezo.generalclasses.bl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads a text piece by piece: each read returns the text up to the next of the given tags and moves behind that tag.
 */
public class EasyParser {
	private String text;
	private int position = 0;

	/**
	 * The text read and the tag that ended it (null if the end of the text was reached).
	 */
	public static class ReadUntilItem {
		private String text;
		private String tag;

		public ReadUntilItem(String text, String tag) {
			this.text = text;
			this.tag = tag;
		}

		public String getText() {
			return text;
		}

		public String getTag() {
			return tag;
		}
	}

	public EasyParser(String text) {
		this.text = text;
	}

	/**
	 * Returns the index of the tag in the text from the given position on, or -1.
	 */
	private static int indexOf(String text, String tag, int fromIndex, boolean ignoreCase) {
		if (!ignoreCase) {
			return text.indexOf(tag, fromIndex);
		}
		for (int i = fromIndex; i <= text.length() - tag.length(); i++) {
			if (text.regionMatches(true, i, tag, 0, tag.length())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads until the first occurrence of one of the tags (the tag is not part of the text) or until the end of the text.
	 * Behind the end the text is "" and the tag is null.
	 */
	public ReadUntilItem readUntilOrEnd(List<String> tags, boolean ignoreCase) {
		int foundIndex = -1;
		String foundTag = null;
		for (String tag : tags) {
			int index = indexOf(text, tag, position, ignoreCase);
			if (index >= 0 && (foundIndex < 0 || index < foundIndex)) {
				foundIndex = index;
				foundTag = tag;
			}
		}
		ReadUntilItem result;
		if (foundTag == null) {
			result = new ReadUntilItem(text.substring(Math.min(position, text.length())), null);
			position = text.length();
		} else {
			result = new ReadUntilItem(text.substring(position, foundIndex), foundTag);
			position = foundIndex + foundTag.length();
		}
		return result;
	}

	/**
	 * Reads until the tag (not part of the result) or until the end of the text.
	 */
	public String readUntilOrEnd(String tag, boolean ignoreCase) {
		return readUntilOrEnd(Collections.singletonList(tag), ignoreCase).getText();
	}

	/**
	 * Removes each part of the text that starts with one of the start tags and ends with one of its end tags (both tags included).
	 * A part without an end tag runs to the end of the text.
	 */
	public static String removeTextBetweenTags(String text, Map<String, List<String>> startTagToEndTags, boolean ignoreCase) {
		StringBuilder result = new StringBuilder();
		EasyParser parser = new EasyParser(text);
		List<String> startTags = new ArrayList<String>(startTagToEndTags.keySet());
		while (parser.position < text.length()) {
			ReadUntilItem item = parser.readUntilOrEnd(startTags, ignoreCase);
			result.append(item.getText());
			if (item.getTag() != null) {
				parser.readUntilOrEnd(startTagToEndTags.get(item.getTag()), ignoreCase);
			}
		}
		return result.toString();
	}
}
