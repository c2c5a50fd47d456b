package com.fenrotix.realisticfinitefluids.events;

import com.fenrotix.realisticfinitefluids.commands.CommandFluidKillswitch;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidJetManager;
import com.fenrotix.realisticfinitefluids.features.FluidPumpRegistry;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.features.FragileBlocks;
import com.fenrotix.realisticfinitefluids.features.HydrostaticPressure;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.items.ItemPartialBucket;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Server-side drivers of the fluid systems: the per-tick work of pressure, spills, regions and
 * fragile blocks, the per-dimension cleanup when a world unloads, and vanilla buckets that take
 * and place levels. Registered as a class, so every subscriber is static.
 */
public class FluidEventHandler {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            FiniteFluidLogic.GeneralPurposeLogic.resetCalc();
            if (CommandFluidKillswitch.oceanKillswitchTicks > 0) CommandFluidKillswitch.oceanKillswitchTicks--;
            return;
        }
        HydrostaticPressure.processQueues();
        FluidCellTransfer.processPendingSpills();
        SimulationSystem.FluidRegionManager.tickAll();
        SimulationSystem.FluidActivityTracker.endTick();
        SimulationSystem.FluidAutoRegions.endTick();
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.world.field_72995_K) {
            FragileBlocks.processStressedBlocks(event.world);
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(WorldEvent.Unload event) {
        World world = event.getWorld();
        if (world.field_72995_K) return;
        int dimension = world.field_73011_w.getDimension();
        SimulationSystem.FluidRegionManager.stopAllIn(world);
        HydrostaticPressure.clearDimension(dimension);
        FluidJetManager.clearDimension(dimension);
        FluidPumpRegistry.clearDimension(dimension);
        FragileBlocks.clearDimension(dimension);
    }

    /** A removed block may have held fluid back, so the pressure around it is looked at again. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        HydrostaticPressure.onBlockRemoved(event.getWorld(), event.getPos());
    }

    /** Every notified block change inside a simulation region is passed to that region. */
    @SubscribeEvent
    public static void onBlockChanged(BlockEvent.NeighborNotifyEvent event) {
        if (!event.getWorld().field_72995_K) {
            SimulationSystem.FluidRegionManager.onBlockChanged(event.getWorld(), event.getPos());
        }
    }

    /**
     * A vanilla water or lava bucket places its 8 levels as finite fluid; an empty bucket takes up
     * to 8 levels and becomes a partial bucket (or a filled bucket when it got all 8).
     */
    @SubscribeEvent
    public static void onBucketUse(FillBucketEvent event) {
        RayTraceResult target = event.getTarget();
        if (target == null || target.field_72313_a != RayTraceResult.Type.BLOCK) return;
        World world = event.getWorld();
        BlockPos pos = target.func_178782_a();
        Item bucket = event.getEmptyBucket().func_77973_b();
        if (bucket == Items.field_151133_ar) {
            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null));
            if (fluidIndex < 0) return;
            int takenLevels = FluidWorldInteractions.FluidItemInteractions.takeLevels(world, pos, fluidIndex, ItemPartialBucket.MAX_LEVELS, false);
            if (takenLevels <= 0) {
                event.setCanceled(true);
                return;
            }
            IRealisticFiniteFluid fluidBlock = (IRealisticFiniteFluid) FiniteFluidLogic.liquids.get(fluidIndex).flowingBlock;
            event.setFilledBucket(ItemPartialBucket.create(fluidBlock.getFluid(), takenLevels));
            event.setResult(Event.Result.ALLOW);
            return;
        }
        int fluidIndex = bucket == Items.field_151131_as ? 0 : bucket == Items.field_151129_at ? 1 : -1;
        if (fluidIndex < 0) return;
        BlockPos placePos = RealisticFiniteFluidFunctions.getBlock(world, pos, null).func_176200_f(world, pos)
                ? pos : pos.func_177972_a(target.field_178784_b);
        if (!FluidWorldInteractions.FluidItemInteractions.placeBucket(world, event.getEntityPlayer(), placePos, fluidIndex)) {
            event.setCanceled(true);
            return;
        }
        event.setFilledBucket(new ItemStack(Items.field_151133_ar));
        event.setResult(Event.Result.ALLOW);
    }

    /**
     * Fluid pushed out of its cell by a placed block or a piston is placed again near that cell a
     * tick later, instead of being deleted. Registered only when fluidDisplacement is set.
     */
    public static class FluidDisplacement {

        @SubscribeEvent
        public static void onBlockPlaced(BlockEvent.PlaceEvent event) {
            queue(event.getWorld(), event.getPos(), event.getBlockSnapshot().getReplacedBlock());
        }

        /** Queues the fluid still standing at pos; the piston calls this before vanilla moves it. */
        public static void queueFromWorld(World world, BlockPos pos) {
            if (FiniteFluidLogic.fluidDisplacement) queue(world, pos, RealisticFiniteFluidFunctions.getBlockState(world, pos));
        }

        /** A reaction consumes the fluid it replaces, so this write is not a displacement. */
        public static void setBlockStateFromReaction(World world, BlockPos pos, IBlockState state, int flags) {
            world.func_180501_a(pos, state, flags);
        }

        private static void queue(World world, BlockPos pos, IBlockState state) {
            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(null, null, state));
            if (fluidIndex < 0) return;
            int levels = Math.min(RealisticFiniteFluidFunctions.getConceptualVolume(null, null, state), ItemPartialBucket.MAX_LEVELS);
            FluidCellTransfer.queueSpill(world, pos, fluidIndex, levels);
        }
    }
}
