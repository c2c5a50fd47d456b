// Stand-in for Minecraft 1.12.2's net.minecraft.client.settings.GameSettings: here only the
// particles video setting (0 all, 1 decreased, 2 minimal).
package net.minecraft.client.settings;

public class GameSettings {

    public int field_74362_aa;
}
