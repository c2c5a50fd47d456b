// Stand-in for Forge 1.12.2's net.minecraftforge.common.config.Configuration: a config file in Forge's
// text format. Categories nest by dotted names and are written as "name {" ... "}" blocks; entries are
// written "T:name=value" (T = B, I, D or S) or, for lists, "T:name <" with one value per line up to
// ">"; lines starting with '#' are comments. Asking for an entry with a default adds it when the file
// lacks it (or holds it with another type).
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Configuration {
    public static final String CATEGORY_GENERAL = "general";
    public static final String CATEGORY_SPLITTER = ".";
    private static final String NEW_LINE = System.getProperty("line.separator");

    private final File file;
    /** Every category by its full dotted name. */
    private final Map<String, ConfigCategory> categories = new TreeMap<String, ConfigCategory>();
    private boolean changed = false;

    /**
     * A read error or malformed line thrown by load escapes this constructor, unlike Forge, which
     * renames a file that fails to load and then loads again with a fresh config.
     */
    public Configuration(File file) {
        this.file = file;
        load();
    }

    public File getConfigFile() {
        return file;
    }

    // ----- entries with a default -----

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        Property prop = get(category, key, Boolean.toString(defaultValue), comment, Property.Type.BOOLEAN);
        prop.setDefaultValue(Boolean.toString(defaultValue));
        if (!prop.isBooleanValue()) {
            prop.set(defaultValue);
        }
        return prop;
    }

    public Property get(String category, String key, int defaultValue) {
        return get(category, key, defaultValue, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public Property get(String category, String key, int defaultValue, String comment) {
        return get(category, key, defaultValue, comment, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public Property get(String category, String key, int defaultValue, String comment, int minValue, int maxValue) {
        Property prop = get(category, key, Integer.toString(defaultValue), comment, Property.Type.INTEGER);
        prop.setDefaultValue(Integer.toString(defaultValue));
        prop.setMinValue(minValue);
        prop.setMaxValue(maxValue);
        if (!prop.isIntValue()) {
            prop.set(defaultValue);
        }
        return prop;
    }

    public Property get(String category, String key, double defaultValue) {
        return get(category, key, defaultValue, null, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public Property get(String category, String key, double defaultValue, String comment) {
        return get(category, key, defaultValue, comment, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public Property get(String category, String key, double defaultValue, String comment, double minValue, double maxValue) {
        Property prop = get(category, key, Double.toString(defaultValue), comment, Property.Type.DOUBLE);
        prop.setDefaultValue(Double.toString(defaultValue));
        prop.setMinValue(minValue);
        prop.setMaxValue(maxValue);
        if (!prop.isDoubleValue()) {
            prop.set(defaultValue);
        }
        return prop;
    }

    public Property get(String category, String key, String defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        return get(category, key, defaultValue, comment, Property.Type.STRING);
    }

    public Property get(String category, String key, String[] defaultValues) {
        return get(category, key, defaultValues, null);
    }

    public Property get(String category, String key, String[] defaultValues, String comment) {
        return get(category, key, defaultValues, comment, Property.Type.STRING);
    }

    /** A single-value entry of the given type, added with the default when missing or of another type. */
    public Property get(String category, String key, String defaultValue, String comment, Property.Type type) {
        ConfigCategory cat = getCategory(category);
        Property prop = cat.get(key);
        // An entry whose type or list shape differs from the request is replaced by the default
        // here; Forge keeps the existing entry and its text, rebuilding only one that has no type.
        if (prop == null || prop.isList() || prop.getType() != type) {
            prop = new Property(key, defaultValue, type);
            cat.put(key, prop);
            changed = true;
        }
        prop.setDefaultValue(defaultValue);
        if (comment != null) {
            prop.setComment(comment);
        }
        return prop;
    }

    /** A list entry of the given type, added with the defaults when missing or of another type. */
    public Property get(String category, String key, String[] defaultValues, String comment, Property.Type type) {
        ConfigCategory cat = getCategory(category);
        Property prop = cat.get(key);
        // The same replacement rule holds for lists, so an entry of another type loses its values
        // here, where Forge would keep it.
        if (prop == null || !prop.isList() || prop.getType() != type) {
            prop = new Property(key, defaultValues, type);
            cat.put(key, prop);
            changed = true;
        }
        prop.setDefaultValues(defaultValues);
        if (comment != null) {
            prop.setComment(comment);
        }
        return prop;
    }

    // ----- plain values -----

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        Property prop = get(category, name, defaultValue);
        prop.setComment(comment + " [default: " + defaultValue + "]");
        return prop.getBoolean(defaultValue);
    }

    /** The value, or the nearer bound when it lies outside [minValue, maxValue]. */
    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        Property prop = get(category, name, defaultValue);
        prop.setMinValue(minValue);
        prop.setMaxValue(maxValue);
        prop.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        int value = prop.getInt(defaultValue);
        return value < minValue ? minValue : (value > maxValue ? maxValue : value);
    }

    /** The value, or the nearer bound when it lies outside [minValue, maxValue]. */
    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue, String comment) {
        Property prop = get(category, name, Float.toString(defaultValue), null, Property.Type.STRING);
        prop.setMinValue(minValue);
        prop.setMaxValue(maxValue);
        prop.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        float value;
        try {
            value = Float.parseFloat(prop.getString().trim());
        } catch (RuntimeException e) {
            value = defaultValue;
        }
        return value < minValue ? minValue : (value > maxValue ? maxValue : value);
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        Property prop = get(category, name, defaultValue);
        prop.setComment(comment + " [default: " + defaultValue + "]");
        return prop.getString();
    }

    public String[] getStringList(String name, String category, String[] defaultValues, String comment) {
        Property prop = get(category, name, defaultValues);
        prop.setComment(comment + " [default: " + Arrays.toString(defaultValues) + "]");
        return prop.getStringList();
    }

    // ----- categories -----

    /** The category of that dotted name, created (with its parents) when missing. */
    public ConfigCategory getCategory(String category) {
        ConfigCategory cat = categories.get(category);
        if (cat == null) {
            int split = category.lastIndexOf(CATEGORY_SPLITTER);
            if (split >= 0) {
                ConfigCategory parent = getCategory(category.substring(0, split));
                cat = new ConfigCategory(category.substring(split + 1), parent);
            } else {
                cat = new ConfigCategory(category);
            }
            categories.put(category, cat);
            changed = true;
        }
        return cat;
    }

    public boolean hasCategory(String category) {
        return categories.containsKey(category);
    }

    public boolean hasKey(String category, String key) {
        ConfigCategory cat = categories.get(category);
        return cat != null && cat.containsKey(key);
    }

    public Set<String> getCategoryNames() {
        return Collections.unmodifiableSet(new TreeSet<String>(categories.keySet()));
    }

    public Configuration setCategoryComment(String category, String comment) {
        getCategory(category).setComment(comment);
        return this;
    }

    public void addCustomCategoryComment(String category, String comment) {
        setCategoryComment(category, comment);
    }

    public boolean hasChanged() {
        if (changed) {
            return true;
        }
        for (ConfigCategory cat : categories.values()) {
            if (cat.hasChanged()) {
                return true;
            }
        }
        return false;
    }

    // ----- reading -----

    /** Reads the file (when it exists) into the categories; a missing file leaves them empty. */
    public void load() {
        // A missing file stays missing here, while Forge creates the file and its folder at this
        // point.
        if (file == null || !file.isFile()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            parse(reader);
        } catch (IOException e) {
            throw new RuntimeException("Error while reading config file " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // nothing left to do with a reader that fails to close
                }
            }
        }
        resetChangedState();
    }

    private void parse(BufferedReader reader) throws IOException {
        List<String> openCategories = new ArrayList<String>();
        String listName = null;
        Property.Type listType = null;
        List<String> listValues = null;
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            String text = line.trim();
            if (listValues != null) {
                if (text.equals(">")) {
                    ConfigCategory cat = getCategory(join(openCategories));
                    cat.put(listName, new Property(listName, listValues.toArray(new String[0]), listType));
                    listValues = null;
                } else if (!text.isEmpty()) {
                    listValues.add(text);
                }
                continue;
            }
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            if (text.equals("}")) {
                if (openCategories.isEmpty()) {
                    throw new RuntimeException("Config file " + file + ", line " + lineNumber + ": '}' without an open category");
                }
                openCategories.remove(openCategories.size() - 1);
                continue;
            }
            if (text.endsWith("{")) {
                String name = unquote(text.substring(0, text.length() - 1).trim());
                openCategories.add(name);
                getCategory(join(openCategories));
                continue;
            }
            if (openCategories.isEmpty() || text.length() < 3 || text.charAt(1) != ':') {
                throw new RuntimeException("Config file " + file + ", line " + lineNumber + ": cannot read '" + text + "'");
            }
            Property.Type type = Property.Type.tryParse(text.charAt(0));
            String rest = text.substring(2);
            int equals = indexOutsideQuotes(rest, '=');
            if (equals >= 0) {
                String name = unquote(rest.substring(0, equals).trim());
                String value = rest.substring(equals + 1);
                getCategory(join(openCategories)).put(name, new Property(name, value, type));
            } else if (rest.endsWith("<")) {
                listName = unquote(rest.substring(0, rest.length() - 1).trim());
                listType = type;
                listValues = new ArrayList<String>();
            } else {
                throw new RuntimeException("Config file " + file + ", line " + lineNumber + ": cannot read '" + text + "'");
            }
        }
    }

    private static int indexOutsideQuotes(String text, char wanted) {
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == wanted && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private static String unquote(String name) {
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(CATEGORY_SPLITTER);
            }
            sb.append(name);
        }
        return sb.toString();
    }

    // ----- writing -----

    /** Writes every category to the file, creating its folder when needed. */
    public void save() {
        if (file == null) {
            return;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new RuntimeException("Cannot create the folder of config file " + file);
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            PrintWriter out = new PrintWriter(writer);
            out.print("# Configuration file" + NEW_LINE + NEW_LINE);
            for (ConfigCategory cat : categories.values()) {
                if (!cat.isChild()) {
                    write(out, cat, 0);
                    out.print(NEW_LINE);
                }
            }
            out.flush();
            if (out.checkError()) {
                throw new IOException("write failed");
            }
        } catch (IOException e) {
            // Write failures are thrown as a RuntimeException here, where Forge only prints the
            // IOException and carries on.
            throw new RuntimeException("Error while writing config file " + file, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // the content was flushed and checked above
                }
            }
        }
        resetChangedState();
    }

    private void write(PrintWriter out, ConfigCategory cat, int depth) {
        String indent = indent(depth);
        String inner = indent(depth + 1);
        writeComment(out, indent, cat.getComment());
        out.print(indent + quoteIfNeeded(cat.getName()) + " {" + NEW_LINE);
        boolean first = true;
        for (Property prop : cat.getOrderedValues()) {
            if (!first) {
                out.print(NEW_LINE);
            }
            first = false;
            writeComment(out, inner, prop.getComment());
            String head = inner + prop.getType().getID() + ":" + quoteIfNeeded(prop.getName());
            if (prop.isList()) {
                out.print(head + " <" + NEW_LINE);
                for (String value : prop.getStringList()) {
                    out.print(indent(depth + 2) + value + NEW_LINE);
                }
                out.print(inner + " >" + NEW_LINE);
            } else {
                out.print(head + "=" + prop.getString() + NEW_LINE);
            }
        }
        List<ConfigCategory> children = new ArrayList<ConfigCategory>(cat.getChildren());
        Collections.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
        for (ConfigCategory child : children) {
            out.print(NEW_LINE);
            write(out, child, depth + 1);
        }
        out.print(indent + "}" + NEW_LINE);
    }

    private static void writeComment(PrintWriter out, String indent, String comment) {
        if (comment == null || comment.isEmpty()) {
            return;
        }
        for (String line : comment.split("\r?\n")) {
            out.print(indent + "# " + line + NEW_LINE);
        }
    }

    private static String indent(int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }

    private static String quoteIfNeeded(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
                return "\"" + name + "\"";
            }
        }
        return name;
    }

    private void resetChangedState() {
        changed = false;
        for (ConfigCategory cat : categories.values()) {
            cat.resetChangedState();
        }
    }
}
