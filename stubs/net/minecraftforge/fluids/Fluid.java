// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.Fluid: a fluid type with its name, textures,
// physical values (density, viscosity, temperature, luminosity, gaseous), colour, sounds and the block
// that places it in the world.
package net.minecraftforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.translation.I18n;

public class Fluid {
    /** The amount of one bucket, in mB. */
    public static final int BUCKET_VOLUME = 1000;

    /**
     * These are new SoundEvent objects built from the vanilla bucket sound names, not the
     * registered vanilla SoundEvents constants that Forge returns.
     */
    private static final SoundEvent BUCKET_FILL = new SoundEvent(new ResourceLocation("item.bucket.fill"));
    private static final SoundEvent BUCKET_EMPTY = new SoundEvent(new ResourceLocation("item.bucket.empty"));
    private static final SoundEvent BUCKET_FILL_LAVA = new SoundEvent(new ResourceLocation("item.bucket.fill_lava"));
    private static final SoundEvent BUCKET_EMPTY_LAVA = new SoundEvent(new ResourceLocation("item.bucket.empty_lava"));

    protected final String fluidName;
    protected String unlocalizedName;
    protected final ResourceLocation still;
    protected final ResourceLocation flowing;
    protected SoundEvent fillSound;
    protected SoundEvent emptySound;
    /** Light level emitted, 0 to 15. */
    protected int luminosity = 0;
    /** Density in kg/m^3; negative values rise. */
    protected int density = 1000;
    /** Temperature in kelvin. */
    protected int temperature = 300;
    /** Viscosity in mPa*s (1000 for water); higher flows slower. */
    protected int viscosity = 1000;
    protected boolean isGaseous;
    /** ARGB tint applied to the textures. */
    protected int color = 0xFFFFFFFF;
    protected Block block = null;

    public Fluid(String fluidName, ResourceLocation still, ResourceLocation flowing) {
        this.fluidName = fluidName.toLowerCase(java.util.Locale.ENGLISH);
        this.unlocalizedName = fluidName;
        this.still = still;
        this.flowing = flowing;
    }

    public Fluid setUnlocalizedName(String unlocalizedName) {
        this.unlocalizedName = unlocalizedName;
        return this;
    }

    /**
     * This stub always replaces the block, while Forge's setBlock keeps the first block set and
     * only logs a warning when a different one is passed later.
     */
    public Fluid setBlock(Block block) {
        this.block = block;
        return this;
    }

    public Fluid setLuminosity(int luminosity) {
        this.luminosity = luminosity;
        return this;
    }

    public Fluid setDensity(int density) {
        this.density = density;
        return this;
    }

    public Fluid setTemperature(int temperature) {
        this.temperature = temperature;
        return this;
    }

    public Fluid setViscosity(int viscosity) {
        this.viscosity = viscosity;
        return this;
    }

    public Fluid setGaseous(boolean isGaseous) {
        this.isGaseous = isGaseous;
        return this;
    }

    public Fluid setColor(int color) {
        this.color = color;
        return this;
    }

    public Fluid setFillSound(SoundEvent fillSound) {
        this.fillSound = fillSound;
        return this;
    }

    public Fluid setEmptySound(SoundEvent emptySound) {
        this.emptySound = emptySound;
        return this;
    }

    public final String getName() {
        return fluidName;
    }

    @Nullable
    public final Block getBlock() {
        return block;
    }

    public final boolean canBePlacedInWorld() {
        return block != null;
    }

    public String getLocalizedName(FluidStack stack) {
        return I18n.func_74838_a(getUnlocalizedName(stack));
    }

    public String getUnlocalizedName(FluidStack stack) {
        return getUnlocalizedName();
    }

    public String getUnlocalizedName() {
        return "fluid." + unlocalizedName;
    }

    public final int getLuminosity() {
        return luminosity;
    }

    public final int getDensity() {
        return density;
    }

    public final int getTemperature() {
        return temperature;
    }

    public final int getViscosity() {
        return viscosity;
    }

    public final boolean isGaseous() {
        return isGaseous;
    }

    public int getColor() {
        return color;
    }

    public ResourceLocation getStill() {
        return still;
    }

    public ResourceLocation getFlowing() {
        return flowing;
    }

    /** The bucket-fill sound: the one set, or the lava or water bucket sound by the block's material. */
    public SoundEvent getFillSound() {
        if (fillSound != null) {
            return fillSound;
        }
        // This stub works out the default again on every call, so it follows later block changes,
        // while Forge stores the first default in fillSound and keeps it.
        return isLavaLike() ? BUCKET_FILL_LAVA : BUCKET_FILL;
    }

    /** The bucket-empty sound: the one set, or the lava or water bucket sound by the block's material. */
    public SoundEvent getEmptySound() {
        if (emptySound != null) {
            return emptySound;
        }
        return isLavaLike() ? BUCKET_EMPTY_LAVA : BUCKET_EMPTY;
    }

    private boolean isLavaLike() {
        return block != null && block.func_176223_P().func_185904_a() == Material.field_151587_i;
    }

    public int getColor(FluidStack stack) {
        return getColor();
    }

    public ResourceLocation getStill(FluidStack stack) {
        return getStill();
    }

    public ResourceLocation getFlowing(FluidStack stack) {
        return getFlowing();
    }

    public SoundEvent getFillSound(FluidStack stack) {
        return getFillSound();
    }

    public SoundEvent getEmptySound(FluidStack stack) {
        return getEmptySound();
    }

    @Override
    public String toString() {
        return "Fluid{" + fluidName + "}";
    }
}
