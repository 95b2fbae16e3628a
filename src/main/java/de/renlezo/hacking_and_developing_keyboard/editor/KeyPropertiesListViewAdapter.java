/*
 * Presents one keyboard key's configuration as a list of text rows and lets the user change each
 * value through a dialog. updatePropertyFields takes a snapshot of the key's values, storing row
 * order in a list and values in an enum map, and getView renders a row from both. A tap goes
 * through edit to a dialog for that property. Each OK callback writes onto the shared key, then
 * saveAndUpdate asks the listener to persist the keyboard, rebuilds the snapshot and refreshes the
 * list. The rows depend on the key type, so a type change can add or remove rows after the
 * rebuild.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey.KeyType;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey.SplitMode;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.KeyCode;
import de.renlezo.hacking_and_developing_keyboard.CustomKeyCode;
import de.renlezo.hacking_and_developing_keyboard.EmojiUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The superclass gets an empty list. The row count and row content come from propertiesKeys
 * through the overridden getCount and getView, not from ArrayAdapter's own items.
 */
public class KeyPropertiesListViewAdapter extends ArrayAdapter<String> {

    /**
     * Appended to the message of the three character dialogs. The 'U+' form it shows is the
     * notation that cutOffOldChar and getCharOrEmojiHandleUnicode look for.
     */
    private static final String CHAR_EXAMPLE_TEXT = "  (e.g. 'a' or 'U+263A' for Unicode)";
    /**
     * The only view looked up in a row. getView finds it again in every newly inflated row.
     */
    private int HEADING_LABEL_VIEW_ID = R.id.list_view_row_key_properties_heading_text_textView;
    /**
     * One entry per visible row, in the order updatePropertyFields added them. The index here is
     * the position used by getView and edit.
     */
    private List<Property> propertiesKeys = new ArrayList<>();
    /**
     * Holds the value for each listed property as read from the key at the last rebuild, and may
     * hold null for unset entries. It is not re-read from the key until saveAndUpdate runs.
     */
    private EnumMap<Property, Object> propertiesMap = new EnumMap<>(Property.class);
    /**
     * The key being edited. Every dialog callback changes it directly before saving.
     */
    private BrightKeyboardKey key;
    /**
     * Supplies default key sizes for display, grid sizes for the range limits, and the sub layout
     * names offered by the layout dialogs.
     */
    private BrightKeyboardKeyboard keyboard;
    /**
     * Called by saveKeyboard to persist the keyboard after each change.
     */
    private KeyPropertiesListViewAdapterListener listener;
    private Activity activity;

    public KeyPropertiesListViewAdapter(Activity context, BrightKeyboardKey key, BrightKeyboardKeyboard keyboard, KeyPropertiesListViewAdapterListener listener){
        super(context, R.layout.list_view_row_key_properties, new ArrayList<String>());
        this.key = key;
        this.listener = listener;
        this.keyboard = keyboard;
        // Fills the rows at construction, so getCount is already correct before the list first
        // asks for views.
        updatePropertyFields(key);
        this.activity = context;
    }

    /**
     * Rebuilds both collections from scratch. Clearing first keeps repeated saveAndUpdate calls
     * from piling up duplicate rows. A null key leaves zero rows. The five geometry rows come
     * first, then the type row and its type-specific rows, then the three label and layout rows.
     */
    private void updatePropertyFields(BrightKeyboardKey key) {
        this.propertiesKeys.clear();
        this.propertiesMap.clear();

        if (key == null) {
            return;
        }

        set(propertiesKeys, propertiesMap, Property.LEFT, key.getConfigLeft());
        set(propertiesKeys, propertiesMap, Property.TOP, key.getConfigTop());
        set(propertiesKeys, propertiesMap, Property.WIDTH, key.getConfigWidth());
        set(propertiesKeys, propertiesMap, Property.HEIGHT, key.getConfigHeight());
        set(propertiesKeys, propertiesMap, Property.SPLIT_MODE, key.getConfigSplitMode());

        // Read once so the type row and the branch below agree on the same value.
        KeyType keyType = key.getConfigKeyType();

        set(propertiesKeys, propertiesMap, Property.KEY_TYPE, keyType);
        // Plain and plain-letter keys get three character rows. For a PLAIN key that gives 5 + 1 +
        // 3 + 3 = 12 rows: LEFT through SPLIT_MODE, KEY_TYPE, the three characters, then next
        // layout, label and image.
        if (EasyUtil.in(keyType, new KeyType[]{KeyType.PLAIN, KeyType.PLAIN_LETTER})) {
            set(propertiesKeys, propertiesMap, Property.PLAIN_CHAR_STRING, key.getConfigPlainCharString());
            set(propertiesKeys, propertiesMap, Property.SHIFT_CHAR_STRING, key.getConfigShiftCharString());
            set(propertiesKeys, propertiesMap, Property.ALT_CHAR_STRING, key.getConfigAltCharString());
        } else if (keyType == KeyType.FUNCTION){
            set(propertiesKeys, propertiesMap, Property.KEY_CODE, key.getConfigKeyCode());
        } else if (keyType == KeyType.OPTION) {
            set(propertiesKeys, propertiesMap, Property.KEY_CODE, key.getConfigKeyCode());
            // For option keys, the character and target layout rows are added only when getKeyCode
            // returns CHANGE_LAYOUT. Choosing that code in the key code dialog therefore adds six
            // rows after the rebuild.
            if (key.getKeyCode() == BrightKeyboardView.KeyCode.CHANGE_LAYOUT) {
                set(propertiesKeys, propertiesMap, Property.PLAIN_CHAR_STRING, key.getConfigPlainCharString());
                set(propertiesKeys, propertiesMap, Property.SHIFT_CHAR_STRING, key.getConfigShiftCharString());
                set(propertiesKeys, propertiesMap, Property.ALT_CHAR_STRING, key.getConfigAltCharString());
                set(propertiesKeys, propertiesMap, Property.TARGET_LAYOUT_NAME_PLAIN, key.getConfigTargetLayoutNamePlain());
                set(propertiesKeys, propertiesMap, Property.TARGET_LAYOUT_NAME_SHIFT, key.getConfigTargetLayoutNameShift());
                set(propertiesKeys, propertiesMap, Property.TARGET_LAYOUT_NAME_ALT, key.getConfigTargetLayoutNameAlt());
            }
        } else if (keyType == KeyType.TEXT) {
        } else if (keyType == KeyType.CUSTOM_CODE){
            // Without a custom code object only the value row appears, holding null. The three
            // modifier rows appear once a code exists. editPropertyKeyType creates one when
            // switching to CUSTOM_CODE.
            CustomKeyCode customKeyCode = key.getCustomKeyCode();
            if (customKeyCode == null) {
                set(propertiesKeys, propertiesMap, Property.CUSTOM_KEY_CODE_VALUE, null);
            } else {
                set(propertiesKeys, propertiesMap, Property.CUSTOM_KEY_CODE_VALUE, customKeyCode.getValue());
                set(propertiesKeys, propertiesMap, Property.CUSTOM_KEY_CODE_ALT, customKeyCode.isAlt());
                set(propertiesKeys, propertiesMap, Property.CUSTOM_KEY_CODE_SHIFT, customKeyCode.isShift());
                set(propertiesKeys, propertiesMap, Property.CUSTOM_KEY_CODE_CONTROL, customKeyCode.isControl());
            }
        } else if (EasyUtil.in(keyType, new KeyType[]{KeyType.ALT, KeyType.CONTROL, KeyType.SHIFT, KeyType.CAPS_LOCK, KeyType.SYSTEM_SYMBOL, KeyType.LABEL})) {
        }

        set(propertiesKeys, propertiesMap, Property.NEXT_LAYOUT_NAME, key.getConfigNextLayoutName());
        set(propertiesKeys, propertiesMap, Property.EXPLICIT_LABEL, key.getConfigExplicitLabel());
        set(propertiesKeys, propertiesMap, Property.LABEL_IMAGE_NAME, key.getConfigLabelImageName());
    }

    /**
     * Appends to the order list and puts into the map. A property set twice in one pass would show
     * two rows with the same last value, because the map keeps one value per constant. Each branch
     * above sets a property at most once.
     */
    private void set(List<Property> propertiesKeys, EnumMap<Property, Object> propertiesMap, Property key, Object value) {
        propertiesKeys.add(key);
        propertiesMap.put(key, value);
    }

    @Override
    public int getCount() {
        // Drives the row count, so the list never reads past propertiesKeys.
        return propertiesKeys.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_view_row_key_properties, parent, false);
        TextView headingLabelView = (TextView) rowView.findViewById(HEADING_LABEL_VIEW_ID);

        Property key = propertiesKeys.get(position);
        Object value = propertiesMap.get(key);
        headingLabelView.setText(createHeadingText(key, value));

        return rowView;
    }

    /**
     * Formats one row as 'name = value'. For example, LEFT with 0.25 gives 'left =0.25', with no
     * space after the equals sign. Properties that may be unset pass nullValue the formatted value
     * plus the text meant for an unset one, such as '(none)' or '(default)'.
     */
    private CharSequence createHeadingText(Property key, Object value) {
        if (key == null) {
            return "(key is null)";
        }

        if (key == Property.LEFT) {
            return "left =" + value;
        } else if (key == Property.TOP) {
            return "top =" + value;
        } else if (key == Property.WIDTH) {
            // The fallback text reads the keyboard's default width at render time, so it reflects
            // the keyboard's current default.
            return "width = " + EasyUtil.nullValue(value, "" + value, "(default, " + keyboard.getConfigDefaultKeyWidth() + ")");
        } else if (key == Property.HEIGHT) {
            return "height = " + EasyUtil.nullValue(value, "" + value, "(default, " + keyboard.getConfigDefaultKeyHeight() + ")");
        } else if (key == Property.SPLIT_MODE) {
            return "split mode = " + EasyUtil.nullValue(value, "" + value, "(default)");
        } else if (key == Property.PLAIN_CHAR_STRING) {
            return "plain char = '" + EasyUtil.nullValue(value, "" + value, "") + "'";
        } else if (key == Property.SHIFT_CHAR_STRING) {
            return "shift char = '" + EasyUtil.nullValue(value, "" + value, "") + "'";
        } else if (key == Property.ALT_CHAR_STRING) {
            return "alt char = '" + EasyUtil.nullValue(value, "" + value, "") + "'";
        } else if (key == Property.KEY_CODE) {
            return "key code = " + EasyUtil.nullValue(value, "" + value, "(none)");
        } else if (key == Property.KEY_TYPE) {
            return "key type = " + EasyUtil.nullValue(value, "" + value, "?");
        } else if (key == Property.TARGET_LAYOUT_NAME_PLAIN) {
            // Layout names, label and image are wrapped in single quotes, while numbers and enum
            // values are shown bare.
            return "target layout name plain = " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        } else if (key == Property.TARGET_LAYOUT_NAME_SHIFT) {
            return "target layout name shift = " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        } else if (key == Property.TARGET_LAYOUT_NAME_ALT) {
            return "target layout name alt = " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        } else if (key == Property.EXPLICIT_LABEL) {
            return "label = " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        } else if (key == Property.LABEL_IMAGE_NAME) {
            return "image = " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        } else if (key == Property.NEXT_LAYOUT_NAME) {
            return "next sub layout = " + EasyUtil.nullValue(value, "'" + value + "'", "(none)");
        } else if (key == Property.CUSTOM_KEY_CODE_VALUE) {
            return "custom key code = " + EasyUtil.nullValue(value, "" + value, "(none)");
        } else if (key == Property.CUSTOM_KEY_CODE_ALT) {
            // The three modifier flags are shown as yes or no through booleanToYesNo.
            return "custom key code alt: " + booleanToYesNo(activity, value);
        } else if (key == Property.CUSTOM_KEY_CODE_SHIFT) {
            return "custom key code shift: " + booleanToYesNo(activity, value);
        } else if (key == Property.CUSTOM_KEY_CODE_CONTROL) {
            return "custom key code control: " + booleanToYesNo(activity, value);
        } else {
            // Any property without its own branch is shown with its constant name and raw value.
            return "(Unknown key: " + key + ", value = " + value + ")";
        }
    }

    /**
     * Only Boolean values map to yes or no. Anything else, including null, yields a marker text
     * with the raw value, for example '?cannot convert to yes/no: null'.
     */
    private String booleanToYesNo(Context context, Object value) {
        String result;
        if (value instanceof Boolean) {
            boolean boolValue = (boolean) value;
            result = boolValue ? "yes" : "no";
        } else {
            result = "?cannot convert to yes/no: " + value;
        }
        return result;
    }

    /**
     * Dispatches on the property at the given row, so the position must come from the current
     * rows. An exception thrown while a handler runs, including the unknown-property case, is
     * passed to handleError.
     */
    public void edit(Activity activity, int position){
        Property key = propertiesKeys.get(position);
        try {
            if (key == Property.LEFT){
                editPropertyLeft(activity);
            } else if (key == Property.TOP){
                editPropertyTop(activity);
            } else if (key == Property.WIDTH){
                editPropertyWidth(activity);
            } else if (key == Property.HEIGHT){
                editPropertyHeight(activity);
            } else if (key == Property.SPLIT_MODE){
                editPropertySplitMode(activity);
            } else if (key == Property.PLAIN_CHAR_STRING){
                editPropertyPlainCharString(activity);
            } else if (key == Property.SHIFT_CHAR_STRING){
                editPropertyShiftCharString(activity);
            } else if (key == Property.ALT_CHAR_STRING){
                editPropertyAltCharString(activity);
            } else if (key == Property.KEY_CODE){
                editPropertyKeyCode(activity);
            } else if (key == Property.KEY_TYPE){
                editPropertyKeyType(activity);
            } else if (key == Property.TARGET_LAYOUT_NAME_PLAIN){
                editPropertyTargetLayoutNamePlain(activity);
            } else if (key == Property.TARGET_LAYOUT_NAME_SHIFT){
                editPropertyTargetLayoutNameShift(activity);
            } else if (key == Property.TARGET_LAYOUT_NAME_ALT){
                editPropertyTargetLayoutNameAlt(activity);
            } else if (key == Property.EXPLICIT_LABEL){
                editPropertyExplicitLabel(activity);
            } else if (key == Property.LABEL_IMAGE_NAME){
                editPropertyLabelImage(activity);
            } else if (key == Property.NEXT_LAYOUT_NAME){
                editPropertyNextLayoutName(activity);
            } else if (key == Property.CUSTOM_KEY_CODE_VALUE){
                editPropertyCustomKeyCodeValue(activity);
            } else if (key == Property.CUSTOM_KEY_CODE_ALT){
                togglePropertyCustomKeyCodeAlt(activity);
            } else if (key == Property.CUSTOM_KEY_CODE_SHIFT){
                togglePropertyCustomKeyCodeShift(activity);
            } else if (key == Property.CUSTOM_KEY_CODE_CONTROL){
                togglePropertyCustomKeyCodeControl(activity);
            } else {
                throw new Exception("Unknown key: " + key);
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(activity, e, true);
        }
    }

    /**
     * The three toggles flip the flag and save immediately, with no dialog. Tapping the row again
     * flips it back.
     */
    private void togglePropertyCustomKeyCodeAlt(Activity activity) {
        key.setConfigCustomCodeAlt(!key.isConfigCustomCodeAlt());
        saveAndUpdate();
    }

    private void togglePropertyCustomKeyCodeShift(Activity activity) {
        key.setConfigCustomCodeShift(!key.isConfigCustomCodeShift());
        saveAndUpdate();
    }

    private void togglePropertyCustomKeyCodeControl(Activity activity) {
        key.setConfigCustomCodeControl(!key.isConfigCustomCodeControl());
        saveAndUpdate();
    }

    /**
     * Wraps any failure from the listener so that handleError receives 'Could not save keyboard'
     * with the original exception as its cause.
     */
    private void saveKeyboard() throws Exception {
        try {
            listener.saveKeyboard();
        } catch (Exception e) {
            throw new Exception("Could not save keyboard", e);
        }
    }

    /**
     * Offers a copy of the keyboard's sub layout names and stores the chosen name as-is.
     */
    private void editPropertyNextLayoutName(Activity activity) {
        List<String> values = new ArrayList<>(keyboard.getSubLayoutNames());
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Next Layout", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigNextLayoutName(selection);
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyLabelImage(Activity activity) {
        // A fixed set of image names. The selection is stored without checking, so a new image
        // must be added to this list to be offered.
        List<String> values = EasyUtil.createList(new String[]{"clear", "copy", "copy_template", "cursor_down", "cursor_left", "cursor_right", "cursor_up", "cut", "delete", "details", "edit", "end", "enter", "full_screen", "hand", "hide", "hide_black_and_white", "history", "home", "icon", "options", "page_down", "page_up", "paste", "pause", "play", "select_all", "ic_action_mic", "system_symbol", "shift", "time", "user", "backspace", "caps_lock", "undo", "redo", "keyboard"});
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Label Image", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigLabelImageName(selection);
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Uses the Text-or-Emoji flow. An empty entry stores null instead of an empty string, so the
     * row falls back to its unset text.
     */
    private void editPropertyExplicitLabel(Activity activity) {
        showStringOrEmojiInputDialog(activity, "Label", "Value", key.getConfigExplicitLabel(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                if (value.length() >= 1) {
                    key.setConfigExplicitLabel(value);
                } else {
                    key.setConfigExplicitLabel(null);
                }
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Runs a two-step flow. First the user picks Text or Emoji. Text opens a free-text dialog
     * prefilled with initialValue, while Emoji walks through a category and then an emoji. Both
     * paths end in listener.okActionPerformed with a string. Cancelling any step ends the flow
     * without calling the caller's cancel callback.
     */
    private void showStringOrEmojiInputDialog(final Activity activity, final String title, final String message, String initialValue, final EasyAndroidGUIUtil.InputDialogListener listener) {
        List<String> textOrEmoji = new ArrayList<>();
        textOrEmoji.add("Text");
        textOrEmoji.add("Emoji (e.g. Smileys)");
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Character or Emoji", textOrEmoji, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                // The labels compared here must match the two strings added above, or a choice
                // would do nothing.
                if ("Text".equals(selection)) {
                    EasyAndroidGUIUtil.showInputDialog(activity, title, message, initialValue, new EasyAndroidGUIUtil.InputDialogListener() {
                        @Override
                        public void okActionPerformed(String value) {
                            listener.okActionPerformed(value);
                        }

                        @Override
                        public void cancelActionPerformed() {
                        }
                    });
                } else if ("Emoji (e.g. Smileys)".equals(selection)) {
                    performEmojiCategorySelection(activity, title, message, listener);
                }
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Builds one label per category in enum order. The LinkedHashMap turns the chosen label back
     * into a category. If two categories shared a label, both would be listed but the later one
     * would win the lookup.
     */
    private void performEmojiCategorySelection(final Activity activity, final String title, final String message, final EasyAndroidGUIUtil.InputDialogListener listener) {
        final List<String> labels = new ArrayList<>();
        final Map<String, EmojiUtil.Category> labelToValueMap = new LinkedHashMap<>();

        for (EmojiUtil.Category category : EmojiUtil.Category.values()) {
            String label = EmojiUtil.getLabel(activity, category);
            labels.add(label);
            labelToValueMap.put(label, category);
        }

        EasyAndroidGUIUtil.showSelectStringDialog(activity, title, labels, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selectedLabel) {
                EmojiUtil.Category result = labelToValueMap.get(selectedLabel);
                performEmojiSelection(activity, title, message, result, listener);
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Each code in the category is turned into its emoji through EmojiUtil.toChar and shown as the
     * emoji, two spaces, then its name. An emoji missing from the name map shows 'null' after it.
     * The TreeMap is used only for lookup, while the list keeps the category's order.
     */
    private void performEmojiSelection(final Activity activity, final String title, final String message, EmojiUtil.Category category, final EasyAndroidGUIUtil.InputDialogListener listener) {
        final List<String> labels = new ArrayList<>();
        final Map<String, String> labelToValueMap = new TreeMap<>();

        Map<String, String> emojiToLabelMap = EmojiUtil.getEmojiToLabelMap(activity);
        for (String emojiCode : EmojiUtil.CATEGORY_TO_EMOJI_MAP.get(category)) {
            String emoji = EmojiUtil.toChar(emojiCode);
            String emojiLabel = emojiToLabelMap.get(emoji);

            String label = emoji + "  " + emojiLabel;
            labels.add(label);
            labelToValueMap.put(label, emoji);
        }

        EasyAndroidGUIUtil.showSelectStringDialog(activity, title, labels, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selectedLabel) {
                String result = labelToValueMap.get(selectedLabel);
                // Hands the emoji string itself to the caller's listener, not the displayed label.
                listener.okActionPerformed(result);
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Prefills the current code. The text is trimmed and parsed, so ' 29 ' gives 29, which is
     * KeyEvent.KEYCODE_A. Text that cannot be parsed shows a message and keeps the old code. Null
     * input does nothing.
     */
    private void editPropertyCustomKeyCodeValue(Activity activity) {
        EasyAndroidGUIUtil.showIntegerNumberInputDialog(activity, "Custom Key Code", "Code (e.g. 29 for 'A', see KeyEvent in Android API Doc)",
                key.getConfigCustomKeyCodeValue(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String enteredValue) {
                if (enteredValue != null) {
                    int value;
                    try {
                        value = Integer.parseInt(enteredValue.trim());
                    } catch (Exception e) {
                        EasyAndroidGUIUtil.showMessageDialog(activity, "Wrong value", "Could not read as integer: '" + enteredValue + "'");
                        return;
                    }

                    key.setConfigCustomCodeValue(value);
                    saveAndUpdate();
                }
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * An empty entry leaves the plain character unchanged but still saves and rebuilds. The shift
     * and alt editors below instead store an empty string.
     */
    private void editPropertyPlainCharString(Activity activity) {
        EasyAndroidGUIUtil.showInputDialog(activity, "Plain Character", "Value" + CHAR_EXAMPLE_TEXT, key.getConfigPlainCharString(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                if (value.length() >= 1) {
                    // Runs cutOffOldChar and then getCharOrEmojiHandleUnicode. For example, a
                    // prefilled 'a' with 'U+263A' typed after it gives 'aU+263A', which is cut to
                    // 'U+263A' and then converted. Typing 'b' after a prefilled 'a' gives 'ab',
                    // which is reduced to its first character, 'a'.
                    key.setConfigPlainCharString(getCharOrEmojiHandleUnicode(cutOffOldChar(value)));
                }
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyShiftCharString(Activity activity) {
        EasyAndroidGUIUtil.showInputDialog(activity, "Shift Character", "Value" + CHAR_EXAMPLE_TEXT, key.getConfigShiftCharString(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                if (value.length() >= 1) {
                    key.setConfigShiftCharString(getCharOrEmojiHandleUnicode(cutOffOldChar(value)));
                } else {
                    key.setConfigShiftCharString("");
                }
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyAltCharString(Activity activity) {
        EasyAndroidGUIUtil.showInputDialog(activity, "Alt Character", "Value" + CHAR_EXAMPLE_TEXT, key.getConfigAltCharString(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                if (value.length() >= 1) {
                    key.setConfigAltCharString(getCharOrEmojiHandleUnicode(cutOffOldChar(value)));
                } else {
                    key.setConfigAltCharString("");
                }
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Traced examples: 'xU+263A' becomes 'U+263A', 'xu+41' becomes 'u+41', ' q' becomes 'q', and
     * 'qq' is unchanged. The uppercase marker is searched first, so it wins even when a lowercase
     * one appears earlier. A non-empty input always stays non-empty.
     */
    private String cutOffOldChar(String value) {
        //drops text in front of a unicode notation, or a leading space before a single char
        int index = value.indexOf("U+");
        if (index < 0) {
            index = value.indexOf("u+");
        }
        if (index >= 0) {
            value = value.substring(index);
        } else {
            if ((value.length() == 2) && (value.charAt(0) == ' ')) {
                value = value.substring(1);
            }
        }
        return value;
    }

    /**
     * Handles three cases. A U+ or u+ prefix is converted by BrightKeyboardUtil. A string found
     * whole in EMOJIS_SET is kept, even if it is several chars long. Anything else is cut to its
     * first char. The input must be non-empty, since charAt(0) would throw on an empty string. The
     * callers ensure this through their length check and cutOffOldChar.
     */
    private String getCharOrEmojiHandleUnicode(String value) {
        if (value.startsWith("U+") || value.startsWith("u+")) {
            value = BrightKeyboardUtil.getCharHandleUnicode(value);
        } else if (EmojiUtil.EMOJIS_SET.contains(value)) {
            //is Emoji - no conversion needed
        } else {
            //if one char -> do nothing, else take first char
            if (value.length() != 1) {
                value = "" + value.charAt(0);
            }
        }
        return value;
    }

    /**
     * Lists four split modes by name, and valueOf maps the choice back. The list is not built from
     * SplitMode.values(), so a new mode must be added here to be offered.
     */
    private void editPropertySplitMode(Activity activity) {
        List<String> values = new ArrayList<>();
        values.add("" + SplitMode.LEFT);
        values.add("" + SplitMode.RIGHT);
        values.add("" + SplitMode.STRETCH);
        values.add("" + SplitMode.ONLY_IN_GAP);
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Split mode", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigSplitMode(SplitMode.valueOf(selection));
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyTargetLayoutNamePlain(Activity activity) {
        // Same pattern as the next-layout dialog, using a copy of the sub layout names for the
        // plain target.
        List<String> values = new ArrayList<>(keyboard.getSubLayoutNames());
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Target Layout Name Plain", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigTargetLayoutNamePlain(selection);
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyTargetLayoutNameShift(Activity activity) {
        // Same as the plain target, but for the shift target layout.
        List<String> values = new ArrayList<>(keyboard.getSubLayoutNames());
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Target Layout Name Shift", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigTargetLayoutNameShift(selection);
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyTargetLayoutNameAlt(Activity activity) {
        // Same as the plain target, but for the alt target layout.
        List<String> values = new ArrayList<>(keyboard.getSubLayoutNames());
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Target Layout Name Alt", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigTargetLayoutNameAlt(selection);
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Offers every KeyCode constant as text. valueOf must find a constant whose name matches the
     * listed text exactly.
     */
    private void editPropertyKeyCode(Activity activity) {
        List<String> values = new ArrayList<>();
        for (BrightKeyboardView.KeyCode value : BrightKeyboardView.KeyCode.values()) {
            values.add("" + value);
        }
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Key Code", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                key.setConfigKeyCode(BrightKeyboardView.KeyCode.valueOf(selection));
                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * After setting the type, the modifier, system-symbol and label types also get the matching
     * key code, so type and code agree. CUSTOM_CODE gets KEYCODE_A only when no custom code exists
     * yet, which keeps an existing code. The rebuild in saveAndUpdate then shows the rows for the
     * new type.
     */
    private void editPropertyKeyType(Activity activity) {
        List<String> values = new ArrayList<>();
        for (KeyType value : KeyType.values()) {
            values.add("" + value);
        }
        EasyAndroidGUIUtil.showSelectStringDialog(activity, "Key Type", values, new EasyAndroidGUIUtil.SelectStringDialogListener() {
            @Override
            public void okActionPerformed(String selection) {
                KeyType keyType = KeyType.valueOf(selection);
                key.setConfigKeyType(keyType);

                if (keyType == KeyType.ALT) {
                    key.setConfigKeyCode(KeyCode.ALT);
                }
                if (keyType == KeyType.SHIFT) {
                    key.setConfigKeyCode(KeyCode.SHIFT);
                }
                if (keyType == KeyType.CAPS_LOCK) {
                    key.setConfigKeyCode(KeyCode.CAPS_LOCK);
                }
                if (keyType == KeyType.CONTROL) {
                    key.setConfigKeyCode(KeyCode.CONTROL);
                }
                if (keyType == KeyType.SYSTEM_SYMBOL) {
                    key.setConfigKeyCode(KeyCode.SYSTEM_SYMBOL);
                }
                if (keyType == KeyType.LABEL) {
                    key.setConfigKeyCode(KeyCode.LABEL);
                }
                if (keyType == KeyType.CUSTOM_CODE) {
                    if (key.getCustomKeyCode() == null) {
                        key.setConfigCustomCodeValue(KeyEvent.KEYCODE_A);
                    }
                }

                saveAndUpdate();
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    /**
     * Both bounds are inclusive. For example, 1.2 with a maximum of 0.9 shows a message and
     * returns false, and the caller then skips the save.
     */
    private boolean assertValueInRange(Activity activity, double value, double min, double max) {
        if ((value < min) || (value > max)){
            EasyAndroidGUIUtil.showMessageDialog(activity, "Wrong value", "Wrong value: " + value + ". Value must be between " + min + " and " + max);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Saves first, then rebuilds, then notifies. If the save throws, the rebuild and notify are
     * skipped, so the rows keep the old snapshot even though the key object already holds the new
     * value.
     */
    private void saveAndUpdate() {
        try {
            saveKeyboard();
            updatePropertyFields(key);
            notifyDataSetChanged();
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(activity, e, true);
        }
    }

    private void editPropertyLeft(final Activity activity) {
        // The upper limit is one grid cell width minus the key's width. With a grid size of 2 and
        // a key width of 0.1 that gives 0.5 - 0.1 = 0.4. It is computed once, when the dialog
        // opens.
        final double max = 1.0 / keyboard.getConfigGridSizeX() - BrightKeyboardUtil.calculateKeyWidth(key, keyboard);
        EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Left", "Enter value (0.0 to " + max + ")", key.getConfigLeft(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                try {
                    // A number that cannot be parsed throws and goes to handleError. No save
                    // happens.
                    double doubleValue = Double.parseDouble(value);
                    if (assertValueInRange(activity, doubleValue, 0, max)) {
                        key.setConfigLeft(doubleValue);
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

    private void editPropertyTop(final Activity activity) {
        // The vertical version of the left limit: one grid cell height minus the key's height.
        // With a grid size of 4 and a key height of 0.05 that gives 0.2.
        final double max = 1.0 / keyboard.getConfigGridSizeY() - BrightKeyboardUtil.calculateKeyHeight(key, keyboard);
        EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Top", "Enter value (0.0 to " + max + ")", key.getConfigTop(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                try {
                    double doubleValue = Double.parseDouble(value);
                    if (assertValueInRange(activity, doubleValue, 0, max)) {
                        key.setConfigTop(doubleValue);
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

    private void editPropertyWidth(final Activity activity) {
        // The limit subtracts the key's current left offset. With a grid size of 1 and a left of
        // 0.3, widths up to 0.7 are accepted.
        final double max = 1.0 / keyboard.getConfigGridSizeX() - key.getConfigLeft();
        EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Width", "Enter value (0.0 to " + max + ", '' for default)", key.getConfigWidth(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                try {
                    // Empty text resets the width to null, so the row shows the keyboard default
                    // again. A value out of range returns before any save.
                    if (value.length() == 0) {
                        key.setConfigWidth(null);
                    } else {
                        double doubleValue = Double.parseDouble(value);
                        if (!assertValueInRange(activity, doubleValue, 0, max)) {
                            return;
                        }
                        key.setConfigWidth(doubleValue);
                    }
                    saveAndUpdate();
                } catch (Exception e) {
                    BrightKeyboardUtil.handleError(activity, e, true);
                }
            }

            @Override
            public void cancelActionPerformed() {
            }
        });
    }

    private void editPropertyHeight(final Activity activity) {
        // The limit subtracts the current top offset. With a grid size of 2 and a top of 0.1,
        // heights up to 0.4 are accepted.
        final double max = 1.0 / keyboard.getConfigGridSizeY() - key.getConfigTop();
        EasyAndroidGUIUtil.showDecimalNumberInputDialog(activity, "Height", "Enter value (0.0 to " + max + ", '' for default)", key.getConfigHeight(), new EasyAndroidGUIUtil.InputDialogListener() {
            @Override
            public void okActionPerformed(String value) {
                try {
                    // Empty text resets the height to null. A value out of range shows a message
                    // and returns without saving.
                    if (value.length() == 0) {
                        key.setConfigHeight(null);
                    } else {
                        double doubleValue = Double.parseDouble(value);
                        if (!assertValueInRange(activity, doubleValue, 0, max)) {
                            return;
                        }
                        key.setConfigHeight(doubleValue);
                    }
                    saveAndUpdate();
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
     * Lists every property the adapter can show. A new constant needs a branch in both
     * createHeadingText and edit, or its row shows the unknown-key text and tapping it reports an
     * error.
     */
    private enum Property {
        LEFT, TOP, WIDTH, HEIGHT, SPLIT_MODE, PLAIN_CHAR_STRING, SHIFT_CHAR_STRING, ALT_CHAR_STRING, KEY_CODE, KEY_TYPE, TARGET_LAYOUT_NAME_PLAIN, TARGET_LAYOUT_NAME_SHIFT, TARGET_LAYOUT_NAME_ALT, EXPLICIT_LABEL, LABEL_IMAGE_NAME, NEXT_LAYOUT_NAME, CUSTOM_KEY_CODE_VALUE, CUSTOM_KEY_CODE_ALT, CUSTOM_KEY_CODE_SHIFT, CUSTOM_KEY_CODE_CONTROL;
    }
}
