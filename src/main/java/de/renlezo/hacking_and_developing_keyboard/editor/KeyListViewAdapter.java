/*
 * An ArrayAdapter that shows one row per BrightKeyboardKey in the editor's key list. Each row has
 * a heading with the key's position and type. For custom codes the heading shows the modifiers and
 * value; for other keys it shows the character strings. A detail line lists only the optional
 * properties that are set. The edit and menu buttons pass the row position to a
 * KeyListViewAdapterListener. selectedPos marks one highlighted row, and getKeyPos and getKey
 * convert between keys and positions over the same list given to the superclass.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey.KeyType;
import de.renlezo.hacking_and_developing_keyboard.CustomKeyCode;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.util.List;

public class KeyListViewAdapter extends ArrayAdapter<BrightKeyboardKey>  {
	
	private int HEADING_LABEL_VIEW_ID = R.id.list_view_row_key_heading_text_textView;
	private int DETAIL_LABEL_VIEW_ID  = R.id.list_view_row_key_detail_text_textView;
	private int EDIT_BUTTON_VIEW_ID  = R.id.list_view_row_key_edit_button;
	private int MENU_BUTTON_VIEW_ID  = R.id.list_view_row_key_menu_button;
	
	private Activity activity;
	private List<BrightKeyboardKey> items;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPos is called.
	 */
	private int selectedPos;
	private KeyListViewAdapterListener listener;

	public KeyListViewAdapter(Activity context, List<BrightKeyboardKey> items, KeyListViewAdapterListener listener) {
		super(context, R.layout.list_view_row_key, items);
		this.items = items;
		this.activity = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call. Because of this, rows that are not selected keep
		// the layout's default background and no old highlight carries over.
		View rowView= inflater.inflate(R.layout.list_view_row_key, parent, false);

		// if its the selected row, then write it into another color
		TextView headingLabelView = (TextView) rowView.findViewById(HEADING_LABEL_VIEW_ID);
		TextView detailLabelView = (TextView) rowView.findViewById(DETAIL_LABEL_VIEW_ID);
		ImageView editButtonView = (ImageView) rowView.findViewById(EDIT_BUTTON_VIEW_ID);
		ImageView menuButtonView = (ImageView) rowView.findViewById(MENU_BUTTON_VIEW_ID);
		if (position == selectedPos) {
			rowView.setBackgroundColor((EditKeyboardUtil.KEY_HIGHLIGHT_COLOR));
		} 

		final BrightKeyboardKey item = getItem(position);
		headingLabelView.setText(createHeadingText(item));
		detailLabelView.setText(createDetailText(item));
		// Each listener captures the final position, so the callback receives the index of this
		// row, not a key.
		editButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.keyListEditActionPerformed(position);
			}
		});
		menuButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.keyListMenuActionPerformed(position);
			}
		});

		return rowView;
	}

	/**
	 * Modifiers are always written in the order Ctrl, Alt, Shift. For example, left 1.5, top 2,
	 * and a custom code with control, shift and value 9 give "Pos: 1.5, 2, Type: CUSTOM_CODE:
	 * Ctrl+Shift+9". A custom-code key with no code object shows "Code: ???". Other key types
	 * append only the character strings and code that are non-null.
	 */
	private CharSequence createHeadingText(BrightKeyboardKey item) {
		StringBuilder sb = new StringBuilder();
		sb.append("Pos: " + format(item.getConfigLeft()) + ", " + format(item.getConfigTop()));
		sb.append(", Type: " + item.getConfigKeyType());
		if (item.getConfigKeyType() == KeyType.CUSTOM_CODE) {
			CustomKeyCode customKeyCode = item.getCustomKeyCode();
			sb.append(": ");
			if (customKeyCode == null) {
				sb.append("Code: ???");
			} else {
				if (customKeyCode.isControl()) {
					sb.append("Ctrl+");
				}
				if (customKeyCode.isAlt()) {
					sb.append("Alt+");
				}
				if (customKeyCode.isShift()) {
					sb.append("Shift+");
				}
				sb.append("" + customKeyCode.getValue());
			}
		} else {
			if (item.getConfigPlainCharString() != null) {
				sb.append(", Plain: '" + item.getConfigPlainCharString() + "'");
			}
			if (item.getConfigShiftCharString() != null) {
				sb.append(", Shift: '" + item.getConfigShiftCharString() + "'");
			}
			if (item.getConfigAltCharString() != null) {
				sb.append(", Alt: '" + item.getConfigAltCharString() + "'");
			}
			if (item.getConfigKeyCode() != null) {
				sb.append(", Code: " + item.getConfigKeyCode());
			}
		}
		return sb.toString();
	}

	/**
	 * Whole numbers lose their fraction, so 3.0 becomes "3". Any other value is passed to
	 * EasyUtil.round with 2 as its second argument.
	 */
	private String format(double number){
		if (number == Math.floor(number)){
			return "" + ((int)number);
		}else {
			return "" + EasyUtil.round(number, 2);
		}
	}

	/**
	 * Every property that is present is prefixed with two spaces. The result therefore starts with
	 * spaces when any property is set, and it is an empty string when none are.
	 */
	private CharSequence createDetailText(BrightKeyboardKey item) {
		StringBuilder sb = new StringBuilder();
		if (item.getConfigWidth() != null){
			sb.append("  Width: " + item.getConfigWidth());
		}
		if (item.getConfigHeight() != null){
			sb.append("  Height: " + item.getConfigHeight());
		}
		if (item.getConfigSplitMode() != null){
			sb.append("  Split Mode: " + item.getConfigSplitMode());
		}
		if (item.getConfigExplicitLabel() != null){
			sb.append("  Explicit Label: " + item.getConfigExplicitLabel());
		}
		if (item.getConfigLabelImageName()  != null){
			sb.append("  Label Image: " + item.getConfigLabelImageName());
		}
		if (item.getConfigTargetLayoutNamePlain() != null){
			sb.append("  Target Layout Plain: '" + item.getConfigTargetLayoutNamePlain() + "'");
		}
		if (item.getConfigTargetLayoutNameShift() != null){
			sb.append("  Target Layout Shift: '" + item.getConfigTargetLayoutNameShift() + "'");
		}
		if (item.getConfigTargetLayoutNameAlt() != null){
			sb.append("  Target Layout Alt: '" + item.getConfigTargetLayoutNameAlt() + "'");
		}
		if (item.getConfigNextLayoutName() != null){
			sb.append("  Next Layout: '" + item.getConfigNextLayoutName() + "'");
		}
		
		return sb.toString();
	}
	
	/**
	 * A linear scan using equals that returns the index of the first match, or -1 when the key is
	 * not in the list.
	 */
	public int getKeyPos(BrightKeyboardKey key){
		int pos = 0;
		for (BrightKeyboardKey i:items){
			if (i.equals(key)){
				return pos;
			}
			pos++;
		}
		return -1;
	}

	/**
	 * notifyDataSetChanged makes the rows rebuild so the highlight moves. A value such as -1
	 * matches no row and clears the highlight.
	 */
	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
		this.notifyDataSetChanged();
	}

	/**
	 * Bounds-checked: a position outside 0 to size-1 returns null instead of throwing.
	 */
	public BrightKeyboardKey getKey(int position) {
		if (position >= 0 && position < items.size()){
			return items.get(position);
		}else{
			return null;
		}
	}

	
	/**
	 * Both callbacks receive only the row index; getKey turns it back into the key.
	 */
	public static interface KeyListViewAdapterListener {

		void keyListEditActionPerformed(int position);

		void keyListMenuActionPerformed(int position);
		
	}
}
