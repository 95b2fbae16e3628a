/*
 * Shows a developer-tools screen inside the keyboard view and handles its input: a menu of
 * buttons, or a log file monitor that takes over drawing and touch once it is opened. The host
 * calls draw, onTouchEvent, updateState and onCloseKeyboard, and the mode field decides whether
 * each call goes to the menu or to the monitor. Most text buttons read the clipboard, convert the
 * text, write the result back and show a toast with the before and after. The file-path button
 * starts SelectFileActivity, and the back and hide buttons forward to listeners supplied by the
 * host.
 */
package de.renlezo.hacking_and_developing_keyboard.devtools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil.Orientation;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.ScreenButton;
import de.renlezo.hacking_and_developing_keyboard.logfilemonitor.LogFileMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DevToolsView {

	private Context context;
	private BrightKeyboardView brightKeyboardView;
	private LogFileMonitor logFileMonitor;
	private int width;
	private int height;
	private int scrollBarWidth;
	private int buttonWidth;
	private int buttonHeight;
	private OnClickListener onReturnClickListener;
	private OnClickListener onHideClickListener;
	/**
	 * Log text size handed to the log file monitor: 4 scaled by fontSizeFactor over the view's
	 * normalization scale, unlike the button text size, which scales the given textSize.
	 */
	private float defaultLogTextSize;
	private Bitmap backBitmap;
	private Bitmap hideKeyboardBitmap;
	private Bitmap startBitmap;
	private Bitmap pauseBitmap;
	private Bitmap copyBitmap;
	private Bitmap clearBitmap;
	private Bitmap fullScreenBitmap;

	/**
	 * Built once in the constructor; drawing and touch handling both walk this list in insertion
	 * order.
	 */
	private List<ScreenButton> buttons = new ArrayList<ScreenButton>();

	/**
	 * Starts in MENU; openLogFileViewActionPerformed switches it to LOG_FILE_MONITOR, and openMenu
	 * or the monitor's back button switch it back.
	 */
	private Mode mode = Mode.MENU;

	public DevToolsView(Context context, BrightKeyboardView brightKeyboardView, int width, int height, double fontSizeFactor, float textSize, Bitmap fullScreenBitmap, Bitmap backBitmap, Bitmap hideKeyboardBitmap, Bitmap startBitmap, Bitmap pauseBitmap, Bitmap copyBitmap, Bitmap clearBitmap, int buttonWidth, int buttonHeight, int scrollBarWidth, OnClickListener onReturnClickListener, OnClickListener onHideClickListener) {
		this.context = context;
		this.brightKeyboardView = brightKeyboardView;

		this.backBitmap = backBitmap;
		this.hideKeyboardBitmap = hideKeyboardBitmap;
		this.startBitmap = startBitmap;
		this.pauseBitmap = pauseBitmap;
		this.backBitmap = backBitmap;
		this.copyBitmap = copyBitmap;
		this.clearBitmap = clearBitmap;
		this.fullScreenBitmap = fullScreenBitmap;

		this.width = width;
		this.height = height;
		this.scrollBarWidth = scrollBarWidth;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.onReturnClickListener = onReturnClickListener;
		this.onHideClickListener = onHideClickListener;

		// Button text uses the caller's textSize scaled the same way as the log text.
		float useTextSize = (float) (textSize * fontSizeFactor / BrightKeyboardView.FONT_SIZE_FACTOR_NORMALIZATION_SCALE);
		defaultLogTextSize = (float) (4 * fontSizeFactor / BrightKeyboardView.FONT_SIZE_FACTOR_NORMALIZATION_SCALE);

		buttons = createButtons(buttonWidth, buttonHeight, useTextSize, backBitmap, hideKeyboardBitmap);
	}

	public void backToKeyboardActionPerformed() {
		onReturnClickListener.onClick(null);
	}

	/**
	 * Places the back and hide-keyboard image buttons side by side on the bottom row, then fills a
	 * grid of text buttons from the top left, row by row. The bottom row is kept free because
	 * maxTextButtonY is height minus one button height. A text button is added only if the
	 * previous nextPos call found room, so buttons that do not fit are left out rather than
	 * overlapping.
	 */
	private List<ScreenButton> createButtons(int imageButtonWidth, int buttonHeight, float textSize, Bitmap backBitmap, Bitmap hideKeyboardBitmap) {
		int buttonForeground = Color.WHITE;
		int buttonBackground = Color.argb(255, 128, 128, 128);

		List<ScreenButton> result = new ArrayList<ScreenButton>();

		Point pos = new Point(0, 0);
		int maxTextButtonY = height - buttonHeight;

		int textButtonWidth;

		// Landscape gives four text columns and portrait gives two. For example, a width of 1000
		// in portrait gives 500-pixel buttons.
		if (EasyAndroidGUIUtil.getScreenOrientation(context) == Orientation.LANDSCAPE) {
			textButtonWidth = width / 4;
		}
		else {
			textButtonWidth = width / 2;
		}

		Rect rect = new Rect(0, height - buttonHeight, imageButtonWidth, height);
		result.add(new ScreenButton(rect, textSize, buttonForeground, buttonBackground, backBitmap, null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnActionPerformed();
			}
		}));

		Rect rect1 = new Rect(imageButtonWidth, height - buttonHeight, imageButtonWidth * 2, height);
		result.add(new ScreenButton(rect1, textSize, buttonForeground, buttonBackground, hideKeyboardBitmap, null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboardActionPerformed();
			}
		}));

		Rect rect2 = new Rect(pos.x, pos.y, pos.x + textButtonWidth, pos.y + buttonHeight);
		result.add(new ScreenButton(rect2, textSize, buttonForeground, buttonBackground, null, context.getString(R.string.dev_tools_log_file_monitor), new OnClickListener() {

			@Override
			public void onClick(View v) {
				openLogFileViewActionPerformed();
			}
		}));
		if (!nextPos(pos, textButtonWidth, buttonHeight, width, maxTextButtonY)) {
			return result;
		}

		Rect rect3 = new Rect(pos.x, pos.y, pos.x + textButtonWidth, pos.y + buttonHeight);
		result.add(new ScreenButton(rect3, textSize, buttonForeground, buttonBackground, null, context.getString(R.string.dev_tools_select_file_path), new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFileActionPerformed();
			}
		}));
		if (!nextPos(pos, textButtonWidth, buttonHeight, width, maxTextButtonY)) {
			return result;
		}

		Rect rect4 = new Rect(pos.x, pos.y, pos.x + textButtonWidth, pos.y + buttonHeight);
		result.add(new ScreenButton(rect4, textSize, buttonForeground, buttonBackground, null, context.getString(R.string.dev_tools_text_to_java_string), new OnClickListener() {

			@Override
			public void onClick(View v) {
				convertTextToJavaStringActionPerformed();
			}
		}));
		if (!nextPos(pos, textButtonWidth, buttonHeight, width, maxTextButtonY)) {
			return result;
		}

		Rect rect5 = new Rect(pos.x, pos.y, pos.x + textButtonWidth, pos.y + buttonHeight);
		result.add(new ScreenButton(rect5, textSize, buttonForeground, buttonBackground, null, context.getString(R.string.dev_tools_java_string_to_text), new OnClickListener() {

			@Override
			public void onClick(View v) {
				convertJavaStringToTextActionPerformed();
			}
		}));
		if (!nextPos(pos, textButtonWidth, buttonHeight, width, maxTextButtonY)) {
			return result;
		}

		Rect rect6 = new Rect(pos.x, pos.y, pos.x + textButtonWidth, pos.y + buttonHeight);
		result.add(new ScreenButton(rect6, textSize, buttonForeground, buttonBackground, null, context.getString(R.string.dev_tools_toggle_upper_or_lower_case), new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleUpperLowerCaseTextActionPerformed();
			}
		}));
		if (!nextPos(pos, textButtonWidth, buttonHeight, width, maxTextButtonY)) {
			return result;
		}

		Rect rect7 = new Rect(pos.x, pos.y, pos.x + textButtonWidth, pos.y + buttonHeight);
		result.add(new ScreenButton(rect7, textSize, buttonForeground, buttonBackground, null, context.getString(R.string.dev_tools_to_camel_case), new OnClickListener() {

			@Override
			public void onClick(View v) {
				toCamelCaseTextActionPerformed();
			}
		}));
		if (!nextPos(pos, textButtonWidth, buttonHeight, width, maxTextButtonY)) {
			return result;
		}

		return result;
	}

	/**
	 * Moves pos to the next grid cell and reports whether that cell fits. With width 1000 and
	 * buttonWidth 500, the x position goes 0, then 500; the next step to 1000 overflows, so the
	 * position wraps to x 0 on the next row. It returns false only after a wrap whose new row
	 * would extend past height. Callers stop adding buttons at that point.
	 */
	private boolean nextPos(Point pos, int buttonWidth, int buttonHeight, int width, int height) {
		boolean result = false;
		pos.x += buttonWidth;
		if (pos.x + buttonWidth > width) {
			pos.x = 0;
			pos.y += buttonHeight;

			if (pos.y + buttonHeight > height) {
				return result;
			}
		}
		return true;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (mode == Mode.LOG_FILE_MONITOR) {
			logFileMonitor.draw(canvas, width, height);
		}
		else {
			drawMenu(canvas, paint);
		}
	}

	private void drawMenu(Canvas canvas, Paint paint) {

		// The menu is drawn over a black background each time, so nothing from a previous monitor
		// frame stays visible.
		canvas.drawColor(Color.BLACK);

		for (ScreenButton button : buttons) {
			button.draw(canvas, paint);
		}
	}

	private void selectFileActionPerformed() {
		Intent intent = new Intent();
		// Android requires this flag when an activity is started from a context that is not an
		// Activity, such as the keyboard view's context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(brightKeyboardView.getContext(), SelectFileActivity.class);
		brightKeyboardView.getContext().startActivity(intent);
	}

	private void openLogFileViewActionPerformed() {
		// The monitor is created once and then reused, so its state persists between visits.
		if (logFileMonitor == null) {

			View.OnClickListener returnListener = new View.OnClickListener() {
				public void onClick(View v) {

					// Resetting to MENU before leaving means the next visit to dev tools starts on
					// the menu, not on the monitor.
					mode = Mode.MENU;
					returnActionPerformed();
				};
			};

			// Monitor buttons are capped at a sixth of the view height. For example, a height of
			// 600 with buttonHeight 150 gives 100.
			int useButtonHeight = Math.min(buttonHeight, this.height / 6);
			logFileMonitor = new LogFileMonitor(context, brightKeyboardView, buttonWidth, useButtonHeight, scrollBarWidth, defaultLogTextSize, fullScreenBitmap, backBitmap, hideKeyboardBitmap, startBitmap, pauseBitmap, copyBitmap, clearBitmap, true, returnListener, onHideClickListener);
			logFileMonitor.setMonitoredFile(BrightKeyboardOptions.getMonitoredLogFile(context));
		}

		mode = Mode.LOG_FILE_MONITOR;
		// Forces a redraw so that draw switches to the monitor straight away.
		brightKeyboardView.invalidate();
	}

	private void handleError(Exception exception) {
		EasyAndroidLogger.error(exception);
		BrightKeyboardUtil.toast(context, "Error: " + EasyAndroidUtil.toStringAndroidBugfix(exception), 5000);
	}

	private void returnActionPerformed() {
		onReturnClickListener.onClick(null);
	}

	private void hideKeyboardActionPerformed() {
		onHideClickListener.onClick(null);
	}

	public void onTouchEvent(MotionEvent event) {
		if (mode == Mode.MENU) {
			handleMenuTouchEvent(event);
		}
		else if (mode == Mode.LOG_FILE_MONITOR) {
			// The null check guards against a mode of LOG_FILE_MONITOR being set before the
			// monitor exists.
			if (logFileMonitor != null) {
				logFileMonitor.handleTouchEvent(event);
			}
		}

	}

	private void handleMenuTouchEvent(MotionEvent event) {
		// Only the initial press is handed on. Every button receives the same coordinates, and
		// moves and releases are ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			for (ScreenButton button : buttons) {
				button.touchEvent(x, y);
			}
		}
	}

	public void onCloseKeyboard() {
		if (logFileMonitor != null) {
			logFileMonitor.onCloseKeyboard();
		}
	}

	public void updateState() {
		if (mode == Mode.LOG_FILE_MONITOR && logFileMonitor != null) {
			logFileMonitor.updateState();
		}
	}

	public void openMenu() {
		mode = Mode.MENU;
	}

	private String makeShort(String text, int maxLength) {
		// Keeps the result exactly maxLength characters long. For example, 60 characters with
		// maxLength 50 become the first 47 plus "...". maxLength must be at least 3.
		return text.length() > maxLength ? text.substring(0, maxLength - 3) + "..." : text;
	}

	private void convertTextToJavaStringActionPerformed() {
		String oldText = EasyAndroidUtil.getTextFromClipboard(context);
		// A single trailing newline is dropped so the literal does not end with an extra empty
		// line.
		if ((oldText != null) && oldText.endsWith("\n")) {
			oldText = oldText.substring(0, oldText.length() - 1);
		}
		if ((oldText != null) && oldText.length() != 0) {
			// Backslashes and quotes are escaped first. Each line, blank ones included, is then
			// wrapped in quotes ending with \n and joined with "+ ".
			String newText = EasyUtil.toString(oldText.replace("\\", "\\\\").replace("\"", "\\\"").split("\n", -1), "\"", "\\n\"\n", "+ ");
			// Cuts the final four characters, the \n escape, the closing quote and the newline
			// after it, and closes with a plain quote so the last line gets no \n. For example, a
			// then b on two lines becomes "a\n" followed on a new line by + "b".
			newText = newText.substring(0, newText.length() - 4) + "\"";
			EasyAndroidUtil.copyTextToClipboard(context, newText);
			BrightKeyboardUtil.toast(context, "Converted text\n" + makeShort(oldText, 50) + "\nto\n" + makeShort(newText, 50), 2000);
		}
		else {
			BrightKeyboardUtil.toast(context, "Clipboard is empty", 2000);
		}
	}

	/**
	 * Extracts the text of the string literals in a piece of Java source and concatenates it.
	 * Everything outside quotes is skipped, including + signs and line and block comments. For
	 * example, "a\n" + // x, newline, "b" gives a, a newline, then b. Inside quotes, \n, \t, \r,
	 * \" and \\ are translated, and any other escaped character is dropped.
	 */
	private String convertFromJavaStringCodeToString(String string) {
		StringBuffer sb = new StringBuffer();
		boolean nextEscaped = false;
		boolean insideString = false;
		boolean insideLineComment = false;
		boolean insideBlockComment = false;
		boolean lastSlash = false;
		boolean lastCharacterInBlockCommentWasStar = false;
		for (char c : string.toCharArray()) {
			if (insideLineComment) {
				if (c == '\n') {
					insideLineComment = false;
				}
				lastSlash = false;
			}
			else if (insideBlockComment) {
				if (c == '*') {
					lastCharacterInBlockCommentWasStar = true;
					lastSlash = false;
				}
				else if (c == '/' && lastCharacterInBlockCommentWasStar) {
					insideBlockComment = false;
					lastSlash = true;
					lastCharacterInBlockCommentWasStar = false;
				}
				else {
					lastSlash = false;
					lastCharacterInBlockCommentWasStar = false;
				}
			}
			else if (insideString) {
				if (nextEscaped) {
					if (c == 'n') {
						sb.append("\n");
					}
					if (c == 't') {
						sb.append("\t");
					}
					if (c == 'r') {
						sb.append("\r");
					}
					if (c == '\"') {
						sb.append("\"");
					}
					if (c == '\\') {
						sb.append("\\");
					}
					nextEscaped = false;
				}
				else if (c == '\\') {
					nextEscaped = true;
				}
				else if (c == '\"') {
					insideString = false;
				}
				else {
					sb.append(c);
				}
			}
			else if (c == '\"') {
				insideString = true;
				lastSlash = false;
			}
			else if (c == '/') {
				// Two slashes in a row outside a string start a line comment, which lasts until
				// the next newline.
				if (lastSlash) {
					insideLineComment = true;
				}
				lastSlash = true;
			}
			else if (c == '*') {
				// A slash then a star outside a string opens a block comment. The star flag is
				// cleared so this opening star cannot also count toward closing it.
				if (lastSlash) {
					insideBlockComment = true;
					lastCharacterInBlockCommentWasStar = false;
				}
				lastSlash = false;
			}
			else {
				lastSlash = false;
			}
		}
		return sb.toString();
	}

	private void toCamelCaseTextActionPerformed() {
		String oldText = EasyAndroidUtil.getTextFromClipboard(context);
		if ((oldText != null) && oldText.length() != 0) {
			String newText = toCamelCase(oldText);
			EasyAndroidUtil.copyTextToClipboard(context, newText);
			BrightKeyboardUtil.toast(context, "Converted text\n" + makeShort(oldText, 50) + "\nto\n" + makeShort(newText, 50), 2000);
		}
		else {
			BrightKeyboardUtil.toast(context, "Clipboard is empty", 2000);
		}
	}

	/**
	 * Removes every space and uppercases the first character and each character that follows a run
	 * of spaces, leaving all other characters as they are. For example, "get user name" becomes
	 * "GetUserName". Other whitespace such as tabs is kept and does not trigger uppercasing.
	 */
	private String toCamelCase(String oldText) {
		StringBuilder sb = new StringBuilder();
		boolean nextForceUpperCase = true;
		for (char c : oldText.toCharArray()) {
			if (c == ' ') {
				nextForceUpperCase = true;
			}
			else if (nextForceUpperCase) {
				sb.append(Character.toUpperCase(c));
				nextForceUpperCase = false;
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void toggleUpperLowerCaseTextActionPerformed() {
		String oldText = EasyAndroidUtil.getTextFromClipboard(context);
		if ((oldText != null) && oldText.length() != 0) {
			String newText = toggleUpperLowerCaseText(oldText);
			EasyAndroidUtil.copyTextToClipboard(context, newText);
			BrightKeyboardUtil.toast(context, "Converted text\n" + makeShort(oldText, 50) + "\nto\n" + makeShort(newText, 50), 2000);
		}
		else {
			BrightKeyboardUtil.toast(context, "Clipboard is empty", 2000);
		}
	}

	/**
	 * Only the first letter decides the direction. If it is lowercase the whole text is
	 * uppercased, otherwise the whole text is lowercased, so "aBc" becomes "ABC" and "Abc" becomes
	 * "abc". Text with no letters is returned unchanged. The default locale is used for case
	 * mapping.
	 */
	private String toggleUpperLowerCaseText(String oldText) {
		if (oldText.length() != 0) {
			for (char c : oldText.toCharArray()) {
				if (Character.isLetter(c)) {
					if (Character.isLowerCase(c)) {
						oldText = oldText.toUpperCase(Locale.getDefault());
					}
					else {
						oldText = oldText.toLowerCase(Locale.getDefault());
					}
					break;
				}
			}
		}
		return oldText;
	}

	private void convertJavaStringToTextActionPerformed() {
		String oldText = EasyAndroidUtil.getTextFromClipboard(context);
		if ((oldText != null) && oldText.length() != 0) {
			String newText = convertFromJavaStringCodeToString(oldText);
			EasyAndroidUtil.copyTextToClipboard(context, newText);
			BrightKeyboardUtil.toast(context, "Converted text\n" + makeShort(oldText, 50) + "\nto\n" + makeShort(newText, 50), 2000);
		}
		else {
			BrightKeyboardUtil.toast(context, "Clipboard is empty", 2000);
		}
	}

	/**
	 * Selects which view handles drawing, touch and state updates.
	 */
	private static enum Mode {
		MENU, LOG_FILE_MONITOR
	}
}
