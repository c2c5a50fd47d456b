// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.registry.EntityEntryBuilder: collects an
// entity type's class, id, name and tracking settings and builds its EntityEntry.
package net.minecraftforge.fml.common.registry;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

/**
 * Forge's builder also takes a factory and spawn-egg colours, which this stub does not.
 */
public final class EntityEntryBuilder<E extends Entity> {
    private Class<? extends E> entityClass;
    private ResourceLocation id;
    private int networkId;
    private String name;
    private boolean tracked;
    private int trackingRange;
    private int updateFrequency;
    private boolean sendsVelocityUpdates;

    private EntityEntryBuilder() {
    }

    public static <E extends Entity> EntityEntryBuilder<E> create() {
        return new EntityEntryBuilder<E>();
    }

    @SuppressWarnings("unchecked")
    public <T extends E> EntityEntryBuilder<T> entity(Class<T> entityClass) {
        this.entityClass = entityClass;
        return (EntityEntryBuilder<T>) this;
    }

    public EntityEntryBuilder<E> id(ResourceLocation id, int networkId) {
        this.id = id;
        this.networkId = networkId;
        return this;
    }

    public EntityEntryBuilder<E> name(String name) {
        this.name = name;
        return this;
    }

    public EntityEntryBuilder<E> tracker(int range, int updateFrequency, boolean sendVelocityUpdates) {
        this.tracked = true;
        this.trackingRange = range;
        this.updateFrequency = updateFrequency;
        this.sendsVelocityUpdates = sendVelocityUpdates;
        return this;
    }

    public EntityEntry build() {
        if (entityClass == null || id == null || name == null) {
            throw new IllegalStateException("An entity entry needs a class, an id and a name");
        }
        EntityEntry entry = tracked
                ? new EntityEntry(entityClass, name, networkId, trackingRange, updateFrequency, sendsVelocityUpdates)
                : new EntityEntry(entityClass, name, networkId, -1, -1, false);
        entry.setRegistryName(id);
        return entry;
    }
}
