// Stand-in for Minecraft 1.12.2's net.minecraft.client.audio.ISound: a sound that can be played by
// the sound handler, and how its volume falls off with distance.
package net.minecraft.client.audio;

public interface ISound {

    enum AttenuationType {
        LINEAR
    }
}
