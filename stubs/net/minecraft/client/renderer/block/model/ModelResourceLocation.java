// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.ModelResourceLocation:
// a resource location with a model variant ("namespace:path#variant"), the variant lowercased.
package net.minecraft.client.renderer.block.model;

import java.util.Locale;

import net.minecraft.util.ResourceLocation;

/**
 * Unlike the game's class, this stub has no constructor that splits one "path#variant" string;
 * both constructors here take the variant separately.
 */
public class ModelResourceLocation extends ResourceLocation {

    private final String variant;

    public ModelResourceLocation(ResourceLocation location, String variantIn) {
        super(location.func_110624_b(), location.func_110623_a());
        this.variant = variantIn.toLowerCase(Locale.ROOT);
    }

    public ModelResourceLocation(String location, String variantIn) {
        this(new ResourceLocation(location), variantIn);
    }

    public String func_177518_c() {
        return this.variant;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ModelResourceLocation)) {
            return false;
        }
        return super.equals(other) && this.variant.equals(((ModelResourceLocation) other).variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + this.variant.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + '#' + this.variant;
    }
}
