/*
 * Builds and shows a dialog with a caption, an optional check box, a slider with a value label and
 * an OK button, then reports the user's choice to a listener. The constructor only stores
 * settings, and each show() call builds a fresh view tree from them. The slider works in a shifted
 * range: its progress counts from zero, and sliderMin is added back for both the label and the
 * reported value. When the check box is shown, it switches the slider and its label between
 * visible and invisible.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

public class CheckBoxAndSliderDialog {
	private Activity activity;
	private String title;
	private String dialogTitle;
	private CheckBoxAndSliderDialogListener listener;
	private int sliderMin;
	private int sliderMax;
	private boolean checkBoxVisible;
	private boolean checkBoxInitialValue;
	private int sliderInitialValue;
	/**
	 * Optional formatter for the value label. While it is null, the value is shown as plain
	 * decimal text. It is read on every label update, so a renderer set after show() still affects
	 * later slider moves.
	 */
	private CheckBoxAndSliderDialogLabelRenderer labelRenderer = null;
	
	public CheckBoxAndSliderDialog(Activity activity, String dialogTitle, String title, boolean checkBoxVisible, int sliderMin, int sliderMax, boolean checkBoxInitialValue, int sliderInitialValue, CheckBoxAndSliderDialogListener listener){
		this.activity = activity;
		this.title = title;
		this.dialogTitle = dialogTitle;
		this.checkBoxVisible = checkBoxVisible;
		this.sliderMin = sliderMin;
		this.sliderMax = sliderMax;
		this.checkBoxInitialValue = checkBoxInitialValue;
		this.sliderInitialValue = sliderInitialValue;
		this.listener = listener;
	}

	public void show(){
		final Dialog dialog = new Dialog(activity);
		LinearLayout mainPanel = new LinearLayout(activity);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		dialog.addContentView(mainPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		dialog.setTitle(dialogTitle);
		
		TextView titleTextView = new TextView(activity);
		titleTextView.setText(title);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainPanel.addView(titleTextView, textParams);

		RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The empty text view serves as a one-line spacer between the caption and the controls.
		mainPanel.addView(EasyAndroidGUIUtil.createTextView(activity, ""), spaceParams);
		
		// The check box is created even when it is hidden, so the OK handler can always read it. A
		// hidden one is never set, so it stays unchecked and the listener then receives false.
		final CheckBox checkBox = new CheckBox(activity);
		if (checkBoxVisible){
			checkBox.setChecked(checkBoxInitialValue);
			mainPanel.addView(checkBox, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		final SeekBar seekBar = new SeekBar(activity);
		mainPanel.addView(seekBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

		final TextView valueTextView = new TextView(activity);
		valueTextView.setText("");
		mainPanel.addView(valueTextView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// A visible but unchecked check box starts with the slider hidden. INVISIBLE keeps the
		// slider's space, so the dialog does not resize when the box is toggled.
		if (checkBoxVisible && !checkBoxInitialValue){
			seekBar.setVisibility(View.INVISIBLE);
			valueTextView.setVisibility(View.INVISIBLE);
		}
		
		Button okButton = new Button(activity);
		okButton.setText(R.string.general_ok);
		mainPanel.addView(okButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reports the absolute value by adding sliderMin back onto the zero-based
				// progress.
				listener.okActionPerformed(checkBox.isChecked(), sliderMin + seekBar.getProgress());
				dialog.dismiss();
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked){
					seekBar.setVisibility(View.VISIBLE);
					valueTextView.setVisibility(View.VISIBLE);
				} else {
					seekBar.setVisibility(View.INVISIBLE);
					valueTextView.setVisibility(View.INVISIBLE);
				}
				
			}
		
		});
		
		// SeekBar progress starts at zero, so the range is shifted. With min 5, max 20 and initial
		// 8, the bar gets max 15 and progress 3, and the label shows 8. The max is set first
		// because progress is clamped to the current max.
		seekBar.setMax(sliderMax-sliderMin);
		seekBar.setProgress(sliderInitialValue-sliderMin);
		// The change listener is attached only after this line, so the initial label must be
		// filled in here.
		valueTextView.setText(renderLabelText(sliderMin + seekBar.getProgress()));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				valueTextView.setText(renderLabelText(sliderMin + seekBar.getProgress()));
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    }       
		});
		
		
		dialog.show();
	}
	
	private CharSequence renderLabelText(int value) {
		if (labelRenderer == null){
			return ""+value;
		}
		return labelRenderer.renderLabel(value);
	}


	public void setLabelRenderer(CheckBoxAndSliderDialogLabelRenderer labelRenderer) {
		this.labelRenderer = labelRenderer;
	}

}
