/*
 * Defines the mod's sound events and registers them with Forge when the sound registry event
 * fires. Each constant is built at class load by create. Create gives the event and its registry
 * entry the same location under the realisticfinitefluids domain, so jet.fountain becomes
 * realisticfinitefluids:jet.fountain. The class annotation subscribes the static handler to the
 * mod's event bus, so registerSounds needs no manual call.
 */
package com.fenrotix.realisticfinitefluids.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod.EventBusSubscriber(modid = "realisticfinitefluids")
public final class ModSounds {
    private ModSounds() {}

    public static final SoundEvent JET_FOUNTAIN = create("jet.fountain");
    public static final SoundEvent JET_FOUNTAIN_STRONG = create("jet.fountain_strong");
    public static final SoundEvent JET_SIDE = create("jet.side");
    public static final SoundEvent JET_SIDE_STRONG = create("jet.side_strong");
    public static final SoundEvent JET_DOWN = create("jet.down");
    public static final SoundEvent JET_DOWN_STRONG = create("jet.down_strong");
    public static final SoundEvent PUMP_WORKING = create("pump.working");
    public static final SoundEvent PUMP_DRY = create("pump.dry");
    public static final SoundEvent ADVANCED_PUMP_WORKING = create("pump.advanced_working");
    public static final SoundEvent PIPE_BURST = create("pipe.burst");
    public static final SoundEvent PIPE_COLLAPSE = create("pipe.collapse");
    public static final SoundEvent PIPE_STRESS_PRESSURE = create("pipe.stress_pressure");
    public static final SoundEvent PIPE_STRESS_VACUUM = create("pipe.stress_vacuum");

    private static SoundEvent create(String name) {
        ResourceLocation location = new ResourceLocation("realisticfinitefluids", name);
        // One ResourceLocation is used both as the sound's own name and as its registry name, so
        // both keys always agree.
        return new SoundEvent(location).setRegistryName(location);
    }

    @SubscribeEvent
    public static void registerSounds(RegistryEvent.Register<SoundEvent> event) {
        // Every constant above must appear in this list; one left out would still be created but
        // never registered. All thirteen are currently listed.
        event.getRegistry().registerAll(
            JET_FOUNTAIN,
            JET_FOUNTAIN_STRONG,
            JET_SIDE,
            JET_SIDE_STRONG,
            JET_DOWN,
            JET_DOWN_STRONG,
            PUMP_WORKING,
            PUMP_DRY,
            ADVANCED_PUMP_WORKING,
            PIPE_BURST,
            PIPE_COLLAPSE,
            PIPE_STRESS_PRESSURE,
            PIPE_STRESS_VACUUM
        );
    }
}
