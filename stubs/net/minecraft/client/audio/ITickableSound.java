// Stand-in for Minecraft 1.12.2's net.minecraft.client.audio.ITickableSound: a sound updated every
// tick by the sound handler until it reports that it is done.
package net.minecraft.client.audio;

import net.minecraft.util.ITickable;

public interface ITickableSound extends ISound, ITickable {

    boolean func_147667_k();
}
