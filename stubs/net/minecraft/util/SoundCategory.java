// Stand-in for Minecraft 1.12.2's net.minecraft.util.SoundCategory: the volume group of a sound.
package net.minecraft.util;

public enum SoundCategory {
    MASTER("master"),
    MUSIC("music"),
    RECORDS("record"),
    WEATHER("weather"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player"),
    AMBIENT("ambient"),
    VOICE("voice");

    private final String name;

    SoundCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
