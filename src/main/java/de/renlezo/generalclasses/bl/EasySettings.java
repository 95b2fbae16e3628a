/*
 * Keeps named, typed settings, each holding a value, a default, a label, an order position and a
 * dialog-visibility flag, in one map keyed by name. The add methods register items; the set
 * methods replace a value or create a visible item with no default. The typed getters return null
 * when the name is unknown, the type does not match or the value is null. load fills only items
 * already registered, so registration must come before it. save and toString turn values into
 * strings, with file types as absolute paths.
 */
package de.renlezo.generalclasses.bl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class EasySettings {
    /**
     * Sorted by name, so load, save and toString walk the settings alphabetically; registering the
     * same name again replaces the earlier item.
     */
    private SortedMap<String, EasySettingsItem> items = new TreeMap<String, EasySettingsItem>();

    public void addInputFileSetting(String name, File value, File defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.INPUT_FILE, name, value, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    /**
     * The shorter overloads, here and below, use the default as the starting value too.
     */
    public void addInputFileSetting(String name, File defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.INPUT_FILE, name, defaultValue, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addOutputFileSetting(String name, File value, File defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.OUTPUT_FILE, name, value, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addOutputFileSetting(String name, File defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.OUTPUT_FILE, name, defaultValue, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addStringSetting(String name, String value, String defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.STRING, name, value, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addStringSetting(String name, String defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.STRING, name, defaultValue, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addDirSetting(String name, File value, File defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.DIR, name, value, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addDirSetting(String name, File defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.DIR, name, defaultValue, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addLongSetting(String name, Long value, Long defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.LONG, name, value, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    public void addLongSetting(String name, Long defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.LONG, name, defaultValue, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    /**
     * Only a default-only overload exists for doubles; a different current value is given through
     * setDoubleValue.
     */
    public void addDoubleSetting(String name, Double defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        addSetting(SettingType.DOUBLE, name, defaultValue, defaultValue, label, orderPosition, visibleInSettingsDialog);
    }

    /**
     * put replaces any item already stored under this name, so its current value is lost.
     */
    private void addSetting(SettingType type, String name, Object value, Object defaultValue, String label, int orderPosition, boolean visibleInSettingsDialog) {
        EasySettingsItem item = new EasySettingsItem(type, name, label, value, defaultValue, orderPosition, visibleInSettingsDialog);
        this.items.put(name, item);
    }

    /**
     * The TreeSet orders by EasySettingsItem.compareTo: order position first, then name. For
     * example, items (2,"b"), (1,"z") and (1,"a") come out as a, z, b. Names are unique map keys,
     * so no two items compare equal and none are dropped.
     */
    public SortedSet<EasySettingsItem> getAllSettingsVisibleInDialog() {
        SortedSet<EasySettingsItem> set = new TreeSet<EasySettings.EasySettingsItem>();
        for (EasySettingsItem i : this.items.values()) {
            if (i.isVisibleInSettingsDialog()) {
                set.add(i);
            }
        }
        return set;
    }

    public File getFileSetting(String name) {
        EasySettingsItem item = this.items.get(name);
        // Both INPUT_FILE and OUTPUT_FILE items are accepted; any other type gives null, as does
        // an unknown name or a null value.
        return (item == null || (item.getType() != SettingType.INPUT_FILE && item.getType() != SettingType.OUTPUT_FILE) || item.getValue() == null) ? null : (File) item.getValue();
    }

    public File getDirSetting(String name) {
        EasySettingsItem item = this.items.get(name);
        return (item == null || item.getType() != SettingType.DIR || item.getValue() == null) ? null : (File) item.getValue();
    }

    public Double getDoubleSetting(String name) {
        EasySettingsItem item = this.items.get(name);
        return (item == null || item.getType() != SettingType.DOUBLE || item.getValue() == null) ? null : (Double) item.getValue();
    }

    public Long getLongSetting(String name) {
        EasySettingsItem item = this.items.get(name);
        return (item == null || item.getType() != SettingType.LONG || item.getValue() == null) ? null : (Long) item.getValue();
    }

    public String getStringSetting(String name) {
        EasySettingsItem item = this.items.get(name);
        return (item == null || item.getType() != SettingType.STRING || item.getValue() == null) ? null : (String) item.getValue();
    }

    /**
     * A missing file leaves all current values untouched. This differs from load, which resets
     * items whose key is absent from an existing file.
     */
    public void loadIfExists(File file) throws Exception {
        if (file.exists()) {
            this.load(file);
        }
    }

    public void load(File file) throws Exception {
        Properties properties = new Properties();
        try {
            // Any read or XML parse failure is rethrown below with the file's absolute path in the
            // message.
            properties.loadFromXML(new FileInputStream(file));
        } catch (Exception e) {
            throw new Exception("Could not read settings from file '" + file.getAbsolutePath() + "'", e);
        }
        // Only registered names are read; keys in the file with no matching item are ignored.
        Set<String> itemKeys = this.items.keySet();
        for (String i : itemKeys) {
            EasySettingsItem item = items.get(i);

            String newValue = properties.getProperty(i, null);
            Object o;
            try {
                // An absent key resets the value to the default, discarding what a set method
                // stored. Items created by a set method have a null default, so they become null.
                if (newValue == null) {
                    item.setValue(item.getDefaultValue());
                } else {
                    if (item.getType() == SettingType.DIR) {
                        o = new File(newValue);
                    } else if (item.getType() == SettingType.INPUT_FILE || item.getType() == SettingType.OUTPUT_FILE) {
                        o = new File(newValue);
                    } else if (item.getType() == SettingType.LONG) {
                        // A text such as "12.5" cannot be parsed for LONG and fails here. The
                        // failure is wrapped below with the setting name, but items earlier in
                        // name order have already taken their new values.
                        o = new Long(newValue);
                    } else if (item.getType() == SettingType.DOUBLE) {
                        o = new Double(newValue);
                    } else {
                        // STRING and any other type keep the raw property text.
                        o = newValue.toString();
                    }
                    item.setValue(o);
                }
            } catch (Exception e) {
                throw new Exception("Could not read value for setting '" + i + "'", e);
            }
            // Re-putting an existing key is not a structural change, so the key-set iteration
            // continues.
            items.put(i, item);
        }
    }

    public void save(File file) throws Exception {
        Properties properties = new Properties();
        Set<String> itemKeys = this.items.keySet();
        for (String i : itemKeys) {
            // Values go through getStringValue, so files are stored as absolute paths and numbers
            // in their toString form, matching what load parses back.
            properties.put(i, this.items.get(i).getStringValue());
        }
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                // The empty string is the comment written into the XML header.
                properties.storeToXML(output, "");
            } finally {
                // finally closes the stream even when writing fails; the failure is then wrapped
                // with the target path.
                output.close();
            }
        } catch (Exception e) {
            throw new Exception("Could not write settings to file '" + file.getAbsolutePath() + "'", e);
        }
    }

    /**
     * An existing item keeps its type, label, default and position; only its value is replaced. A
     * new item uses the name as its label, has no default and position 0, and is visible in the
     * dialog. The other set methods follow the same pattern.
     */
    public void setDirValue(String name, File dir) {
        EasySettingsItem item = this.items.get(name);
        if (item == null) {
            item = new EasySettingsItem(SettingType.DIR, name, name, dir, null, 0, true);
        }
        item.setValue(dir);
        this.items.put(name, item);
    }

    public void setInputFileValue(String name, File file) {
        EasySettingsItem item = this.items.get(name);
        if (item == null) {
            item = new EasySettingsItem(SettingType.INPUT_FILE, name, name, file, null, 0, true);
        }
        item.setValue(file);
        this.items.put(name, item);
    }

    public void setOutputFileValue(String name, File file) {
        EasySettingsItem item = this.items.get(name);
        if (item == null) {
            item = new EasySettingsItem(SettingType.OUTPUT_FILE, name, name, file, null, 0, true);
        }
        item.setValue(file);
        this.items.put(name, item);
    }

    public void setLongValue(String name, Long longValue) {
        EasySettingsItem item = this.items.get(name);
        if (item == null) {
            item = new EasySettingsItem(SettingType.LONG, name, name, longValue, null, 0, true);
        }
        item.setValue(longValue);
        this.items.put(name, item);
    }

    public void setDoubleValue(String name, Double doubleValue) {
        EasySettingsItem item = this.items.get(name);
        if (item == null) {
            item = new EasySettingsItem(SettingType.DOUBLE, name, name, doubleValue, null, 0, true);
        }
        item.setValue(doubleValue);
        this.items.put(name, item);
    }

    public void setStringValue(String name, String value) {
        EasySettingsItem item = this.items.get(name);
        if (item == null) {
            item = new EasySettingsItem(SettingType.STRING, name, name, value, null, 0, true);
        }
        item.setValue(value);
        this.items.put(name, item);
    }

    /**
     * Emits prefix, name, separator, value and suffix for each item, in name order. With "", "="
     * and "\n", items a=1 and b=x give "a=1\nb=x\n". A null value appears as "null".
     */
    public String toString(String prefix, String betweenKeyAndValue, String suffix) {
        StringBuffer sb = new StringBuffer();
        Set<String> keys = this.items.keySet();
        for (String i : keys) {
            sb.append(prefix);
            sb.append(i);
            sb.append(betweenKeyAndValue);
            sb.append(this.items.get(i).getStringValue());
            sb.append(suffix);
        }
        return sb.toString();
    }

    /**
     * Inner, not static, class, so each item belongs to an enclosing EasySettings instance; the
     * constructor is protected, and outside code obtains items through
     * getAllSettingsVisibleInDialog.
     */
    public class EasySettingsItem implements Comparable<EasySettingsItem> {
        private SettingType type;
        private String label;
        private Object value;
        private Object defaultValue;
        private String name;
        private int orderPosition;
        private boolean visibleInSettingsDialog;

        protected EasySettingsItem(SettingType type, String name, String label, Object value, Object defaultValue, int orderPosition, boolean visibleInSettingsDialog) {
            this.type = type;
            this.label = label;
            this.value = value;
            this.defaultValue = defaultValue;
            this.name = name;
            this.orderPosition = orderPosition;
            this.visibleInSettingsDialog = visibleInSettingsDialog;
        }

        public boolean isVisibleInSettingsDialog() {
            return visibleInSettingsDialog;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getLabel() {
            return this.label;
        }

        public SettingType getType() {
            return this.type;
        }

        public Object getValue() {
            return this.value;
        }

        public Object getDefaultValue() {
            return this.defaultValue;
        }

        public String getStringValue() {
            // A null value stays null; DIR and file types give the absolute path; other types use
            // toString, so Long 42 gives "42".
            return (value == null) ? null : (type == SettingType.DIR || type == SettingType.INPUT_FILE || type == SettingType.OUTPUT_FILE) ? ((File) value).getAbsolutePath() : value.toString();
        }

        @Override
        public int compareTo(EasySettingsItem o) {
            int result = new Integer(orderPosition).compareTo(o.orderPosition);
            if (result == 0) {
                result = name.compareTo(o.name);
                if (result == 0) {
                    result = type.compareTo(o.type);
                    if (result == 0) {
                        result = label.compareTo(o.label);
                        if (result == 0) {
                            // A null value sorts after a non-null one, and two nulls are equal.
                            if (value == null) {
                                if (o.value == null) {
                                    result = 0;
                                } else {
                                    result = 1;
                                }
                            } else {
                                if (value instanceof Comparable) {
                                    result = ((Comparable) value).compareTo(o.value);
                                } else {
                                    if (value == o.value) {
                                        result = 0;
                                    } else {
                                        result = 1; //no exact semantic
                                    }
                                }
                            }
                            result = (result == 0) ? 0 : result;
                        }
                    }
                }
            }
            return result;
        }

        public String getName() {
            return name;
        }

        /**
         * Every field is prefixed with ", ", the first one included.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(", name = '" + name + "'");
            sb.append(", type = " + type);
            sb.append(", label = '" + label + "'");
            sb.append(", value = '" + value + "'");
            sb.append(", defaultValue = '" + defaultValue + "'");
            sb.append(", orderPosition = " + orderPosition);
            sb.append(", visibleInSettingsDialog = " + visibleInSettingsDialog);
            return sb.toString();
        }

    }

    public enum SettingType {
        /**
         * Declaration order is the tiebreak order used by EasySettingsItem.compareTo.
         */
        STRING, DIR, INPUT_FILE, OUTPUT_FILE, LONG, DOUBLE
    }

}
