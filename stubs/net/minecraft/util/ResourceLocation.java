// Stand-in for Minecraft 1.12.2's net.minecraft.util.ResourceLocation: a "namespace:path" name, the
// namespace defaulting to "minecraft" and both parts lowercased.
package net.minecraft.util;

import java.util.Locale;

public class ResourceLocation implements Comparable<ResourceLocation> {
    protected final String namespace;
    protected final String path;

    public ResourceLocation(String location) {
        this(split(location));
    }

    public ResourceLocation(String namespace, String path) {
        this(new String[]{namespace, path});
    }

    protected ResourceLocation(String[] parts) {
        this.namespace = parts[0] == null || parts[0].isEmpty() ? "minecraft" : parts[0].toLowerCase(Locale.ROOT);
        this.path = parts[1].toLowerCase(Locale.ROOT);
    }

    /** Splits "a:b" at the first colon; a name without a colon is all path. */
    protected static String[] split(String location) {
        int colon = location.indexOf(':');
        if (colon < 0) return new String[]{"minecraft", location};
        // A one-character namespace such as "a:b" is kept here, but Minecraft takes the namespace
        // only when the colon sits past index 1 and otherwise keeps "minecraft".
        return new String[]{location.substring(0, colon), location.substring(colon + 1)};
    }

    /** getPath */
    public String func_110623_a() {
        return this.path;
    }

    /** getNamespace */
    public String func_110624_b() {
        return this.namespace;
    }

    @Override
    public String toString() {
        return this.namespace + ':' + this.path;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ResourceLocation)) return false;
        ResourceLocation r = (ResourceLocation) other;
        return this.namespace.equals(r.namespace) && this.path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int c = this.namespace.compareTo(other.namespace);
        return c != 0 ? c : this.path.compareTo(other.path);
    }
}
