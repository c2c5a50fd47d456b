// Stand-in for Forge 1.12.2's net.minecraftforge.common.config.ConfigCategory: a named group of config
// entries with an optional comment and child categories ("general.fluidlogic" is child "fluidlogic"
// of "general").
package net.minecraftforge.common.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class ConfigCategory {
    private final String name;
    @Nullable
    private final ConfigCategory parent;
    private final List<ConfigCategory> children = new ArrayList<ConfigCategory>();
    private final Map<String, Property> properties = new TreeMap<String, Property>();
    private String comment = "";
    private boolean changed = false;

    public ConfigCategory(String name) {
        this(name, null);
    }

    public ConfigCategory(String name, @Nullable ConfigCategory parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    /** The full dotted name, e.g. "general.fluidlogic". */
    public String getQualifiedName() {
        return parent == null ? name : parent.getQualifiedName() + "." + name;
    }

    @Nullable
    public ConfigCategory parent() {
        return parent;
    }

    public boolean isChild() {
        return parent != null;
    }

    /**
     * Gives the live list that the constructor adds to, while Forge's category returns an
     * immutable copy of its children.
     */
    public List<ConfigCategory> getChildren() {
        return children;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }

    @Nullable
    public Property get(String key) {
        return properties.get(key);
    }

    /**
     * Returns nothing, while Forge's category, being a Map, returns the property the key held
     * before.
     */
    public void put(String key, Property property) {
        changed = true;
        properties.put(key, property);
    }

    public Property remove(String key) {
        changed = true;
        return properties.remove(key);
    }

    public Collection<Property> getOrderedValues() {
        return properties.values();
    }

    public boolean hasChanged() {
        if (changed) {
            return true;
        }
        for (Property property : properties.values()) {
            if (property.hasChanged()) {
                return true;
            }
        }
        for (ConfigCategory child : children) {
            if (child.hasChanged()) {
                return true;
            }
        }
        return false;
    }

    void resetChangedState() {
        changed = false;
        for (Property property : properties.values()) {
            property.resetChangedState();
        }
        for (ConfigCategory child : children) {
            child.resetChangedState();
        }
    }
}
