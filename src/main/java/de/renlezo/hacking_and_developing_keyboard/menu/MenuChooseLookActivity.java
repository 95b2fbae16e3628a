/*
 * Lets the user pick how the keyboard looks (a predefined look, custom colors, or a custom image)
 * and set the text size and image transparency, with a live MenuKeyboardView preview. Each control
 * writes its choice straight into BrightKeyboardOptions, and updateKeyboardView then sets the
 * preview up again from those stored options. onResume sets the controls from the stored options
 * and starts a 500 ms Timer that reschedules itself; onPause cancels it. Each tick checks for
 * color and text size changes, refreshes the preview's hue and drives thumbnail creation. In dev
 * builds, menu items render predefined looks to PNG files, using the timer, the keyboard-loaded
 * callback and an AsyncTask in turn.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.renlezo.generalclasses.android.gui.ColorPickerDialog;
import de.renlezo.generalclasses.android.gui.ColorPickerDialog.OnColorConfirmedListener;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions.SkinType;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class MenuChooseLookActivity extends Activity {
	/**
	 * Request code for the image picker; onActivityResult handles only this code.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 1;

	/**
	 * Lower bound of the text size scale; the seek bar covers the range from this value up to 1.0.
	 */
	protected static final double MINIMUM_TEXT_SIZE = 0.5;
	
	private RadioButton predefinedLookRadioButton;
	private RadioButton customColorRadioButton;
	private RadioButton customImageRadioButton;
	private Spinner predefinedLookSpinner;
	private ImageButton choosePredefinedLookButton;
	private Button customColorBackgroundButton;
	private Button customColorKeyButton;
	private Button customColorTextButton;
	private Button customColorAltButton;
	private TextView customImageLabel;
	private TextView customImagePathLabel;
	private Button chooseCustomImageButton;
	private TextView customImageTranparancyLabel;
	private SeekBar customImageTranparancySeekBar;
	private MenuKeyboardView keyboardView;
	private PageIndicatorView pageIndicatorView;
	private SeekBar textSizeSeekBar;

	/**
	 * Created in onResume and cancelled and set to null in onPause; a null value tells
	 * onUpdateTimerEvent to stop rescheduling.
	 */
	private Timer timer;
	/**
	 * Milliseconds between update ticks; each tick is a one-shot task that schedules the next one.
	 */
	private static final long UPDATE_TIMER_DELAY = 500;
	/**
	 * Concatenation of the four custom color ints seen on the last tick. It starts empty, so the
	 * first tick always counts as a change.
	 */
	private String lastCustomColorSummary = "";
	/**
	 * Text size seek bar progress seen on the last tick, as a string; starting empty makes the
	 * first tick apply the text size.
	 */
	private String lastTextSizeSummary = "";
	
	/**
	 * Position in the look name list of the thumbnail being made.
	 */
	private int createThumbnailsCurrentIndex = 0;
	/**
	 * True from the start of a thumbnail run until the last look is written or an error occurs;
	 * while true the timer skips hue updates.
	 */
	private boolean createThumbnailsRunning = false;
	/**
	 * Set when the next look may be loaded; cleared while a look is loading and its bitmap is
	 * being written, so each look is loaded once.
	 */
	private boolean createThumbnailsReady = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu_choose_look);

		predefinedLookRadioButton = (RadioButton) findViewById(R.id.menu_choose_look_predefined_look_radio_button);
		// Only the check that turns on is acted on, so the radio buttons that get unchecked in the
		// same group don't store their skin type.
		predefinedLookRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					lookTypeSelected(SkinType.LOOK);
			}
		});
		
		customColorRadioButton = (RadioButton) findViewById(R.id.menu_choose_look_custom_color_radio_button);
		customColorRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					lookTypeSelected(SkinType.CUSTOM_COLOR);
			}
		});
		
		customImageRadioButton = (RadioButton) findViewById(R.id.menu_choose_look_custom_image_radio_button);
		customImageRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					lookTypeSelected(SkinType.CUSTOM_IMAGE);
			}
		});
		
		predefinedLookSpinner = (Spinner) findViewById(R.id.menu_choose_look_predefined_look_spinner);
		// Routes each spinner selection, whether from the user or from setSelection in
		// updatePredefinedLookSpinner, to predefinedLookSpinnerItemSelected.
		predefinedLookSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				predefinedLookSpinnerItemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		choosePredefinedLookButton = (ImageButton) findViewById(R.id.menu_choose_look_choose_predefined_look_button);
		// Opens the predefined look screen and closes this one, so this screen is not left on the
		// back stack.
		choosePredefinedLookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MenuChooseLookActivity.this, MenuPredefinedLookActivity.class);
				startActivity(intent);

				finish();
			}
		});

		customColorBackgroundButton = (Button) findViewById(R.id.menu_choose_look_custom_color_background_button);
		// The four custom color buttons are null-checked before their listeners are attached.
		if (customColorBackgroundButton != null)
			customColorBackgroundButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					chooseCustomColorBackgroundActionPerformed();
				}
			});

		customColorKeyButton = (Button) findViewById(R.id.menu_choose_look_custom_color_key_button);
		if (customColorKeyButton != null)
			customColorKeyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					chooseCustomColorKeyActionPerformed();
				}
			});

		customColorTextButton = (Button) findViewById(R.id.menu_choose_look_custom_color_text_button);
		if (customColorTextButton != null)
			customColorTextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					chooseCustomColorTextActionPerformed();
				}
			});

		customColorAltButton = (Button) findViewById(R.id.menu_choose_look_custom_color_alt_button);
		if (customColorAltButton != null)
			customColorAltButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					chooseCustomColorAltActionPerformed();
				}
			});

		customImageLabel = (TextView) findViewById(R.id.menu_choose_look_custom_image_label);
		customImagePathLabel = (TextView) findViewById(R.id.menu_choose_look_custom_image_value_label);

		chooseCustomImageButton = (Button) findViewById(R.id.menu_choose_look_choose_custom_image_button);
		chooseCustomImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseCustomImageActionPerformed();
			}
		});

		customImageTranparancyLabel = (TextView) findViewById(R.id.menu_choose_look_choose_custom_image_transparancy_label);
		customImageTranparancySeekBar = (SeekBar) findViewById(R.id.menu_choose_look_choose_custom_image_transparancy_seek_bar);
		// Maps progress to a fraction by dividing by 100 (progress 40 gives 0.4), stores it, and
		// reloads the preview at once.
		customImageTranparancySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				BrightKeyboardOptions.setCustomImageTransparancy(MenuChooseLookActivity.this, ((double) progress) / 100);
				updateKeyboardView();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		keyboardView = (MenuKeyboardView) findViewById(R.id.menu_choose_look_keyboard_view);
		keyboardView.setListener(new MenuKeyboardViewListener() {
			@Override
			public void keyboardLoaded() {
				keyboardViewKeyboardLoaded();
			}
			
			@Override
			public void flingUp() {
			}

			@Override
			public void flingRight() {
				// A fling right goes to the previous look and a fling left to the next one, but
				// only while the predefined look mode is active.
				if (BrightKeyboardOptions.getSkinType(MenuChooseLookActivity.this)==SkinType.LOOK) {
					navigatePredefinedLook(-1);
				}
			}

			@Override
			public void flingLeft() {
				if (BrightKeyboardOptions.getSkinType(MenuChooseLookActivity.this)==SkinType.LOOK) {
					navigatePredefinedLook(+1);
				}
			}

			@Override
			public void flingDown() {
			}
		});

		pageIndicatorView = (PageIndicatorView) findViewById(R.id.menu_choose_look_predefined_look_page_indicator);

		textSizeSeekBar = (SeekBar) findViewById(R.id.menu_choose_look_text_size_seek_bar);
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Linear map from progress to size: with a max of 100 and progress 50, the share
				// is 0.5 and the size is 0.5 + 0.5 * 0.5 = 0.75. The preview text size is not set
				// here; the timer sees the new progress and applies it.
				double progressShare = ((double) progress)/textSizeSeekBar.getMax();
				double variableShare = 1 - MINIMUM_TEXT_SIZE;
				double size = MINIMUM_TEXT_SIZE + progressShare * variableShare;
				BrightKeyboardOptions.setTextSize(MenuChooseLookActivity.this, size);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the stored image path, or the no-selection text when there is none.
		customImagePathLabel.setText(EasyUtil.nullValue(BrightKeyboardOptions.getCustomImagePath(this), "" + getText(R.string.general_no_selection)));
		
		// Inverse of the transparency listener: 0.4 is stored, so the bar is set to 40, truncated
		// to an int.
		customImageTranparancySeekBar.setProgress((int) (BrightKeyboardOptions.getCustomImageTransparency(this) * 100));

		// Inverse of the text size mapping: a stored 0.75 gives (0.25 / 0.5) * max, which is 50
		// for a max of 100.
		double progressBarShare =  BrightKeyboardOptions.getTextSize(this)-MINIMUM_TEXT_SIZE;
		double variableShare = 1 - MINIMUM_TEXT_SIZE;
		textSizeSeekBar.setProgress((int) (progressBarShare/variableShare * textSizeSeekBar.getMax()));

		//initialize radio button selection
		SkinType skinType = BrightKeyboardOptions.getSkinType(this);
		// setChecked only fires the radio listener when the state changes, and the listener then
		// stores the same skin type again and updates the views.
		if (skinType == SkinType.LOOK) {
			predefinedLookRadioButton.setChecked(true);
		} else if (skinType == SkinType.CUSTOM_COLOR) {
			customColorRadioButton.setChecked(true);
		} else if (skinType == SkinType.CUSTOM_IMAGE) {
			customImageRadioButton.setChecked(true);
		}

		// Started here and cancelled in onPause, so polling only runs while the activity is in the
		// foreground.
		timer = new Timer();
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	onUpdateTimerEvent();
            }
		}, UPDATE_TIMER_DELAY);
		
		try {
			// Any error from loading the current layout into the preview goes to handleError, and
			// onResume then continues with the remaining updates.
			keyboardView.setKeyboardLayoutName(BrightKeyboardOptions.getCurrentLayoutName(this));
			keyboardView.setSublayoutName(null);
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, true);
		}
		
		updatePredefinedLookSpinner();
		updateViewVisibilities();
		updateKeyboardView();
		updateCustomColorDisplay();
	}
	
	/**
	 * Fills the button with the chosen color and writes its label in the contrasting color picked
	 * by getDifferentColor.
	 */
	private void updateCustomColorButton(Button button, int colorInt) {
		button.setBackgroundColor(colorInt);
		button.setTextColor(getDifferentColor(colorInt));
		button.invalidate();
	}

	private void updateCustomColorDisplay() {
		updateCustomColorButton(customColorKeyButton, BrightKeyboardOptions.getCustomColor(this));
		updateCustomColorButton(customColorBackgroundButton, BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(this));
		updateCustomColorButton(customColorAltButton, BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(this));
		updateCustomColorButton(customColorTextButton, BrightKeyboardUtil.getCustomKeyMainTextColorOrDefault(this));
	}

	/**
	 * Returns whichever of three fixed colors is farthest from the given one. For example, if the
	 * red distance is 100, the green distance is 80 and the raw blue distance is 60, then blue
	 * scores 120 and wins. Ties go to blue first, then green.
	 */
	private int getDifferentColor(int colorInt) {
		int red = Color.argb(255, 255, 0, 0);
		int green = Color.argb(255, 100, 255, 100);
		int blue = Color.argb(255, 100, 100, 255);
		int distR = BrightKeyboardUtil.calculateColorDistance(colorInt, red);
		int distG = BrightKeyboardUtil.calculateColorDistance(colorInt, green);
		int distB = BrightKeyboardUtil.calculateColorDistance(colorInt, blue)*2; //blue distance is weighted double
		int maxDist = Math.max(Math.max(distR, distG), distB);
		if (maxDist==distB) 
			return blue;
		else if (maxDist == distG) 
			return green;
		else
			return red;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling makes a pending tick's reschedule throw; setting the field to null makes a
		// tick that runs later stop without rescheduling.
		timer.cancel();
		timer = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_choose_look, menu);
		
		// The two thumbnail items are shown only in dev builds.
		if (BrightKeyboardUtil.isDevVersion()) {
			MenuItem createThumbnailsItem = menu.findItem(R.id.action_choose_look_create_thumbnails);
			createThumbnailsItem.setVisible(true);
			
			MenuItem createSingleThumbnailItem = menu.findItem(R.id.action_choose_look_create_single_thumbnail);
			createSingleThumbnailItem.setVisible(true);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_choose_look_create_thumbnails) {
			startCreateThumbnails();
			return true;
		} else if (id == R.id.action_choose_look_create_single_thumbnail) {
			createSingleThumbnail();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only sets the flags; the next timer tick sees the flags and loads the first look.
	 */
	private void startCreateThumbnails() {
		createThumbnailsCurrentIndex = 0;
		createThumbnailsRunning = true;
		createThumbnailsReady = true;
	}
	
	private void updateViewVisibilities() {
		// Each of the three control groups is visible only for its own skin type and is GONE
		// otherwise.
		int lookVisibility = View.GONE;
		int customColorVisibility = View.GONE;
		int customImageVisibility = View.GONE;

		SkinType skinType = BrightKeyboardOptions.getSkinType(this);
		if (skinType == SkinType.LOOK) {
			lookVisibility = View.VISIBLE;
		} else if (skinType == SkinType.CUSTOM_COLOR) {
			customColorVisibility = View.VISIBLE;
		} else if (skinType == SkinType.CUSTOM_IMAGE) {
			customImageVisibility = View.VISIBLE;
		}

		predefinedLookSpinner.setVisibility(lookVisibility);
		choosePredefinedLookButton.setVisibility(lookVisibility);
		pageIndicatorView.setVisibility(lookVisibility);
		customColorBackgroundButton.setVisibility(customColorVisibility);
		customColorKeyButton.setVisibility(customColorVisibility);
		customColorTextButton.setVisibility(customColorVisibility);
		customColorAltButton.setVisibility(customColorVisibility);
		customImageLabel.setVisibility(customImageVisibility);
		customImagePathLabel.setVisibility(customImageVisibility);
		customImageTranparancyLabel.setVisibility(customImageVisibility);
		chooseCustomImageButton.setVisibility(customImageVisibility);
		customImageTranparancySeekBar.setVisibility(customImageVisibility);
	}

	private void lookTypeSelected(SkinType skinType) {
		BrightKeyboardOptions.setSkinType(this, skinType);
		updateViewVisibilities();
		updateKeyboardView();
	}

	private void updatePredefinedLookSpinner() {
		// A copy of all look names feeds the spinner. If the stored look is not in the list, the
		// first look is stored and selected instead. The page indicator shows the index out of the
		// total count.
		List<String> lookNames = new ArrayList<String>(BrightKeyboardKeyboard.getAllLookNames());
		predefinedLookSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_small, lookNames));
		
		int index = lookNames.indexOf(BrightKeyboardOptions.getCurrentLookName(this));
		if (index>=0) { 
			predefinedLookSpinner.setSelection(index);
		} else {
			BrightKeyboardOptions.setCurrentLook(this, lookNames.get(0));
			predefinedLookSpinner.setSelection(0);
			index = 0;
		}
		pageIndicatorView.setPos(index);
		pageIndicatorView.setAmount(lookNames.size());
	}

	/**
	 * Moves the stored look by moveAmount and wraps at both ends. With 5 looks, index 0 minus 1
	 * becomes 4, and index 4 plus 1 becomes 0. An unknown current look has index -1, so +1 gives
	 * the first look and -1 gives the last.
	 */
	private void navigatePredefinedLook(int moveAmount) {
		try {
			List<String> lookNames = new ArrayList<String>(BrightKeyboardKeyboard.getAllLookNames());
			if (lookNames == null || lookNames.size() < 1) {
				return;
			}

			int index = lookNames.indexOf(BrightKeyboardOptions.getCurrentLookName(this));
			index = index + moveAmount;
			if (index < 0) {
				index = lookNames.size() -1;
			}
			if (index >= lookNames.size()) {
				index = 0;
			}
			BrightKeyboardOptions.setCurrentLook(this, lookNames.get(index));
			keyboardView.setKeyboardLookName(BrightKeyboardOptions.getCurrentLookName(this));

			// A move of 0 comes from a spinner selection, and rebuilding the spinner then is
			// skipped. Without this guard, a selection would trigger a rebuild, which would set
			// the selection again.
			if (moveAmount != 0) {
				updatePredefinedLookSpinner();
			}
			keyboardView.reloadKeyboard(true, false, "navigatePredefinedLook");
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, true);
		}
	}

	/**
	 * Runs on the Timer's own thread. The field is read into a local at the start, so a tick that
	 * runs during onPause works with the timer it was scheduled on.
	 */
	private void onUpdateTimerEvent() {
		Timer currentTimer = timer;
		// Custom color changes, including those confirmed in the color dialogs, reach the preview
		// only through this comparison, within about one tick.
		String customColorSummary = ""
				+ BrightKeyboardOptions.getCustomColor(this)
				+ BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(this)
				+ BrightKeyboardUtil.getCustomKeyMainTextColorOrDefault(this)
				+ BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(this);
		if (!customColorSummary.equals(lastCustomColorSummary)) {
			updateKeyboardView();
			lastCustomColorSummary = customColorSummary;
		}

		// Compares the bar position, not the stored size, so dragging the bar is picked up even
		// though its listener only stores the value.
		String textSizeSummary = ""
				+ textSizeSeekBar.getProgress();
		if (!textSizeSummary.equals(lastTextSizeSummary)) {
			keyboardView.setTextSize(BrightKeyboardOptions.getTextSize(this));
			keyboardView.redraw();
			lastTextSizeSummary = textSizeSummary;
		}

		// Hue refresh and redraw on every tick, except during a thumbnail run, when only
		// processCreateThumbnailsLogic drives reloads.
		if (keyboardView != null && !this.createThumbnailsRunning && keyboardView.getKeyboard()!=null) {
			keyboardView.getKeyboard().updateHue();
			keyboardView.redraw();
		}
		
		if (this.createThumbnailsRunning) {
			processCreateThumbnailsLogic();
		}

		if (currentTimer == null) {
			return;
		}
		try {
			currentTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	onUpdateTimerEvent();
	            }
			}, UPDATE_TIMER_DELAY);
		} catch (IllegalStateException e) {
			// The timer was cancelled in onPause; onResume starts a new one.
		}
	}

	private void processCreateThumbnailsLogic() {
		// The ready flag is cleared before reloading, so later ticks do nothing until
		// onPostExecute sets it again for the next look.
		if (this.createThumbnailsReady) {
			createThumbnailsReady = false;
			
			List<String> allLookNames = new ArrayList<String>(BrightKeyboardKeyboard.getAllLookNames());
			keyboardView.setKeyboardLookName(allLookNames.get(createThumbnailsCurrentIndex));
			pageIndicatorView.setPos(this.createThumbnailsCurrentIndex);

			boolean invalidate = true;
			keyboardView.reloadKeyboard(true, invalidate, "processCreateThumbnailsLogic");
		}
	}

	private void keyboardViewKeyboardLoaded() {
		// The loaded callback also fires for normal reloads, and it only acts during a thumbnail
		// run. It waits 2 s here and another 2 s in the background before writing the bitmap.
		if (this.createThumbnailsRunning) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ie) {
				
			}
			
			AsyncTask<Object, Object, Exception> task = new AsyncTask<Object, Object, Exception>() {
				@Override
				protected Exception doInBackground(Object... arg0) {
					try {
						Thread.sleep(2000);
						
					} catch (InterruptedException ie) {
						
					}
					List<String> allLookNames = new ArrayList<String>(BrightKeyboardKeyboard.getAllLookNames());
					String lookName = allLookNames.get(createThumbnailsCurrentIndex);

					try {
						// The file is named look_thumbnail_ plus the look name plus .png, in the
						// thumbnails dir, so the same look overwrites its earlier file.
						File outputFile = new File(BrightKeyboardUtil.getLookThumbnailsDir(), "look_thumbnail_" + lookName + ".png");
						keyboardView.writeBitmap(outputFile);
					} catch (Exception e) {
						return e;
					}

					return null;
				}
				
				@Override
				protected void onPostExecute(Exception exception) {
					// An error ends the run. Success moves to the next index and either finishes
					// with a dialog once every look is written, or sets the ready flag for the
					// next tick.
					if (exception!=null) {
						//error
						createThumbnailsRunning = false;
						BrightKeyboardUtil.handleError(MenuChooseLookActivity.this, exception, true);
					} else {
						//success
						List<String> allLookNames = new ArrayList<String>(BrightKeyboardKeyboard.getAllLookNames());
						createThumbnailsCurrentIndex++;
						if (createThumbnailsCurrentIndex >= allLookNames.size()) {
							//finished
							createThumbnailsRunning = false;
							EasyAndroidGUIUtil.showMessageDialog(MenuChooseLookActivity.this, "Done", "Thumbnails created");
						} else {
							//create next
							createThumbnailsReady = true;
						}
					}
				}
			};
			task.execute();
		}
	}
	
	private void createSingleThumbnail() {
		try {
			// The dialog is shown only when the bitmap was written.
			File outputFile = new File(BrightKeyboardUtil.getLookThumbnailsDir(), "look_thumbnail_" + BrightKeyboardOptions.getCurrentLookName(this) + ".png");
			keyboardView.writeBitmap(outputFile);
			EasyAndroidGUIUtil.showMessageDialog(this, "Done", "Single thumbnail created");
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(this, e, true);
		}
	}

	
	/**
	 * Stores the chosen look by spinner position, shows it in the preview and indicator, then
	 * calls navigatePredefinedLook(0) to apply the stored look again without rebuilding the
	 * spinner.
	 */
	private void predefinedLookSpinnerItemSelected(int position) {
		List<String> lookNames = new ArrayList<String>(BrightKeyboardKeyboard.getAllLookNames());
		if (lookNames == null || lookNames.size() < 1) {
			return;
		}
		BrightKeyboardOptions.setCurrentLook(this, lookNames.get(position));
		keyboardView.setKeyboardLookName(BrightKeyboardOptions.getCurrentLookName(this));
		pageIndicatorView.setPos(position);
		boolean refreshImage = true;
		boolean invalidate = false;
		keyboardView.reloadKeyboard(refreshImage, invalidate, "predefinedLookSpinnerItemSelected");
		
		navigatePredefinedLook(0);

	}

	private void updateKeyboardView() {
		// Exactly one of color, image path and look name is set on the preview for each skin type,
		// and the other two are cleared to null.
		SkinType skinType = BrightKeyboardOptions.getSkinType(this);
		if (skinType == SkinType.LOOK) {
			keyboardView.setCustomColor(null);
			keyboardView.setCustomImagePath(null);
			keyboardView.setKeyboardLookName(BrightKeyboardOptions.getCurrentLookName(this));
		} else if (skinType == SkinType.CUSTOM_COLOR) {
			// The preview uses the separately stored red, green and blue values, without the alpha
			// of the picked color.
			int colorInt = Color.rgb(BrightKeyboardOptions.getCustomColorRed(this), BrightKeyboardOptions.getCustomColorGreen(this), BrightKeyboardOptions.getCustomColorBlue(this));
			keyboardView.setCustomColor(colorInt);
			keyboardView.setCustomImagePath(null);
			keyboardView.setKeyboardLookName(null);
		} else if (skinType == SkinType.CUSTOM_IMAGE) {
			keyboardView.setCustomColor(null);
			keyboardView.setCustomImagePath(BrightKeyboardOptions.getCustomImagePath(this));
			keyboardView.setKeyboardLookName(null);
			keyboardView.setCustomImageTransparency(BrightKeyboardOptions.getCustomImageTransparency(this));
		}
		keyboardView.setActivity(this);
		boolean refreshImage = true;
		boolean invalidate = false;
		keyboardView.reloadKeyboard(refreshImage, invalidate, "updateKeyboardView");
	}
	
	private void chooseCustomImageActionPerformed() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// A cancelled picker changes nothing, and so does a result with no data URI.
		if (resultCode != RESULT_OK) 
			return;
		
		switch (requestCode) {
			case ACTIVITY_SELECT_IMAGE:
				Uri selectedImage = imageReturnedIntent.getData();
				if (selectedImage!=null) {
					// The content URI string is stored as the image path and shown in the preview
					// straight away.
					BrightKeyboardOptions.setCustomImagePath(this, selectedImage.toString());
					updateKeyboardView();
				}
				break;
		}
	}
	
	private void chooseCustomColorKeyActionPerformed() {
		ColorPickerDialog dialog = new ColorPickerDialog(this, BrightKeyboardOptions.getCustomColor(this), getString(R.string.menu_choose_look_custom_color), getString(R.string.menu_choose_look_red), getString(R.string.menu_choose_look_green), getString(R.string.menu_choose_look_blue), new OnColorConfirmedListener() {
			@Override
			public void colorConfirmed(int colorInt) {
				// The key color is stored as three separate channels, so its alpha is dropped. The
				// other three pickers store the full color int.
				BrightKeyboardOptions.setCustomColorRed(MenuChooseLookActivity.this, Color.red(colorInt));
				BrightKeyboardOptions.setCustomColorGreen(MenuChooseLookActivity.this, Color.green(colorInt));
				BrightKeyboardOptions.setCustomColorBlue(MenuChooseLookActivity.this, Color.blue(colorInt));
				updateCustomColorDisplay();
			}
		});
		dialog.show();
	}

	private void chooseCustomColorBackgroundActionPerformed() {
		ColorPickerDialog dialog = new ColorPickerDialog(this, BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(this), getString(R.string.menu_choose_look_custom_color), getString(R.string.menu_choose_look_red), getString(R.string.menu_choose_look_green), getString(R.string.menu_choose_look_blue), new OnColorConfirmedListener() {
			@Override
			public void colorConfirmed(int colorInt) {
				BrightKeyboardOptions.setCustomKeyboardBackgroundColor(MenuChooseLookActivity.this, colorInt);
				updateCustomColorDisplay();
			}
		});
		dialog.show();
	}

	private void chooseCustomColorTextActionPerformed() {

		ColorPickerDialog dialog = new ColorPickerDialog(this, BrightKeyboardUtil.getCustomKeyMainTextColorOrDefault(this), getString(R.string.menu_choose_look_custom_color), getString(R.string.menu_choose_look_red), getString(R.string.menu_choose_look_green), getString(R.string.menu_choose_look_blue), new OnColorConfirmedListener() {
			@Override
			public void colorConfirmed(int colorInt) {
				BrightKeyboardOptions.setCustomKeyMainTextColor(MenuChooseLookActivity.this, colorInt);
				updateCustomColorDisplay();
			}
		});
		dialog.show();
	}

	private void chooseCustomColorAltActionPerformed() {
		ColorPickerDialog dialog = new ColorPickerDialog(this, BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(this), getString(R.string.menu_choose_look_custom_color), getString(R.string.menu_choose_look_red), getString(R.string.menu_choose_look_green), getString(R.string.menu_choose_look_blue), new OnColorConfirmedListener() {
			@Override
			public void colorConfirmed(int colorInt) {
				BrightKeyboardOptions.setCustomKeyAltTextColor(MenuChooseLookActivity.this, colorInt);
				updateCustomColorDisplay();
			}
		});
		dialog.show();
	}

}
