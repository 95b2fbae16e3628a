/*
 * Shows a keyboard's layout settings as rows of an Android list and lets each row be edited
 * through a dialog. The constructor and every successful edit call updatePropertyFields, which
 * copies values from the BrightKeyboardKeyboard into an ordered key list plus an EnumMap. getCount
 * and getView read only that copy, not the keyboard. edit picks a dialog by row position; on OK
 * the dialog writes the new value into the keyboard, then saveAndUpdate asks the listener to
 * persist it, rebuilds the copy and notifies the list. Errors go to
 * BrightKeyboardUtil.handleError.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil.InputDialogListener;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil.SelectStringDialogListener;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class KeyboardPropertiesListViewAdapter extends ArrayAdapter<String> {
	
	/**
	 * Id of the single TextView in each row layout that receives the whole 'name: value' text.
	 */
	private int HEADING_LABEL_VIEW_ID = R.id.list_view_row_keyboard_properties_heading_text_textView;
	
	/**
	 * Called by saveKeyboard after each accepted edit; the adapter does not persist anything
	 * itself.
	 */
	private KeyboardPropertiesListViewAdapterListener listener;
	
	private BrightKeyboardKeyboard keyboard;
	private Activity activity;
	
	/**
	 * Row order: position i in the list is propertiesKeys.get(i), so this list, not the enum,
	 * decides what appears where.
	 */
	private List<Property> propertiesKeys = new ArrayList<Property>();
	/**
	 * Values read from the keyboard at the last refresh, looked up by the key taken from
	 * propertiesKeys.
	 */
	private EnumMap<Property, Object> propertiesMap = new EnumMap<Property, Object>(Property.class);
	
    public KeyboardPropertiesListViewAdapter(Activity activity, BrightKeyboardKeyboard keyboard, KeyboardPropertiesListViewAdapterListener listener) {
        // The ArrayAdapter gets an empty String list it never uses; getCount and getView are
        // overridden to read propertiesKeys and propertiesMap instead.
        super(activity, R.layout.list_view_row_keyboard_properties, new ArrayList<String>());
        this.listener = listener;
        this.keyboard = keyboard;
        this.activity = activity;
        
        // Fills the rows before the list first asks for its count, otherwise it would show zero
        // rows.
        updatePropertyFields();
    }

    /**
     * Rebuilds the rows from the keyboard; both collections are cleared first so a refresh
     * replaces the fifteen rows instead of appending a second copy of them.
     */
    private void updatePropertyFields(){
        propertiesKeys.clear();
        propertiesMap.clear();
    	set(propertiesKeys, propertiesMap, Property.FIRST_SUB_LAYOUT, keyboard.getFirstSubLayoutName());
        set(propertiesKeys, propertiesMap, Property.SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER, keyboard.getConfigSubLayoutForInputTypeNumber());
        set(propertiesKeys, propertiesMap, Property.GRID_SIZE_X, keyboard.getConfigGridSizeX());
        set(propertiesKeys, propertiesMap, Property.GRID_SIZE_Y, keyboard.getConfigGridSizeY());
        set(propertiesKeys, propertiesMap, Property.DEFAULT_KEY_WIDTH, keyboard.getConfigDefaultKeyWidth());
        set(propertiesKeys, propertiesMap, Property.DEFAULT_KEY_HEIGHT, keyboard.getConfigDefaultKeyHeight());
        set(propertiesKeys, propertiesMap, Property.KEY_EDGE_RADIUS, keyboard.getConfigKeyEdgeRadius());
        set(propertiesKeys, propertiesMap, Property.KEY_MARGIN_X, keyboard.getConfigKeyMarginX());
        set(propertiesKeys, propertiesMap, Property.KEY_MARGIN_Y, keyboard.getConfigKeyMarginY());
        set(propertiesKeys, propertiesMap, Property.SHINE_AREA_HEIGHT, keyboard.getConfigShineAreaHeight());
        set(propertiesKeys, propertiesMap, Property.IMAGE_LABEL_MARGIN_X, keyboard.getConfigImageLabelMarginX());
        set(propertiesKeys, propertiesMap, Property.IMAGE_LABEL_MARGIN_Y, keyboard.getConfigImageLabelMarginY());
        set(propertiesKeys, propertiesMap, Property.PLAIN_TEXT_SIZE_FACTOR, keyboard.getConfigPlainTextSizeFactor());
        set(propertiesKeys, propertiesMap, Property.SHIFT_TEXT_SIZE_FACTOR, keyboard.getConfigShiftTextSizeFactor());
        set(propertiesKeys, propertiesMap, Property.ALT_TEXT_SIZE_FACTOR, keyboard.getConfigAltTextSizeFactor());
    }
    
    
	/**
	 * Appends the key as the next row and stores its value; calling it twice for one key would
	 * give two rows showing the same, latest value.
	 */
	private void set(List<Property> propertiesKeys, EnumMap<Property, Object> propertiesMap, Property key, Object value) {
		propertiesKeys.add(key);
		propertiesMap.put(key, value);
	}

	@Override
    public int getCount() {
        // Fifteen after every refresh, one per set call in updatePropertyFields.
        return propertiesKeys.size();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, so convertView is not reused and a row never
        // carries state from an earlier position.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_view_row_keyboard_properties, parent, false);
        
        // Looked up in the freshly inflated row; the layout must contain this id, or findViewById
        // returns null and setText below fails.
        TextView headingLabelView = (TextView) rowView.findViewById(HEADING_LABEL_VIEW_ID);
        
        // Position maps through the key list to the map, e.g. position 2 gives GRID_SIZE_X and its
        // grid size value.
        Property key = propertiesKeys.get(position);
        Object value = propertiesMap.get(key);
        headingLabelView.setText(createHeadingText(key, value));
        return rowView;
    }

	/**
	 * Builds the row text by matching the key with ==, which works because enum constants are
	 * singletons; each branch puts a readable name before the value.
	 */
	private CharSequence createHeadingText(Property key, Object value) {
		if(key == null){
            return "(key is null)";
		} else if(key == Property.FIRST_SUB_LAYOUT){
            // A null first sub layout name prints as 'null' inside the quotes, since Java string
            // concatenation renders null that way.
            return "first sub layout: '" + value + "'";
		} else if(key == Property.SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER){
			return "sub layout for input type number: " + EasyUtil.nullValue(value, "(none)");
		} else if(key == Property.GRID_SIZE_X){
			return "grid size x: " + value;
		} else if(key == Property.GRID_SIZE_Y){
			return "grid size y: " + value;
		} else if(key == Property.DEFAULT_KEY_WIDTH){
			return "default key width: " + value;
		} else if(key == Property.DEFAULT_KEY_HEIGHT){
			return "default key height: " + value;
		} else if(key == Property.KEY_EDGE_RADIUS){
			return "key edge radius: " + value;
		} else if(key == Property.KEY_MARGIN_X){
			return "key margin X: " + value;
		} else if(key == Property.KEY_MARGIN_Y){
			return "key margin Y: " + value;
		} else if(key == Property.SHINE_AREA_HEIGHT){
			return "shine area height: " + value;
		} else if(key == Property.IMAGE_LABEL_MARGIN_X){
			return "image label margin x: " + value;
		} else if(key == Property.IMAGE_LABEL_MARGIN_Y){
			return "image label margin y: " + value;
		} else if(key == Property.PLAIN_TEXT_SIZE_FACTOR){
			return "plain text size factor: " + value;
		} else if(key == Property.SHIFT_TEXT_SIZE_FACTOR){
			return "shift text size factor: " + value;
		} else if(key == Property.ALT_TEXT_SIZE_FACTOR){
			return "alt text size factor: " + value;
		} else {
			// Not reached for keys filled by updatePropertyFields, since every one of them has a
			// branch above.
			return "(Unknown key: " + key + ", value = " + value + ")";
		}
	}

	/**
	 * Opens the editor dialog for the row at position; the activity given here, not the field,
	 * hosts the dialog and receives errors raised in this method.
	 */
	public void edit(final Activity activity, int position) {
		// Runs outside the try, so a position outside 0..getCount()-1 throws
		// IndexOutOfBoundsException to the caller instead of reaching handleError.
		Property key = propertiesKeys.get(position);
		try {
			if(key == Property.FIRST_SUB_LAYOUT){
				editPropertyFirstSubLayout(activity);
			} else if(key == Property.SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER){
				editPropertySubLayoutForInputTypeNumber(activity);
			} else if(key == Property.GRID_SIZE_X){
				editPropertyGridSizeX(activity);
			} else if(key == Property.GRID_SIZE_Y){
				editPropertyGridSizeY(activity);
			} else if(key == Property.DEFAULT_KEY_WIDTH){
				editPropertyDefaultKeyWidth(activity);
			} else if(key == Property.DEFAULT_KEY_HEIGHT){
				editPropertyDefaultKeyHeight(activity);
			} else if(key == Property.KEY_EDGE_RADIUS){
				editPropertyKeyEdgeRadius(activity);
			} else if(key == Property.KEY_MARGIN_X){
				editPropertyKeyMarginX(activity);
			} else if(key == Property.KEY_MARGIN_Y){
				editPropertyKeyMarginY(activity);
			} else if(key == Property.SHINE_AREA_HEIGHT){
				editPropertyShineAreaHeight(activity);
			} else if(key == Property.IMAGE_LABEL_MARGIN_X){
				editPropertyImageLabelMarginX(activity);
			} else if(key == Property.IMAGE_LABEL_MARGIN_Y){
				editPropertyImageLabelMarginY(activity);
			} else if(key == Property.PLAIN_TEXT_SIZE_FACTOR){
				editPropertyPlainTextSizeFactor(activity);
			} else if(key == Property.SHIFT_TEXT_SIZE_FACTOR){
				editPropertyShiftTextSizeFactor(activity);
			} else if(key == Property.ALT_TEXT_SIZE_FACTOR){
				editPropertyAltTextSizeFactor(activity);
			} else {
				// Routed to the catch below like any dialog failure, so an unmapped key ends in
				// handleError rather than escaping edit.
				throw new Exception("Unknown key: " + key);
			}
		} catch(Exception ex){
			BrightKeyboardUtil.handleError(activity, ex, true);
		}
	}

	/**
	 * Wraps any listener failure in an exception with a fixed message, keeping the original as the
	 * cause for handleError.
	 */
	private void saveKeyboard() throws Exception {
		try {
			listener.saveKeyboard();
		} catch (Exception e) {
			throw new Exception("Could not save keyboard", e);
		}
	}

	private void editPropertyFirstSubLayout(final Activity activity) {
		// Copies the names so the dialog list is separate from the keyboard's collection; order
		// stays as the keyboard returns it.
		List<String> values = new ArrayList<String>(keyboard.getSubLayoutNames()); //not sorting here
		
		EasyAndroidGUIUtil.showSelectStringDialog(activity, "First Sub Layout", values, new SelectStringDialogListener() {
			@Override
			public void okActionPerformed(String selection) {
				// The chosen name is stored as given, then saved and the rows refreshed.
				keyboard.setFirstSubLayout(selection);
				saveAndUpdate();
			}
			
			// Cancelling leaves the keyboard and the rows unchanged.
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertySubLayoutForInputTypeNumber(final Activity activity) {
		List<String> values = new ArrayList<String>();
		// Index 0 is a marker for 'no sub layout'; the real names follow in keyboard order.
		values.add("<none>");
		values.addAll(keyboard.getSubLayoutNames()); //not sorting here
		
		EasyAndroidGUIUtil.showSelectStringDialog(activity, "Sub Layout For Input Type Number", values, new SelectStringDialogListener() {
			@Override
			public void okActionPerformed(String selection) {
				if("<none>".equals(selection)){
					keyboard.setConfigSubLayoutForInputTypeNumber(null);
				} else {
					keyboard.setConfigSubLayoutForInputTypeNumber(selection);
				}
				saveAndUpdate();
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	/**
	 * Each numeric editor below follows one pattern: show the current value, parse the text as a
	 * double, reject zero and negatives with a toast, else write, save and refresh.
	 */
	private void editPropertyGridSizeX(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Grid Size X", "Enter value", keyboard.getConfigGridSizeX(), new InputDialogListener() {
			
			@Override
			public void okActionPerformed(String value) {
				try {
					// Worked cases: '2.5' is stored; '0' or '-1' only shows 'Wrong value'; 'abc'
					// makes parseDouble throw NumberFormatException, caught below.
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						// Uses adjustGridSizeX rather than a plain setter, unlike the other
						// numeric properties.
						keyboard.adjustGridSizeX(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					// Also catches exceptions from the keyboard call; saveAndUpdate handles its
					// own save errors and does not rethrow.
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyGridSizeY(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Grid Size Y", "Enter value", keyboard.getConfigGridSizeY(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						// Same path as grid size X, through adjustGridSizeY.
						keyboard.adjustGridSizeY(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyDefaultKeyWidth(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Default Key Width", "Enter value", keyboard.getConfigDefaultKeyWidth(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigDefaultKeyWidth(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyDefaultKeyHeight(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Default Key Height", "Enter value", keyboard.getConfigDefaultKeyHeight(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigDefaultKeyHeight(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyKeyEdgeRadius(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Key Edge Radius", "Enter value", keyboard.getConfigKeyEdgeRadius(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						// The cast truncates toward zero after the > 0 check, so 3.9 stores 3 and
						// 0.5 stores 0.
						keyboard.setConfigKeyEdgeRadius((int)doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyKeyMarginX(final Activity activity) {
		// The title 'Key Margin' is shared with the Y editor; only the property read and written
		// differs.
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Key Margin", "Enter value", keyboard.getConfigKeyMarginX(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigKeyMarginX(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyKeyMarginY(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Key Margin", "Enter value", keyboard.getConfigKeyMarginY(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigKeyMarginY(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyShineAreaHeight(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Shine Area Height", "Enter value", keyboard.getConfigShineAreaHeight(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigShineAreaHeight(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyImageLabelMarginX(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Image Label Margin X", "Enter value", keyboard.getConfigImageLabelMarginX(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigImageLabelMarginX(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyImageLabelMarginY(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Image Label Margin Y", "Enter value", keyboard.getConfigImageLabelMarginY(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigImageLabelMarginY(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyPlainTextSizeFactor(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Plain Text Size Factor", "Enter value", keyboard.getConfigPlainTextSizeFactor(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						// Any positive factor is accepted, e.g. 0.01 or 100; only values <= 0 are
						// refused.
						keyboard.setConfigPlainTextSizeFactor(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyShiftTextSizeFactor(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Shift Text Size Factor", "Enter value", keyboard.getConfigShiftTextSizeFactor(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigShiftTextSizeFactor(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}
	
	private void editPropertyAltTextSizeFactor(final Activity activity) {
		EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Alt Text Size Factor", "Enter value", keyboard.getConfigAltTextSizeFactor(), new InputDialogListener() {
			@Override
			public void okActionPerformed(String value) {
				try {
					double doubleValue = Double.parseDouble(value);
					if(doubleValue <= 0){
						BrightKeyboardUtil.toast(activity, "Wrong value", 2000);
					} else {
						keyboard.setConfigAltTextSizeFactor(doubleValue);
						saveAndUpdate();
					}
				} catch (Exception e) {
					BrightKeyboardUtil.handleError(activity, e, true);
				}
			}
			
			@Override
			public void cancelActionPerformed() {
			}
		});
	}

	/**
	 * Order matters: persist first, then re-read all values from the keyboard, then tell the list
	 * to redraw. If saving throws, the keyboard keeps the new value but the rows still show the
	 * old values.
	 */
	private void saveAndUpdate(){
		try {
			saveKeyboard();
			updatePropertyFields();
			notifyDataSetChanged();
		} catch(Exception ex){
			// Uses the adapter's stored activity, which may differ from the one passed to edit.
			BrightKeyboardUtil.handleError(activity, ex, true);
		}
	}
	
	/**
	 * Keys for the fifteen rows; declaration order here does not affect display order, which comes
	 * from updatePropertyFields.
	 */
	private enum Property {
		FIRST_SUB_LAYOUT,
		SUB_LAYOUT_FOR_INPUT_TYPE_NUMBER,
		GRID_SIZE_X,
		GRID_SIZE_Y,
		DEFAULT_KEY_WIDTH,
		DEFAULT_KEY_HEIGHT,
		KEY_EDGE_RADIUS,
		KEY_MARGIN_X,
		KEY_MARGIN_Y,
		SHINE_AREA_HEIGHT,
		IMAGE_LABEL_MARGIN_X,
		IMAGE_LABEL_MARGIN_Y,
		PLAIN_TEXT_SIZE_FACTOR,
		SHIFT_TEXT_SIZE_FACTOR,
		ALT_TEXT_SIZE_FACTOR,
	}
}
