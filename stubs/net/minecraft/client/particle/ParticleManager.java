// Stand-in for Minecraft 1.12.2's net.minecraft.client.particle.ParticleManager: keeps the live
// particles, ticks them and drops the expired ones; it records how many particles were added.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticleManager {

    private final List<Particle> particles = new ArrayList<Particle>();
    private int addedCount;

    public void func_78873_a(Particle effect) {
        if (effect != null) {
            this.particles.add(effect);
            this.addedCount++;
        }
    }

    /** Ticks every live particle once, then removes the expired ones. */
    public void updateEffects() {
        for (Particle particle : new ArrayList<Particle>(this.particles)) {
            particle.func_189213_a();
        }
        for (int i = this.particles.size() - 1; i >= 0; i--) {
            if (!this.particles.get(i).func_187113_k()) {
                this.particles.remove(i);
            }
        }
    }

    public List<Particle> getParticles() {
        return Collections.unmodifiableList(this.particles);
    }

    /** Particles added so far. */
    public int getAddedCount() {
        return this.addedCount;
    }
}
