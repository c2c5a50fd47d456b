// Stand-in for Minecraft 1.12.2's net.minecraft.client.audio.MovingSound: a positioned sound that
// updates itself every tick (subclasses move it, change its volume, or mark it done).
package net.minecraft.client.audio;

import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public abstract class MovingSound extends PositionedSound implements ITickableSound {

    protected boolean field_147668_j;

    protected MovingSound(SoundEvent soundIn, SoundCategory categoryIn) {
        super(soundIn, categoryIn);
    }

    @Override
    public boolean func_147667_k() {
        return this.field_147668_j;
    }
}
