/*
 * Builds the keyboard app's settings screen. It inflates a layout, binds each caption and value
 * view to a handler, and shows the current option values read from BrightKeyboardOptions. Each
 * handler does one of four things: flips a boolean option and refreshes its label, opens a slider
 * dialog whose OK callback stores the chosen value, starts another activity, or runs a file dialog
 * to import or export data. Every label goes through setLabelAndAnimateIfChanged, which fades a
 * view in only when its text really changes. onActivityCreated must run before the first label
 * update, because it loads the fade animation and fills the value-view fields that the update
 * calls in onResume use.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyFile;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardStartActivity;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.OpenKeyboardService;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.TemplatesActivity;
import de.renlezo.hacking_and_developing_keyboard.UserDefinedKeysActivity;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SettingsFragment extends Fragment{
	/**
	 * Opened in the device browser by showCustomKeyboardInfoActionPerformed.
	 */
	protected static final String CUSTOM_KEYBOARD_HELP_URL = "http://www.keyboard-maker.example/keyboard/customKeyboardHelp.html";
	/**
	 * Bounds of the key repeat speed slider; the chosen value is stored unchanged, so speeds set
	 * from this screen stay between 60 and 2000 per minute.
	 */
	private static final int MAXIMUM_KEY_REPEATS_PER_MINUTE = 2000;
	private static final int MINIMUM_KEY_REPEATS_PER_MINUTE = 60;
	/**
	 * Number of slider steps for keyboard height: step 0 maps to a scale of 0.3 and step 255 to
	 * 3.0, so each step adds 2.7 / 255, about 0.0106 of scale.
	 */
	private static final int KEYBOARD_HEIGHT_SCALE_SEEKBAR_MAX = 255;
	private static final double KEYBOARD_HEIGHT_SCALE_MIN = 0.3;
	private static final double KEYBOARD_HEIGHT_SCALE_MAX = 3;
	/**
	 * Width of the height scale interval, 3 - 0.3 = 2.7, shared by both conversion methods so that
	 * they map the same interval in opposite directions.
	 */
	private static final double KEYBOARD_HEIGHT_SCALE_RANGE = KEYBOARD_HEIGHT_SCALE_MAX - KEYBOARD_HEIGHT_SCALE_MIN;

	/**
	 * Value views that show the current option text; they are looked up in onActivityCreated and
	 * rewritten by the matching update methods.
	 */
	private TextView lookValueTextView;
	/**
	 * Fade-in played on a value view whose label changes; one Animation instance is shared by all
	 * of them.
	 */
	private Animation updateValueAnimation;
	private TextView keyboardHeightLandscapeTextView;
	private TextView keyboardHeightPortraitTextView;
	private TextView autoUpperCaseTextView;
	private TextView openKeyboardNotificationTextView;
	private TextView highlightPressedKeyTextView;
	private TextView vibrateOnKeypressTextView;
	private TextView soundOnKeypressTextView;
	private TextView gapTextView;
	private TextView clipboardHistoryTextView;
	private TextView repeatSpeedTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		// Loaded here because setLabelAndAnimateIfChanged starts this animation, and onResume,
		// which runs after this method, is the first caller.
		updateValueAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

		// The code entry button stays hidden unless the hosting activity was started with the
		// boolean extra showCodeButton set to true.
		if (getActivity().getIntent().getBooleanExtra("showCodeButton", false)){
			TextView codeButton = (TextView)getActivity().findViewById(R.id.fragment_settings_enter_code_button);
			codeButton.setVisibility(View.VISIBLE);
			codeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					codeActionPerformed();
				}
			});
		}

		// Views are found through the activity because the inflated fragment layout is already
		// part of its view hierarchy at this point in the lifecycle.
		TextView sendFeedbackButton = (TextView)getActivity().findViewById(R.id.fragment_settings_send_feedback_button);
		sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedbackActionPerformed();
			}
		});
		
		TextView keyboardLayoutButton = (TextView)getActivity().findViewById(R.id.fragment_settings_keyboard_layout_button);
		keyboardLayoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseKeyboardLayoutActionPerformed();
			}
		});

		TextView keyboardEditorButton = (TextView)getActivity().findViewById(R.id.fragment_settings_keyboard_editor_button);
		keyboardEditorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardEditorActionPerformed();
			}
		});

		TextView customKeyboardInfoButton = (TextView)getActivity().findViewById(R.id.fragment_settings_custom_keyboard_info_button);
		customKeyboardInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboardInfoActionPerformed();
			}
		});
		
		// For each setting, both the caption button and the value view next to it call the same
		// handler, so a tap on either behaves the same; only the value views are kept in fields,
		// since the update methods rewrite them.
		TextView lookButton = (TextView)getActivity().findViewById(R.id.fragment_settings_look_button);
		lookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseLookActionPerformed();
			}
		});
		lookValueTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_look_value_view);
		lookValueTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseLookActionPerformed();
			}
		});

		TextView keyboardHeightLandscapeButton = (TextView)getActivity().findViewById(R.id.fragment_settings_keyboard_height_landscape_button);
		keyboardHeightLandscapeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseKeyboarHeightLandscapeActionPerformed();
			}
		});
		keyboardHeightLandscapeTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_keyboard_height_landscape_value_view);
		keyboardHeightLandscapeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseKeyboarHeightLandscapeActionPerformed();
			}
		});

		
		TextView keyboardHeightPortraitButton = (TextView)getActivity().findViewById(R.id.fragment_settings_keyboard_height_portrait_button);
		keyboardHeightPortraitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseKeyboarHeightPortraitActionPerformed();
			}
		});
		keyboardHeightPortraitTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_keyboard_height_portrait_info_view);
		keyboardHeightPortraitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseKeyboarHeightPortraitActionPerformed();
			}
		});
		
		TextView userDefinedKeysButton = (TextView)getActivity().findViewById(R.id.fragment_settings_user_defined_keys_button);
		userDefinedKeysButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editUserDefinedKeysActionPerformed();
			}
		});

		TextView templatesButton = (TextView)getActivity().findViewById(R.id.fragment_settings_templates_button);
		templatesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTemplatesActionPerformed();
			}
		});
		
		TextView autoUpperCaseButton = (TextView)getActivity().findViewById(R.id.fragment_settings_auto_upper_case_button);
		autoUpperCaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAutoUpperCaseActionPerformed();
			}
		});
		autoUpperCaseTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_auto_upper_case_value_view);
		autoUpperCaseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAutoUpperCaseActionPerformed();
			}
		});

		TextView openKeyboardNotificationButton = (TextView)getActivity().findViewById(R.id.fragment_settings_open_keyboard_notification_button);
		openKeyboardNotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOpenKeyboardNotifiationActionPerformed();
			}
		});
		openKeyboardNotificationTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_open_keyboard_notification_value_view);
		openKeyboardNotificationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOpenKeyboardNotifiationActionPerformed();
			}
		});

		TextView highlightPressedKeyButton = (TextView)getActivity().findViewById(R.id.fragment_settings_highlight_pressed_key_button);
		highlightPressedKeyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseHighlightPressedKeyActionPerformed();
			}
		});
		highlightPressedKeyTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_highlight_pressed_key_value_view);
		highlightPressedKeyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseHighlightPressedKeyActionPerformed();
			}
		});

		
		TextView vibrateOnKeypressButton = (TextView)getActivity().findViewById(R.id.fragment_settings_vibrate_on_krepress_button);
		vibrateOnKeypressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseVibrateOnKeypressActionPerformed();
			}
		});
		vibrateOnKeypressTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_vibrate_on_krepress_value_view);
		vibrateOnKeypressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseVibrateOnKeypressActionPerformed();
			}
		});

		
		TextView soundOnKeypressButton = (TextView)getActivity().findViewById(R.id.fragment_settings_sound_on_krepress_button);
		soundOnKeypressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSoundOnKeypressActionPerformed();
			}
		});
		soundOnKeypressTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_sound_on_krepress_value_view);
		soundOnKeypressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSoundOnKeypressActionPerformed();
			}
		});

		
		TextView gapButton = (TextView)getActivity().findViewById(R.id.fragment_settings_gap_button);
		gapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleGapActionPerformed();
			}
		});
		gapTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_gap_value_view);
		gapTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleGapActionPerformed();
			}
		});
		
		TextView exportSettingsButton = (TextView)getActivity().findViewById(R.id.fragment_settings_export_settings_button);
		exportSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportSettingsActionPerformed();
			}
		});
		
		TextView testKeyboardButton = (TextView)getActivity().findViewById(R.id.fragment_settings_test_keyboard_button);
		testKeyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testKeyboardActionPerformed();
			}
		});

		// Here the value view is bound before its caption, the reverse of the other settings; the
		// order has no effect because both get the same handler.
		clipboardHistoryTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_clipboard_history_value_view);
		clipboardHistoryTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleClipboardHistoryActionPerformed();
			}
		});
		
		TextView clipboardHistoryButton = (TextView)getActivity().findViewById(R.id.fragment_settings_clipboard_history_button);
		clipboardHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleClipboardHistoryActionPerformed();
			}
		});

		repeatSpeedTextView = (TextView)getActivity().findViewById(R.id.fragment_settings_repeat_speed_value_view);
		repeatSpeedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeKeyRepeatSpeedActionPerformed();
			}
		});
		
		TextView repeatSpeedButton = (TextView)getActivity().findViewById(R.id.fragment_settings_repeat_speed_button);
		repeatSpeedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeKeyRepeatSpeedActionPerformed();
			}
		});

		
		TextView importSettingsButton = (TextView)getActivity().findViewById(R.id.fragment_settings_import_settings_button);
		importSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importSettingsActionPerformed();
			}
		});
		
		TextView importKeyboardButton = (TextView)getActivity().findViewById(R.id.fragment_settings_import_keyboard_button);
		importKeyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importKeyboardActionPerformed();
			}
		});
	
	}

	/**
	 * Refreshes every value label, so changes made in activities started from this screen show
	 * when the user returns; labels whose text is unchanged are neither rewritten nor faded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateLookValueTextView();
		updateGapValueTextView();
		updateClipboardHistoryValueTextView();
		updateKeyboardHeightLandscapeTextView();
		updateKeyboardHeightPortraitTextView();
		updateAutoUpperCaseTextView();
		updateHighlightPressedKeyTextView();
		updateOpenKeyboardNotificationTextView();
		updateVibrateOnKeypressTextView();
		updateSoundOnKeypressTextView();
		updateKeyRepeatSpeedTextView();
	}

	private void updateClipboardHistoryValueTextView() {
		// Prefixing an empty string turns the CharSequence from getText into a String, so it can
		// be compared and concatenated.
		String label = "" + getText(R.string.general_deactivated);
		if (BrightKeyboardOptions.getClipboardHistoryEnabled(getActivity())){
			label = "" + getText(R.string.general_activated);
		}

		setLabelAndAnimateIfChanged(clipboardHistoryTextView, label);
		

	}

	private void updateKeyRepeatSpeedTextView() {
		// The stored speed is cast to int for display, so any fractional part is dropped, e.g.
		// 120.7 shows as 120 followed by the per-minute text.
		String label = (int)BrightKeyboardOptions.getKeyRepeatsPerMinute(getActivity()) + " " + getText(R.string.settings_per_minute);
		setLabelAndAnimateIfChanged(repeatSpeedTextView, label);
	}

	private void updateGapValueTextView() {
		String label = "" + getText(R.string.general_deactivated);
		if(BrightKeyboardOptions.getUseGap(getActivity())){
			label = "" + getText(R.string.general_activated);
		}
		setLabelAndAnimateIfChanged(gapTextView, label);
	}
	
	/**
	 * Compares the current text with the new label and does nothing when they are equal, so
	 * refreshing an unchanged setting causes no fade.
	 */
	private void setLabelAndAnimateIfChanged(TextView textView, String label) {
		String oldLabel = "" + textView.getText();
		// Text equal to the platform's untitled string is treated as a placeholder: the first real
		// value replaces it without animation.
		boolean wasUntitled = ("" + getText(android.R.string.untitled)).equals(oldLabel);
		if (!oldLabel.equals(label)){
			textView.setText(label);
			// clearAnimation stops a fade still running from an earlier change before the shared
			// animation is started again.
			textView.clearAnimation();
			if (!wasUntitled){
				textView.startAnimation(updateValueAnimation);
			}
		}
	}

	private void updateSoundOnKeypressTextView() {
		String label = "" + getText(R.string.general_deactivated);
		if (BrightKeyboardOptions.getClickSoundOnKeyPressEnabled(getActivity())){
			// Volume is stored as a fraction and shown as a truncated percentage, e.g. 0.555
			// becomes 55%, giving a label of the form activated, volume = 55%.
			label = getText(R.string.general_activated) + ", " + getText(R.string.general_volume) + " = " + (int)(BrightKeyboardOptions.getClickSoundOnKeyPressVolume(getActivity()) * 100.0) + "%";
		}
		setLabelAndAnimateIfChanged(soundOnKeypressTextView, label);
	}

	private void updateVibrateOnKeypressTextView() {
		String label = "" + getText(R.string.general_deactivated);
		if (BrightKeyboardOptions.getVibrateOnKeyPress(getActivity())){
			label = "" + getText(R.string.general_activated);
		}
		
		setLabelAndAnimateIfChanged(vibrateOnKeypressTextView, label);
	}

	private void updateHighlightPressedKeyTextView() {
		String label = "" + getText(R.string.general_deactivated);
		if (BrightKeyboardOptions.getHighlightPressedKeys(getActivity())){
			label = "" + getText(R.string.general_activated);
		}
		setLabelAndAnimateIfChanged(highlightPressedKeyTextView, label);
	}

	private void updateOpenKeyboardNotificationTextView() {
		String label = "" + getText(R.string.general_deactivated);
		if (BrightKeyboardOptions.getEnableOpenKeyboardNotification(getActivity())){
			label = "" + getText(R.string.general_activated);
		}
		setLabelAndAnimateIfChanged(openKeyboardNotificationTextView, label);
	}

	private void updateAutoUpperCaseTextView() {
		String label = "" + getText(R.string.general_deactivated);
		if (BrightKeyboardOptions.getAutoCapitalize(getActivity())){
			label = "" + getText(R.string.general_activated);
		}
		setLabelAndAnimateIfChanged(autoUpperCaseTextView, label);
	}

	private void updateKeyboardHeightLandscapeTextView() {
		// The scale is shown as a truncated percentage: a stored 1.25 becomes 125%, and 0.9988
		// becomes 99%.
		setLabelAndAnimateIfChanged(keyboardHeightLandscapeTextView, "" + (int)(100.0*BrightKeyboardOptions.getLandscapeKeyboardHeightScale(getActivity())) + "%");
	}

	private void updateKeyboardHeightPortraitTextView() {
		setLabelAndAnimateIfChanged(keyboardHeightPortraitTextView, "" + (int)(100.0*BrightKeyboardOptions.getPortraitKeyboardHeightScale(getActivity())) + "%");
	}

	private void updateLookValueTextView() {
		// Builds the label from the skin type; a type other than the three handled here leaves the
		// label empty.
		BrightKeyboardOptions.SkinType skinType = BrightKeyboardOptions.getSkinType(getActivity());
		
		String label = "";
		
		if (skinType == BrightKeyboardOptions.SkinType.LOOK){
			label += getText(R.string.general_look_type_predefined_look);
			label += ": " + BrightKeyboardOptions.getCurrentLookName(getActivity());
		}else if (skinType == BrightKeyboardOptions.SkinType.CUSTOM_IMAGE){
			label += getText(R.string.general_look_type_custom_image);
			// Transparency is stored as a fraction and shown truncated to a whole percent, e.g.
			// 0.4 gives 40%; the trailing space ends up before the colon added below.
			label += " " + getText(R.string.general_with_transparancy) + " " + (int)(100.0 * BrightKeyboardOptions.getCustomImageTransparency(getActivity())) + "% ";

			String path = BrightKeyboardOptions.getCustomImagePath(getActivity());
			// A null path produces the no-selection text instead of a quoted path.
			if (path != null){
				label += ": '" + path + "'";
			}else{
				label += ": " + getText(R.string.general_no_selection);
			}
			
		}else if (skinType == BrightKeyboardOptions.SkinType.CUSTOM_COLOR){
			label += getText(R.string.general_look_type_custom_color);
		}
		
		setLabelAndAnimateIfChanged(lookValueTextView, label);
		
	}

	private void sendFeedbackActionPerformed() {
		BrightKeyboardUtil.sendMailToDeveloper(getActivity());
	}

	private void chooseKeyboardLayoutActionPerformed() {
		startActivity(new Intent(getActivity(), MenuChooseKeyboardActivity.class));
	}
	
	private void keyboardEditorActionPerformed() {
		startActivity(new Intent(getActivity(), EditKeyboardActivity.class));
	}
	
	private void testKeyboardActionPerformed() {
		startActivity(new Intent(getActivity(), BrightKeyboardStartActivity.class));
		
	}

	private void showCustomKeyboardInfoActionPerformed(){
		EasyAndroidUtil.openURLInBrowser(getActivity(), CUSTOM_KEYBOARD_HELP_URL);
	}
	
	private void chooseLookActionPerformed() {
		// Options changed in the started chooser activities are read back by onResume when this
		// screen returns.
		startActivity(new Intent(getActivity(), MenuChooseLookActivity.class));
	}
	
	/**
	 * Formats the current local time as zero-padded year, month and day joined by single
	 * underscores, then two underscores, then 24-hour hour, minute and second, also
	 * underscore-separated. The annotation silences the lint warning about a SimpleDateFormat
	 * built without an explicit locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String createTimeStamp() {
		return new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date());
	}

	private void exportSettingsActionPerformed() {
		// Builds the suggested file name by removing spaces from the app name, replacing & with
		// And, and appending Settings_, the time stamp and .xml; an app name of Ab Cd & Ef gives
		// AbCdAndEfSettings_ followed by the stamp and .xml.
		String fileName = BrightKeyboardUtil.getAppName().replace(" ", "").replace("&", "And") + "Settings_" + createTimeStamp() + ".xml";
		
		EasyAndroidGUIUtil.showSaveFileDialog(getActivity(), "Export settings", null, fileName, true, new EasyAndroidGUIUtil.FileDialogListener() {
			@Override
			public void selectActionPerformed(File selection) {
				// On a null selection the callback returns without exporting or showing any
				// message.
				if (selection == null){
					return;
				}
				
				try {
					BrightKeyboardOptions.exportToXMLFile(getActivity(), selection);
					EasyAndroidGUIUtil.showMessageDialog(getActivity(), "Export done", "The settings export has finished successfully");
				} catch (Exception e) {
					// Errors from writing the file reach handleError, and the success message is
					// not shown.
					BrightKeyboardUtil.handleError(getActivity(), e, true);
				}
			}
		});
	}

	private void importSettingsActionPerformed() {

		EasyAndroidGUIUtil.showOpenFileDialog(getActivity(), "Import settings", null, null, new EasyAndroidGUIUtil.FileDialogListener() {
			@Override
			public void selectActionPerformed(File selection) {
				if (selection == null){
					return;
				}
				try {
					BrightKeyboardOptions.importFromXMLFile(getActivity(), selection);
					
					// Restarting the activity rebuilds this fragment, so every label is read again
					// from the newly imported options.
					EasyAndroidUtil.restartActivity(getActivity());
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(getActivity(), e, true);
				}
			}
		});		
	}

	private void editUserDefinedKeysActionPerformed(){
		startActivity(new Intent(getActivity(), UserDefinedKeysActivity.class));
	}
	
	private void toggleOpenKeyboardNotifiationActionPerformed(){
		// The new state is computed once and used both for storage and for choosing whether the
		// service shows or hides the notification.
		boolean active = !BrightKeyboardOptions.getEnableOpenKeyboardNotification(getActivity());
		
		BrightKeyboardOptions.setEnableOpenKeyboardNotification(getActivity(), active);
		updateOpenKeyboardNotificationTextView();
		if (active){
			// The option is stored and the label refreshed before the service is started; the
			// service is started in both branches, and only the entry point differs.
			OpenKeyboardService.startAndShowNotification(getActivity());
		}else{
			OpenKeyboardService.startAndHideNotification(getActivity());
		}
	}

	private void chooseHighlightPressedKeyActionPerformed() {
		// Reads the flag, stores its negation and refreshes the label; because the text changes,
		// the label fades in.
		boolean newValue = !BrightKeyboardOptions.getHighlightPressedKeys(getActivity());
		BrightKeyboardOptions.setHighlightPressedKeys(getActivity(), newValue);
		updateHighlightPressedKeyTextView();
	}
	
	private void chooseVibrateOnKeypressActionPerformed() {
		boolean newValue = !BrightKeyboardOptions.getVibrateOnKeyPress(getActivity());
		BrightKeyboardOptions.setVibrateOnKeyPress(getActivity(), newValue);
		updateVibrateOnKeypressTextView();
	}

	private void chooseAutoUpperCaseActionPerformed() {
		boolean newValue = !BrightKeyboardOptions.getAutoCapitalize(getActivity());
		BrightKeyboardOptions.setAutoCapitalize(getActivity(), newValue);
		updateAutoUpperCaseTextView();
	}
	
	private void editTemplatesActionPerformed() {
		startActivity(new Intent(getActivity(), TemplatesActivity.class));
	}

	private String removeEnding(String name) {
		// Cuts at the last dot only: my.kb.bk_keyboard gives my.kb, a name without a dot is
		// returned unchanged, and .hidden gives an empty string.
		int pos = name.lastIndexOf(".");
		if (pos >= 0){
			return name.substring(0, pos);
		}else{
			return name;
		}
	}

	private void importKeyboardActionPerformed(){
		// The same filter string is passed to the open dialog and also shown in its title.
		final String filter = "*.bk_keyboard";
		EasyAndroidGUIUtil.showOpenFileDialog(getActivity(), "Import Keyboard (" + filter + ")", null, filter, new EasyAndroidGUIUtil.FileDialogListener() {
			@Override
			public void selectActionPerformed(File selection) {
				if (selection == null){
					return;
				}
				
				try{
					// The imported keyboard keeps the selected file's base name unless a file with
					// that name already exists, in which case a numbered name is chosen.
					String fileName = getNextFreeFileName(BrightKeyboardUtil.getCustomKeyboardsDir(), removeEnding(selection.getName()));
					// The copy is always saved with the .xml extension, whatever the source
					// extension was.
					File destFile = new File(BrightKeyboardUtil.getCustomKeyboardsDir(), fileName + ".xml");
					EasyFile.copy(selection, destFile);
					// The layout is selected by the base name without .xml; the last argument is
					// this method's name as a string.
					BrightKeyboardOptions.setCurrentLayout(getActivity(), fileName, "importKeyboardActionPerformed");
					BrightKeyboardUtil.toast(getActivity(), "Keyboard imported and activated", 3000);
				}catch (Exception e) {
					// Any exception, including one from a failed copy, is reported here; since
					// setCurrentLayout comes after the copy, a failed copy leaves the current
					// layout unchanged.
					BrightKeyboardUtil.handleError(getActivity(), e, false);
				}

				
			}
		});
	}
	
	private String getNextFreeFileName(File dir, String initialName) {
		// Reads the directory listing once into a set for lookups; if dir.list returns null, as
		// File.list does for a missing or unreadable directory, Arrays.asList throws a
		// NullPointerException, which the import callback catches.
		Set<String> names = new HashSet<String>(Arrays.asList(dir.list()));
		// Only .xml names are compared, because imports are stored with that extension, and the
		// returned name never includes it: with foo.xml and foo_2.xml present, foo yields foo_3;
		// with foo.xml absent, foo yields foo.
		if (names.contains(initialName + ".xml")){
			// Numbering starts at 2, counting the unsuffixed name as the first copy.
			int i = 2;
			String checkName = initialName + "_" + i;
			while(names.contains(checkName + ".xml")){
				i++;
				checkName = initialName + "_" + i;
			};
			return checkName;
		}else{
			return initialName;
		}
	}

	
	private void chooseSoundOnKeypressActionPerformed(){
		// The slider runs from 0 to 100 and starts at the current volume in percent, e.g. 0.5
		// opens at 50; OK stores the checkbox as the enabled flag and the slider divided by 100f
		// as the new volume, then refreshes the label.
		CheckBoxAndSliderDialog dialog = new CheckBoxAndSliderDialog(getActivity(), "" + getText(R.string.general_change_setting), "" + getText(R.string.settings_click_sound_when_a_key_is_typed), true, 0, 100, BrightKeyboardOptions.getClickSoundOnKeyPressEnabled(getActivity()), (int)(BrightKeyboardOptions.getClickSoundOnKeyPressVolume(getActivity()) * 100), new CheckBoxAndSliderDialogListener() {
			@Override
			public void okActionPerformed(boolean checkboxValue, int sliderValue) {
				BrightKeyboardOptions.setClickSoundOnKeyPressEnabled(getActivity(), checkboxValue);
				BrightKeyboardOptions.setClickSoundOnKeyPressVolume(getActivity(), sliderValue/100f);
				updateSoundOnKeypressTextView();
			}
			@Override
			public void canceled() {}
		});
		
		dialog.show();
	}
	
	/**
	 * Maps a height scale to a slider step: 1.0 gives (1.0 - 0.3) / 2.7 = 0.259, times 255 = 66.1,
	 * truncated to 66; 0.3 gives 0 and 3.0 gives 255, while scales outside that interval give
	 * steps below 0 or above 255.
	 */
	private int keybordHeightValueToRange0ToSeekbarRange(double value) {
		int result = 0;
		double range0to1 = (value - KEYBOARD_HEIGHT_SCALE_MIN) / KEYBOARD_HEIGHT_SCALE_RANGE;
		result = (int)(range0to1 * KEYBOARD_HEIGHT_SCALE_SEEKBAR_MAX);
		return result;
	}
	
	private double seekbarValueToKeyboardHeightValue(int seekbarValue){
		// Maps a slider step back to a scale: 66 gives 0.3 + 66 * 2.7 / 255 = 0.9988, step 0 gives
		// 0.3 and step 255 gives 3.0; the int step times the double range is computed in double,
		// so no integer division occurs.
		return KEYBOARD_HEIGHT_SCALE_MIN + seekbarValue * KEYBOARD_HEIGHT_SCALE_RANGE / KEYBOARD_HEIGHT_SCALE_SEEKBAR_MAX;
	}
	
	private void chooseKeyboarHeightLandscapeActionPerformed(){
		// The OK callback ignores the checkbox value and stores only the slider step converted
		// back to a scale; the slider starts at the step for the current landscape scale.
		CheckBoxAndSliderDialog dialog = new CheckBoxAndSliderDialog(getActivity(), "" + getText(R.string.general_change_setting), "" + getText(R.string.settings_keyboard_height_in_landscape), false, 0, KEYBOARD_HEIGHT_SCALE_SEEKBAR_MAX, true, keybordHeightValueToRange0ToSeekbarRange(BrightKeyboardOptions.getLandscapeKeyboardHeightScale(getActivity())), new CheckBoxAndSliderDialogListener() {
			@Override
			public void okActionPerformed(boolean checkboxValue, int sliderValue) {
				BrightKeyboardOptions.setLandscapeKeyboardHeightScale(getActivity(), seekbarValueToKeyboardHeightValue(sliderValue));
				updateKeyboardHeightLandscapeTextView();
			}
			@Override
			public void canceled() {}
		});
		// While the slider moves, the dialog shows the step converted to a truncated percentage,
		// e.g. step 66 shows 99%.
		dialog.setLabelRenderer(new CheckBoxAndSliderDialogLabelRenderer() {
			@Override
			public String renderLabel(int sliderValue) {
				return (int)(seekbarValueToKeyboardHeightValue(sliderValue) * 100) + "%";
			}
		});
		dialog.show();
	}
	
	private void chooseKeyboarHeightPortraitActionPerformed(){
		// Same flow as the landscape dialog, applied to the portrait scale and its label.
		CheckBoxAndSliderDialog dialog = new CheckBoxAndSliderDialog(getActivity(), "" + getText(R.string.general_change_setting), "" + getText(R.string.settings_keyboard_heihgt_in_portrait), false, 0, KEYBOARD_HEIGHT_SCALE_SEEKBAR_MAX, true, keybordHeightValueToRange0ToSeekbarRange(BrightKeyboardOptions.getPortraitKeyboardHeightScale(getActivity())), new CheckBoxAndSliderDialogListener() {
			@Override
			public void okActionPerformed(boolean checkboxValue, int sliderValue) {
				BrightKeyboardOptions.setPortraitKeyboardHeightScale(getActivity(), seekbarValueToKeyboardHeightValue(sliderValue));
				updateKeyboardHeightPortraitTextView();
			}
			
			@Override
			public void canceled() {
				
			}
		});
		dialog.setLabelRenderer(new CheckBoxAndSliderDialogLabelRenderer() {
			@Override
			public String renderLabel(int sliderValue) {
				return (int)(seekbarValueToKeyboardHeightValue(sliderValue) * 100) + "%";
			}
		});
		
		dialog.show();
	}

	private void codeActionPerformed(){
		// Every occurrence of [demo version] is removed from the entered text and the result is
		// lowercased before setCode stores it; any exception from setCode goes to handleError.
		EasyAndroidGUIUtil.showInputDialog(getActivity(), " ", " ", null, new EasyAndroidGUIUtil.InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					BrightKeyboardOptions.setCode(getActivity(), value.replace("[demo version]", "").toLowerCase());
				}catch(Exception ex){
					BrightKeyboardUtil.handleError(getActivity(), ex, true);
				}
			}
			@Override
			public void cancelActionPerformed() {
			}
		});
	}


	private void toggleGapActionPerformed(){
		// Reads the flag, stores its negation and refreshes the label; unlike the notification
		// toggle, nothing is started here.
		BrightKeyboardOptions.setUseGap(getActivity(), !BrightKeyboardOptions.getUseGap(getActivity()));
		updateGapValueTextView();
	}
	
	private void toggleClipboardHistoryActionPerformed(){
		BrightKeyboardOptions.setClipboardHistoryEnabled(getActivity(), !BrightKeyboardOptions.getClipboardHistoryEnabled(getActivity()));
		updateClipboardHistoryValueTextView();
	}
	
	private void changeKeyRepeatSpeedActionPerformed(){
		// The slider is bounded to 60..2000 and starts at the stored speed truncated to int; OK
		// stores the slider value as it is and refreshes the per-minute label.
		CheckBoxAndSliderDialog dialog = new CheckBoxAndSliderDialog(getActivity(), getString(R.string.general_change_setting), getString(R.string.settings_key_repeats_per_minute), false, MINIMUM_KEY_REPEATS_PER_MINUTE, MAXIMUM_KEY_REPEATS_PER_MINUTE, true, (int)BrightKeyboardOptions.getKeyRepeatsPerMinute(getActivity()), new CheckBoxAndSliderDialogListener() {
			@Override
			public void okActionPerformed(boolean checkboxValue, int sliderValue) {
				BrightKeyboardOptions.setKeyRepeatsPerMinute(getActivity(), sliderValue);
				updateKeyRepeatSpeedTextView();
			}
			
			@Override
			public void canceled() {
			}
		});
		
		dialog.show();
		
	}

}
