// Stand-in for Minecraft 1.12.2's net.minecraft.stats.StatBase: a named player statistic.
package net.minecraft.stats;

public class StatBase {
    public final String statId;

    public StatBase(String statId) {
        this.statId = statId;
    }

    @Override
    public String toString() {
        return this.statId;
    }
}
