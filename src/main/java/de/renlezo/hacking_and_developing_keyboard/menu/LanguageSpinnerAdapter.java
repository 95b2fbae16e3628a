/*
 * Spinner adapter that shows each language code as a row of text and icon, using the same row for
 * the closed spinner and its drop-down. The user-defined label gets the user icon, and known
 * two-letter codes get their flag. Any other entry, such as the all-languages label, falls back to
 * the history icon.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renlezo.hacking_and_developing_keyboard.R;

import java.util.List;

public class LanguageSpinnerAdapter extends ArrayAdapter<String> {

	private List<String> countryCodes;
	private Activity activity;
	private String keyboardTypeUserDefinedLabel;
	
	public LanguageSpinnerAdapter(Activity activity, List<String> countryCodes, String keyboardTypeUserDefinedLabel) {
		super(activity, R.layout.spinner_item_icon_and_text, R.id.text, countryCodes);
		this.countryCodes = countryCodes;
		this.activity = activity;
		this.keyboardTypeUserDefinedLabel = keyboardTypeUserDefinedLabel;
	}

	@Override
	public int getCount(){
		// The count comes from the list passed in, which is the same list handed to the
		// superclass.
		return countryCodes.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; convertView is not reused.
		View row = activity.getLayoutInflater().inflate(R.layout.spinner_item_icon_and_text, parent, false);
		TextView label = (TextView) row.findViewById(R.id.text);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		String code = countryCodes.get(position);
		label.setText(code);

		int iconID = R.drawable.history;
		// This is checked before the country codes, so the user-defined label keeps the user icon
		// even if it equals a code.
		if (keyboardTypeUserDefinedLabel.equals(code)){
			iconID = R.drawable.user;
		} else {
			if ("us".equals(code)){
				iconID = R.drawable.country_flag_us;
			} else if ("uk".equals(code)){
				iconID = R.drawable.country_flag_uk;
			} else if ("ch".equals(code)){
				iconID = R.drawable.country_flag_ch;
			} else if ("de".equals(code)){
				iconID = R.drawable.country_flag_de;
			} else if ("es".equals(code)){
				iconID = R.drawable.country_flag_es;
			} else if ("fr".equals(code)){
				iconID = R.drawable.country_flag_fr;
			} else if ("ru".equals(code)){
				iconID = R.drawable.country_flag_ru;
			} else if ("pt".equals(code)){
				iconID = R.drawable.country_flag_pt;
			} else if ("cz".equals(code)){
				iconID = R.drawable.country_flag_cz;
			} else if ("ko".equals(code)){
				iconID = R.drawable.country_flag_ko;
			} else if ("pl".equals(code)){
				iconID = R.drawable.country_flag_pl;
			}
		}
		
		image.setBackgroundResource(iconID);

		return row;
	}

}
