// Stand-in for Minecraft 1.12.2's net.minecraft.client.audio.PositionedSound: a sound event played
// in a category at a position, with volume, pitch, repeat settings and attenuation, as plain fields.
package net.minecraft.client.audio;

import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public abstract class PositionedSound implements ISound {

    protected final SoundEvent soundEvent;
    protected final SoundCategory category;
    protected float field_147662_b = 1.0F;
    protected float field_147663_c = 1.0F;
    protected float field_147660_d;
    protected float field_147661_e;
    protected float field_147658_f;
    protected boolean field_147659_g;
    protected int field_147665_h;
    protected ISound.AttenuationType field_147666_i = ISound.AttenuationType.LINEAR;

    protected PositionedSound(SoundEvent soundIn, SoundCategory categoryIn) {
        this.soundEvent = soundIn;
        this.category = categoryIn;
    }

    public SoundEvent getSoundEvent() {
        return this.soundEvent;
    }

    public SoundCategory getCategory() {
        return this.category;
    }

    /**
     * Gives the stored volume alone; in the game the stored volume is multiplied by the volume of
     * the sound chosen for the event.
     */
    public float getVolume() {
        return this.field_147662_b;
    }

    public float getXPosF() {
        return this.field_147660_d;
    }

    public float getYPosF() {
        return this.field_147661_e;
    }

    public float getZPosF() {
        return this.field_147658_f;
    }

    public boolean canRepeat() {
        return this.field_147659_g;
    }

    @Override
    public String toString() {
        return this.soundEvent + " (" + this.category + ") at (" + this.field_147660_d + ", " + this.field_147661_e
                + ", " + this.field_147658_f + ") volume " + this.field_147662_b + (this.field_147659_g ? " looping" : "");
    }
}
