package com.fenrotix.realisticfinitefluids.mixin;

import com.fenrotix.realisticfinitefluids.init.EarlyConfig;

import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

import zone.rong.mixinbooter.service.ModDiscoverer;

/**
 * Registers the mod's mixin configuration files, including the optional ones
 * selected by the early config and the ones for supported mods that are present.
 */
public class RealisticFiniteFluidsMixinConnector implements IMixinConnector {

    @Override
    public void connect() {
        // ═══════════════════════════════════════════════════════════════════════════
        // Early Mixin Configurations
        // ═══════════════════════════════════════════════════════════════════════════

        Mixins.addConfiguration("mixins.realisticfinitefluids.early.basemixins.json");
        Mixins.addConfiguration("mixins.realisticfinitefluids.early.basefluidsmixins.json");

        // Bubble columns
        if (EarlyConfig.readBubbleColumns()) {

            Mixins.addConfiguration("mixins.realisticfinitefluids.early.bubblecolumns.json");

        }

        // Barrier hooks (conditional on mode)
        String barrierMode = EarlyConfig.readBarrierMode();
        // equalsIgnoreCase is called on the literal, so a null mode adds nothing instead of
        // throwing. Any value other than HEAVY or LIGHT, in any letter case, adds no barrier
        // configuration. At most one of the two is ever added.
        if ("HEAVY".equalsIgnoreCase(barrierMode)) {

            Mixins.addConfiguration("mixins.realisticfinitefluids.early.barrier.heavy.json");

        } else if ("LIGHT".equalsIgnoreCase(barrierMode)) {

            Mixins.addConfiguration("mixins.realisticfinitefluids.early.barrier.light.json");

        }

        // Mod compatibility mixins, only when the mod is installed
        if (ModDiscoverer.isModPresent("ic2")) {
            // Each compatibility configuration targets another mod's classes. It is added only
            // when ModDiscoverer reports that mod id present at connect time.
            Mixins.addConfiguration("mixins.realisticfinitefluids.ic2.json");
        }

        if (ModDiscoverer.isModPresent("travelersbackpack")) {
            Mixins.addConfiguration("mixins.realisticfinitefluids.travelersbackpack.json");
        }

        if (ModDiscoverer.isModPresent("fluidlogged_api")) {
            Mixins.addConfiguration("mixins.realisticfinitefluids.fluidloggedapi.json");
        }

        if (ModDiscoverer.isModPresent("appliedenergistics2")) {
            Mixins.addConfiguration("mixins.realisticfinitefluids.ae2.json");
        }

    }

}
