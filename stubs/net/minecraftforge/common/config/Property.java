// Stand-in for Forge 1.12.2's net.minecraftforge.common.config.Property: one typed config entry (a
// single value or a list) kept as text, with its default, comment and allowed range.
package net.minecraftforge.common.config;

import java.util.Arrays;

public class Property {
    public enum Type {
        STRING('S'),
        INTEGER('I'),
        BOOLEAN('B'),
        DOUBLE('D');

        private final char id;

        Type(char id) {
            this.id = id;
        }

        public char getID() {
            return id;
        }

        /**
         * Knows only S, I, B and D; Forge's type also has COLOR ('C') and MOD_ID ('M'), so such
         * entries fall back to STRING here and are written back with 'S'.
         */
        public static Type tryParse(char id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return STRING;
        }
    }

    private final String name;
    private final Type type;
    private final boolean isList;
    private String value;
    private String defaultValue;
    private String[] values;
    private String[] defaultValues;
    private String comment = "";
    private String minValue;
    private String maxValue;
    private boolean changed = false;

    public Property(String name, String value, Type type) {
        this.name = name;
        this.type = type;
        this.isList = false;
        this.value = value;
        this.defaultValue = value;
    }

    public Property(String name, String[] values, Type type) {
        this.name = name;
        this.type = type;
        this.isList = true;
        this.values = Arrays.copyOf(values, values.length);
        this.defaultValues = Arrays.copyOf(values, values.length);
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isList() {
        return isList;
    }

    public String getComment() {
        return comment;
    }

    public Property setComment(String comment) {
        this.comment = comment == null ? "" : comment;
        return this;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String[] getDefaults() {
        return defaultValues == null ? new String[0] : Arrays.copyOf(defaultValues, defaultValues.length);
    }

    public Property setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public Property setDefaultValues(String[] defaultValues) {
        this.defaultValues = Arrays.copyOf(defaultValues, defaultValues.length);
        return this;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public Property setMinValue(int min) {
        this.minValue = Integer.toString(min);
        return this;
    }

    public Property setMaxValue(int max) {
        this.maxValue = Integer.toString(max);
        return this;
    }

    public Property setMinValue(double min) {
        this.minValue = Double.toString(min);
        return this;
    }

    public Property setMaxValue(double max) {
        this.maxValue = Double.toString(max);
        return this;
    }

    /** The text of a single-value property. */
    public String getString() {
        return value;
    }

    public String[] getStringList() {
        return values == null ? new String[0] : Arrays.copyOf(values, values.length);
    }

    public boolean getBoolean() {
        return getBoolean(Boolean.parseBoolean(defaultValue));
    }

    /** The value as a boolean, or the given fallback when the text is neither true nor false. */
    public boolean getBoolean(boolean fallback) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return fallback;
    }

    public int getInt() {
        return getInt(parseInt(defaultValue, 0));
    }

    /** The value as an int, or the given fallback when the text is no integer. */
    public int getInt(int fallback) {
        return parseInt(value, fallback);
    }

    public double getDouble() {
        return getDouble(parseDouble(defaultValue, 0.0D));
    }

    /** The value as a double, or the given fallback when the text is no number. */
    public double getDouble(double fallback) {
        return parseDouble(value, fallback);
    }

    public boolean isBooleanValue() {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public boolean isIntValue() {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isDoubleValue() {
        if (value == null) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void set(String newValue) {
        if (newValue == null ? value != null : !newValue.equals(value)) {
            changed = true;
        }
        value = newValue;
    }

    public void set(String[] newValues) {
        if (!Arrays.equals(values, newValues)) {
            changed = true;
        }
        values = Arrays.copyOf(newValues, newValues.length);
    }

    public void set(boolean newValue) {
        set(Boolean.toString(newValue));
    }

    public void set(int newValue) {
        set(Integer.toString(newValue));
    }

    public void set(double newValue) {
        set(Double.toString(newValue));
    }

    public boolean hasChanged() {
        return changed;
    }

    void resetChangedState() {
        changed = false;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parseDouble(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        return isList ? Arrays.toString(values) : value;
    }
}
