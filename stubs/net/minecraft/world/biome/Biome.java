// Stand-in for Minecraft 1.12.2's net.minecraft.world.biome.Biome: a climate region. The stand-in keeps a
// biome's name and base temperature; its temperature is the same at every position.
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;

public class Biome {
    private final String name;
    private final float temperature;

    public Biome(String name, float temperature) {
        this.name = name;
        this.temperature = temperature;
    }

    public String getBiomeName() {
        return this.name;
    }

    public float getDefaultTemperature() {
        return this.temperature;
    }

    /** getTemperature at a position. */
    public float func_180626_a(BlockPos pos) {
        return this.temperature;
    }

    @Override
    public String toString() {
        return "Biome[" + this.name + ", temperature " + this.temperature + "]";
    }
}
