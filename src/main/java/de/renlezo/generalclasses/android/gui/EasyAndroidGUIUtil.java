package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.renlezo.generalclasses.android.bl.VirtualFile;
import de.renlezo.generalclasses.bl.EasyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;

/**
 * Static helpers for dialogs, toasts, measures, text drawing and bitmaps.
 */
public class EasyAndroidGUIUtil {
	public static enum LogLevel {
		NORMAL, VERBOSE
	};

	public static LogLevel logLevel = LogLevel.NORMAL;

	public static enum Orientation {
		PORTRAIT, LANDSCAPE
	};

	public static interface ConfirmDialogListener {
		void okActionPerformed();
		void cancelActionPerformed();
	}

	public static interface InputDialogListener {
		/**
		 * The text as typed, never null.
		 */
		void okActionPerformed(String value);
		void cancelActionPerformed();
	}

	public static interface SelectStringDialogListener {
		void okActionPerformed(String selection);
		void cancelActionPerformed();
	}

	public static interface SelectOrLongClickStringDialogListener {
		void shortClickActionPerformed(String selection);
		void longClickActionPerformed(String selection);
		void cancelActionPerformed();
	}

	public static interface FileDialogListener {
		/**
		 * null when the dialog was cancelled.
		 */
		void selectActionPerformed(File selection);
	}

	private static final String UP_LABEL = "<UP>";

	// ---------------------------------------------------------------- dialogs

	public static void showMessageDialog(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * The message is shown in full; the alert's message area scrolls for a long stack trace.
	 */
	public static void showErrorDialog(Activity activity, String message, Throwable exception) {
		new AlertDialog.Builder(activity)
			.setTitle("Error")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	public static void showConfirmDialog(Activity activity, String title, String message, final ConfirmDialogListener listener) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.okActionPerformed();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.cancelActionPerformed();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.cancelActionPerformed();
				}
			})
			.show();
	}

	public static void showInputDialog(Activity activity, String title, String message, InputDialogListener listener) {
		showInputDialog(activity, title, message, null, listener);
	}

	/**
	 * initialValue null means an empty field. Line breaks may be typed.
	 */
	public static void showInputDialog(Activity activity, String title, String message, String initialValue, InputDialogListener listener) {
		showTextInputDialog(activity, title, message, initialValue, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, listener);
	}

	/**
	 * initialValue may be any number, or null for an empty field. The text is handed back
	 * unparsed, so "" reaches the listener as "".
	 */
	public static void showDecimalNumberInputDialog(Activity activity, String title, String message, Number initialValue, InputDialogListener listener) {
		showTextInputDialog(activity, title, message, initialValue == null ? null : String.valueOf(initialValue), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, listener);
	}

	public static void showIntegerNumberInputDialog(Activity activity, String title, String message, Integer initialValue, InputDialogListener listener) {
		showTextInputDialog(activity, title, message, initialValue == null ? null : String.valueOf(initialValue), InputType.TYPE_CLASS_NUMBER, listener);
	}

	private static void showTextInputDialog(Activity activity, String title, String message, String initialValue, int inputType, final InputDialogListener listener) {
		final EditText editText = new EditText(activity);
		editText.setInputType(inputType);
		if (initialValue != null) {
			editText.setText(initialValue);
		}
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setView(editText)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.okActionPerformed(editText.getText() + "");
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.cancelActionPerformed();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.cancelActionPerformed();
				}
			})
			.show();
	}

	/**
	 * A tap closes the dialog and hands over the tapped string itself.
	 */
	public static void showSelectStringDialog(Activity activity, String title, final List<String> values, final SelectStringDialogListener listener) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setItems(values.toArray(new String[values.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closed first, because the listener often opens the next dialog.
					dialog.dismiss();
					listener.okActionPerformed(values.get(which));
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.cancelActionPerformed();
				}
			})
			.show();
	}

	public static void showSelectOrLongClickStringDialog(Activity activity, String title, final List<String> values, final SelectOrLongClickStringDialogListener listener) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
			.setTitle(title)
			.setItems(values.toArray(new String[values.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					listener.shortClickActionPerformed(values.get(which));
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.cancelActionPerformed();
				}
			})
			.create();
		alertDialog.show();
		// The item list exists once the dialog is shown. setItems offers no long click.
		alertDialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				alertDialog.dismiss();
				listener.longClickActionPerformed(values.get(position));
				return true;
			}
		});
	}

	// ---------------------------------------------------------------- file dialogs

	/**
	 * startDir null means external storage.
	 */
	public static void showOpenFileDialog(Activity activity, String title, File startDir, FileDialogListener listener) {
		showOpenFileDialog(activity, title, startDir, null, listener);
	}

	/**
	 * fileNameFilter is an asterisk pattern such as "*.txt" for the files of the start folder;
	 * null shows all files. Folders are always shown.
	 */
	public static void showOpenFileDialog(Activity activity, String title, File startDir, String fileNameFilter, FileDialogListener listener) {
		showFileDialog(activity, title, startDir, fileNameFilter, false, null, false, listener);
	}

	public static void showSaveFileDialog(Activity activity, String title, File startDir, String defaultFileName, boolean confirmOverwrite, FileDialogListener listener) {
		showFileDialog(activity, title, startDir, null, true, defaultFileName, confirmOverwrite, listener);
	}

	/**
	 * The text of the path label is the current folder: the FileDialog* listeners read it back
	 * and set it on each step. Cancel and back hand null to the listener. A tapped file or the
	 * save button ends the dialog through the FileDialog* listeners.
	 */
	private static void showFileDialog(Activity activity, String title, File startDir, String fileNameFilter, boolean saveMode, String defaultFileName, boolean confirmOverwrite, final FileDialogListener listener) {
		File dir = startDir;
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		// The menu icons are light on some themes and dark on others; grey shows on both.
		Resources resources = activity.getResources();
		Bitmap upBitmap = replaceNonAlphaColor(loadImage(resources, android.R.drawable.arrow_up_float), Color.GRAY);
		Bitmap fileBitmap = replaceNonAlphaColor(loadImage(resources, android.R.drawable.ic_menu_agenda), Color.GRAY);
		Bitmap dirBitmap = replaceNonAlphaColor(loadImage(resources, android.R.drawable.ic_menu_more), Color.GRAY);

		int padding = (int) getPixelsForDIP(activity, 8);
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, 0);
		TextView pathLabel = createTextView(activity, dir.getAbsolutePath());
		panel.addView(pathLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		EditText fileNameEditText = null;
		if (saveMode) {
			fileNameEditText = new EditText(activity);
			fileNameEditText.setSingleLine();
			fileNameEditText.setText(defaultFileName);
			panel.addView(fileNameEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(createIconAndLabelListAdapterForFilesAndDirs(activity, dir, fileNameFilter, UP_LABEL, upBitmap, fileBitmap, dirBitmap));
		panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(title)
			.setView(panel)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.selectActionPerformed(null);
				}
			})
			// Not an OnDismissListener: the FileDialog* listeners dismiss the dialog before they
			// report the chosen file.
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.selectActionPerformed(null);
				}
			});
		if (saveMode) {
			builder.setPositiveButton("Save", null);
		}
		AlertDialog dialog = builder.create();
		listView.setOnItemClickListener(new FileDialogItemClickListener(listView, pathLabel, activity, upBitmap, fileBitmap, dirBitmap, dialog, confirmOverwrite, listener));
		dialog.show();
		if (saveMode) {
			// Replaces the button's own handler, which would close the dialog without a file.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new FileDialogSaveClickListener(pathLabel, fileNameEditText, dialog, confirmOverwrite, activity, listener));
		}
	}

	/**
	 * Rows: upLabel, then the folders, then the files, each sorted by name. getItem returns the
	 * plain name. fileNameFilter (asterisk pattern, null for all) applies to files only. An
	 * unreadable folder lists only the up row.
	 */
	public static ListAdapter createIconAndLabelListAdapterForFilesAndDirs(Activity activity, File dir, String fileNameFilter, String upLabel, Bitmap upBitmap, Bitmap fileBitmap, Bitmap dirBitmap) {
		List<String> dirNames = new ArrayList<String>();
		List<String> fileNames = new ArrayList<String>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					dirNames.add(child.getName());
				} else if (fileNameFilter == null || EasyUtil.equalsWithAsterisk(child.getName(), fileNameFilter)) {
					fileNames.add(child.getName());
				}
			}
		}
		Collections.sort(dirNames, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(fileNames, String.CASE_INSENSITIVE_ORDER);

		List<String> labels = new ArrayList<String>();
		List<Bitmap> icons = new ArrayList<Bitmap>();
		labels.add(upLabel);
		icons.add(upBitmap);
		for (String name : dirNames) {
			labels.add(name);
			icons.add(dirBitmap);
		}
		for (String name : fileNames) {
			labels.add(name);
			icons.add(fileBitmap);
		}
		return new IconAndLabelListAdapter(activity, labels, icons);
	}

	private static class IconAndLabelListAdapter extends BaseAdapter {
		private final Context context;
		private final List<String> labels;
		private final List<Bitmap> icons;

		private IconAndLabelListAdapter(Context context, List<String> labels, List<Bitmap> icons) {
			this.context = context;
			this.labels = labels;
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public String getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = createIconAndLabelRow(context);
			}
			((ImageView) row.getChildAt(0)).setImageBitmap(icons.get(position));
			((TextView) row.getChildAt(1)).setText(labels.get(position));
			return row;
		}
	}

	/**
	 * A list row with a 32 dip icon (child 0) and a label that takes the rest of the width (child 1).
	 */
	static LinearLayout createIconAndLabelRow(Context context) {
		int iconSize = (int) getPixelsForDIP(context, 32);
		int padding = (int) getPixelsForDIP(context, 8);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		TextView label = new TextView(context);
		label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		label.setPadding(padding, 0, padding, 0);
		row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	// ---------------------------------------------------------------- virtual file chooser

	/**
	 * Runs in a background task, so it lists the folder and builds the adapter but creates no
	 * views. Rows: upLabel, then folders, then files, each sorted by name. fileNameFilter applies
	 * to files; the user filter (when shown) applies to folders and files, in the same way as
	 * EasyAndroidFilteredListChooser. A row is checked when its VirtualFile is in allSelectedItems.
	 */
	public static EasyAndroidIconLabelAndCheckListAdapter createIconLabelAndCheckListAdapterForVirtualFilesAndDirs(Activity activity, VirtualFile dir, String fileNameFilter, boolean showUserItemNameFilter, String userItemNameFilter, boolean matchCaseInFilter, boolean containsModeInFilter, String upLabel, Bitmap upBitmap, Bitmap fileBitmap, Bitmap dirBitmap, SortedSet allSelectedItems, EasyAndroidIconLabelAndCheckListAdapter.ItemClickListener listener) throws Exception {
		String userFilter = userItemNameFilter;
		if (containsModeInFilter) {
			if (!userFilter.startsWith("*")) {
				userFilter = "*" + userFilter;
			}
			if (!userFilter.endsWith("*")) {
				userFilter += "*";
			}
		}
		List<VirtualFile> dirs = new ArrayList<VirtualFile>();
		List<VirtualFile> files = new ArrayList<VirtualFile>();
		for (VirtualFile child : dir.getChildren()) {
			String name = child.getName();
			if (showUserItemNameFilter && !EasyUtil.equalsWithAsterisk(name, userFilter, !matchCaseInFilter)) {
				continue;
			}
			if (child.isDirectory()) {
				dirs.add(child);
			} else if (fileNameFilter == null || EasyUtil.equalsWithAsterisk(name, fileNameFilter)) {
				files.add(child);
			}
		}
		sortByName(dirs);
		sortByName(files);

		int count = 1 + dirs.size() + files.size();
		List<String> labels = new ArrayList<String>(count);
		List<Bitmap> icons = new ArrayList<Bitmap>(count);
		boolean[] checkable = new boolean[count];
		boolean[] checked = new boolean[count];
		labels.add(upLabel);
		icons.add(upBitmap);
		int index = 1;
		for (VirtualFile child : dirs) {
			labels.add(child.getName());
			icons.add(dirBitmap);
			checkable[index] = true;
			checked[index] = allSelectedItems.contains(child);
			index++;
		}
		for (VirtualFile child : files) {
			labels.add(child.getName());
			icons.add(fileBitmap);
			checkable[index] = true;
			checked[index] = allSelectedItems.contains(child);
			index++;
		}
		return new EasyAndroidIconLabelAndCheckListAdapter(activity, labels, icons, checkable, checked, listener);
	}

	private static void sortByName(List<VirtualFile> items) {
		Collections.sort(items, new Comparator<VirtualFile>() {
			@Override
			public int compare(VirtualFile a, VirtualFile b) {
				return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
			}
		});
	}

	/**
	 * Copies the check marks of the listed folder into allSelectedItems: a checked row's
	 * VirtualFile is added, an unchecked one removed. Call it before leaving the folder.
	 */
	@SuppressWarnings("unchecked")
	public static void updateDirSelection(ListView listView, VirtualFile dirBeingLeft, SortedSet allSelectedItems) throws Exception {
		EasyAndroidIconLabelAndCheckListAdapter adapter = (EasyAndroidIconLabelAndCheckListAdapter) listView.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.isCheckable(position)) {
				VirtualFile item = dirBeingLeft.getChild(adapter.getItem(position));
				if (adapter.isChecked(position)) {
					allSelectedItems.add(item);
				} else {
					allSelectedItems.remove(item);
				}
			}
		}
	}

	/**
	 * The dialog fills the screen, so it keeps its size while the listing changes.
	 */
	public static void makeDialogBig(Dialog dialog) throws Exception {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// ---------------------------------------------------------------- toasts

	/**
	 * May be called from any thread; the toast is shown from the main looper. Up to 2000 ms is a
	 * short toast, more a long one.
	 */
	public static void toast(final Context context, final String text, final int durationInMillis) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, toToastDuration(durationInMillis)).show();
			}
		});
	}

	/**
	 * Like toast, with the icon left of the text. Apps that target API 30 or above get no toast
	 * view (getView is null) and so a plain text toast.
	 */
	public static void toastWithIcon(final Context context, final String text, final int iconResourceID, final int durationInMillis) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, toToastDuration(durationInMillis));
				View view = toast.getView();
				if (view != null) {
					TextView textView = (TextView) view.findViewById(android.R.id.message);
					Drawable icon = context.getResources().getDrawable(iconResourceID);
					int size = (int) getPixelsForDIP(context, 32);
					icon.setBounds(0, 0, size, size);
					textView.setCompoundDrawables(icon, null, null, null);
					textView.setCompoundDrawablePadding(size / 4);
				}
				toast.show();
			}
		});
	}

	private static int toToastDuration(int durationInMillis) {
		return durationInMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	// ---------------------------------------------------------------- measures

	public static float getPixelWidthForCM(Context context, double cm) {
		return (float) (cm / 2.54 * context.getResources().getDisplayMetrics().xdpi);
	}

	public static float getPixelHeightForCM(Context context, double cm) {
		return (float) (cm / 2.54 * context.getResources().getDisplayMetrics().ydpi);
	}

	/**
	 * first: pixels for cmX horizontally, second: pixels for cmY vertically.
	 */
	public static Pair<Float, Float> getPixelWidthAndHightsForCM(Context context, float cmX, float cmY) {
		return new Pair<Float, Float>(getPixelWidthForCM(context, cmX), getPixelHeightForCM(context, cmY));
	}

	public static float getPixelsForDIP(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidthInPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static Orientation getScreenOrientation(Context context) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return Orientation.LANDSCAPE;
		}
		return Orientation.PORTRAIT;
	}

	// ---------------------------------------------------------------- text

	public static TextView createTextView(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		return textView;
	}

	/**
	 * Draws the text with the top of its first line at topY, one line per "\n".
	 */
	public static void drawTextBelow(Canvas canvas, Paint paint, Paint.FontMetricsInt fontMetrics, int x, int topY, String text) {
		int y = topY - fontMetrics.top;
		for (String line : text.split("\n")) {
			canvas.drawText(line, x, y, paint);
			y += fontMetrics.bottom - fontMetrics.top;
		}
	}

	/**
	 * Wraps the text between x and maxX and draws it line by line, the first baseline at
	 * baselineY and each next one lineHeight lower. Lines break at "\n" and, when too long, at
	 * the last space that fits; with breakWithinWords they break at the last character that fits.
	 * A word longer than the line is broken too. The paint's alignment decides whether x, the
	 * middle or maxX is the anchor. With measureOnly nothing is drawn (canvas is not used).
	 * Returns the height: number of lines * lineHeight.
	 */
	public static int drawAndWrapText(String text, int x, int baselineY, int maxX, int lineHeight, Canvas canvas, Paint paint, boolean measureOnly, boolean breakWithinWords) {
		int drawX = x;
		if (paint.getTextAlign() == Paint.Align.RIGHT) {
			drawX = maxX;
		} else if (paint.getTextAlign() == Paint.Align.CENTER) {
			drawX = (x + maxX) / 2;
		}
		int lineCount = 0;
		for (String paragraph : text.split("\n", -1)) {
			String rest = paragraph;
			do {
				int count = paint.breakText(rest, true, maxX - x, null);
				if (count < rest.length()) {
					// At least one character per line, so a too narrow width still ends.
					count = Math.max(count, 1);
					if (!breakWithinWords) {
						int spaceIndex = rest.lastIndexOf(' ', count);
						if (spaceIndex > 0) {
							count = spaceIndex;
						}
					}
				}
				if (!measureOnly) {
					canvas.drawText(rest.substring(0, count), drawX, baselineY + lineCount * lineHeight, paint);
				}
				lineCount++;
				rest = rest.substring(count);
				// The spaces at a wrap are dropped, so the next line starts with the next word.
				while (rest.startsWith(" ")) {
					rest = rest.substring(1);
				}
			} while (rest.length() > 0);
		}
		return lineCount * lineHeight;
	}

	/**
	 * Wraps the text between x and maxX, the top of the first line at topY, in the paint's text
	 * size. Each line is drawn as an outline stroke, then filled. The paint's style, stroke width
	 * and join are restored; its colour is left at innerColor.
	 */
	public static void drawAndWrapTextBelowWithOutline(String text, int x, int topY, int maxX, Canvas canvas, Paint paint, int innerColor, int outlineColor) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int lineHeight = fontMetrics.bottom - fontMetrics.top;
		int baselineY = topY - fontMetrics.top;
		Paint.Style style = paint.getStyle();
		float strokeWidth = paint.getStrokeWidth();
		Paint.Join strokeJoin = paint.getStrokeJoin();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paint.getTextSize() / 8);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(outlineColor);
		drawAndWrapText(text, x, baselineY, maxX, lineHeight, canvas, paint, false, false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(innerColor);
		drawAndWrapText(text, x, baselineY, maxX, lineHeight, canvas, paint, false, false);

		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(strokeJoin);
	}

	// ---------------------------------------------------------------- bitmaps

	/**
	 * Decodes a drawable resource. Drawables that are no bitmap (vector, shape, ...) are drawn
	 * into a bitmap of their intrinsic size.
	 */
	public static Bitmap loadImage(Resources resources, int drawableID) {
		Bitmap result = BitmapFactory.decodeResource(resources, drawableID);
		if (result == null) {
			Drawable drawable = resources.getDrawable(drawableID);
			result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, result.getWidth(), result.getHeight());
			drawable.draw(new Canvas(result));
		}
		return result;
	}

	/**
	 * Always a new bitmap, also when the size does not change (callers recycle the source).
	 * keepAspectRatio: the largest size that fits into width x height; otherwise exactly
	 * width x height.
	 */
	public static Bitmap scale(Bitmap bitmap, int width, int height, boolean keepAspectRatio) {
		int newWidth = width;
		int newHeight = height;
		if (keepAspectRatio) {
			float factor = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			newWidth = Math.max(1, Math.round(bitmap.getWidth() * factor));
			newHeight = Math.max(1, Math.round(bitmap.getHeight() * factor));
		}
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, newWidth, newHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * A new bitmap in which every pixel has the RGB of color and keeps its own alpha.
	 */
	public static Bitmap replaceNonAlphaColor(Bitmap bitmap, int color) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int rgb = color & 0x00FFFFFF;
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (pixels[i] & 0xFF000000) | rgb;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * A new bitmap. hue: rotation in degrees (0 = none); saturation: factor (1 = none, 0 = grey);
	 * lightness: offset added to each colour channel as a share of full intensity, -1 to 1
	 * (0 = none).
	 */
	public static Bitmap adjustHueSaturationLightness(Bitmap bitmap, float hue, float saturation, float lightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);

		// Hue rotation around the grey axis with luminance weights (as in SVG's hueRotate).
		double radians = Math.toRadians(hue);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		matrix.postConcat(new ColorMatrix(new float[] {
			lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
			lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
			lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
			0, 0, 0, 1, 0}));

		float offset = lightness * 255;
		matrix.postConcat(new ColorMatrix(new float[] {
			1, 0, 0, 0, offset,
			0, 1, 0, 0, offset,
			0, 0, 1, 0, offset,
			0, 0, 0, 1, 0}));

		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}
}
