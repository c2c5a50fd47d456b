// Stand-in for Minecraft 1.12.2's net.minecraft.util.EnumParticleTypes: the particle kinds the mod spawns.
package net.minecraft.util;

public enum EnumParticleTypes {
    SMOKE_NORMAL("smoke"),
    SMOKE_LARGE("largesmoke"),
    WATER_SPLASH("splash"),
    SUSPENDED("suspended"),
    DRIP_WATER("dripWater"),
    DRIP_LAVA("dripLava"),
    LAVA("lava");

    private final String particleName;

    EnumParticleTypes(String particleName) {
        this.particleName = particleName;
    }

    public String getParticleName() {
        return this.particleName;
    }

    public int getParticleID() {
        // Gives the ordinal, not Minecraft's fixed particle ID.
        return this.ordinal();
    }
}
