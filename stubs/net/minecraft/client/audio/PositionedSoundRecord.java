// Stand-in for Minecraft 1.12.2's net.minecraft.client.audio.PositionedSoundRecord: a one-shot sound
// at a position, as the client plays the sounds the server sends it.
package net.minecraft.client.audio;

import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public class PositionedSoundRecord extends PositionedSound {

    public PositionedSoundRecord(SoundEvent soundIn, SoundCategory categoryIn, float volumeIn, float pitchIn,
            float xIn, float yIn, float zIn) {
        super(soundIn, categoryIn);
        this.field_147662_b = volumeIn;
        this.field_147663_c = pitchIn;
        this.field_147660_d = xIn;
        this.field_147661_e = yIn;
        this.field_147658_f = zIn;
    }
}
