/*
 * Static, stateless helpers for Android apps: clipboard text access, date and time pattern strings
 * built from the device's locale settings, copying raw resources and bitmaps to files or memory,
 * and launching intents for email, the browser, the home screen or an activity restart. There are
 * also debug string renderings of exceptions, intents, key events, rectangles, pairs and colors.
 * Composite methods reuse the smaller ones: getDateAndTimeFormatString joins the date and time
 * builders, getResourceAsString decodes getResourceAsByteArray, and toStringAndroidBugfix falls
 * back to singleExceptionToString for each cause. The stream-copying methods wrap failures in an
 * Exception that names the resource or file, and close their streams in finally blocks.
 */
package de.renlezo.generalclasses.android.bl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.KeyEvent;

import de.renlezo.generalclasses.bl.DataConversion;
import de.renlezo.generalclasses.bl.EasyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * class containing miscellaneous methods
 *
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EasyAndroidUtil {
	/**
	 * Uses the text-only android.text.ClipboardManager, which stores a plain CharSequence.
	 */
	public static void copyTextToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setText(text);
	}
	
	public static String getTextFromClipboard(Context context) {
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence charSequence = clipboard.getText();
		if (charSequence == null) {
			return null;
		} else {
			// String concatenation calls toString on the CharSequence, so styled clipboard text
			// comes back as plain characters.
			return "" + charSequence;
		}
	}
	
	/**
	 * Removes each digit '0' to '9' in turn, so "10.5.7" becomes ".." and only separator
	 * characters remain.
	 */
	private static String removeNumbers(String string) {
		String result = string;
		for (char i = '0'; i <= '9'; i++) {
			result = result.replace("" + i, "");
		}
		return result;
	}
		
	public static String getDateFormatString(Context context) {
		// Formats the current date in the locale's short style and strips the digits, leaving just
		// the separator the locale uses.
		String formattedDateCharacters = removeNumbers(DateFormat.getDateFormat(context).format(new Date()));
		// '-' is the default when none of the three separators appears; because of the check
		// order, '-' also wins if several appear.
		char separatorChar = '-';
		if (formattedDateCharacters.contains("-")) {
			separatorChar = '-';
		} else if (formattedDateCharacters.contains(".")) {
			separatorChar = '.';
		} else if (formattedDateCharacters.contains("/")) {
			separatorChar = '/';
		} 
		
		String result = "";
		// getDateFormatOrder gives the field order as 'd', 'M' and 'y' chars; for example, order
		// d, M, y with '.' found yields "dd.MM.yyyy".
		for (char orderChar : DateFormat.getDateFormatOrder(context)) {
			if (result.length() > 0) {
				result = result + separatorChar;
			}
			if (orderChar == 'M') {
				result = result + "MM";
			}
			if (orderChar == 'd') {
				result = result + "dd";
			}
			if (orderChar == 'y') {
				result = result + "yyyy";
			}
		}
		return result;
		
	}
	
	/**
	 * Builds a SimpleDateFormat-style pattern from the device's 12/24-hour setting; in 12-hour
	 * mode the " a" AM/PM marker is held back and appended last, e.g. "hh:mm:ss a".
	 */
	public static String getTimeFormatString(Context context, boolean includeSeconds, boolean includeMilliSeconds) {
		String result;
    	String suffix = "";
    	if (DateFormat.is24HourFormat(context)) {
    		result = "HH:mm";
    	} else {
    		result = "hh:mm";
    		suffix = " a";
    	}
    	if (includeSeconds) {
    		result = result + ":ss";
    	}
    	if (includeMilliSeconds) {
    		// Appended independently of includeSeconds, so milliseconds without seconds gives
    		// "HH:mm:SS".
    		result = result + ":SS";
    	}
    	return result + suffix;
	}	
	
	/**
	 * returns a combined date and time format
	 * @param context
	 * @param includeSeconds whether seconds should be included
	 * @param includeMilliSeconds whether milliseconds should be included
	 * @return e.g. dd-MM-yyyy HH:mm:ss
	 */
	public static String getDateAndTimeFormatString(Context context, boolean includeSeconds, boolean includeMilliSeconds) {
		// Joins both patterns with one space, e.g. "dd.MM.yyyy HH:mm".
		return getDateFormatString(context) + " " + getTimeFormatString(context, includeSeconds, includeMilliSeconds);
	}
	
	/**
	 * Saves given bitmap as png file to given location with compression level 90.
	 * 
	 * @param bitmap - image
	 * @param destination - file
	 * @throws Exception - in case of IO excpetions
	 */
	public static void saveImageAsPNG(Bitmap bitmap, File destination) throws Exception {
		saveImageAsPNG(bitmap, destination, 90);
	}
	
	/**
	 * Saves given bitmap as png file to given location.
	 * 
	 * @param bitmap - image
	 * @param destination - file
	 * @param compressionLevel - quality value passed to Bitmap.compress
	 * @throws Exception - in case of IO excpetions
	 */
	public static void saveImageAsPNG(Bitmap bitmap, File destination, int compressionLevel) throws Exception {
		// The null checks run before the stream is opened, so no file is created or truncated for
		// null input.
		if (bitmap == null) {
			throw new Exception("parameter bitmap is null");
		}
		if (destination == null) {
			throw new Exception("parameter destination is null");
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destination);
			// PNG is lossless and Bitmap.compress ignores the quality value for this format, so
			// compressionLevel has no visible effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, compressionLevel, fos);
		} catch (Exception e) {
			// Any failure, including failing to open the file, is rethrown with the destination
			// path; an exception from close in finally propagates unwrapped.
			throw new Exception("Could not save bitmap to destination '" + destination.getAbsolutePath() + "'", e);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * Copies the raw resource into dest in 1 KiB chunks; FileOutputStream truncates an existing
	 * file first.
	 */
	public static void saveResourceAsFile(Resources resources, int resourceID, File dest) throws Exception {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = resources.openRawResource(resourceID);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int r;
			// read returns -1 at end of stream; writing only r bytes keeps a final partial chunk
			// from adding stale buffer bytes.
			while ((r = in.read(buf)) != -1){
				out.write(buf, 0, r);
			}
		} catch (Exception e) {
			throw new Exception("Error writing resource with ID " + resourceID + " to file '" + dest.getAbsolutePath() + "'", e);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Same copy loop as saveResourceAsFile, but into memory.
	 */
	public static byte[] getResourceAsByteArray(Resources resources, int resourceID) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			in = resources.openRawResource(resourceID);
			byte[] buf = new byte[1024];
			int r;
			while ((r = in.read(buf)) != -1){
				out.write(buf, 0, r);
			}
		} catch (Exception e) {
			throw new Exception("Error reading resource with ID " + resourceID, e);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		// Closing a ByteArrayOutputStream has no effect, so its bytes are still readable after the
		// finally block.
		return out.toByteArray();
	}
	
	public static String getResourceAsString(Resources resources, int resourceID) throws Exception {
		// Decodes with the platform default charset.
		return new String(getResourceAsByteArray(resources, resourceID));
	}
	
	/**
	 * opens an email app and put some data into the email fields
	 * @param context - context
	 * @param recipient - email recipient
	 * @param subject - email subject
	 * @param mailBody - email body
	 * @throws Exception - in case of a problem
	 */
	public static void sendEMail(Context context, String recipient, String subject, String mailBody) throws Exception {
		sendEMail(context, recipient, subject, mailBody, null);
	}
	
	/**
	 * opens an email app and put some data into the email fields
	 * @param context - context
	 * @param recipient - email recipient
	 * @param subject - email subject
	 * @param mailBody - email body
	 * @param attachment - file that is attached to the email
	 * @throws Exception - in case of a problem
	 */
	public static void sendEMail(Context context, String recipient, String subject, String mailBody, File attachment) throws Exception {
		// ACTION_SEND with type "message/rfc822" makes the chooser offer apps registered for that
		// MIME type, normally email clients.
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		
		// A null recipient becomes an empty array, so EXTRA_EMAIL is always set; the chooser title
		// then reads "(null)".
		String[] recipients = new String[0];
		if (recipient != null) {
			recipients = new String[] {recipient};
		}
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		}
		try {
			// createChooser always shows a picker; ActivityNotFoundException is turned into a
			// checked Exception with a readable message.
			context.startActivity(Intent.createChooser(intent, "Send mail... (" + recipient + ")"));
		} catch(ActivityNotFoundException ex) {
			throw new Exception("There are no email clients installed.", ex);
		}
	}
	
	public static void writeResourceToFile(Context context, int resourceID, File file) throws Exception {
		InputStream ins = null;
		FileOutputStream os = null;
		try {
			// Same copy as saveResourceAsFile, except that the Resources come from the context.
			ins = context.getResources().openRawResource(resourceID);
			os = new FileOutputStream(file);
			
			byte[] buf = new byte[1024];
			int r;
			
			while ((r = ins.read(buf)) != -1){
				os.write(buf, 0, r);
			}
		} catch (Exception e) {
			throw new Exception("Could not write resource ID " + resourceID + ", to file '" + file.getAbsolutePath() + "'", e);
		} finally {
			if (ins != null) {
				ins.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}
	
	/**
	* Restarts current activity without transition animations.
	* @param activity - activity to restart.
	**/
	public static void restartActivity(Activity activity){
	    // Reuses the intent that started the activity, so its action, data and extras carry over
	    // to the new instance.
	    Intent intent = activity.getIntent();
	    // Zero transitions before and after finish, plus FLAG_ACTIVITY_NO_ANIMATION, suppress both
	    // the closing and the opening animation.
	    activity.overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    activity.finish();
	    activity.overridePendingTransition(0, 0);
	    activity.startActivity(intent);
	}
	
	/**
	 * Renders one throwable without its causes as "'<toString>':'<message>'", then one "at
	 * file:method:line" row per stack frame; returns null for null.
	 */
	private static String singleExceptionToString(Throwable exception) {
	    if (exception != null) {
            StringBuilder sb = new StringBuilder();
            String message = exception.getLocalizedMessage();
            // The localized message is preferred; getMessage is used only when it is null or
            // empty.
            if ((message == null) || (message.length() == 0)) {
                message = exception.getMessage();
            }
            message = "'" + exception + "':'" + message + "'";
            sb.append(message);
            for (StackTraceElement i : exception.getStackTrace()) { 
                sb.append("\n   at " + i.getFileName() + ":" + i.getMethodName() + ":" + i.getLineNumber());
            }
            return sb.toString();
        } else {
            return null;
        }
	}
	
	/**
	 * converts the given exception to a string using EasyUtil.toString. If that result is empty,
	 * the string is built manually from the exception and its causes.
	 * @param exception - exception to be converted to string
	 * @return string containing exception data
	 */
	public static String toStringAndroidBugfix(Throwable exception) {
		// Returns the literal text "null" rather than null, so callers can concatenate safely.
		if (exception == null) {
			return "null";
		}
		try {
		    String result = EasyUtil.toString(exception);
		    // The manual route runs only when EasyUtil.toString yields an empty string; any
		    // non-empty result is returned as is.
		    if (result.length() == 0) {
		    //manual way
                StringBuilder sb = new StringBuilder();
                Throwable i = exception;
                // Follows getCause links, putting a "Caused by:" line between entries, so the
                // outermost exception is printed first.
                while (i != null) {
                    if (sb.length() > 0) {
                        sb.append("\nCaused by:\n");
                    }
                    sb.append(singleExceptionToString(i));
                    i = i.getCause();
                }            
                return sb.toString();
		    } else {
		        return result;
		    }
		} catch (Throwable e) {
			// Any throwable raised while formatting collapses to that throwable's own string, so
			// this method does not throw.
			return "" + e;
		}
	}
	
	/**
	 * prints the given intent to a string
	 * @param intent - intent to be printed
	 * @return resulting string
	 */
	public static String toString(Intent intent) {
		// Produces a multi-line dump in which each section starts with " - ", and nested items are
		// indented under it.
		if (intent == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(" - action = " + EasyUtil.quote(intent.getAction()));
		sb.append("\n - categories: " + EasyUtil.toString(intent.getCategories(), "\n    - '", "'", ""));
		sb.append("\n - data: ");
		Uri data = intent.getData();
		if (data == null) {
			sb.append("null");
		} else {
			sb.append(" path = '" + data.getPath() + "', encodedPath = '" + data.getEncodedPath() + "'");
		}
		
		ComponentName componentName = intent.getComponent();
		sb.append("\n - component:");
		if (componentName == null) {
			sb.append("null");
		} else {
			sb.append("'" + componentName.flattenToString() + "'");
		}
		
		Bundle extras = intent.getExtras();
		sb.append("\n - extras: ");
		if (extras == null) {
			sb.append("null");
		} else {
			// Values are concatenated into the text, so a null extra prints as 'null'.
			for (String key : extras.keySet()) {
				sb.append("\n    - '" + key + "' -> '" + extras.get(key) + "'");
			}			
		}
		
		return sb.toString();
	}
	
	public static void openURLInBrowser(Context context, String URL) {
		// Uri.parse does not validate the text; when no app handles the URI, startActivity throws
		// ActivityNotFoundException to the caller.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		context.startActivity(browserIntent);
	}
	
	/**
	 * One bracketed group of bits per byte of the array DataConversion.convertTo4ByteArray
	 * returns, in that array's order.
	 */
	private static String toBitsString(int value) {
		StringBuilder sb = new StringBuilder("");
		for (byte i : DataConversion.convertTo4ByteArray(value)) {
			sb.append("[" + DataConversion.convertToBitsString(i) + "]");
		}
		return sb.toString();
	}	
	
	public static String toString(KeyEvent event) {
		if (event == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		int actionID = event.getAction();
		sb.append("KeyEvent{action=");
		if (actionID == KeyEvent.ACTION_DOWN) {
			sb.append("down");
		} else if (actionID == KeyEvent.ACTION_UP) {
			sb.append("up");
		} else if (actionID == KeyEvent.ACTION_MULTIPLE) {
			sb.append("multiple");
		} else {
			// Action IDs other than down, up and multiple are shown as their number.
			sb.append("unknownID:" + actionID);
		}

		sb.append(", displayLabel= '" + event.getDisplayLabel() + "'");
		sb.append(", characters = >>" + event.getCharacters() + "<<");
		// Flags and meta state are shown both as an int and as bit groups, so individual flag bits
		// can be read off.
		sb.append(", flags= int:" + event.getFlags() + ";bits:" + toBitsString(event.getFlags()));
		sb.append(", keyCode= " + event.getKeyCode());
		sb.append(", metaState= int:" + event.getMetaState() + ";bits:" + toBitsString(event.getMetaState()));
		sb.append(", scanCode= " + event.getScanCode());
		sb.append(", unicodeChar= " + event.getUnicodeChar());

		sb.append(", shift= " + event.isShiftPressed());
		sb.append(", alt= " + event.isAltPressed());
		sb.append(", sym= " + event.isSymPressed());
		
		sb.append(", deviceID = " + event.getDeviceId());
		sb.append(", downTime= '" + event.getDownTime() + "'");
		sb.append(", eventTime= '" + event.getEventTime() + "'");
		sb.append(", repeatCount= " + event.getRepeatCount());
		
		sb.append(", canceled= " + event.isCanceled());
		sb.append(", longPress= " + event.isLongPress());
		sb.append(", printingKey= " + event.isPrintingKey());
		sb.append(", system= " + event.isSystem());
		sb.append(", tracking= " + event.isTracking());
		
		sb.append("}");
		
		return sb.toString();
	}
	
	public static String toString(RectF rect) {
		if (rect == null) {
			return "null";
		} else {
			return "RectF{" + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom + "}";
		}
	}
	
	public static void goToHomeScreen(Context context) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as a service.
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startMain);
	}
	
	public static <X, Y> String toString(Pair<X, Y> pair) {
		if (pair == null) {
			// Unlike the other toString overloads, a null pair gives "Pair{null}" rather than
			// "null".
			return "Pair{null}";
		} else {
			return "Pair{" + pair.first + ", " + pair.second + "}";
		}
	}
	
	/**
	 * The Integer is a packed ARGB color; 0xFF00FF00 becomes "[a=255,r=0,g=255,b=0]", and the null
	 * check prevents an unboxing failure.
	 */
	public static String colorToString(Integer color) {
		if (color == null) {
			return "null";
		} else {
			String a = "a=" + Color.alpha(color);
			String r = ",r=" + Color.red(color);
			String g = ",g=" + Color.green(color);
			String b = ",b=" + Color.blue(color);
			return "[" + a + r + g + b + "]";
		}
	}
}
