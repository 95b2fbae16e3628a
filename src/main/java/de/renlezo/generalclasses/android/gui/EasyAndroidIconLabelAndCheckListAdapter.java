package de.renlezo.generalclasses.android.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of icon, label and check box. A row that is not checkable (the "<UP>" row) has no check
 * box. A tap on icon or label goes to the ItemClickListener, a tap on the check box only toggles
 * it. The constructor creates no views, so the adapter can be built on a background thread.
 */
public class EasyAndroidIconLabelAndCheckListAdapter extends BaseAdapter {
	public static interface ItemClickListener {
		void itemClicked(View v, int position, String item);
	}

	private final Context context;
	private final List<String> labels;
	private final List<Bitmap> icons;
	private final boolean[] checkable;
	private final boolean[] checked;
	private final ItemClickListener listener;

	public EasyAndroidIconLabelAndCheckListAdapter(Context context, List<String> labels, List<Bitmap> icons, boolean[] checkable, boolean[] checked, ItemClickListener listener) {
		this.context = context;
		this.labels = labels;
		this.icons = icons;
		this.checkable = checkable;
		this.checked = checked;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	/**
	 * The plain label, which is the entry name.
	 */
	@Override
	public String getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isCheckable(int position) {
		return checkable[position];
	}

	public boolean isChecked(int position) {
		return checked[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RowViews row;
		if (convertView == null) {
			row = new RowViews(context);
		} else {
			row = (RowViews) convertView.getTag();
		}
		row.icon.setImageBitmap(icons.get(position));
		row.label.setText(labels.get(position));

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.itemClicked(row.layout, position, labels.get(position));
			}
		};
		row.icon.setOnClickListener(clickListener);
		row.label.setOnClickListener(clickListener);

		// The listener is removed first, so that setChecked on a recycled row does not write into
		// the state of the row it showed before.
		row.checkBox.setOnCheckedChangeListener(null);
		row.checkBox.setChecked(checked[position]);
		row.checkBox.setVisibility(checkable[position] ? View.VISIBLE : View.GONE);
		row.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked[position] = isChecked;
			}
		});
		return row.layout;
	}

	private static class RowViews {
		private final LinearLayout layout;
		private final ImageView icon;
		private final TextView label;
		private final CheckBox checkBox;

		private RowViews(Context context) {
			layout = EasyAndroidGUIUtil.createIconAndLabelRow(context);
			icon = (ImageView) layout.getChildAt(0);
			label = (TextView) layout.getChildAt(1);
			checkBox = new CheckBox(context);
			layout.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setTag(this);
		}
	}
}
