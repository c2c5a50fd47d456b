// Stand-in for Minecraft 1.12.2's net.minecraft.client.audio.SoundHandler: plays nothing aloud. It
// keeps the set of playing sounds and a record of what was started (count and the last sound).
// Each update ticks the tickable sounds and stops those that are done; a sound that does not
// repeat counts as playing until the next update after it was started.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.ITickable;

public class SoundHandler implements ITickable {

    private final List<ISound> playingSounds = new ArrayList<ISound>();
    private int playCount;
    private ISound lastPlayed;

    public void func_147682_a(ISound sound) {
        if (this.playingSounds.contains(sound)) {
            return;
        }
        this.playingSounds.add(sound);
        this.playCount++;
        this.lastPlayed = sound;
    }

    public void func_147683_b(ISound sound) {
        this.playingSounds.remove(sound);
    }

    public boolean func_147692_c(ISound sound) {
        return this.playingSounds.contains(sound);
    }

    @Override
    public void func_73660_a() {
        for (ISound sound : new ArrayList<ISound>(this.playingSounds)) {
            if (sound instanceof ITickableSound) {
                ITickableSound tickable = (ITickableSound) sound;
                tickable.func_73660_a();
                if (tickable.func_147667_k()) {
                    this.playingSounds.remove(sound);
                }
            } else if (!(sound instanceof PositionedSound) || !((PositionedSound) sound).canRepeat()) {
                this.playingSounds.remove(sound);
            }
        }
    }

    public List<ISound> getPlayingSounds() {
        return Collections.unmodifiableList(this.playingSounds);
    }

    /** Sounds started so far. */
    public int getPlayCount() {
        return this.playCount;
    }

    public ISound getLastPlayed() {
        return this.lastPlayed;
    }
}
