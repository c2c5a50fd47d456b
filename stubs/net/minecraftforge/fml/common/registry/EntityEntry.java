// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.registry.EntityEntry: a registered entity
// type: its class, its name, its numeric network id and how the server tracks it.
package net.minecraftforge.fml.common.registry;

import net.minecraft.entity.Entity;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class EntityEntry extends IForgeRegistryEntry.Impl<EntityEntry> {
    private final Class<? extends Entity> cls;
    private final String name;
    private final int networkId;
    private final int trackingRange;
    private final int updateFrequency;
    private final boolean sendsVelocityUpdates;

    /**
     * Forge's EntityEntry has a public constructor taking the class and the name, and it keeps no
     * network id or tracking settings. This stub's entry holds both, and only code in its package
     * can build one.
     */
    EntityEntry(Class<? extends Entity> cls, String name, int networkId, int trackingRange, int updateFrequency,
                boolean sendsVelocityUpdates) {
        this.cls = cls;
        this.name = name;
        this.networkId = networkId;
        this.trackingRange = trackingRange;
        this.updateFrequency = updateFrequency;
        this.sendsVelocityUpdates = sendsVelocityUpdates;
    }

    public Class<? extends Entity> getEntityClass() {
        return cls;
    }

    public String getName() {
        return name;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getTrackingRange() {
        return trackingRange;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public boolean sendsVelocityUpdates() {
        return sendsVelocityUpdates;
    }
}
