// Stand-in for Minecraft 1.12.2's net.minecraft.util.SoundEvent: a named sound, also a Forge registry entry.
package net.minecraft.util;

import net.minecraftforge.registries.IForgeRegistryEntry;

public class SoundEvent extends IForgeRegistryEntry.Impl<SoundEvent> {
    private final ResourceLocation soundName;

    public SoundEvent(ResourceLocation soundName) {
        this.soundName = soundName;
    }

    public ResourceLocation getSoundName() {
        return this.soundName;
    }

    @Override
    public String toString() {
        return this.soundName.toString();
    }
}
