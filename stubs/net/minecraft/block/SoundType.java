// Stand-in for Minecraft 1.12.2's net.minecraft.block.SoundType: the sounds a block makes when broken,
// stepped on, placed, hit and fallen on.
package net.minecraft.block;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, "stone");
    public static final SoundType GROUND = new SoundType(1.0F, 1.0F, "gravel");
    public static final SoundType SAND = new SoundType(1.0F, 1.0F, "sand");
    public static final SoundType PLANT = new SoundType(1.0F, 1.0F, "grass");
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, "wood");
    /** METAL */
    public static final SoundType field_185852_e = new SoundType(1.0F, 1.5F, "metal");
    /** GLASS */
    public static final SoundType field_185853_f = new SoundType(1.0F, 1.0F, "glass");

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private SoundType(float volume, float pitch, String group) {
        this(volume, pitch, sound(group, "break"), sound(group, "step"), sound(group, "place"), sound(group, "hit"),
                sound(group, "fall"));
    }

    /**
     * Each call builds a new SoundEvent, so no two constants share an event object, unlike
     * vanilla, which uses the registered SoundEvents constants; "stone" and "break" give
     * minecraft:block.stone.break.
     */
    private static SoundEvent sound(String group, String action) {
        return new SoundEvent(new ResourceLocation("minecraft", "block." + group + "." + action));
    }

    public float getVolume() {
        return this.volume;
    }

    public float getPitch() {
        return this.pitch;
    }

    public SoundEvent getBreakSound() {
        return this.breakSound;
    }

    public SoundEvent getStepSound() {
        return this.stepSound;
    }

    public SoundEvent getPlaceSound() {
        return this.placeSound;
    }

    public SoundEvent getHitSound() {
        return this.hitSound;
    }

    public SoundEvent getFallSound() {
        return this.fallSound;
    }
}
