/*
 * Shows and edits the settings of one named sub layout of a keyboard as rows in a list view.
 * updatePropertyFields reads each setting from the keyboard into an ordered key list and a value
 * map, and getCount and getView render rows from those two collections. A tap is passed to edit
 * with the row position, which opens a dialog or toggles the value. Each accepted change is
 * written to the keyboard, saved through the listener, and then the rows are rebuilt and the list
 * is told to redraw.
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
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class SubLayoutPropertiesListViewAdapter extends ArrayAdapter<String> {
    /**
     * Id of the text view inside each inflated row that receives the heading text.
     */
    private int HEADING_LABEL_VIEW_ID = R.id.list_view_row_sublayout_properties_heading_text_textView;

    /**
     * Row order for display. It is kept apart from the map because an EnumMap iterates in enum
     * declaration order, which differs from the order rows are added here.
     */
    private List<Property> propertiesKeys = new ArrayList<Property>();
    /**
     * Current value for each key in propertiesKeys, filled together with it by set.
     */
    private EnumMap<Property, Object> propertiesMap = new EnumMap<Property, Object>(Property.class);
    private SubLayoutPropertiesListViewAdapterListener listener;
    private Activity activity;
    private BrightKeyboardKeyboard keyboard;
    private String subLayoutName;

    /**
     * An empty list goes to ArrayAdapter because the row count and contents come from
     * propertiesKeys and propertiesMap instead.
     */
    public SubLayoutPropertiesListViewAdapter(Activity context, String subLayoutName, BrightKeyboardKeyboard keyboard,  SubLayoutPropertiesListViewAdapterListener listener) {
        super(context, R.layout.list_view_row_sublayout_properties, new ArrayList<String>());
        this.subLayoutName = subLayoutName;
        this.listener = listener;
        this.keyboard = keyboard;
        this.activity = context;
        updatePropertyFields();
    }

    /**
     * Rebuilds both collections from the keyboard. With a null subLayoutName no rows are added, so
     * getCount returns 0 and the list is empty. The boolean setting is stored as the string "yes"
     * or "no".
     */
    private void updatePropertyFields() {
        propertiesKeys.clear();
        propertiesMap.clear();
        if (subLayoutName != null) {
            set(propertiesKeys, propertiesMap, Property.SUB_LAYOUT_NAME, subLayoutName);
            set(propertiesKeys, propertiesMap, Property.NEXT_SUB_LAYOUT_NAME, keyboard.getNextSubLayoutName(subLayoutName));
            set(propertiesKeys, propertiesMap, Property.ISO639_PART_1_LANGUAGE, keyboard.getISO639Part1Language(subLayoutName));
            set(propertiesKeys, propertiesMap, Property.CLEAR_MODIFIER_KEYS_ON_OPEN, keyboard.getClearModifierKeysOnOpen(subLayoutName) ? "yes" : "no");
        }
    }
    /**
     * Adds the key to the order list and its value to the map, so the two stay in step. A repeated
     * key would appear twice in the list but keep only its last value in the map.
     */
    private void set(List<Property> propertiesKeys, EnumMap<Property, Object> propertiesMap, Property key, Object value)  {
        propertiesKeys.add(key);
        propertiesMap.put(key, value);
    }

    @Override
    public int getCount() {
        return propertiesKeys.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_view_row_sublayout_properties, parent, false);

        TextView headingLabelView = (TextView) rowView.findViewById(HEADING_LABEL_VIEW_ID);
        Property key = propertiesKeys.get(position);
        Object value = propertiesMap.get(key);
        headingLabelView.setText(createHeadingText(key, value));

        return rowView;
    }

    /**
     * The next sub layout and language values can be null when unset. For those, both the quoted
     * text and "(none)" are passed to nullValue, which picks the one shown.
     */
    private CharSequence createHeadingText(Property key, Object value) {
        if (key == null) return "(key is null)";
        if (key == Property.SUB_LAYOUT_NAME) return "sub layout name: '" + value + "'";
        if (key == Property.NEXT_SUB_LAYOUT_NAME) return "next sub layout name:  " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        if (key == Property.ISO639_PART_1_LANGUAGE) return "language (ISO 639-1):  " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        if (key == Property.CLEAR_MODIFIER_KEYS_ON_OPEN) return "clear modifier keys on open: " + value;
        return "(Unknown key: " + key +", value = " + value + ")";
    }

        /**
         * Maps a row position to the editor for that key. Any exception from the editors,
         * including the one for an unrecognised key, is reported through handleError.
         */
        public void edit(Activity activity, int position) {
        Property key = propertiesKeys.get(position);
        try {
            if (key == Property.SUB_LAYOUT_NAME) {
                editPropertySubLayoutName(activity);
            } else if (key == Property.NEXT_SUB_LAYOUT_NAME) {
                editPropertyNextSubLayoutName(activity);
            } else if (key == Property.ISO639_PART_1_LANGUAGE) {
                editPropertyISO639Part1Languages(activity);
            } else if (key == Property.CLEAR_MODIFIER_KEYS_ON_OPEN) {
                editPropertyClearModifierKeysOnOpen(activity);
            } else {
                throw new Exception("Unknown key: " + key);
            }
        } catch(Exception ex) {
            BrightKeyboardUtil.handleError(activity, ex, true);
        }

    }


    /**
     * Wraps a listener failure so the reported error states that saving the keyboard failed, with
     * the original exception as its cause.
     */
    private void saveKeyboard() throws Exception {
        try {
            listener.saveKeyboard();
        } catch(Exception ex) {
            throw new Exception("Could not save keyboard", ex);
        }
    }

    /**
     * The existing names are read once, before the dialog opens. An empty or null entry does
     * nothing. A taken name shows a toast and reopens the dialog with the old name still filled
     * in. On success the field is updated before saveAndUpdate, so the rebuilt rows read the
     * keyboard under the new name.
     */
    private void editPropertySubLayoutName(Activity activity) {

        Set<String> existingSubLayoutNames = new HashSet<String>(keyboard.getSubLayoutNames());
                EasyAndroidGUIUtil.showInputDialog(activity, "Sub Layout Name", "Name", subLayoutName, new EasyAndroidGUIUtil.InputDialogListener() {
                    @Override
                    public void okActionPerformed(String value) {
                        if (value != null && value.length() != 0) {
                            if (existingSubLayoutNames.contains(value)) {
                                BrightKeyboardUtil.toast(activity, "There already is a sub layout with name '" + value + "'.", 2000);
                                editPropertySubLayoutName(activity);
                            } else {
                                keyboard.renameSubLayout(subLayoutName, value);
                                BrightKeyboardOptions.setEditorCurrentSubLayoutName(activity, value);
                                subLayoutName = value;
                                saveAndUpdate();
                            }
                        }
                    }

                    @Override
                    public void cancelActionPerformed() {
                        //do nothing
                    }
                });
    }
    
    private void editPropertyNextSubLayoutName(Activity activity) {
        List<String> values = new ArrayList<String>(keyboard.getSubLayoutNames());
        values.add(0, "<none>");
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Next Sub Layout", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String newValue) {
                if (newValue != null) {
                    if ("<none>".equals(newValue)) {
                        keyboard.setNextSubLayout(subLayoutName, null);
                    } else {
                        keyboard.setNextSubLayout(subLayoutName, newValue);
                    }
                    saveAndUpdate();
                }
            }

            @Override
            public void cancelActionPerformed() {
                //Do nothing
            }
        });
    }

    private void editPropertyISO639Part1Languages(Activity activity) {
        List<String> values = new ArrayList<String>(getISO639Part1Languages());
        values.add(0, "<none>");
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Language (ISO 639-1)", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String newValue) {
                if (newValue != null) {
                    if ("<none>".equals(newValue)) {
                        keyboard.setISO639Part1Languages(subLayoutName, null);
                    } else {
                        keyboard.setISO639Part1Languages(subLayoutName, newValue);
                    }
                    saveAndUpdate();
                }
            }

            @Override
            public void cancelActionPerformed() {
                //Do nothing
            }
        });
    }

    /**
     * The TreeSet sorts the codes from Locale.getISOLanguages alphabetically and drops duplicates,
     * and the result is copied into a list the caller can change.
     */
    private List<String> getISO639Part1Languages() {
        List<String> result = new ArrayList<String>(new TreeSet<String>(Arrays.asList(Locale.getISOLanguages())));
        return result;
    }


    /**
     * Flips the current boolean with no dialog, then saves and refreshes.
     */
    private void editPropertyClearModifierKeysOnOpen(Activity activity) {
        keyboard.setClearModifierKeysOnOpen(subLayoutName, !keyboard.getClearModifierKeysOnOpen(subLayoutName));
        saveAndUpdate();
    }

    /**
     * The save runs first. If it throws, the rows are not rebuilt and the error is shown, although
     * the keyboard object has already been changed by the caller.
     */
    private void saveAndUpdate() {
        try {
            saveKeyboard();
            updatePropertyFields();
            notifyDataSetChanged();
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(activity, e, true);
        }
    }

    /**
     * Declaration order does not set the row order; updatePropertyFields does.
     */
    private enum Property {
        SUB_LAYOUT_NAME,
        NEXT_SUB_LAYOUT_NAME,
        CLEAR_MODIFIER_KEYS_ON_OPEN,
        ISO639_PART_1_LANGUAGE

    }
}
