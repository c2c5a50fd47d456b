/*
 * Defines the grid interface that fluid movement logic reads and writes through, and three
 * implementations of it: the live world, a read-only view for rendering, and an array snapshot
 * over one or more boxes. A FluidRegion owns one ArrayFluidGrid and ticks it. Each tick it writes
 * pending changes back to the world, runs pressure passes and pipe flow on their own cadences, and
 * runs a movement step every few ticks. It grows by widening its box, appending modules, or
 * absorbing a neighbouring region of the same fluid. FluidRegionManager keeps the static list of
 * regions and routes block changes into them, using pendingRegionWritePos to skip a region's own
 * writes, and ends regions that settle or stop progressing. FluidAutoRegions turns per-chunk call
 * demand into moving averages and promotes hot chunk clusters into regions, while
 * FluidActivityTracker keeps the static counters behind the stats report.
 */
package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.RealisticFiniteFluids;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidGrate;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.blocks.PipeTier;
import com.fenrotix.realisticfinitefluids.compat.FluidCompat;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.network.RegionDebugMessage;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityCreativeFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFaceMask;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import git.jbredwards.fluidlogged_api.api.util.FluidState;
import git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.fml.common.FMLCommonHandler;

/**
 * Simulation internals: the {@link FluidGrid} view (live world, read-only for
 * rendering, or snapshot for regions), auto-regions from activity, regions,
 * and their observability.
 */
public class SimulationSystem {

    // ---------- FluidGrid: the view the logic works against ----------

    /** Abstraction over a fluid grid so movement logic works unchanged over the
     *  live world or an internal array (regions). */
    public interface FluidGrid {
        /**
         * Whether the position holds this fluid. The world grid also answers true for a filled
         * pipe of the same fluid index, while the array grid counts both plain and ocean cells of
         * its own fluid and nothing else.
         */
        boolean isSameFluid(BlockPos pos, NewFluidType fluid);
        int getConceptualLevel(BlockPos pos);
        boolean canEnter(BlockPos from, BlockPos into, NewFluidType fluid, int sourceLevel, boolean destroyReplaceable);
        /** Whether the faces between two neighbouring cells let fluid cross
         *  (open by default for grids without face data). */
        default boolean facesAllowCrossing(BlockPos from, BlockPos to) { return true; }
        /** Whether the position holds a fluid pipe. */
        default boolean isPipe(BlockPos pos) { return false; }
        /** Active pump outlets visible to this grid (none by default). */
        default Collection<FluidPumpRegistry.PumpOutlet> getActivePumpOutlets() {
            return Collections.emptyList();
        }
        /** Units held in a pump's buffer for the fluid. */
        default int getPumpBufferUnits(BlockPos pumpPos, NewFluidType fluid) {
            return 0;
        }
        /** Whether the pump at this position ignores the suction limit. */
        default boolean ignoresSuctionLimit(BlockPos pumpPos) {
            return false;
        }
        /** Room left in a pump's buffer for the fluid. */
        default int getPumpBufferSpace(BlockPos pumpPos, NewFluidType fluid) {
            return 0;
        }
        /** Units moved into ({@code +}) or out of ({@code -}) a pump's buffer. */
        default void onPumpBufferChanged(BlockPos pumpPos, NewFluidType fluid, int deltaUnits) {
        }
        /**
         * Writes a level into targetPos and reports whether the write took. sourcePos only reaches
         * the world write. The array grid refuses other fluids, cells outside its domain, solid
         * cells and levels outside 1..FULL_LEVEL.
         */
        boolean setConceptualLevel(BlockPos sourcePos, BlockPos targetPos, NewFluidType fluid, int level);
        /**
         * Empties the cell. Pipes in the world grid lose their fluid but keep their block, and
         * array-grid host blocks fall back to their own category instead of air.
         */
        void clear(BlockPos pos);

        /**
         * Random source for movement choices: the world's generator in the live grid, one static
         * generator for rendering, and a generator seeded per snapshot in the array grid.
         */
        Random getRandom();
        /**
         * Wind at the position. Only the live grid asks a provider; the read-only and array grids
         * answer 0, so wind never acts inside a region.
         */
        float getWindStrength(BlockPos pos);
        float getWindAngleRadians(BlockPos pos);

        /**
         * Reports a cell that became full. The world grid enqueues a hydrostatic pressure check at
         * once, while the array grid counts it and keeps a pressure seed for the region to drain.
         */
        void onCellFull(BlockPos pos, NewFluidType fluid);
        /**
         * True when a minor move should be skipped to save work. Only the live grid ever answers
         * true.
         */
        boolean trySkipMinorMoveUnderLoad();

        /** True for empty cells (pipe-aware). */
        boolean isEmpty(BlockPos pos);

        /** True for ocean blocks of this fluid. */
        boolean isOcean(BlockPos pos, NewFluidType fluid);

        /** A hole next to the body could not be filled this step. */
        void onHoleUnfilled(BlockPos pos, NewFluidType fluid);

        /** An ocean block gave a unit into this body. */
        void onOceanUnitTaken(BlockPos oceanPos);

        /** An ocean block absorbed a unit from this body. */
        void onOceanUnitAbsorbed(BlockPos oceanPos);

        /** Units leaving through a jet outlet towards its nozzle. */
        void onJetOutflow(BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
                          NewFluidType fluid, int units, int headDifference);
        /**
         * Jet queries. The live and array grids both ask the jet manager about the world, whereas
         * the read-only view answers false.
         */
        boolean isJetNozzle(BlockPos pos);
        boolean isJetOutlet(BlockPos pos);

        /** A body step pulled units into a pump through this cell. */
        default void onSuctionCell(BlockPos pos) { }

        /** Flow cap per pass of the pipe at this position (uncapped by default). */
        default int getPipeFlowCap(BlockPos pos) { return Integer.MAX_VALUE; }

        /** Cross-section area multiplier of the pipe at this position. */
        default double getPipeAreaFactor(BlockPos pos) { return 1D; }

        /** The cell at {@code pos} was filled under pressure. */
        default void onPressureFilled(BlockPos pos) { }

        /** Pressure in kilopascals at which the pipe wall bursts. */
        default double getPipeBurstKilopascals(BlockPos pos) { return Double.MAX_VALUE; }

        /** Suction in kilopascals at which the pipe wall collapses. */
        default double getPipeCollapseKilopascals(BlockPos pos) { return Double.MAX_VALUE; }

        /** Reports a pressure or suction stress reading on the pipe wall at {@code pos}. */
        default void onPipeStress(BlockPos pos, double stressRatio, boolean suction, boolean weakestDuringPull) { }

        /** Surface head seen at a pump's intake. */
        default void onPumpIntakeHead(BlockPos pumpPos, int headDifference) { }

        /** Units a pump moved this step, to charge its work. */
        default void onPumpWork(BlockPos pumpPos, NewFluidType fluid, int units) { }

        /**
         * Whether fluid pushing on the block can break it. The array grid answers from its
         * snapshotted FRAGILE category, and the world grid checks the listed block states.
         */
        default boolean isFragileBlock(BlockPos pos) { return false; }

        /**
         * Breaking pressure of a fragile block. MAX_VALUE by default, so the stress ratio against
         * a non-fragile block stays at zero.
         */
        default double getFragileBreakingKilopascals(BlockPos pos) { return Double.MAX_VALUE; }

        /** A body pushing on a fragile block reached {@code ratio} of its breaking pressure. */
        default void onFragileStress(BlockPos pos, double ratio, NewFluidType fluid, BlockPos waterCellPos) { }
    }

    /** Live-world implementation. */
    public static class WorldFluidGrid implements FluidGrid {
        /**
         * World every call reads or writes directly. Nothing is cached, so each call sees the
         * block as it is at that moment.
         */
        private final World world;

        public WorldFluidGrid(World world) {
            this.world = world;
        }

        @Override
        public boolean isSameFluid(BlockPos pos, NewFluidType fluid) {
            // A pipe tile answers for its cell. It counts as this fluid only when it holds some
            // fluid and its fluid index equals the index of the fluid's flowing block; an empty
            // pipe is never the same fluid.
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) return pipe.getLevel() > 0
                    && pipe.getFluidIndex() == FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
            return FiniteFluidLogic.GeneralPurposeLogic.isFiniteFluid(world, pos, fluid);
        }

        @Override
        public int getConceptualLevel(BlockPos pos) {
            // A pipe reports its own stored level. Any other block reports its conceptual volume,
            // read from the world at the position.
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) return pipe.getLevel();
            return RealisticFiniteFluidFunctions.getConceptualVolume(world, pos, null);
        }

        @Override
        public boolean canEnter(BlockPos from, BlockPos into, NewFluidType fluid, int sourceLevel, boolean destroyReplaceable) {
            // The face test comes first, so a closed host face blocks entry even into an empty
            // pipe. When from and into are the same cell there is no face between them, so the
            // test is skipped.
            if (!from.equals(into) && !FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, from, into))
                return false;
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, into);
            // A pipe accepts fluid only when it is completely empty and its own check accepts this
            // fluid index. Any nonzero level refuses, even of the same fluid.
            if (pipe != null) return pipe.getLevel() == 0
                    && pipe.canAcceptFluid(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock));
            // canMoveInto gets the units above one as its excess: a source at level 5 passes 4,
            // and a source at level 1 passes 0.
            int excess = sourceLevel - 1;
            return FiniteFluidLogic.GeneralPurposeLogic.canMoveInto(world, into, from, excess, fluid, destroyReplaceable);
        }

        @Override
        public boolean facesAllowCrossing(BlockPos from, BlockPos to) {
            return FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, from, to);
        }

        @Override
        public boolean isPipe(BlockPos pos) {
            return FluidCellTransfer.getPipe(world, pos) != null;
        }

        @Override
        public Collection<FluidPumpRegistry.PumpOutlet> getActivePumpOutlets() {
            return FluidPumpRegistry.getActivePumpOutlets(world);
        }

        private TileEntityFluidPump getPump(BlockPos pumpPos) {
            // Null when there is no tile or it is not a pump. The three buffer methods below then
            // treat the position as a pump with 0 units and 0 space, and they drop buffer changes.
            TileEntity te = world.func_175625_s(pumpPos);
            return te instanceof TileEntityFluidPump ? (TileEntityFluidPump) te : null;
        }

        @Override
        public int getPumpBufferUnits(BlockPos pumpPos, NewFluidType fluid) {
            TileEntityFluidPump pump = getPump(pumpPos);
            return pump == null ? 0 : pump.getBufferUnits(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock));
        }

        @Override
        public int getPumpBufferSpace(BlockPos pumpPos, NewFluidType fluid) {
            TileEntityFluidPump pump = getPump(pumpPos);
            return pump == null ? 0 : pump.getBufferSpace(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock));
        }

        @Override
        public void onPumpBufferChanged(BlockPos pumpPos, NewFluidType fluid, int deltaUnits) {
            TileEntityFluidPump pump = getPump(pumpPos);
            if (pump != null)
                pump.changeBuffer(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock), deltaUnits);
        }

        @Override
        public boolean setConceptualLevel(BlockPos sourcePos, BlockPos targetPos, NewFluidType fluid, int level) {
            // A pipe target takes the level through its tile and always reports success. Any other
            // target gets a new flowing-block state written through the shared setBlockState
            // helper, and the helper's result is returned.
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, targetPos);
            if (pipe != null) {
                pipe.setFluid(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock), level);
                return true;
            }
            // A null world and position build the state from the fluid's default state and the
            // level alone, without reading what is at the target.
            IBlockState newState = RealisticFiniteFluidFunctions.setConceptualVolume(
                    null, null, fluid.flowingBlock.func_176223_P(), level);
            return RealisticFiniteFluidFunctions.setBlockState(world, sourcePos, targetPos, newState, 3);
        }

        @Override
        public void clear(BlockPos pos) {
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) {
                pipe.clearFluid();
                return;
            }
            // Clearing a plain cell goes through the shared helper that sets the block to air.
            RealisticFiniteFluidFunctions.setBlockToAir(world, pos);
        }

        @Override
        public Random getRandom() {
            // Uses the world's own random generator, so moves made in the live world share its
            // sequence.
            return world.field_73012_v;
        }

        @Override
        public float getWindStrength(BlockPos pos) {
            return CompatConnector.GasWindProvider.getStrength(world, pos);
        }

        @Override
        public float getWindAngleRadians(BlockPos pos) {
            return CompatConnector.GasWindProvider.getAngleRadians(world, pos);
        }

        @Override
        public void onCellFull(BlockPos pos, NewFluidType fluid) {
            // A full cell queues a hydrostatic pressure check in the world right away instead of
            // collecting seeds.
            HydrostaticPressure.enqueue(world, pos, fluid);
        }

        @Override
        public boolean trySkipMinorMoveUnderLoad() {
            // Above 60% of maxCalc the move is skipped and calcAmt is decremented. For example,
            // with maxCalc 1000 a calc of 601 skips and a calc of 600 does not.
            if (FiniteFluidLogic.GeneralPurposeLogic.getCalc() > FiniteFluidLogic.maxCalc * 0.6F) {
                FiniteFluidLogic.calcAmt--;
                return true;
            }
            return false;
        }

        @Override
        public boolean isEmpty(BlockPos pos) {
            // An empty pipe counts as an empty cell even though its block stays in place. Any
            // other position uses the shared air check.
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) return pipe.getLevel() == 0;
            return RealisticFiniteFluidFunctions.isAirBlock(world, pos, true);
        }

        @Override
        public boolean isOcean(BlockPos pos, NewFluidType fluid) {
            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
            return RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, fluidIndex);
        }

        @Override
        public void onHoleUnfilled(BlockPos pos, NewFluidType fluid) {
            HydrostaticPressure.enqueue(world, pos, fluid);
        }

        /**
         * The live world keeps no ocean tallies; only the array grid counts ocean units taken and
         * absorbed.
         */
        @Override
        public void onOceanUnitTaken(BlockPos oceanPos) { }

        @Override
        public void onOceanUnitAbsorbed(BlockPos oceanPos) { }

        @Override
        public void onJetOutflow(BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
                                 NewFluidType fluid, int units, int headDifference) {
            // Jet outflow reaches the jet manager at once here, whereas the array grid holds it
            // until applyToWorld.
            FluidJetManager.feed(world, outletPos, nozzlePos, direction, fluid, units, headDifference);
        }

        @Override
        public boolean isJetNozzle(BlockPos pos) {
            return FluidJetManager.isNozzle(world, pos);
        }

        @Override
        public boolean isJetOutlet(BlockPos pos) {
            return FluidJetManager.isOutlet(world, pos);
        }

        @Override
        public void onSuctionCell(BlockPos pos) {
            // Suction is marked for any cell here, whereas the array grid only marks snapshotted
            // pipe cells.
            FluidPumpRegistry.markSuction(world, pos);
        }

        @Override
        public int getPipeFlowCap(BlockPos pos) {
            // The flow cap comes from the pipe block's size tier. Non-pipe blocks are uncapped.
            Block block = world.func_180495_p(pos).func_177230_c();
            return block instanceof BlockFluidPipe ? ((BlockFluidPipe) block).size.flowCapPerPass : Integer.MAX_VALUE;
        }

        @Override
        public double getPipeAreaFactor(BlockPos pos) {
            Block block = world.func_180495_p(pos).func_177230_c();
            return block instanceof BlockFluidPipe ? ((BlockFluidPipe) block).size.areaFactor : 1D;
        }

        @Override
        public void onPressureFilled(BlockPos pos) {
            // Only pipe cells are marked pressurized in the pump registry; other filled cells are
            // ignored.
            if (FluidCellTransfer.getPipe(world, pos) != null)
                FluidPumpRegistry.markPressurized(world, pos);
        }

        @Override
        public double getPipeBurstKilopascals(BlockPos pos) {
            // Non-pipe blocks, pipe blocks without a tile and damaged pipes all answer MAX_VALUE,
            // which keeps their stress ratio near zero. Only an intact pipe reports its material's
            // burst pressure.
            Block block = world.func_180495_p(pos).func_177230_c();
            if (!(block instanceof BlockFluidPipe)) return Double.MAX_VALUE;
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            // A damaged pipe no longer holds pressure.
            if (pipe == null || pipe.isDamaged()) return Double.MAX_VALUE;
            return ((BlockFluidPipe) block).material.burstPressureKilopascals;
        }

        @Override
        public double getPipeCollapseKilopascals(BlockPos pos) {
            Block block = world.func_180495_p(pos).func_177230_c();
            if (!(block instanceof BlockFluidPipe)) return Double.MAX_VALUE;
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe == null || pipe.isDamaged()) return Double.MAX_VALUE;
            return ((BlockFluidPipe) block).material.collapsePressureKilopascals;
        }

        @Override
        public void onPipeStress(BlockPos pos, double stressRatio, boolean suction, boolean weakestDuringPull) {
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) pipe.recordStress(stressRatio, suction, weakestDuringPull);
        }

        @Override
        public void onPumpIntakeHead(BlockPos pumpPos, int intakeSurfaceHead) {
            TileEntity te = world.func_175625_s(pumpPos);
            if (te instanceof TileEntityFluidPump)
                ((TileEntityFluidPump) te).recordIntakeSurfaceHead(intakeSurfaceHead);
        }

        @Override
        public void onPumpWork(BlockPos pumpPos, NewFluidType fluid, int units) {
            TileEntity te = world.func_175625_s(pumpPos);
            if (te instanceof TileEntityFluidPump)
                ((TileEntityFluidPump) te).chargeForPumpedUnits(fluid, units);
        }

        @Override
        public boolean ignoresSuctionLimit(BlockPos pumpPos) {
            // Only creative pumps skip the suction limit. The check is done by tile type, not by
            // block.
            return world.func_175625_s(pumpPos) instanceof TileEntityCreativeFluidPump;
        }

        @Override
        public boolean isFragileBlock(BlockPos pos) {
            // Fragility is decided by the block state alone, through the FragileBlocks list.
            return FragileBlocks.isListed(world.func_180495_p(pos));
        }

        @Override
        public double getFragileBreakingKilopascals(BlockPos pos) {
            return FragileBlocks.getBreakingKilopascals(world, pos, world.func_180495_p(pos));
        }

        @Override
        public void onFragileStress(BlockPos pos, double ratio, NewFluidType fluid, BlockPos waterCellPos) {
            FragileBlocks.recordStress(world, pos, ratio, fluid, waterCellPos);
        }
    }

    /** Read-only view for rendering: never writes. */
    public static class ReadOnlyFluidGrid implements FluidGrid {
        /**
         * One generator shared by every read-only view, so the random choices made while rendering
         * are not reproducible between frames.
         */
        private static final Random RENDER_RANDOM = new Random();
        private final IBlockAccess world;

        public ReadOnlyFluidGrid(IBlockAccess world) {
            this.world = world;
        }

        @Override
        public boolean isSameFluid(BlockPos pos, NewFluidType fluid) {
            // Pipes are not consulted. This view sees block states only, so a filled pipe does not
            // count as fluid here.
            return FiniteFluidLogic.GeneralPurposeLogic.isFiniteFluid(world, pos, fluid);
        }

        @Override
        public int getConceptualLevel(BlockPos pos) {
            return RealisticFiniteFluidFunctions.getConceptualVolume(world, pos, null);
        }

        @Override
        public boolean canEnter(BlockPos from, BlockPos into, NewFluidType fluid, int sourceLevel, boolean destroyReplaceable) {
            // A nonzero eligibility from evaluate means entry is possible. destroyReplaceable is
            // ignored, so a query through this view never breaks anything.
            return FiniteFluidLogic.FluidPassability.evaluate(world, into, from, sourceLevel, fluid) != 0;
        }

        @Override
        public boolean setConceptualLevel(BlockPos sourcePos, BlockPos targetPos, NewFluidType fluid, int level) {
            return false; // rendering never mutates
        }

        @Override
        public void clear(BlockPos pos) { }

        @Override
        public boolean isEmpty(BlockPos pos) {
            return RealisticFiniteFluidFunctions.isAirBlock(world, pos, true);
        }

        @Override
        public boolean isOcean(BlockPos pos, NewFluidType fluid) {
            return RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null,
                    FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock));
        }

        @Override
        public Random getRandom() {
            // The static generator is returned, so all read-only views draw from the same
            // sequence.
            return RENDER_RANDOM;
        }

        @Override
        public float getWindStrength(BlockPos pos) {
            return 0F;
        }

        @Override
        public float getWindAngleRadians(BlockPos pos) {
            return 0F;
        }

        @Override
        public void onHoleUnfilled(BlockPos pos, NewFluidType fluid) { }

        @Override
        public void onCellFull(BlockPos pos, NewFluidType fluid) { }

        @Override
        public void onOceanUnitTaken(BlockPos oceanPos) { }

        @Override
        public void onOceanUnitAbsorbed(BlockPos oceanPos) { }

        @Override
        public void onJetOutflow(BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
                                 NewFluidType fluid, int units, int headDifference) { }

        @Override
        public boolean isJetNozzle(BlockPos pos) {
            return false;
        }

        @Override
        public boolean isJetOutlet(BlockPos pos) {
            return false;
        }

        @Override
        public boolean trySkipMinorMoveUnderLoad() {
            // Rendering never skips moves; the load check belongs to the live simulation only.
            return false;
        }
    }

    // ---------- Snapshot: internal array grid for regions ----------

    /**
     * Array grid over the region's boxes (modules). Cells outside every
     * module are out of domain: reads answer empty/0 and writes are rejected
     * and counted.
     */
    public static class ArrayFluidGrid implements FluidGrid {
        /**
         * Per-cell category codes stored in categories and hostCategories. classify produces them
         * and decide reads them, so they must stay equal to the codes FluidPassability uses.
         */
        public static final byte CATEGORY_AIR = 0;
        public static final byte CATEGORY_SOLID = 1;
        public static final byte CATEGORY_REPLACEABLE = 2;
        public static final byte CATEGORY_FRAGILE = 3;
        public static final byte CATEGORY_FLUID = 4;
        public static final byte CATEGORY_OCEAN = 5;
        public static final byte CATEGORY_OTHER_FLUID = 6;
        /** Cells in unloaded chunks or outside the domain. */
        public static final byte CATEGORY_FROZEN = 7;
        /**
         * Blocked cells, like air and frozen cells, never get a host face mask in storeHostInfo.
         */
        public static final byte CATEGORY_BLOCKED = 9;

        /**
         * The single fluid this snapshot simulates. Any other fluid reads as OTHER_FLUID, and
         * writes for another NewFluidType are refused by identity comparison.
         */
        private final NewFluidType fluid;
        private final int fluidIndex;

        /**
         * One box of the region. Cell indices are module-local offsets
         * concatenated, so the arrays can grow by appending modules.
         */
        private static final class Module {
            /**
             * Corner, extent and the slice of the shared arrays this module owns: indices
             * firstIndex to firstIndex + cellCount - 1. No slice overlaps another because
             * addModule appends.
             */
            final int minX, minY, minZ, sizeX, sizeY, sizeZ;
            final int firstIndex, cellCount;

            /**
             * max is inclusive. A box from (0,0,0) to (15,3,15) gives sizes 16, 4 and 16, so 1024
             * cells.
             */
            Module(BlockPos min, BlockPos max, int firstIndex) {
                this.minX = min.func_177958_n();
                this.minY = min.func_177956_o();
                this.minZ = min.func_177952_p();
                this.sizeX = max.func_177958_n() - minX + 1;
                this.sizeY = max.func_177956_o() - minY + 1;
                this.sizeZ = max.func_177952_p() - minZ + 1;
                this.firstIndex = firstIndex;
                this.cellCount = sizeX * sizeY * sizeZ;
            }

            boolean contains(int x, int y, int z) {
                return x >= minX && x < minX + sizeX
                        && y >= minY && y < minY + sizeY
                        && z >= minZ && z < minZ + sizeZ;
            }

            /**
             * Layout is y first, then z, then x. In a 16x4x16 module at the origin with firstIndex
             * 0, cell (3,2,5) maps to (2*16+5)*16+3 = 595. No bounds are checked, so callers test
             * contains first.
             */
            int indexOf(int x, int y, int z) {
                return firstIndex + ((y - minY) * sizeZ + (z - minZ)) * sizeX + (x - minX);
            }

            boolean ownsIndex(int index) {
                return index >= firstIndex && index < firstIndex + cellCount;
            }

            /**
             * Inverts indexOf. Index 595 in that module gives lx = 595 % 16 = 3, lz = (595 / 16) %
             * 16 = 5 and ly = 595 / 256 = 2.
             */
            BlockPos posOf(int index) {
                int i = index - firstIndex;
                int lx = i % sizeX;
                int lz = (i / sizeX) % sizeZ;
                int ly = i / (sizeX * sizeZ);
                return new BlockPos(minX + lx, minY + ly, minZ + lz);
            }

            /**
             * The Y coordinate alone, computed without building a BlockPos, for the energy term.
             */
            int yOf(int index) {
                return minY + (index - firstIndex) / (sizeX * sizeZ);
            }

            /** Whether the cell lies on this module's own boundary. */
            boolean isOnFace(int index) {
                // Decodes the local coordinates as posOf does and tests each against 0 and its
                // size minus one. A module one cell thick on some axis has every cell on a face.
                int i = index - firstIndex;
                int lx = i % sizeX;
                int lz = (i / sizeX) % sizeZ;
                int ly = i / (sizeX * sizeZ);
                return lx == 0 || lx == sizeX - 1
                        || ly == 0 || ly == sizeY - 1
                        || lz == 0 || lz == sizeZ - 1;
            }
        }

        private Module[] modules;
        /** Last module a lookup hit, tried first on the next lookup. */
        private Module lastLookupModule;

        /**
         * Face cells of multi-module grids that touch a cell outside every
         * module. Null for a single box, where every face cell is shell.
         */
        private BitSet shellCells = null;

        /**
         * Lowest and highest Y over all modules, used as the zero of the height term in the
         * energy. addModule widens them.
         */
        private int regionMinY, regionMaxY;
        /**
         * Parallel per-cell arrays. Every array here has the same length, the total cell count of
         * all modules.
         */
        private byte[] categories;
        private byte[] levels;
        /**
         * The level the world is known to hold. applyToWorld writes only dirty cells whose level
         * differs from it, then copies the current level in.
         */
        private byte[] originalLevels;
        /** Open-face masks of FluidLogged host blocks; 0 for plain cells. */
        private byte[] faceMasks;
        /**
         * The category a host block returns to when its fluid is cleared. It is only read where
         * faceMasks is nonzero.
         */
        private byte[] hostCategories;
        /** Cells the simulation broke this snapshot, destroyed in the world on apply. */
        private final BitSet destroyedCells = new BitSet();
        /** Cells changed since the last wake collection. */
        private final BitSet changedCells = new BitSet();
        /** Cells written since the last apply. */
        private final BitSet dirtySinceApply = new BitSet();
        /**
         * Number of FLUID cells, shell included. It is adjusted by each write that turns a cell
         * into fluid or back, and recounted after a snapshot or a new module.
         */
        private int fluidCellCount = 0;
        /**
         * Seeded per snapshot, so one region's movement choices repeat only with the same seed.
         */
        private final Random random;
        /**
         * World used for reads outside the snapshot (pumps, pipe walls, jets, the priming walk)
         * and for stress callbacks.
         */
        private final World world;

        /** Face masks of grate and pipe blocks with their own face tile entity. */
        private byte[] ownFaceMasks;
        /**
         * When set for a cell, the cell's own mask decides crossing and any FluidLogged mask in
         * faceMasks is ignored.
         */
        private BitSet ownFaceHosts = new BitSet();

        /** Pressure seeds collected during the step, drained by the region. */
        private final LinkedHashSet<BlockPos> pressureSeeds = new LinkedHashSet<>();

        /** Units written into shell cells, keyed by cell index. */
        private final Map<Integer, Integer> membraneInflowUnits = new HashMap<>();

        /** A jet outflow recorded during the step, fed to the world in {@code applyToWorld}. */
        private static final class PendingJetFeed {
            final BlockPos outletPos, nozzlePos;
            final EnumFacing direction;
            final NewFluidType fluid;
            final int units, headDifference;

            PendingJetFeed(BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
                           NewFluidType fluid, int units, int headDifference) {
                this.outletPos = outletPos;
                this.nozzlePos = nozzlePos;
                this.direction = direction;
                this.fluid = fluid;
                this.units = units;
                this.headDifference = headDifference;
            }
        }

        /**
         * Jets recorded during the step, fed to the world in order after the cell writes.
         */
        private final List<PendingJetFeed> pendingJetFeeds = new ArrayList<>();

        /** Pipe cells of the snapshot. */
        private final BitSet pipeCells = new BitSet();
        /** {@link PipeTier.Size} ordinals, read only where {@link #pipeCells} is set. */
        private byte[] pipeSizeOrdinals;
        /** Priming-gate verdicts per network entry cell, cleared every tick. */
        private final Map<Integer, Boolean> primingCache = new HashMap<>();

        /**
         * Diagnostic counters, only incremented inside this class.
         */
        public int holesUnfilled = 0;
        public int cellsFull = 0;
        /** Writes refused by the grid's gates, and writes with an invalid level. */
        public int rejectedWrites = 0;
        public int invalidWrites = 0;

        /**
         * Allocates every per-cell array for the single initial module but reads no cells.
         * snapshot fills them.
         */
        private ArrayFluidGrid(World world, NewFluidType fluid, BlockPos min, BlockPos max, long seed) {
            this.world = world;
            this.fluid = fluid;
            this.fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
            this.modules = new Module[] { new Module(min, max, 0) };
            this.lastLookupModule = modules[0];
            this.regionMinY = min.func_177956_o();
            this.regionMaxY = max.func_177956_o();
            int count = modules[0].cellCount;
            this.categories = new byte[count];
            this.levels = new byte[count];
            this.originalLevels = new byte[count];
            this.faceMasks = new byte[count];
            this.hostCategories = new byte[count];
            this.ownFaceMasks = new byte[count];
            this.pipeSizeOrdinals = new byte[count];
            this.random = new Random(seed);
        }

        /** Snapshots the box's cells from the world. */
        public static ArrayFluidGrid snapshot(World world, BlockPos min, BlockPos max,
                                              NewFluidType fluid, long seed) {
            // Order matters. The cells are read first; then the fluid count and the running energy
            // and mass are taken from those categories; originalLevels is copied last, so a fresh
            // snapshot has nothing to write back.
            ArrayFluidGrid grid = new ArrayFluidGrid(world, fluid, min, max, seed);
            // A new identity map caches categories per block state for this read only. Identity
            // lookup works because the game reuses one instance per state.
            grid.readBox(world, min, max, new IdentityHashMap<>());
            grid.fluidCellCount = grid.countCells(CATEGORY_FLUID);
            grid.recomputeTotals();
            System.arraycopy(grid.levels, 0, grid.originalLevels, 0, grid.levels.length);
            return grid;
        }

        /** Reads every cell of the box into this grid's arrays, chunk by chunk. */
        private void readBox(World world, BlockPos min, BlockPos max,
                             Map<IBlockState, Byte> categoryCache) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int minX = min.func_177958_n(), minY = min.func_177956_o(), minZ = min.func_177952_p();
            int maxX = max.func_177958_n(), maxY = max.func_177956_o(), maxZ = max.func_177952_p();
            // Walks chunk columns so each chunk is fetched once, with x0..x1 and z0..z1 clipping
            // the column to the box. For example, minX 10 and maxX 40 cover chunks 0, 1 and 2 with
            // x ranges 10-15, 16-31 and 32-40.
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                    int x0 = Math.max(minX, cx << 4), x1 = Math.min(maxX, (cx << 4) + 15);
                    int z0 = Math.max(minZ, cz << 4), z1 = Math.min(maxZ, (cz << 4) + 15);
                    Chunk chunk = world.func_72863_F().func_186026_b(cx, cz);
                    if (chunk == null) {
                        // Unloaded chunk: its cells stay frozen.
                        for (int y = minY; y <= maxY; y++)
                            for (int z = z0; z <= z1; z++)
                                for (int x = x0; x <= x1; x++)
                                    categories[indexOf(x, y, z)] = CATEGORY_FROZEN;
                        continue;
                    }
                    ExtendedBlockStorage[] sections = chunk.func_76587_i();
                    for (int y = minY; y <= maxY; y++) {
                        // A missing or empty section holds only air.
                        ExtendedBlockStorage section = sections[y >> 4];
                        boolean sectionEmpty = section == Chunk.field_186036_a
                                || section.func_76663_a();
                        for (int z = z0; z <= z1; z++) {
                            for (int x = x0; x <= x1; x++) {
                                int i = indexOf(x, y, z);
                                if (sectionEmpty) {
                                    categories[i] = CATEGORY_AIR;
                                    continue;
                                }
                                // Section coordinates are the low four bits of each axis. The
                                // mutable pos is reused for every cell, so anything that keeps a
                                // reference to it will see it change.
                                IBlockState state = section.func_177485_a(x & 15, y & 15, z & 15);
                                pos.func_181079_c(x, y, z);
                                classifyAndStore(world, pos, state, i, categoryCache);
                            }
                        }
                    }
                }
            }
        }

        /** Classifies one snapshotted cell and fills its level/host arrays. */
        private void classifyAndStore(World world, BlockPos pos, IBlockState state, int i,
                                      Map<IBlockState, Byte> categoryCache) {
            Block block = state.func_177230_c();
            // Finite fluid blocks of this fluid become OCEAN or FLUID; any other finite fluid
            // becomes OTHER_FLUID. All of them keep their conceptual level.
            if (block instanceof IRealisticFiniteFluid) {
                byte category;
                if (block == fluid.flowingBlock || block == fluid.stillBlock)
                    category = RealisticFiniteFluidFunctions.isOceanBlockSameIndex(null, null, state, fluidIndex)
                            ? CATEGORY_OCEAN : CATEGORY_FLUID;
                else
                    category = CATEGORY_OTHER_FLUID;
                categories[i] = category;
                levels[i] = (byte) RealisticFiniteFluidFunctions.getConceptualVolume(null, null, state);
                return;
            }
            // The category depends only on the state for blocks without a tile
            // entity (and, with FluidLogged, only for full blocks), so it is cached.
            boolean cacheable = !block.hasTileEntity(state) && (!FluidCompat.fluidloggedApiLoaded || state.func_185917_h());
            // On a miss the state is classified once and stored, so every later cell with the same
            // state in this read reuses the result.
            if (cacheable) {
                Byte cached = categoryCache.get(state);
                if (cached == null) {
                    cached = FiniteFluidLogic.FluidPassability.classify(world, pos, state, fluid, fluidIndex, false);
                    categoryCache.put(state, cached);
                }
                categories[i] = cached;
                return;
            }
            // Pipes carry a tile entity, so they never reach the cache. They are categorised by
            // what the pipe holds rather than by classify.
            if (block instanceof BlockFluidPipe) {
                storePipeCell(world, pos, state, i);
                return;
            }
            // Uncached blocks are classified with their position, since their tile or host data
            // can change the answer.
            byte category = FiniteFluidLogic.FluidPassability.classify(world, pos, state, fluid, fluidIndex, false);
            categories[i] = category;
            // Only fluid categories read a level. Other cells keep the level already in the array,
            // which is 0 on a first read.
            if (isFluidCategory(category))
                levels[i] = (byte) RealisticFiniteFluidFunctions.getConceptualVolume(world, pos, state);
            storeHostInfo(world, pos, state, i, category);
            storeOwnFaceHost(world, pos, state, i);
        }

        /** Stores the open faces of a grate or pipe with a face tile entity. */
        private void storeOwnFaceHost(World world, BlockPos pos, IBlockState state, int i) {
            // Reset first, so a cell refreshed after losing its face tile does not keep an old
            // mask.
            ownFaceHosts.clear(i);
            ownFaceMasks[i] = 0;
            Block block = state.func_177230_c();
            if (!(block instanceof BlockFluidGrate) && !(block instanceof BlockFluidPipe)) return;
            TileEntity te = world.func_175625_s(pos);
            if (!(te instanceof TileEntityFaceMask)) return;
            byte mask = 0;
            // Bit n is the face whose EnumFacing index is n, which is the same bit hostFaceAllows
            // tests.
            for (EnumFacing d : EnumFacing.field_82609_l)
                if (((TileEntityFaceMask) te).isFaceOpen(d))
                    mask |= 1 << d.func_176745_a();
            ownFaceMasks[i] = mask;
            ownFaceHosts.set(i);
        }

        /** Stores a pipe cell: its size, its faces and the fluid it holds. */
        private void storePipeCell(World world, BlockPos pos, IBlockState state, int i) {
            // Pipe cells take no FluidLogged mask; their crossing is decided only by their own
            // face tile.
            pipeCells.set(i);
            pipeSizeOrdinals[i] = (byte) ((BlockFluidPipe) state.func_177230_c()).size.ordinal();
            faceMasks[i] = 0;
            storeOwnFaceHost(world, pos, state, i);
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            int level = pipe != null ? pipe.getLevel() : 0;
            int pipeFluidIndex = pipe != null ? pipe.getFluidIndex() : -1;
            // An empty pipe, or a pipe block without a tile, is AIR so fluid may enter it. A
            // filled pipe becomes FLUID or OTHER_FLUID by the fluid index its tile holds.
            if (level <= 0) {
                categories[i] = CATEGORY_AIR;
                levels[i] = 0;
            } else {
                categories[i] = pipeFluidIndex == fluidIndex ? CATEGORY_FLUID : CATEGORY_OTHER_FLUID;
                levels[i] = (byte) level;
            }
        }

        @Override
        public boolean isPipe(BlockPos pos) {
            // Positions outside every module are never pipes here, even if the world has one
            // there.
            int i = indexOf(pos);
            return i >= 0 && pipeCells.get(i);
        }

        /** The snapshotted size at a pipe cell (normal for anything else). */
        public PipeTier.Size getPipeSize(BlockPos pos) {
            // Non-pipe cells answer NORMAL, so callers should test isPipe first when the size
            // matters.
            int i = indexOf(pos);
            return i >= 0 && pipeCells.get(i)
                    ? PipeTier.Size.values()[pipeSizeOrdinals[i]]
                    : PipeTier.Size.NORMAL;
        }

        @Override
        public int getPipeFlowCap(BlockPos pos) {
            return isPipe(pos) ? getPipeSize(pos).flowCapPerPass : Integer.MAX_VALUE;
        }

        @Override
        public double getPipeAreaFactor(BlockPos pos) {
            return isPipe(pos) ? getPipeSize(pos).areaFactor : 1D;
        }

        @Override
        public void onSuctionCell(BlockPos pos) {
            if (isPipe(pos)) FluidPumpRegistry.markSuction(world, pos);
        }

        @Override
        public void onPressureFilled(BlockPos pos) {
            if (isPipe(pos)) FluidPumpRegistry.markPressurized(world, pos);
        }

        /** Pipe cells of this snapshot, shell cells excluded. */
        public int[] pipeCellIndices() {
            // The array is sized for every pipe cell, then trimmed to those kept after the shell
            // cells are dropped.
            int[] out = new int[pipeCells.cardinality()];
            int n = 0;
            for (int i = pipeCells.nextSetBit(0); i >= 0; i = pipeCells.nextSetBit(i + 1))
                if (!isShellCell(i)) out[n++] = i;
            return Arrays.copyOf(out, n);
        }

        private static final class JetOutflowRecord {
            final BlockPos outletPos, nozzlePos;
            final EnumFacing direction;
            final NewFluidType fluid;
            final int units, headDifference;

            JetOutflowRecord(BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
                             NewFluidType fluid, int units, int headDifference) {
                this.outletPos = outletPos;
                this.nozzlePos = nozzlePos;
                this.direction = direction;
                this.fluid = fluid;
                this.units = units;
                this.headDifference = headDifference;
            }
        }

        public void clearPrimingCache() {
            primingCache.clear();
        }

        /**
         * Priming gate: a pipe network connected to this entry cell accepts
         * the fluid only if no pipe in it (inside or outside the snapshot)
         * already holds another fluid. Cached per entry cell.
         */
        private boolean pipeNetworkAccepts(int startIdx) {
            // A breadth-first search from the entry cell over pipe cells whose faces allow
            // crossing. It stops at the first pipe holding another fluid, or once the visited
            // count passes primingNetworkSearchPipes. A search cut short by that limit counts as
            // accepting.
            Boolean cached = primingCache.get(startIdx);
            if (cached != null) return cached;
            boolean accepts = true;
            Set<BlockPos> visited = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            BlockPos start = posOf(startIdx);
            visited.add(start);
            queue.add(start);
            while (!queue.isEmpty() && visited.size() <= TileEntityFluidPipe.primingNetworkSearchPipes) {
                BlockPos cur = queue.poll();
                for (EnumFacing d : EnumFacing.field_82609_l) {
                    BlockPos nb = cur.func_177972_a(d);
                    if (visited.contains(nb)) continue;
                    int ni = indexOf(nb);
                    // Pipes outside the snapshot are checked but never queued, so the walk does
                    // not continue past the snapshot's edge.
                    if (ni < 0) {
                        // Outside the snapshot the world is read directly.
                        TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, nb);
                        // A world pipe with fluid index -1 is empty and does not refuse.
                        if (pipe != null && FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, cur, nb)
                                && pipe.getFluidIndex() >= 0 && pipe.getFluidIndex() != fluidIndex) {
                            accepts = false;
                            break;
                        }
                        continue;
                    }
                    // Non-pipe cells and closed faces end the walk in that direction. An empty
                    // pipe or a pipe of this fluid is queued.
                    if (!pipeCells.get(ni) || !facesAllowCrossing(cur, nb)) continue;
                    if (categories[ni] == CATEGORY_OTHER_FLUID) {
                        accepts = false;
                        break;
                    }
                    visited.add(nb);
                    queue.add(nb);
                }
                if (!accepts) break;
            }
            primingCache.put(startIdx, accepts);
            return accepts;
        }

        /** Whether the host at {@code hostPos} has its face towards {@code other} open. */
        private boolean hostFaceAllows(BlockPos hostPos, BlockPos other) {
            // Positions outside the grid impose no face. For a plain cell a mask of 0 means there
            // is no host, so every face is open; an own-face host with mask 0 has every face
            // closed.
            int i = indexOf(hostPos);
            if (i < 0) return true;
            int bit = 1 << FiniteFluidLogic.FluidPassability.faceTowards(hostPos, other).func_176745_a();
            if (ownFaceHosts.get(i)) return (ownFaceMasks[i] & bit) != 0;
            return faceMasks[i] == 0 || (faceMasks[i] & bit) != 0;
        }

        @Override
        public boolean facesAllowCrossing(BlockPos from, BlockPos to) {
            // Both sides must have their shared face open; one closed face blocks crossing in both
            // directions.
            return hostFaceAllows(from, to) && hostFaceAllows(to, from);
        }

        /** Records a pressure seed, unless it lies in the shell. */
        public void addPressureSeed(BlockPos pos) {
            // Shell and out-of-grid seeds are dropped, since the region's pressure pass treats
            // those cells as outside its body.
            if (!isShellPos(pos)) pressureSeeds.add(pos.func_185334_h());
        }

        public void drainPressureSeeds(Collection<BlockPos> into) {
            // Hands over the seeds and then clears them, so each seed is drained once. The
            // LinkedHashSet keeps insertion order and removes duplicates.
            into.addAll(pressureSeeds);
            pressureSeeds.clear();
        }

        /** Moves the recorded shell inflow, keyed by position, into {@code into}. */
        public void drainMembraneInflow(Map<BlockPos, Integer> into) {
            // Indices become positions here so the region can key its scores by position, which
            // survive a new snapshot whose indices differ.
            for (Map.Entry<Integer, Integer> en : membraneInflowUnits.entrySet())
                into.merge(posOf(en.getKey()), en.getValue(), Integer::sum);
            membraneInflowUnits.clear();
        }

        /** Grid index for a position, or -1 outside every module. */
        private int indexOf(BlockPos pos) { return indexOf(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()); }

        private int indexOf(int x, int y, int z) {
            // The last hit module is tried first; a hit in another module makes that one the new
            // hint.
            Module last = lastLookupModule;
            if (last.contains(x, y, z)) return last.indexOf(x, y, z);
            for (Module m : modules) {
                if (m.contains(x, y, z)) {
                    lastLookupModule = m;
                    return m.indexOf(x, y, z);
                }
            }
            return -1;
        }

        private Module moduleOf(int index) {
            Module last = lastLookupModule;
            if (last.ownsIndex(index)) return last;
            for (Module m : modules) {
                if (m.ownsIndex(index)) { lastLookupModule = m; return m; }
            }
            // Indices come only from this grid, so this throws only for an index past the last
            // module.
            throw new IllegalArgumentException("[RFF] Celda fuera de la regi\u00f3n: " + index);
        }

        public BlockPos posOf(int index) {
            return moduleOf(index).posOf(index);
        }

        /** Category of a position (CATEGORY_FROZEN outside). */
        private byte categoryAt(BlockPos pos) {
            int i = indexOf(pos);
            return i < 0 ? CATEGORY_FROZEN : categories[i];
        }

        /** Indices of the fluid cells, shell cells excluded. */
        public int[] fluidCellIndices() {
            // Two passes: the first counts so the second can fill an array of exactly that size.
            int count = 0;
            for (int i = 0; i < categories.length; i++)
                if (categories[i] == CATEGORY_FLUID && !isShellCell(i)) count++;
            int[] indices = new int[count];
            int pos = 0;
            for (int i = 0; i < categories.length; i++)
                if (categories[i] == CATEGORY_FLUID && !isShellCell(i)) indices[pos++] = i;
            return indices;
        }

        /** Sum of the levels of all fluid cells. */
        public long totalFluidLevels() {
            // Unlike the running mass, this total includes shell cells.
            long total = 0;
            for (int i = 0; i < categories.length; i++)
                if (categories[i] == CATEGORY_FLUID)
                    total += levels[i];
            return total;
        }

        public int countCells(byte category) {
            int count = 0;
            for (byte c : categories)
                if (c == category) count++;
            return count;
        }

        public int getFluidCellCount() { return fluidCellCount; }

        /**
         * Fluid cells within {@code radius} of any changed cell, shell cells
         * excluded. Consumes the changed-cell set.
         */
        public int[] collectNextActiveCells(int radius) {
            // Scans a cube of side 2r+1 around each changed cell, so radius 2 means 125 lookups
            // per changed cell. Cells near module seams can reach into the neighbouring module.
            BitSet next = new BitSet(categories.length);
            for (int i = changedCells.nextSetBit(0); i >= 0; i = changedCells.nextSetBit(i + 1)) {
                BlockPos p = posOf(i);
                int px = p.func_177958_n(), py = p.func_177956_o(), pz = p.func_177952_p();
                for (int y = py - radius; y <= py + radius; y++)
                    for (int z = pz - radius; z <= pz + radius; z++)
                        for (int x = px - radius; x <= px + radius; x++) {
                            int ni = indexOf(x, y, z);
                            if (ni >= 0 && categories[ni] == CATEGORY_FLUID && !next.get(ni)
                                    && !isShellCell(ni))
                                next.set(ni);
                        }
            }
            // Consuming the changed set means a second call with no new writes returns an empty
            // array.
            changedCells.clear();
            int[] out = new int[next.cardinality()];
            int pos = 0;
            for (int i = next.nextSetBit(0); i >= 0; i = next.nextSetBit(i + 1)) out[pos++] = i;
            return out;
        }

        public int getCellCount() { return categories.length; }

        /** Whether a position is a non-shell fluid or air cell of this grid. */
        public boolean isOwnedCell(BlockPos pos) {
            int i = indexOf(pos);
            if (i < 0 || isShellCell(i)) return false;
            byte cat = categories[i];
            return cat == CATEGORY_FLUID || cat == CATEGORY_AIR;
        }

        public boolean containsPos(BlockPos pos) {
            return indexOf(pos) >= 0;
        }

        /** Whether cell {@code i} belongs to the shell the simulation does not move. */
        private boolean isShellCell(int i) {
            // Only face cells can be shell. A single module has no set, so all its face cells are
            // shell; with several modules only face cells next to a position outside every module
            // are shell, so the faces where modules meet keep moving.
            Module m = moduleOf(i);
            if (!m.isOnFace(i)) return false;
            return shellCells == null || shellCells.get(i);
        }

        /** True outside the grid or on its shell. */
        public boolean isShellPos(BlockPos pos) {
            int i = indexOf(pos);
            return i < 0 || isShellCell(i);
        }

        public int getModuleCount() { return modules.length; }

        public List<BlockPos[]> getBoxes() {
            List<BlockPos[]> boxes = new ArrayList<>(modules.length);
            for (Module m : modules)
                boxes.add(new BlockPos[] {
                        new BlockPos(m.minX, m.minY, m.minZ),
                        new BlockPos(m.minX + m.sizeX - 1, m.minY + m.sizeY - 1, m.minZ + m.sizeZ - 1) });
            return boxes;
        }

        /** Whether any module overlaps the given box. */
        public boolean intersectsBox(BlockPos min, BlockPos max) {
            for (Module m : modules)
                if (m.minX <= max.func_177958_n() && m.minX + m.sizeX - 1 >= min.func_177958_n()
                        && m.minY <= max.func_177956_o() && m.minY + m.sizeY - 1 >= min.func_177956_o()
                        && m.minZ <= max.func_177952_p() && m.minZ + m.sizeZ - 1 >= min.func_177952_p())
                    return true;
            return false;
        }

        /** Appends a module for the box and snapshots its cells. */
        public void addModule(World world, BlockPos min, BlockPos max) {
            // Existing indices stay as they are, because the new module's slice is appended after
            // them. Stored indices, seeds and cached verdicts therefore remain valid. The BitSets
            // grow on their own.
            int base = categories.length;
            Module module = new Module(min, max, base);
            int newLength = base + module.cellCount;
            this.categories = Arrays.copyOf(categories, newLength);
            this.levels = Arrays.copyOf(levels, newLength);
            this.originalLevels = Arrays.copyOf(originalLevels, newLength);
            this.faceMasks = Arrays.copyOf(faceMasks, newLength);
            this.hostCategories = Arrays.copyOf(hostCategories, newLength);
            this.ownFaceMasks = Arrays.copyOf(ownFaceMasks, newLength);
            this.pipeSizeOrdinals = Arrays.copyOf(pipeSizeOrdinals, newLength);
            this.modules = Arrays.copyOf(modules, modules.length + 1);
            // modules already refers to the grown array here, so the last slot is the new one.
            this.modules[modules.length - 1] = module;
            this.regionMinY = Math.min(regionMinY, min.func_177956_o());
            this.regionMaxY = Math.max(regionMaxY, max.func_177956_o());
            // The new slice is read from the world, overwriting the zeros that copyOf appended.
            readBox(world, min, max, new IdentityHashMap<>());
            // Only the new slice is marked as matching the world. Old cells keep their pending
            // writes.
            System.arraycopy(levels, base, originalLevels, base, module.cellCount);
            // The module must be in the array before this runs, because old cells that touch the
            // new box stop being shell.
            recomputeShellCells();
            // Mark the new box and its one-cell surroundings changed so the
            // next step wakes the seam.
            for (int y = min.func_177956_o() - 1; y <= max.func_177956_o() + 1; y++)
                for (int z = min.func_177952_p() - 1; z <= max.func_177952_p() + 1; z++)
                    for (int x = min.func_177958_n() - 1; x <= max.func_177958_n() + 1; x++) {
                        int i = indexOf(x, y, z);
                        if (i >= 0) changedCells.set(i);
                    }
            // Totals are rebuilt over all cells, since regionMinY, regionMaxY and shell membership
            // may have changed for old cells too.
            fluidCellCount = countCells(CATEGORY_FLUID);
            recomputeTotals();
        }

        /** Recomputes the shell: face cells with any of their 26 neighbours
         *  outside every module. Single-box grids clear the set. */
        private void recomputeShellCells() {
            // A single box clears the set, so every face cell counts as shell there.
            if (modules.length == 1) { shellCells = null; return; }
            BitSet set = new BitSet(categories.length);
            for (Module m : modules)
                for (int i = m.firstIndex; i < m.firstIndex + m.cellCount; i++) {
                    if (!m.isOnFace(i)) continue;
                    BlockPos p = m.posOf(i);
                    boolean voided = false;
                    // All 26 neighbours are tested, diagonals included, so an edge cell that
                    // touches a gap only diagonally is still shell.
                    for (int dy = -1; dy <= 1 && !voided; dy++)
                        for (int dz = -1; dz <= 1 && !voided; dz++)
                            for (int dx = -1; dx <= 1 && !voided; dx++)
                                if ((dx | dy | dz) != 0
                                        && indexOf(p.func_177958_n() + dx, p.func_177956_o() + dy, p.func_177952_p() + dz) < 0)
                                    voided = true;
                    if (voided) set.set(i);
                }
            shellCells = set;
        }

        /** Re-reads one world cell after an external change. Returns whether
         *  its category or level changed. */
        public boolean refreshCell(World world, BlockPos pos) {
            // Positions outside every module are ignored and report no change.
            int i = indexOf(pos);
            if (i < 0) return false;
            byte before = categories[i];
            byte beforeLevel = levels[i];
            // The old energy and mass are read before the cell is overwritten, so updateTotals can
            // apply the difference.
            long beforeE = contributionOf(i), beforeM = massOf(i);
            boolean beforeFluid = before == CATEGORY_FLUID;
            byte after, afterLevel = 0;
            // When the world check fails the cell becomes FROZEN and loses its face masks and its
            // pipe flag, so fluid no longer crosses into it.
            if (!world.func_175667_e(pos)) {
                after = CATEGORY_FROZEN;
                faceMasks[i] = 0;
                ownFaceHosts.clear(i);
                pipeCells.clear(i);
            } else {
                IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, pos);
                // The pipe flag is cleared before the re-read, so a pipe replaced by another block
                // stops counting as a pipe.
                pipeCells.clear(i);
                Block block = state.func_177230_c();
                if (block instanceof BlockFluidPipe) {
                    storePipeCell(world, pos, state, i);
                    after = categories[i];
                    afterLevel = levels[i];
                } else {
                    after = FiniteFluidLogic.FluidPassability.classify(world, pos, state, fluid, fluidIndex, false);
                    if (isFluidCategory(after))
                        afterLevel = (byte) RealisticFiniteFluidFunctions.getConceptualVolume(world, pos, state);
                    storeHostInfo(world, pos, state, i, after);
                    storeOwnFaceHost(world, pos, state, i);
                }
            }
            categories[i] = after;
            levels[i] = afterLevel;
            // The world already holds this level: nothing to write back.
            originalLevels[i] = afterLevel;
            // Any pending break is dropped, since the world already shows the current block.
            destroyedCells.clear(i);
            boolean afterFluid = after == CATEGORY_FLUID;
            if (beforeFluid != afterFluid) fluidCellCount += afterFluid ? 1 : -1;
            updateTotals(i, beforeE, beforeM);
            // Marking the cell changed wakes the fluid around it on the region's next step.
            boolean changed = before != after || beforeLevel != afterLevel;
            if (changed) changedCells.set(i);
            return changed;
        }

        /** Whether the fluid cell touches a cell of another fluid. */
        public boolean isFluidCellTouchingOtherFluid(int i) {
            if (categories[i] != CATEGORY_FLUID) return false;
            BlockPos pos = posOf(i);
            for (EnumFacing dir : EnumFacing.field_82609_l) {
                int ni = indexOf(pos.func_177972_a(dir));
                if (ni >= 0 && categories[ni] == CATEGORY_OTHER_FLUID) return true;
            }
            return false;
        }

        /** Weight of one level unit per block of height in the flow energy. */
        private static final long HEIGHT_ENERGY_WEIGHT = 64;

        /**
         * Energy and mass of non-shell FLUID cells. updateTotals keeps them current, and
         * recomputeTotals rebuilds them.
         */
        private long runningEnergy, runningMass;

        /** Energy of one cell: level squared plus weighted height against gravity. */
        private long contributionOf(int i) {
            // With negative gravity, height is measured up from regionMinY. A level-8 cell 3
            // blocks above the bottom gives 8*8 + 64*8*3 = 1600, and moving its units one block
            // lower drops the cell's share by 512.
            if (categories[i] != CATEGORY_FLUID || isShellCell(i)) return 0;
            int level = levels[i];
            int cellY = moduleOf(i).yOf(i);
            int heightAgainstGravity = FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluid) < 0
                    ? cellY - regionMinY : regionMaxY - cellY;
            return (long) level * level + HEIGHT_ENERGY_WEIGHT * level * heightAgainstGravity;
        }

        private long massOf(int i) {
            // Shell cells weigh nothing, so fluid crossing into the shell shows up as a loss of
            // mass.
            return categories[i] == CATEGORY_FLUID && !isShellCell(i) ? levels[i] : 0;
        }

        /** Keeps the running energy and mass current after one cell changed. */
        private void updateTotals(int i, long beforeE, long beforeM) {
            // Callers must take contributionOf and massOf before changing the cell; taking them
            // afterwards would cancel the change out.
            runningEnergy += contributionOf(i) - beforeE;
            runningMass += massOf(i) - beforeM;
        }

        /**
         * A full rescan. The initial snapshot and addModule call it, since both can change every
         * cell's height term or shell status.
         */
        private void recomputeTotals() {
            runningEnergy = 0;
            runningMass = 0;
            for (int i = 0; i < categories.length; i++) {
                runningEnergy += contributionOf(i);
                runningMass += massOf(i);
            }
        }

        public long computeFlowEnergy(int fluidGravity) {
            // The argument is not read; the value is the running total kept by the incremental
            // updates.
            return runningEnergy;
        }

        public long getLastMeasuredMass() { return runningMass; }

        /** Stores the open-face mask of a FluidLogged host block. */
        private void storeHostInfo(World world, BlockPos pos, IBlockState state, int i, byte category) {
            // Without FluidLogged, and for fluid blocks, air, frozen and blocked cells, the mask
            // stays 0 and the cell stays a plain cell.
            faceMasks[i] = 0;
            if (!FluidCompat.fluidloggedApiLoaded || state.func_177230_c() instanceof IRealisticFiniteFluid
                    || category == CATEGORY_AIR || category == CATEGORY_FROZEN || category == CATEGORY_BLOCKED)
                return;
            // A mask of 0 from faceMask also leaves the cell plain. Only a nonzero mask marks a
            // host.
            byte mask = FiniteFluidLogic.FluidPassability.faceMask(world, pos, state);
            if (mask == 0) return;
            faceMasks[i] = mask;
            // For a host that holds fluid, classify is asked again with its last argument true,
            // and that answer is kept as the fallback category; a dry host simply keeps its
            // current category.
            hostCategories[i] = isFluidCategory(category)
                    ? FiniteFluidLogic.FluidPassability.classify(world, pos, state, fluid, fluidIndex, true)
                    : category;
        }

        private static boolean isFluidCategory(byte c) {
            return c == CATEGORY_FLUID || c == CATEGORY_OCEAN || c == CATEGORY_OTHER_FLUID;
        }

        /** Whether the cell is a host block holding no fluid. */
        private boolean isEmptyHost(int i) {
            return faceMasks[i] != 0 && !isFluidCategory(categories[i]);
        }

        @Override
        public boolean isSameFluid(BlockPos pos, NewFluidType f) {
            // Fluids are compared by identity; any other NewFluidType is never the same fluid
            // here.
            if (f != fluid) return false;
            byte c = categoryAt(pos);
            return c == CATEGORY_FLUID || c == CATEGORY_OCEAN;
        }

        @Override
        public int getConceptualLevel(BlockPos pos) {
            // Out-of-domain positions read as level 0, but isEmpty still reports them as not
            // empty.
            int i = indexOf(pos);
            return i < 0 ? 0 : levels[i];
        }

        @Override
        public boolean canEnter(BlockPos from, BlockPos into, NewFluidType f, int sourceLevel, boolean destroyReplaceable) {
            // A closed face on either host refuses before anything else; the same cell skips the
            // face test.
            if (!from.equals(into) && !facesAllowCrossing(from, into)) return false;
            int i = indexOf(into);
            if (i < 0) return false;
            // Pipes accept only when empty and when the network they join holds no other fluid.
            if (pipeCells.get(i))
                return categories[i] == CATEGORY_AIR && pipeNetworkAccepts(i);
            // A host's own FluidLogged mask may block the specific face, independently of the
            // crossing test above.
            boolean allowed = FiniteFluidLogic.FluidPassability.maskAllows(faceMasks[i], from, into);
            // 0 refuses, 3 means a destroyable block, and any other nonzero value is plain entry.
            int eligibility = FiniteFluidLogic.FluidPassability.decide(categories[i], allowed, sourceLevel);
            if (eligibility == 0) return false;
            // Destroyable block: break it now, the world follows on apply.
            if (eligibility == 3 && destroyReplaceable) {
                // The cell turns to air in the snapshot at once and is queued for breaking in the
                // world on the next apply.
                destroyedCells.set(i);
                changedCells.set(i);
                categories[i] = CATEGORY_AIR;
                faceMasks[i] = 0;
            }
            return true;
        }

        @Override
        public boolean setConceptualLevel(BlockPos sourcePos, BlockPos targetPos, NewFluidType f, int level) {
            int i = indexOf(targetPos);
            // Another fluid, a position outside the domain, or a cell that is neither air, fluid
            // nor an empty host counts as a refused write.
            if (f != fluid || i < 0 || !(categories[i] == CATEGORY_AIR || categories[i] == CATEGORY_FLUID
                    || isEmptyHost(i))) {
                rejectedWrites++;
                return false;
            }
            // The level is checked only after the target passed, so the two counters separate
            // wrong targets from wrong levels.
            if (level < 1 || level > RealisticFiniteFluidFunctions.FULL_LEVEL) {
                invalidWrites++;
                return false;
            }
            long beforeE = contributionOf(i), beforeM = massOf(i);
            // Air and empty hosts count as level 0. Writing 5 into an empty shell cell records 5
            // units of inflow; raising a shell cell from 3 to 5 records 2; lowering it records
            // nothing.
            int before = categories[i] == CATEGORY_FLUID ? levels[i] : 0;
            // Units written into the shell are recorded as inflow across the region's edge.
            if (level > before && isShellCell(i)) {
                membraneInflowUnits.merge(i, level - before, Integer::sum);
            }
            // An empty cell turning into fluid raises the count; refilling a fluid cell leaves it
            // unchanged.
            if (categories[i] != CATEGORY_FLUID) fluidCellCount++;
            categories[i] = CATEGORY_FLUID;
            levels[i] = (byte) level;
            changedCells.set(i);
            dirtySinceApply.set(i);
            updateTotals(i, beforeE, beforeM);
            return true;
        }

        @Override
        public void clear(BlockPos pos) {
            int i = indexOf(pos);
            // Clears outside the domain are refused and counted, like writes.
            if (i < 0) {
                rejectedWrites++;
                return;
            }
            if (categories[i] == CATEGORY_FLUID) {
                long beforeE = contributionOf(i), beforeM = massOf(i);
                // A host block returns to its own category when emptied.
                categories[i] = faceMasks[i] != 0 ? hostCategories[i] : CATEGORY_AIR;
                levels[i] = 0;
                fluidCellCount--;
                changedCells.set(i);
                dirtySinceApply.set(i);
                updateTotals(i, beforeE, beforeM);
            } else if (categories[i] != CATEGORY_AIR && !isEmptyHost(i)) {
                rejectedWrites++;
            }
        }

        @Override
        public boolean isEmpty(BlockPos pos) {
            int i = indexOf(pos);
            // False outside the domain, so the edge of the snapshot never looks like a hole to
            // fill.
            if (i < 0) return false;
            return categories[i] == CATEGORY_AIR || isEmptyHost(i);
        }

        @Override
        public boolean isOcean(BlockPos pos, NewFluidType f) {
            return f == fluid && categoryAt(pos) == CATEGORY_OCEAN;
        }

        @Override
        public Random getRandom() { return random; }

        @Override
        public float getWindStrength(BlockPos pos) { return 0F; }

        @Override
        public float getWindAngleRadians(BlockPos pos) { return 0F; }

        @Override
        public void onHoleUnfilled(BlockPos pos, NewFluidType f) {
            // An unfilled hole is counted and seeds a pressure pass for the region.
            holesUnfilled++;
            addPressureSeed(pos);
        }

        @Override
        public void onCellFull(BlockPos pos, NewFluidType f) {
            cellsFull++;
            addPressureSeed(pos);
        }

        @Override
        public void onJetOutflow(BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
                                 NewFluidType f, int units, int headDifference) {
            // The feed is deferred so the world sees jet output only after the snapshot's cell
            // writes.
            pendingJetFeeds.add(new PendingJetFeed(outletPos.func_185334_h(), nozzlePos.func_185334_h(),
                    direction, f, units, headDifference));
        }

        @Override
        public boolean isJetNozzle(BlockPos pos) {
            // Jet queries read the world directly, not the snapshot.
            return FluidJetManager.isNozzle(world, pos);
        }

        @Override
        public boolean isJetOutlet(BlockPos pos) {
            return FluidJetManager.isOutlet(world, pos);
        }

        @Override
        public boolean trySkipMinorMoveUnderLoad() {
            return false;
        }

        /** Writes the snapshot's changes back to the world and feeds the
         *  recorded jets. Returns the number of cells written. */
        public int applyToWorld(World world) {
            // Broken blocks are destroyed first, before any fluid is written into their cells.
            // pendingRegionWritePos is set around each world write so onBlockChanged skips
            // reporting the region's own change back to it.
            for (int i = destroyedCells.nextSetBit(0); i >= 0; i = destroyedCells.nextSetBit(i + 1)) {
                BlockPos pos = posOf(i);
                FluidRegionManager.pendingRegionWritePos = pos;
                world.func_175655_b(pos, true);
                FluidRegionManager.pendingRegionWritePos = null;
            }
            int applied = 0;
            // Walks only cells written since the last apply; cells changed by refreshCell are not
            // in this set.
            for (int i = dirtySinceApply.nextSetBit(0); i >= 0; i = dirtySinceApply.nextSetBit(i + 1)) {
                // Only cells whose level differs from the world are written.
                if (levels[i] == originalLevels[i]) continue;
                BlockPos pos = posOf(i);
                // Pipe cells are written through their tile. A pipe whose tile has gone is skipped
                // and not counted.
                if (pipeCells.get(i)) {
                    TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
                    if (pipe != null) {
                        FluidRegionManager.pendingRegionWritePos = pos;
                        boolean liquid = categories[i] == CATEGORY_FLUID;
                        // An emptied pipe gets fluid index -1 and level 0.
                        pipe.setFluid(liquid ? fluidIndex : -1, liquid ? levels[i] : 0);
                        applied++;
                    }
                    FluidRegionManager.pendingRegionWritePos = null;
                    continue;
                }
                // A flowing-block state at the snapshot level, built from the default state.
                if (categories[i] == CATEGORY_FLUID) {
                    IBlockState state = RealisticFiniteFluidFunctions.setConceptualVolume(
                            null, null, fluid.flowingBlock.func_176223_P(), levels[i]);
                    FluidRegionManager.pendingRegionWritePos = pos;
                    // A cell with a host mask is fluidlogged only if its block is still a solid
                    // host. If the host has become air or a finite fluid, the plain state is
                    // written instead.
                    if (FluidCompat.fluidloggedApiLoaded && faceMasks[i] != 0) {
                        IBlockState cur = world.func_180495_p(pos);
                        Block curBlock = cur.func_177230_c();
                        // A host block is fluidlogged instead of replaced.
                        if (!(curBlock instanceof IRealisticFiniteFluid) && !curBlock.isAir(cur, world, pos))
                            FluidloggedUtils.setFluidState(world, pos, cur, FluidState.of(state), false, 22);
                        else RealisticFiniteFluidFunctions.setBlockState(world, pos, pos, state, 3);
                    } else {
                        RealisticFiniteFluidFunctions.setBlockState(world, pos, pos, state, 3);
                    }
                    applied++;
                } else if (categories[i] == CATEGORY_AIR || isEmptyHost(i)) {
                    FluidRegionManager.pendingRegionWritePos = pos;
                    RealisticFiniteFluidFunctions.setBlockToAir(world, pos);
                    applied++;
                }
                // Cells of grates with their own face tile wake their neighbours after the write.
                if (ownFaceHosts.get(i) && !pipeCells.get(i))
                    FluidCellTransfer.wakeNeighbors(world, pos);
                FluidRegionManager.pendingRegionWritePos = null;
            }
            // originalLevels is synced for every dirty cell, including those skipped as unchanged
            // or whose pipe tile was missing, so the next apply does not retry them.
            for (int i = dirtySinceApply.nextSetBit(0); i >= 0; i = dirtySinceApply.nextSetBit(i + 1))
                originalLevels[i] = levels[i];
            dirtySinceApply.clear();
            destroyedCells.clear();
            // Jets are fed only after every cell write of this apply.
            for (PendingJetFeed jet : pendingJetFeeds)
                FluidJetManager.feed(world, jet.outletPos, jet.nozzlePos, jet.direction,
                        jet.fluid, jet.units, jet.headDifference);
            pendingJetFeeds.clear();
            return applied;
        }

        public int oceanUnitsTaken = 0;

        @Override
        public void onOceanUnitTaken(BlockPos oceanPos) {
            // The ocean counters only grow; nothing in this class resets them.
            oceanUnitsTaken++;
        }

        public int oceanUnitsAbsorbed = 0;

        @Override
        public void onOceanUnitAbsorbed(BlockPos oceanPos) {
            oceanUnitsAbsorbed++;
        }

        // Pumps and pipe walls are read from the world tiles.

        @Override
        public Collection<FluidPumpRegistry.PumpOutlet> getActivePumpOutlets() {
            // Pumps, buffers and pipe walls are read from the live world, not the snapshot, so
            // these answers can change in the middle of a step.
            return FluidPumpRegistry.getActivePumpOutlets(world);
        }

        @Nullable
        private TileEntityFluidPump getPumpTile(BlockPos pumpPos) {
            TileEntity te = world.func_175625_s(pumpPos);
            return te instanceof TileEntityFluidPump ? (TileEntityFluidPump) te : null;
        }

        @Override
        public int getPumpBufferUnits(BlockPos pumpPos, NewFluidType f) {
            TileEntityFluidPump pump = getPumpTile(pumpPos);
            return pump == null ? 0 : pump.getBufferUnits(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(f.flowingBlock));
        }

        @Override
        public int getPumpBufferSpace(BlockPos pumpPos, NewFluidType f) {
            TileEntityFluidPump pump = getPumpTile(pumpPos);
            return pump == null ? 0 : pump.getBufferSpace(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(f.flowingBlock));
        }

        @Override
        public void onPumpBufferChanged(BlockPos pumpPos, NewFluidType f, int deltaUnits) {
            TileEntityFluidPump pump = getPumpTile(pumpPos);
            if (pump != null)
                pump.changeBuffer(FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(f.flowingBlock), deltaUnits);
        }

        @Override
        public void onPumpIntakeHead(BlockPos pumpPos, int intakeSurfaceHead) {
            TileEntityFluidPump pump = getPumpTile(pumpPos);
            if (pump != null) pump.recordIntakeSurfaceHead(intakeSurfaceHead);
        }

        @Override
        public void onPumpWork(BlockPos pumpPos, NewFluidType f, int units) {
            TileEntityFluidPump pump = getPumpTile(pumpPos);
            if (pump != null) pump.chargeForPumpedUnits(f, units);
        }

        @Override
        public boolean ignoresSuctionLimit(BlockPos pumpPos) {
            return world.func_175625_s(pumpPos) instanceof TileEntityCreativeFluidPump;
        }

        @Override
        public double getPipeBurstKilopascals(BlockPos pos) {
            // The snapshot must mark the cell as a pipe, and the world must still hold an intact
            // pipe block with a tile; otherwise the wall reads as unbreakable.
            if (!isPipe(pos)) return Double.MAX_VALUE;
            Block block = world.func_180495_p(pos).func_177230_c();
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (block instanceof BlockFluidPipe && pipe != null && !pipe.isDamaged())
                return ((BlockFluidPipe) block).material.burstPressureKilopascals;
            return Double.MAX_VALUE;
        }

        @Override
        public double getPipeCollapseKilopascals(BlockPos pos) {
            if (!isPipe(pos)) return Double.MAX_VALUE;
            Block block = world.func_180495_p(pos).func_177230_c();
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (block instanceof BlockFluidPipe && pipe != null && !pipe.isDamaged())
                return ((BlockFluidPipe) block).material.collapsePressureKilopascals;
            return Double.MAX_VALUE;
        }

        @Override
        public void onPipeStress(BlockPos pos, double stressRatio, boolean suction, boolean weakestDuringPull) {
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) pipe.recordStress(stressRatio, suction, weakestDuringPull);
        }

        @Override
        public boolean isFragileBlock(BlockPos pos) {
            // Fragility comes from the snapshot category, but the breaking pressure and the stress
            // record come from the live world.
            return categoryAt(pos) == CATEGORY_FRAGILE;
        }

        @Override
        public double getFragileBreakingKilopascals(BlockPos pos) {
            return FragileBlocks.getBreakingKilopascals(world, pos, world.func_180495_p(pos));
        }

        @Override
        public void onFragileStress(BlockPos pos, double ratio, NewFluidType f, BlockPos waterCellPos) {
            FragileBlocks.recordStress(world, pos, ratio, f, waterCellPos);
        }
    }

    /** Per-chunk and per-tick cost statistics for /rffstats. */
    public static class FluidActivityTracker {
        /**
         * Starts from the debug logging flag when the class loads. Later changes to logDebug do
         * not reach it.
         */
        public static boolean enabled = FiniteFluidLogic.logDebug;
        /**
         * Moving-average weight: each tick moves an average 10% of the way to that tick's value. A
         * chunk going from 0 to a steady 20 calls reaches 2 after one tick and about 13 after ten.
         */
        private static final float AVERAGE_WEIGHT = 0.1F;
        /**
         * Time spent in regions this tick, folded into averageRegionNanos by endTick.
         */
        private static long regionNanosThisTick = 0;
        private static float averageRegionNanos = 0;

        /**
         * Demand and time for one chunk, for the current tick and as moving averages.
         */
        private static final class ChunkActivity {
            int demandThisTick;
            long nanosThisTick;
            float averageDemand;
            float averageNanos;
        }

        private static final class ChunkReportRow {
            final int dimension;
            final long chunkKey;
            final ChunkActivity activity;

            ChunkReportRow(int dimension, long chunkKey, ChunkActivity activity) {
                this.dimension = dimension;
                this.chunkKey = chunkKey;
                this.activity = activity;
            }
        }

        /**
         * Dimension id, then chunk key, then the chunk's activity.
         */
        private static final Map<Integer, Map<Long, ChunkActivity>> activityByDimension = new HashMap<>();

        /**
         * Totals for the current tick, cleared by endTick after averaging.
         */
        private static int totalDemandThisTick, totalProcessedThisTick, writeCountThisTick;
        private static long totalNanosThisTick, writeNanosThisTick;
        private static float averageTotalDemand, averageTotalProcessed, averageTotalNanos, averageWriteCount,
                averageWriteNanos;
        /**
         * Counts the ticks folded into the averages; the report shows no data while this is 0.
         */
        private static long ticksMeasured = 0;

        /** Pressure pass statistics; index 0 for world passes, 1 for region passes. */
        private static final int[] pressurePassesThisTick = new int[2];
        private static final int[] idlePressurePassesThisTick = new int[2];
        private static final long[] pressureNanosThisTick = new long[2];
        private static final long[] pressureCellsThisTick = new long[2];
        private static final float[] averagePressurePasses = new float[2];
        private static final float[] averageIdlePressurePasses = new float[2];
        private static final float[] averagePressureNanos = new float[2];
        private static final float[] averagePressureCells = new float[2];

        /** Records one pressure pass; passes that moved nothing are counted apart. */
        public static void recordPressurePass(long startNanos, int bodyCells, boolean movedFluid, boolean regionPass) {
            // A start time of 0 means begin ran while tracking was off, so nothing is recorded.
            if (startNanos == 0) return;
            int slot = regionPass ? 1 : 0;
            pressurePassesThisTick[slot]++;
            if (!movedFluid) idlePressurePassesThisTick[slot]++;
            pressureNanosThisTick[slot] += System.nanoTime() - startNanos;
            pressureCellsThisTick[slot] += bodyCells;
        }

        public static void record(World world, BlockPos pos, boolean processed, long nanos) {
            // Charges the call to its chunk without checking enabled; end only calls this when
            // begin returned a nonzero time.
            Map<Long, ChunkActivity> dim = activityByDimension.computeIfAbsent(
                    world.field_73011_w.getDimension(), unused -> new HashMap<>());
            // The chunk key is built from block coordinates shifted right by 4, so blocks 0..15
            // share chunk 0 and blocks -16..-1 share chunk -1.
            long key = ChunkPos.func_77272_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
            ChunkActivity a = dim.computeIfAbsent(key, unused -> new ChunkActivity());
            a.demandThisTick++;
            a.nanosThisTick += nanos;
            totalDemandThisTick++;
            if (processed) totalProcessedThisTick++;
            totalNanosThisTick += nanos;
        }

        public static void recordWrite(long nanos) {
            writeCountThisTick++;
            writeNanosThisTick += nanos;
        }

        /** Time spent ticking regions (simulation plus their writes). */
        public static void recordRegion(long nanos) {
            // Region time is recorded only while tracking is on.
            if (!enabled) return;
            regionNanosThisTick += nanos;
        }

        public static void endTick() {
            // Nothing is averaged or cleared while tracking is off.
            if (!enabled) return;
            ticksMeasured++;
            // Each tick's totals are folded into the averages, then zeroed below.
            averageTotalDemand += (totalDemandThisTick - averageTotalDemand) * AVERAGE_WEIGHT;
            averageTotalProcessed += (totalProcessedThisTick - averageTotalProcessed) * AVERAGE_WEIGHT;
            averageTotalNanos += (totalNanosThisTick - averageTotalNanos) * AVERAGE_WEIGHT;
            averageWriteCount += (writeCountThisTick - averageWriteCount) * AVERAGE_WEIGHT;
            averageWriteNanos += (writeNanosThisTick - averageWriteNanos) * AVERAGE_WEIGHT;
            averageRegionNanos += (regionNanosThisTick - averageRegionNanos) * AVERAGE_WEIGHT;
            for (int side = 0; side < 2; side++) {
                averagePressurePasses[side] += (pressurePassesThisTick[side] - averagePressurePasses[side]) * AVERAGE_WEIGHT;
                averageIdlePressurePasses[side] += (idlePressurePassesThisTick[side] - averageIdlePressurePasses[side]) * AVERAGE_WEIGHT;
                averagePressureNanos[side] += (pressureNanosThisTick[side] - averagePressureNanos[side]) * AVERAGE_WEIGHT;
                averagePressureCells[side] += (pressureCellsThisTick[side] - averagePressureCells[side]) * AVERAGE_WEIGHT;
                pressurePassesThisTick[side] = 0;
                idlePressurePassesThisTick[side] = 0;
                pressureNanosThisTick[side] = 0;
                pressureCellsThisTick[side] = 0;
            }
            regionNanosThisTick = 0;
            totalDemandThisTick = 0;
            totalProcessedThisTick = 0;
            totalNanosThisTick = 0;
            writeCountThisTick = 0;
            writeNanosThisTick = 0;
            for (Map<Long, ChunkActivity> dim : activityByDimension.values()) {
                Iterator<ChunkActivity> it = dim.values().iterator();
                while (it.hasNext()) {
                    ChunkActivity a = it.next();
                    a.averageDemand += (a.demandThisTick - a.averageDemand) * AVERAGE_WEIGHT;
                    a.averageNanos += (a.nanosThisTick - a.averageNanos) * AVERAGE_WEIGHT;
                    // A chunk with no calls this tick and an average under 0.05 is dropped. After
                    // activity stops, an average of 1 falls below 0.05 in about 29 ticks.
                    boolean dormant = a.demandThisTick == 0 && a.averageDemand < 0.05F;
                    a.demandThisTick = 0;
                    a.nanosThisTick = 0;
                    if (dormant) it.remove();
                }
            }
        }

        /**
         * Clears every counter and average, and all per-chunk rows. The enabled flag is left as it
         * is.
         */
        public static void reset() {
            activityByDimension.clear();
            totalDemandThisTick = totalProcessedThisTick = writeCountThisTick = 0;
            totalNanosThisTick = writeNanosThisTick = 0;
            averageTotalDemand = averageTotalProcessed = averageTotalNanos = averageWriteCount = averageWriteNanos = 0;
            ticksMeasured = 0;
            regionNanosThisTick = 0;
            averageRegionNanos = 0;
            Arrays.fill(pressurePassesThisTick, 0);
            Arrays.fill(idlePressurePassesThisTick, 0);
            Arrays.fill(pressureNanosThisTick, 0);
            Arrays.fill(pressureCellsThisTick, 0);
            Arrays.fill(averagePressurePasses, 0);
            Arrays.fill(averageIdlePressurePasses, 0);
            Arrays.fill(averagePressureNanos, 0);
            Arrays.fill(averagePressureCells, 0);
        }

        /** Builds the /rffstats report with the {@code topChunkCount} busiest chunks. */
        public static List<String> buildReport(int topChunkCount) {
            // The first line shows whether tracking is on and how many ticks have been measured.
            List<String> lines = new ArrayList<>();
            lines.add("== /rffstats (" + (enabled ? "ACTIVO" : "APAGADO") + ", " + ticksMeasured + " ticks medidos) ==");
            if (ticksMeasured == 0) {
                lines.add("Sin datos todav\u00eda. Usa /rffstats on y deja correr el mundo.");
                return lines;
            }
            lines.add("Por tick (promedio m\u00f3vil): " + format(averageTotalDemand, 1)
                    + " llamadas de fluido (" + format(averageTotalProcessed, 1) + " procesadas), "
                    + format(averageTotalNanos / 1_000_000D, 3) + " ms en total.");
            // Per-call costs are printed only when the matching average is above 0.01, which
            // avoids dividing by a near-zero count.
            if (averageTotalDemand > 0.01F) {
                lines.add("Costo medio: " + format((averageTotalNanos / averageTotalDemand) / 1000D, 2)
                        + " \u00b5s por llamada.");
            }
            if (averageWriteCount > 0.01F) {
                // The write share is measured against tracked call time plus region time.
                double workNanos = averageTotalNanos + averageRegionNanos;
                double writeShare = workNanos > 0 ? averageWriteNanos / workNanos * 100D : 0;
                lines.add("Escrituras de bloque: " + format(averageWriteCount, 1) + " por tick, "
                        + format((averageWriteNanos / averageWriteCount) / 1000D, 2) + " \u00b5s cada una, "
                        + format(averageWriteNanos / 1_000_000D, 3) + " ms por tick ("
                        + format(writeShare, 0) + "% del tiempo medido).");
            }
            if (averageRegionNanos > 1_000F) {
                lines.add("Regiones: " + format(averageRegionNanos / 1_000_000D, 3)
                        + " ms por tick (simulaci\u00f3n + sus escrituras; s\u00famalo al total de arriba).");
            }
            String[] sideLabels = {"Presi\u00f3n (mundo)", "Presi\u00f3n (regiones)"};
            for (int side = 0; side < 2; side++) {
                // Each pressure side is printed only if it ran passes. The per-cell cost divides
                // by at least 1 cell.
                if (averagePressurePasses[side] <= 0.01F) continue;
                lines.add(sideLabels[side] + ": " + format(averagePressurePasses[side], 2) + " pasadas/tick (" + format(averageIdlePressurePasses[side], 2) + " sin mover nada), "
                        + format(averagePressureCells[side] / averagePressurePasses[side], 0)
                        + " celdas por pasada, " + format(averagePressureNanos[side] / 1_000_000D, 3) + " ms/tick ("
                        + format(averagePressureNanos[side] / averagePressurePasses[side] / 1000D, 1) + " \u00b5s por pasada, "
                        + format(averagePressureNanos[side] / Math.max(1F, averagePressureCells[side]), 1) + " ns por celda).");
            }
            List<ChunkReportRow> rows = new ArrayList<>();
            for (Map.Entry<Integer, Map<Long, ChunkActivity>> dim : activityByDimension.entrySet())
                for (Map.Entry<Long, ChunkActivity> e : dim.getValue().entrySet())
                    rows.add(new ChunkReportRow(dim.getKey(), e.getKey(), e.getValue()));
            // Busiest chunks first, by average demand.
            rows.sort(Comparator.comparingDouble((ChunkReportRow row) -> row.activity.averageDemand).reversed());
            for (int i = 0; i < Math.min(topChunkCount, rows.size()); i++) {
                ChunkReportRow row = rows.get(i);
                // A key built from chunk (3, -2) holds 3 in its low 32 bits and -2 in its high
                // bits; the int casts restore the negative value.
                int cx = (int) (row.chunkKey & 0xFFFFFFFFL), cz = (int) (row.chunkKey >>> 32); // ChunkPos layout: x low, z high
                lines.add("  #" + (i + 1) + " dim " + row.dimension + " chunk (" + cx + ", " + cz + "): "
                        + format(row.activity.averageDemand, 1) + " llamadas/tick, " + format(row.activity.averageNanos / 1000D, 1) + " \u00b5s/tick");
            }
            return lines;
        }

        private static String format(double value, int decimals) {
            // Uses the default locale, so the decimal separator follows the server's locale.
            return String.format("%." + decimals + "f", value);
        }

        /** Start time of a measured call, or 0 when tracking is off. */
        public static long begin() {
            // The start time for a measured call, paired with end.
            return enabled ? System.nanoTime() : 0;
        }

        public static void end(World world, BlockPos pos, long startNanos, int calcBefore) {
            if (startNanos == 0) return;
            // A call counts as processed when the calc counter changed while it ran.
            record(world, pos, FiniteFluidLogic.GeneralPurposeLogic.getCalc() != calcBefore,
                    System.nanoTime() - startNanos);
        }
    }

    /**
     * A region: a snapshot of one fluid's cells simulated in an array grid
     * and written back to the world every step. It grows towards active
     * edges, adds modules where the body continues outside and merges with
     * neighbouring regions of the same fluid.
     */
    public static class FluidRegion {
        /**
         * Tunables shared by all regions. The module and cell caps bound both tryAddModule and
         * absorb.
         */
        static int maximumModulesPerRegion = 32;
        static int maximumRegionCells = 400000;
        /**
         * A module spans moduleLength cells outward and 2*moduleHalfWidth+1 cells across: 16 by 13
         * by 13 with these values, before clipping to world height.
         */
        static int moduleLength = 16;
        static int moduleHalfWidth = 6;
        private static final int MINIMUM_MODULE_SIZE = 3;
        static boolean enableMovementModules = true;
        /**
         * A shell cell becomes a movement contact when its decayed inflow score reaches the
         * trigger. A steady 3 units per step approaches 3/(1-0.9) = 30 and first reaches 24 after
         * 16 steps.
         */
        static float movementModuleTriggerUnits = 24.0F;
        static float movementFlowDecay = 0.9F;
        /**
         * Radius of the cube woken around each changed cell.
         */
        private static final int WAKE_RADIUS = 2;
        /**
         * Steps in a row without progress before a region ends itself.
         */
        static int noProgressStepsToEnd = 40;
        /**
         * The most tryExpand grows one side in one go.
         */
        private static final int EXPAND_BY = 4;
        private final World world;
        private final NewFluidType fluid;
        private BlockPos minPos;
        private BlockPos maxPos;
        /**
         * Movement steps run every stepIntervalTicks ticks; pressure and pipe flow keep their own
         * counters.
         */
        private final int stepIntervalTicks;
        /**
         * Not seeded, unlike the grid's generator, so the order in which cells are tried differs
         * between runs.
         */
        private final Random shuffleRandom = new Random();
        private ArrayFluidGrid grid;
        /**
         * Cells to try on the next step, by grid index. They are valid only for the current grid,
         * so each new snapshot replaces them.
         */
        private int[] activeCells;
        private int ticksUntilStep;
        /**
         * Set when a refreshed cell changed, so the next step also wakes cells around outside
         * edits.
         */
        private boolean hasPendingExternalChanges = false;
        /**
         * Progress tracking. A new snapshot, an added module or a merge resets it, because the
         * energy scale changes.
         */
        private long bestEnergy = Long.MAX_VALUE;
        private long minimumMassSeen = Long.MAX_VALUE;
        private long maximumMassSeen = Long.MIN_VALUE;
        private int stepsWithoutProgress = 0;
        private long stepsRun = 0L;
        private long totalMoves = 0L;
        private long externalChanges = 0L;
        private long expansions = 0L;
        private int snapshotCount = 0;
        private double lastSnapshotMillis = 0.0;
        private double maximumSnapshotMillis = 0.0;
        /**
         * Seeds waiting for pressure passes. The urgent set runs first, with its own pass budget.
         */
        private final LinkedHashSet<BlockPos> pressureSeeds = new LinkedHashSet<>();
        private final LinkedHashSet<BlockPos> urgentPressureSeeds = new LinkedHashSet<>();
        /**
         * Counts ticks up to HydrostaticPressure.ticksBetweenRuns.
         */
        private int ticksSincePressure = 0;
        /**
         * Set when pressure or pipe flow moved fluid since the last step. It wakes cells and keeps
         * the region alive.
         */
        private boolean pressureMovedSinceStep = false;
        /** Sides (-x, +x, -y, +y, -z, +z) where a pressure body reached past the region. */
        private final boolean[] bodyCrossesMembrane = new boolean[6];
        /**
         * Shell-side body contacts from pressure passes, at most 16 per step, consumed by
         * tryAddModule.
         */
        private final LinkedHashSet<BlockPos> membraneContacts = new LinkedHashSet<>();
        private long modulesAdded = 0L;
        private boolean mergedAway = false;
        private long mergesDone = 0L;
        /**
         * Shell cells whose inflow score passed the trigger, at most 16 per step.
         */
        private final LinkedHashSet<BlockPos> movementContacts = new LinkedHashSet<>();
        /** Decaying score of units flowing in through each shell cell. */
        private final Map<BlockPos, Float> membraneFlowScores = new HashMap<>();
        /**
         * Starting at 1 makes pipe flow run on the region's first tick.
         */
        private int ticksUntilPipeFlow = 1;
        /**
         * Pipe cells that moved fluid on their last pipe pass. A pipe leaving this set while full
         * seeds pressure once.
         */
        private final BitSet movingPipes = new BitSet();

        FluidRegion(World world, NewFluidType fluid, BlockPos minPos, BlockPos maxPos) {
            this.world = world;
            this.fluid = fluid;
            this.minPos = minPos;
            this.maxPos = maxPos;
            // Taken from the flowing block's tick rate in this world, at least 1.
            stepIntervalTicks = Math.max(1, fluid.flowingBlock.func_149738_a(world));
            ticksUntilStep = stepIntervalTicks;
            takeSnapshot();
        }

        /** Takes a fresh snapshot of the region's box. */
        private void takeSnapshot() {
            // Indices change with a new snapshot, so per-index state is cleared, and the old
            // grid's seeds are drained before the grid is dropped.
            movingPipes.clear();
            if (grid != null) grid.drainPressureSeeds(pressureSeeds);
            long snapshotStartNanos = System.nanoTime();
            // Seeded from the current time, so each snapshot draws a different sequence.
            grid = ArrayFluidGrid.snapshot(world, minPos, maxPos, fluid, System.nanoTime());
            activeCells = grid.fluidCellIndices();
            lastSnapshotMillis = (System.nanoTime() - snapshotStartNanos) / 1E06;
            maximumSnapshotMillis = Math.max(maximumSnapshotMillis, lastSnapshotMillis);
            snapshotCount++;
            // A new box changes the energy scale and the mass, so progress tracking starts again.
            bestEnergy = Long.MAX_VALUE;
            minimumMassSeen = Long.MAX_VALUE;
            maximumMassSeen = Long.MIN_VALUE;
            // Every fluid cell is checked once as if settled, so pressure starts on surface cells
            // right away.
            for (int cellIndex : activeCells) {
                BlockPos cellPos = grid.posOf(cellIndex);
                rememberSettledCell(cellPos, grid.getConceptualLevel(cellPos));
            }
        }

        boolean owns(World worldToCheck, BlockPos pos) {
            // Merged regions own nothing. Ownership covers only non-shell air and fluid cells of
            // this world.
            return !mergedAway && worldToCheck == world && grid.isOwnedCell(pos);
        }

        boolean containsPos(World worldToCheck, BlockPos pos) {
            return !mergedAway && worldToCheck == world && grid.containsPos(pos);
        }

        boolean intersects(World worldToCheck, BlockPos otherMin, BlockPos otherMax) {
            return !mergedAway && worldToCheck == world && grid.intersectsBox(otherMin, otherMax);
        }

        void onExternalChange(BlockPos pos) {
            // Only a change in category or level counts; anything else is ignored.
            if (grid.refreshCell(world, pos)) {
                hasPendingExternalChanges = true;
                externalChanges++;
            }
        }

        /** Runs one tick. Returns the reason the region ended, or null to keep it. */
        String tick() {
            // Priming verdicts last for one tick only, since pipes can fill or drain between
            // ticks.
            grid.clearPrimingCache();
            // Flushes grid writes made since the last apply before pressure reads the grid.
            grid.applyToWorld(world);
            // Pressure runs on its own cadence; any movement is applied at once and keeps the
            // region awake.
            int pressureUnits = runRegionPressureIfDue();
            if (pressureUnits > 0) {
                grid.applyToWorld(world);
                pressureMovedSinceStep = true;
            }
            // Pipe flow runs every pipeTickDelayTicks ticks, independently of the movement step.
            if (--ticksUntilPipeFlow <= 0) {
                ticksUntilPipeFlow = BlockFluidPipe.pipeTickDelayTicks;
                if (runPipeFlow()) {
                    grid.applyToWorld(world);
                    pressureMovedSinceStep = true;
                }
            }
            // Only step ticks go on; the other ticks return null here.
            if (--ticksUntilStep > 0) return null;
            ticksUntilStep = stepIntervalTicks;
            // Outside edits or pressure and pipe moves mark changed cells, which
            // collectNextActiveCells turns into extra active cells.
            if (hasPendingExternalChanges || pressureMovedSinceStep) {
                activeCells = mergeCellLists(activeCells, grid.collectNextActiveCells(WAKE_RADIUS));
                hasPendingExternalChanges = false;
            }
            boolean pressureWasBusy = pressureMovedSinceStep;
            pressureMovedSinceStep = false;
            // The cells tried this step are kept, so reactions also cover cells that went quiet.
            int[] cellsVisitedThisStep = activeCells;
            int movesThisStep = runStep();
            stepsRun++;
            totalMoves += movesThisStep;
            grid.applyToWorld(world);
            // Reactions run after the step's writes reach the world, over both the tried cells and
            // the cells woken for next step.
            runReactions(mergeCellLists(cellsVisitedThisStep, activeCells));
            updateMembraneFlow();
            // Pending seeds keep the region alive even with no active cells.
            boolean pressureIsBusy = pressureWasBusy || !pressureSeeds.isEmpty() || !urgentPressureSeeds.isEmpty();
            // A region with nothing to move and no pressure work ends with a settled reason.
            if (activeCells.length == 0 && !pressureIsBusy) return "el fluido se asent\u00f3";
            // Edges with active cells, plus sides where a pressure body crossed the shell this
            // step. The crossing flags are cleared as they are read.
            boolean[] activeEdges = findActiveEdges();
            for (int side = 0; side < 6; side++) {
                activeEdges[side] |= bodyCrossesMembrane[side];
                bodyCrossesMembrane[side] = false;
            }
            boolean anyActiveEdge = activeEdges[0] || activeEdges[1] || activeEdges[2] || activeEdges[3]
                    || activeEdges[4] || activeEdges[5];
            // Single-box regions grow their box; otherwise a module is added
            // where a pressure body or a steady inflow continues outside.
            boolean grew = anyActiveEdge && grid.getModuleCount() == 1 && tryExpand(activeEdges);
            if (!grew) {
                // Pressure contacts are tried before movement contacts. A movement module clears
                // the scores, so they build up again from the new shell.
                boolean addedByPressure = !membraneContacts.isEmpty() && tryAddModule(membraneContacts, false);
                if (!addedByPressure && !movementContacts.isEmpty() && tryAddModule(movementContacts, true))
                    membraneFlowScores.clear();
            }
            membraneContacts.clear();
            movementContacts.clear();
            // The no-progress count resets on any progress and ends the region at
            // noProgressStepsToEnd.
            if (madeProgress()) {
                stepsWithoutProgress = 0;
            } else if (++stepsWithoutProgress >= noProgressStepsToEnd) {
                return "sin progreso por " + noProgressStepsToEnd + " pasos";
            }
            return null;
        }

        /** Moves every active cell once; when nothing stays active, retries all fluid cells. */
        private int runStep() {
            // Each active cell is tried once. Then the next active set comes from the cells
            // changed by these moves.
            int movesThisStep = 0;
            // Random order each step, so no scan direction is favoured.
            shuffle(activeCells, shuffleRandom);
            for (int cellIndex : activeCells)
                if (tryMoveCell(cellIndex)) movesThisStep++;
            activeCells = grid.collectNextActiveCells(WAKE_RADIUS);
            // When nothing woke, every non-shell fluid cell is tried once more, to catch moves the
            // changed set did not reach.
            if (activeCells.length == 0) {
                int[] allFluidCells = grid.fluidCellIndices();
                shuffle(allFluidCells, shuffleRandom);
                int recoveredMoves = 0;
                for (int cellIndex : allFluidCells)
                    if (tryMoveCell(cellIndex)) recoveredMoves++;
                if (recoveredMoves > 0) {
                    movesThisStep += recoveredMoves;
                    activeCells = grid.collectNextActiveCells(WAKE_RADIUS);
                }
            }
            return movesThisStep;
        }

        private int runRegionPressureIfDue() {
            // Pressure runs only when enabled and for fluids with negative gravity.
            if (!FiniteFluidLogic.doPressure || fluid.gravity >= 0) return 0;
            // Runs once every ticksBetweenRuns ticks.
            if (++ticksSincePressure < HydrostaticPressure.ticksBetweenRuns) return 0;
            ticksSincePressure = 0;
            // Seeds the grid collected during steps join the region's set before the passes.
            grid.drainPressureSeeds(pressureSeeds);
            int unitsMoved = runPressureSeeds(urgentPressureSeeds, HydrostaticPressure.urgentPassesPerTick);
            unitsMoved += runPressureSeeds(pressureSeeds, HydrostaticPressure.passesPerTick);
            return unitsMoved;
        }

        private int runPressureSeeds(LinkedHashSet<BlockPos> seeds, int maximumPasses) {
            int unitsMoved = 0;
            // Each pass takes the oldest seed. Seeds inside the pass's body are dropped from both
            // sets, since that body was just handled.
            for (int passIndex = 0; passIndex < maximumPasses && !seeds.isEmpty(); passIndex++) {
                Iterator<BlockPos> seedIterator = seeds.iterator();
                BlockPos seedPos = seedIterator.next();
                seedIterator.remove();
                long passStartNanos = FluidActivityTracker.begin();
                // Shell positions count as outside the body, so a pass stops at the region's edge
                // and reports contacts there.
                HydrostaticPressure.PressurePass pass = HydrostaticPressure.runPass(grid, fluid, seedPos,
                        grid::isShellPos, FiniteFluidLogic.regionBodyCellLimit, HydrostaticPressure.levelsPerPass,
                        HydrostaticPressure.equalizationLevelsPerPass, 1);
                FluidActivityTracker.recordPressurePass(passStartNanos, pass.bodyCells.size(), pass.unitsMoved > 0,
                        true);
                // Each contact flags the region sides it lies on, and up to 16 contacts are kept
                // for adding modules.
                for (BlockPos contactPos : pass.excludedFluidContacts) {
                    markMembraneSide(contactPos);
                    if (membraneContacts.size() < 16) membraneContacts.add(contactPos);
                }
                pressureSeeds.removeAll(pass.bodyCells);
                urgentPressureSeeds.removeAll(pass.bodyCells);
                // A pass that moved units reseeds at its reseedPos, or at the same seed, so the
                // work continues on the next run.
                if (pass.unitsMoved > 0) {
                    unitsMoved += pass.unitsMoved;
                    pressureSeeds.add(pass.reseedPos != null ? pass.reseedPos : seedPos);
                }
            }
            return unitsMoved;
        }

        boolean acceptsPressureSeed(World worldToCheck, BlockPos pos, NewFluidType seedFluid, boolean isUrgent) {
            // A seed is taken only for this region's world and fluid, inside a module and off the
            // shell.
            if (!mergedAway && worldToCheck == world && seedFluid == fluid
                    && grid.containsPos(pos) && !grid.isShellPos(pos)) {
                (isUrgent ? urgentPressureSeeds : pressureSeeds).add(pos.func_185334_h());
                return true;
            }
            return false;
        }

        /** Sides (-x, +x, -y, +y, -z, +z) with active cells within one block of the edge. */
        private boolean[] findActiveEdges() {
            // A side counts when an active cell lies within one block of it. With min x 100, cells
            // at x 100 or 101 flag -x.
            boolean[] activeEdges = new boolean[6];
            int worldTop = world.func_72800_K() - 1;
            for (int cellIndex : activeCells) {
                BlockPos cellPos = grid.posOf(cellIndex);
                if (cellPos.func_177958_n() <= minPos.func_177958_n() + 1) activeEdges[0] = true;
                if (cellPos.func_177958_n() >= maxPos.func_177958_n() - 1) activeEdges[1] = true;
                // Vertical sides count only when the box can still grow in that direction: min Y
                // above 0, max Y below the top.
                if (minPos.func_177956_o() > 0 && cellPos.func_177956_o() <= minPos.func_177956_o() + 1)
                    activeEdges[2] = true;
                if (maxPos.func_177956_o() < worldTop && cellPos.func_177956_o() >= maxPos.func_177956_o() - 1)
                    activeEdges[3] = true;
                if (cellPos.func_177952_p() <= minPos.func_177952_p() + 1) activeEdges[4] = true;
                if (cellPos.func_177952_p() >= maxPos.func_177952_p() - 1) activeEdges[5] = true;
            }
            return activeEdges;
        }

        /** Progress means a new energy minimum, or a mass outside the range seen so far. */
        private boolean madeProgress() {
            // While mass stays within the range seen so far, only a new energy minimum counts as
            // progress.
            long energy = grid.computeFlowEnergy(FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluid));
            long mass = grid.getLastMeasuredMass();
            if (mass <= maximumMassSeen && mass >= minimumMassSeen) {
                if (energy < bestEnergy) {
                    bestEnergy = energy;
                    return true;
                }
                return false;
            }
            // Mass outside the range, units entering or leaving, widens the range and makes the
            // current energy the new best. For example, with a range of 500..520, a mass of 530
            // counts as progress and the range becomes 500..530.
            maximumMassSeen = Math.max(maximumMassSeen, mass);
            minimumMassSeen = Math.min(minimumMassSeen, mass);
            bestEnergy = energy;
            return true;
        }

        private boolean tryExpand(boolean[] activeEdges) {
            // Widths are max minus min, one less than the cell count, and are capped at twice
            // maximumHalfSize.
            int maximumWidth = 2 * FiniteFluidLogic.maximumHalfSize;
            int worldTop = world.func_72800_K() - 1;
            int[] currentWidths = {maxPos.func_177958_n() - minPos.func_177958_n(),
                    maxPos.func_177956_o() - minPos.func_177956_o(), maxPos.func_177952_p() - minPos.func_177952_p()};
            int[] growthPerSide = new int[6];
            for (int axis = 0; axis < 3; axis++) {
                int lowSide = axis * 2;
                int highSide = axis * 2 + 1;
                int growingSides = (activeEdges[lowSide] ? 1 : 0) + (activeEdges[highSide] ? 1 : 0);
                if (growingSides == 0) continue;
                // The room left is shared between the growing sides of an axis. With a cap of 64,
                // a width of 60 and both sides active, each side grows min(4, 4/2) = 2.
                int roomLeft = Math.max(0, maximumWidth - currentWidths[axis]);
                int growthEachSide = Math.min(EXPAND_BY, roomLeft / growingSides);
                if (activeEdges[lowSide]) growthPerSide[lowSide] = growthEachSide;
                if (activeEdges[highSide]) growthPerSide[highSide] = growthEachSide;
            }
            // Vertical growth is clamped to 0 and the world top.
            BlockPos newMinPos = new BlockPos(minPos.func_177958_n() - growthPerSide[0],
                    Math.max(0, minPos.func_177956_o() - growthPerSide[2]), minPos.func_177952_p() - growthPerSide[4]);
            BlockPos newMaxPos = new BlockPos(maxPos.func_177958_n() + growthPerSide[1],
                    Math.min(worldTop, maxPos.func_177956_o() + growthPerSide[3]),
                    maxPos.func_177952_p() + growthPerSide[5]);
            // Nothing can grow, so no clipping or resnapshot happens.
            if (newMinPos.equals(minPos) && newMaxPos.equals(maxPos)) return false;
            // Clipped against other regions while keeping the current box; this region itself is
            // ignored.
            BlockPos[] clippedBox = FluidRegionManager.clipAgainstRegions(world, newMinPos, newMaxPos, minPos, maxPos,
                    this);
            // Only a box that still differs after clipping triggers a full resnapshot.
            if (clippedBox != null && (!clippedBox[0].equals(minPos) || !clippedBox[1].equals(maxPos))) {
                minPos = clippedBox[0];
                maxPos = clippedBox[1];
                takeSnapshot();
                expansions++;
                return true;
            }
            return false;
        }

        /**
         * Adds a module (or absorbs a neighbouring region) next to one of the
         * contacts, where the body continues outside the grid.
         */
        private boolean tryAddModule(Set<BlockPos> contacts, boolean acceptEmptyBeyond) {
            // The caps are checked first, so a full region tries no contact.
            if (grid.getModuleCount() >= maximumModulesPerRegion || grid.getCellCount() >= maximumRegionCells)
                return false;
            // Reads outside the snapshot go through a live-world grid, which also sees pipes.
            WorldFluidGrid worldGrid = new WorldFluidGrid(world);
            for (BlockPos contactPos : contacts) {
                for (EnumFacing outward : EnumFacing.field_82609_l) {
                    BlockPos outsidePos = contactPos.func_177972_a(outward);
                    // Positions already in a module, or where the world check fails, are skipped.
                    if (grid.containsPos(outsidePos) || !world.func_175667_e(outsidePos)) continue;
                    // The body continues into the same fluid or a pipe. Empty space counts only
                    // for movement contacts, where fluid is flowing outward.
                    boolean bodyContinues = worldGrid.isSameFluid(outsidePos, fluid)
                            || worldGrid.isPipe(outsidePos)
                            || acceptEmptyBeyond && worldGrid.isEmpty(outsidePos);
                    if (!bodyContinues) continue;
                    // A neighbouring region of this fluid is absorbed. A region of another fluid
                    // blocks this direction, and the next direction is tried.
                    FluidRegion otherRegion = FluidRegionManager.regionContaining(world, outsidePos, this);
                    if (otherRegion != null) {
                        if (otherRegion.getFluid() == fluid && absorb(otherRegion)) return true;
                        continue;
                    }
                    // Null when clipping leaves a box thinner than the minimum, or leaves the
                    // world's height range.
                    BlockPos[] moduleBox = buildModuleBox(outsidePos, outward);
                    if (moduleBox == null) continue;
                    // The cell count is computed in long and checked against the cap before
                    // anything is allocated.
                    long boxCells = (long) (moduleBox[1].func_177958_n() - moduleBox[0].func_177958_n() + 1)
                            * (moduleBox[1].func_177956_o() - moduleBox[0].func_177956_o() + 1)
                            * (moduleBox[1].func_177952_p() - moduleBox[0].func_177952_p() + 1);
                    if (grid.getCellCount() + boxCells > maximumRegionCells) continue;
                    long snapshotStartNanos = System.nanoTime();
                    grid.addModule(world, moduleBox[0], moduleBox[1]);
                    lastSnapshotMillis = (System.nanoTime() - snapshotStartNanos) / 1E06;
                    maximumSnapshotMillis = Math.max(maximumSnapshotMillis, lastSnapshotMillis);
                    snapshotCount++;
                    modulesAdded++;
                    // The added cells change mass and energy, so progress tracking restarts.
                    bestEnergy = Long.MAX_VALUE;
                    minimumMassSeen = Long.MAX_VALUE;
                    maximumMassSeen = Long.MIN_VALUE;
                    // A seed at the contact starts pressure across the new module.
                    pressureSeeds.add(contactPos.func_185334_h());
                    FluidRegionManager.announce("[RFF] M\u00f3dulo agregado a la regi\u00f3n: "
                            + moduleBox[0] + " a " + moduleBox[1]);
                    return true;
                }
            }
            return false;
        }

        /** Takes over another region of the same fluid as extra modules. */
        private boolean absorb(FluidRegion other) {
            // A region cannot absorb itself, a merged region, or a region of another world or
            // fluid.
            if (other == this || other.mergedAway || other.world != world || other.fluid != fluid) return false;
            List<BlockPos[]> otherBoxes = other.grid.getBoxes();
            // Both caps are checked before the other region is touched, so a refusal changes
            // nothing.
            if (grid.getModuleCount() + otherBoxes.size() > maximumModulesPerRegion) return false;
            if ((long) grid.getCellCount() + other.grid.getCellCount() > maximumRegionCells) return false;
            // The other region's pending writes reach the world first, because its boxes are
            // re-read from the world rather than copied.
            other.grid.applyToWorld(world);
            other.grid.drainPressureSeeds(other.pressureSeeds);
            // Once merged, the other region owns and contains nothing, and tickAll drops it on its
            // next visit without releasing it.
            other.mergedAway = true;
            long snapshotStartNanos = System.nanoTime();
            // One snapshot timing covers all of the other region's boxes.
            for (BlockPos[] box : otherBoxes)
                grid.addModule(world, box[0], box[1]);
            lastSnapshotMillis = (System.nanoTime() - snapshotStartNanos) / 1E06;
            maximumSnapshotMillis = Math.max(maximumSnapshotMillis, lastSnapshotMillis);
            snapshotCount++;
            pressureSeeds.addAll(other.pressureSeeds);
            urgentPressureSeeds.addAll(other.urgentPressureSeeds);
            bestEnergy = Long.MAX_VALUE;
            minimumMassSeen = Long.MAX_VALUE;
            maximumMassSeen = Long.MIN_VALUE;
            stepsWithoutProgress = 0;
            // Set so the cells addModule marked changed are woken on the next step.
            hasPendingExternalChanges = true;
            mergesDone++;
            FluidRegionManager.announce("[RFF] Regiones fusionadas: " + describe());
            return true;
        }

        /** A module box reaching outward from {@code outsidePos}, clipped
         *  against other regions; null if too thin or blocked. */
        private BlockPos[] buildModuleBox(BlockPos outsidePos, EnumFacing outward) {
            // Along the outward axis the box starts at outsidePos and runs moduleLength cells
            // away; on the other axes it is centred. Outward +x from (100,64,0) gives x 100..115,
            // y 58..70 and z -6..6.
            int[] center = {outsidePos.func_177958_n(), outsidePos.func_177956_o(), outsidePos.func_177952_p()};
            int[] boxMin = new int[3];
            int[] boxMax = new int[3];
            int outwardAxis = outward.func_176740_k().ordinal();
            boolean towardPositive = outward.func_176743_c() == EnumFacing.AxisDirection.POSITIVE;
            for (int axis = 0; axis < 3; axis++) {
                if (axis == outwardAxis) {
                    boxMin[axis] = towardPositive ? center[axis] : center[axis] - moduleLength + 1;
                    boxMax[axis] = towardPositive ? center[axis] + moduleLength - 1 : center[axis];
                } else {
                    boxMin[axis] = center[axis] - moduleHalfWidth;
                    boxMax[axis] = center[axis] + moduleHalfWidth;
                }
            }
            int worldTop = world.func_72800_K() - 1;
            BlockPos candidateMin = new BlockPos(boxMin[0], Math.max(0, boxMin[1]), boxMin[2]);
            BlockPos candidateMax = new BlockPos(boxMax[0], Math.min(worldTop, boxMax[1]), boxMax[2]);
            // The keep box is outsidePos and the next cell outward, so clipping cannot cut the
            // module below two cells along that axis.
            BlockPos nextPos = outsidePos.func_177972_a(outward);
            BlockPos keepMin = new BlockPos(Math.min(outsidePos.func_177958_n(), nextPos.func_177958_n()),
                    Math.min(outsidePos.func_177956_o(), nextPos.func_177956_o()),
                    Math.min(outsidePos.func_177952_p(), nextPos.func_177952_p()));
            BlockPos keepMax = new BlockPos(Math.max(outsidePos.func_177958_n(), nextPos.func_177958_n()),
                    Math.max(outsidePos.func_177956_o(), nextPos.func_177956_o()),
                    Math.max(outsidePos.func_177952_p(), nextPos.func_177952_p()));
            // A keep box outside the world's height cannot be clipped around, so no module is
            // built.
            if (keepMin.func_177956_o() < 0 || keepMax.func_177956_o() > worldTop) return null;
            // A null region here means every region is clipped against, this one included, so the
            // new module cannot overlap this region's own modules.
            BlockPos[] clippedBox = FluidRegionManager.clipAgainstRegions(world, candidateMin, candidateMax,
                    keepMin, keepMax, null);
            if (clippedBox == null) return null;
            BlockPos clippedMin = clippedBox[0];
            BlockPos clippedMax = clippedBox[1];
            // Each side must be at least MINIMUM_MODULE_SIZE cells after clipping.
            boolean thickEnough = clippedMax.func_177958_n() - clippedMin.func_177958_n() + 1 >= MINIMUM_MODULE_SIZE
                    && clippedMax.func_177956_o() - clippedMin.func_177956_o() + 1 >= MINIMUM_MODULE_SIZE
                    && clippedMax.func_177952_p() - clippedMin.func_177952_p() + 1 >= MINIMUM_MODULE_SIZE;
            return thickEnough ? clippedBox : null;
        }

        List<BlockPos[]> getBoxes() {
            return mergedAway ? Collections.emptyList() : grid.getBoxes();
        }

        private boolean tryMoveCell(int cellIndex) {
            // Pipe cells are left to runPipeFlow, so the movement step skips them.
            if (grid.isPipe(grid.posOf(cellIndex))) return false;
            BlockPos cellPos = grid.posOf(cellIndex);
            // Ocean cells and cells that no longer hold this fluid are not moved.
            if (!grid.isSameFluid(cellPos, fluid) || grid.isOcean(cellPos, fluid)) return false;
            int conceptualLevel = grid.getConceptualLevel(cellPos);
            boolean moved = FiniteFluidLogic.FiniteFluidsLogic.tryLiquidMove(grid, fluid, cellPos, conceptualLevel);
            // A cell that could not move is treated as settled and may seed pressure.
            if (!moved) rememberSettledCell(cellPos, conceptualLevel);
            return moved;
        }

        /** Seeds pressure at the surface of a settled column: the cell itself
         *  when full, otherwise the cell below it. */
        private void rememberSettledCell(BlockPos cellPos, int conceptualLevel) {
            // Nothing is seeded while pressure is off.
            if (!FiniteFluidLogic.doPressure) return;
            // A cell with the same fluid against gravity is not a surface cell, so it seeds
            // nothing.
            BlockPos abovePos = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(cellPos, fluid);
            if (grid.isSameFluid(abovePos, fluid)) return;
            BlockPos seedPos = cellPos;
            // A partial surface cell seeds the cell beyond it in the gravity direction, and only
            // when that cell is the same fluid.
            if (conceptualLevel < RealisticFiniteFluidFunctions.FULL_LEVEL) {
                seedPos = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(cellPos, fluid);
                if (!grid.isSameFluid(seedPos, fluid)) return;
            }
            grid.addPressureSeed(seedPos);
        }

        private void runReactions(int[] candidateCells) {
            // Vanilla liquids use the vanilla interaction; other fluids react by density.
            boolean isVanillaLiquid = fluid.flowingBlock instanceof BlockLiquid;
            for (int cellIndex : candidateCells) {
                if (!grid.isFluidCellTouchingOtherFluid(cellIndex)) continue;
                BlockPos cellPos = grid.posOf(cellIndex);
                if (isVanillaLiquid)
                    FluidWorldInteractions.VanillaFluidInteractions.interactWithNeighborLiquid(world, cellPos);
                else
                    FiniteFluidLogic.FiniteFluidsUpdateTickLogic.interactByDensity(world, cellPos);
            }
        }

        /** Writes the last changes and hands the fluid cells back to block ticks. */
        void release() {
            // A merged region skips this: its writes were applied when it was absorbed, and its
            // cells belong to another region.
            if (mergedAway) return;
            grid.applyToWorld(world);
            for (int cellIndex : grid.fluidCellIndices()) {
                BlockPos cellPos = grid.posOf(cellIndex);
                Block block = RealisticFiniteFluidFunctions.getBlock(world, cellPos, null);
                // Each remaining fluid block gets a block tick at its own tick rate, so world
                // logic takes the cell over.
                if (block instanceof IRealisticFiniteFluid)
                    world.func_175684_a(cellPos, block, block.func_149738_a(world));
            }
        }

        /**
         * Status line used by announcements and by the list of regions.
         */
        String describe() {
            return fluid.name + " dim " + world.field_73011_w.getDimension() + " caja " + minPos + " a " + maxPos + ": "
                    + stepsRun + " pasos, " + totalMoves + " movimientos, " + activeCells.length + " celdas activas, "
                    + externalChanges + " cambios ajenos rele\u00eddos, " + expansions + " expansiones, "
                    + grid.getModuleCount() + " cajas (" + modulesAdded + " m\u00f3dulos agregados), "
                    + mergesDone + " fusiones, " + grid.getCellCount() + " celdas, fotos: " + snapshotCount
                    + " (\u00faltima " + String.format("%.2f", lastSnapshotMillis)
                    + " ms, m\u00e1xima " + String.format("%.2f", maximumSnapshotMillis) + " ms)";
        }

        World getWorld() {
            return world;
        }

        NewFluidType getFluid() {
            return fluid;
        }

        boolean isMergedAway() {
            return mergedAway;
        }

        BlockPos getMinPos() {
            return minPos;
        }

        BlockPos getMaxPos() {
            return maxPos;
        }

        private static void shuffle(int[] values, Random random) {
            // Fisher-Yates shuffle in place.
            for (int index = values.length - 1; index > 0; index--) {
                int swapIndex = random.nextInt(index + 1);
                int temporary = values[index];
                values[index] = values[swapIndex];
                values[swapIndex] = temporary;
            }
        }

        /** Sorted union of two cell lists. */
        private static int[] mergeCellLists(int[] firstCells, int[] secondCells) {
            // An empty second list returns the first list as it is, possibly unsorted. Otherwise
            // the result is sorted and has no duplicates.
            if (secondCells.length == 0) return firstCells;
            BitSet mergedCells = new BitSet();
            for (int cellIndex : firstCells) mergedCells.set(cellIndex);
            for (int cellIndex : secondCells) mergedCells.set(cellIndex);
            int[] result = new int[mergedCells.cardinality()];
            int next = 0;
            for (int cellIndex = mergedCells.nextSetBit(0); cellIndex >= 0; cellIndex = mergedCells.nextSetBit(cellIndex + 1))
                result[next++] = cellIndex;
            return result;
        }

        private void markMembraneSide(BlockPos contactPos) {
            // Sides are judged against minPos and maxPos, the box's bounds, and a contact can flag
            // more than one side.
            if (contactPos.func_177958_n() <= minPos.func_177958_n()) bodyCrossesMembrane[0] = true;
            if (contactPos.func_177958_n() >= maxPos.func_177958_n()) bodyCrossesMembrane[1] = true;
            if (contactPos.func_177956_o() <= minPos.func_177956_o()) bodyCrossesMembrane[2] = true;
            if (contactPos.func_177956_o() >= maxPos.func_177956_o()) bodyCrossesMembrane[3] = true;
            if (contactPos.func_177952_p() <= minPos.func_177952_p()) bodyCrossesMembrane[4] = true;
            if (contactPos.func_177952_p() >= maxPos.func_177952_p()) bodyCrossesMembrane[5] = true;
        }

        /** Decays the inflow scores, adds this step's inflow, and marks shell
         *  cells past the trigger as movement contacts. */
        private void updateMembraneFlow() {
            // Does nothing while movement modules are off.
            if (!enableMovementModules) return;
            Iterator<Map.Entry<BlockPos, Float>> scoreIterator = membraneFlowScores.entrySet().iterator();
            while (scoreIterator.hasNext()) {
                Map.Entry<BlockPos, Float> score = scoreIterator.next();
                // Scores decay before this step's inflow is added; scores under 0.5 are dropped.
                score.setValue(score.getValue() * movementFlowDecay);
                if (score.getValue() < 0.5F) scoreIterator.remove();
            }
            // Inflow is drained from the grid, so each unit is scored once.
            Map<BlockPos, Integer> inflowThisStep = new HashMap<>();
            grid.drainMembraneInflow(inflowThisStep);
            for (Map.Entry<BlockPos, Integer> inflow : inflowThisStep.entrySet())
                membraneFlowScores.merge(inflow.getKey(), (float) inflow.getValue(), Float::sum);
            // Contacts are capped at 16; tick clears them after the growth attempt.
            for (Map.Entry<BlockPos, Float> score : membraneFlowScores.entrySet())
                if (score.getValue() >= movementModuleTriggerUnits && movementContacts.size() < 16)
                    movementContacts.add(score.getKey());
        }

        /** Moves fluid along the region's pipes; pipes that stop moving while
         *  full seed pressure. */
        private boolean runPipeFlow() {
            // Pipes that no longer hold this fluid leave the moving set.
            boolean movedAnything = false;
            for (int cellIndex : grid.pipeCellIndices()) {
                BlockPos pipePos = grid.posOf(cellIndex);
                if (!grid.isSameFluid(pipePos, fluid)) {
                    movingPipes.clear(cellIndex);
                } else if (!FluidPumpRegistry.isUnderSuction(world, pipePos)) {
                    // Pipes under suction are skipped here.
                    if (PipeFlow.movePipeFluid(world, grid, pipePos, fluid, grid.getPipeSize(pipePos))) {
                        movingPipes.set(cellIndex);
                        movedAnything = true;
                    } else if (movingPipes.get(cellIndex)) {
                        movingPipes.clear(cellIndex);
                        // Only a full pipe that just stopped moving seeds pressure; a pipe that
                        // keeps failing does not seed again.
                        if (grid.getConceptualLevel(pipePos) >= RealisticFiniteFluidFunctions.FULL_LEVEL) grid.addPressureSeed(pipePos);
                    }
                }
            }
            return movedAnything;
        }

        ArrayFluidGrid getGrid() {
            return grid;
        }
    }

    /** Keeps the active regions, routes world changes to them and ticks them. */
    public static class FluidRegionManager {
        /**
         * Static list shared by every world; regions tick in list order.
         */
        private static final List<FluidRegion> activeRegions = new ArrayList<>();
        /** Position a region is writing right now, so its own change is not reported back. */
        static BlockPos pendingRegionWritePos = null;
        /**
         * Players who see the region box overlay, by UUID.
         */
        private static final Set<UUID> debugViewers = new HashSet<>();
        private static int ticksUntilDebugSync = 0;
        /**
         * Smallest edge length, in blocks on every axis, for an automatic region's box.
         */
        private static final int MINIMUM_REGION_SIZE = 8;

        public static boolean ownsCell(World world, BlockPos pos) {
            // Cheap exit when there are no regions, since this runs for fluid cells everywhere.
            if (activeRegions.isEmpty()) return false;
            for (FluidRegion region : activeRegions)
                if (region.owns(world, pos)) return true;
            return false;
        }

        public static void onBlockChanged(World world, BlockPos pos) {
            if (activeRegions.isEmpty()) return;
            // The region's own write is reported once and then forgotten; the marker is cleared on
            // that first match.
            if (pendingRegionWritePos != null && pendingRegionWritePos.equals(pos)) {
                pendingRegionWritePos = null;
                return;
            }
            // Other changes are routed to every region whose modules contain the position, shell
            // included.
            for (FluidRegion region : activeRegions)
                if (region.containsPos(world, pos)) region.onExternalChange(pos);
        }

        static boolean otherRegionIntersects(FluidRegion self, World world, BlockPos minPos, BlockPos maxPos) {
            for (FluidRegion region : activeRegions)
                if (region != self && region.intersects(world, minPos, maxPos)) return true;
            return false;
        }

        static boolean isInsideAnyRegion(World world, BlockPos pos) {
            for (FluidRegion region : activeRegions)
                if (region.containsPos(world, pos)) return true;
            return false;
        }

        @Nullable
        static FluidRegion regionContaining(World world, BlockPos pos, FluidRegion exclude) {
            // The first match in list order is returned.
            for (FluidRegion region : activeRegions)
                if (region != exclude && region.containsPos(world, pos)) return region;
            return null;
        }

        static boolean isBigEnough(BlockPos minPos, BlockPos maxPos) {
            // All three edges must reach MINIMUM_REGION_SIZE; 8x8x7 is refused.
            return maxPos.func_177958_n() - minPos.func_177958_n() + 1 >= MINIMUM_REGION_SIZE
                    && maxPos.func_177956_o() - minPos.func_177956_o() + 1 >= MINIMUM_REGION_SIZE
                    && maxPos.func_177952_p() - minPos.func_177952_p() + 1 >= MINIMUM_REGION_SIZE;
        }

        /**
         * Shrinks the box until it overlaps no other region, always keeping
         * the keep box inside. Each cut takes the side that leaves the largest
         * volume. Returns null when that is not possible.
         */
        static BlockPos[] clipAgainstRegions(World world, BlockPos minPos, BlockPos maxPos, BlockPos keepMinPos,
                                             BlockPos keepMaxPos, FluidRegion ignoredRegion) {
            // For each blocking box the cut that keeps the most volume is chosen from six options:
            // raise min past the blocker, or lower max below it, per axis. A cut is allowed only
            // if the keep box stays inside.
            int[] boxMin = toArray(minPos);
            int[] boxMax = toArray(maxPos);
            int[] keepMin = toArray(keepMinPos);
            int[] keepMax = toArray(keepMaxPos);
            // Bounded at 512 cuts; reaching the bound returns null.
            for (int pass = 0; pass < 512; pass++) {
                BlockPos currentMin = new BlockPos(boxMin[0], boxMin[1], boxMin[2]);
                BlockPos currentMax = new BlockPos(boxMax[0], boxMax[1], boxMax[2]);
                BlockPos[] blockingBox = null;
                // The first intersecting box of any region is the one cut against.
                for (FluidRegion region : activeRegions) {
                    if (region == ignoredRegion || region.getWorld() != world) continue;
                    for (BlockPos[] box : region.getBoxes()) {
                        if (boxesIntersect(box[0], box[1], currentMin, currentMax)) {
                            blockingBox = box;
                            break;
                        }
                    }
                    if (blockingBox != null) break;
                }
                if (blockingBox == null) return new BlockPos[] {currentMin, currentMax};
                int[] regionMin = toArray(blockingBox[0]);
                int[] regionMax = toArray(blockingBox[1]);
                // For example, box x 0..31 against a blocker at x 20..40 with keep x 5..6: raising
                // min to 41 would pass the keep box, but lowering max to 19 keeps 20 of the 32
                // columns.
                long bestVolume = -1L;
                int bestAxis = -1;
                boolean bestCutsMinSide = false;
                int bestNewValue = 0;
                for (int axis = 0; axis < 3; axis++) {
                    int newMinValue = regionMax[axis] + 1;
                    if (newMinValue <= keepMin[axis] && newMinValue <= boxMax[axis]) {
                        long volume = volumeWith(boxMin, boxMax, axis, newMinValue, boxMax[axis]);
                        if (volume > bestVolume) {
                            bestVolume = volume;
                            bestAxis = axis;
                            bestCutsMinSide = true;
                            bestNewValue = newMinValue;
                        }
                    }
                    int newMaxValue = regionMin[axis] - 1;
                    if (newMaxValue >= keepMax[axis] && newMaxValue >= boxMin[axis]) {
                        long volume = volumeWith(boxMin, boxMax, axis, boxMin[axis], newMaxValue);
                        if (volume > bestVolume) {
                            bestVolume = volume;
                            bestAxis = axis;
                            bestCutsMinSide = false;
                            bestNewValue = newMaxValue;
                        }
                    }
                }
                // No cut that keeps the keep box exists, so the clip fails.
                if (bestAxis < 0) return null;
                if (bestCutsMinSide) boxMin[bestAxis] = bestNewValue;
                else boxMax[bestAxis] = bestNewValue;
            }
            return null;
        }

        private static int[] toArray(BlockPos pos) {
            return new int[] {pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()};
        }

        private static boolean boxesIntersect(BlockPos firstMin, BlockPos firstMax, BlockPos secondMin,
                                              BlockPos secondMax) {
            return firstMin.func_177958_n() <= secondMax.func_177958_n()
                    && firstMax.func_177958_n() >= secondMin.func_177958_n()
                    && firstMin.func_177956_o() <= secondMax.func_177956_o()
                    && firstMax.func_177956_o() >= secondMin.func_177956_o()
                    && firstMin.func_177952_p() <= secondMax.func_177952_p()
                    && firstMax.func_177952_p() >= secondMin.func_177952_p();
        }

        private static long volumeWith(int[] boxMin, int[] boxMax, int changedAxis, int newMin, int newMax) {
            // Boundaries are inclusive, so the size on each axis is max - min + 1.
            long volume = 1L;
            for (int axis = 0; axis < 3; axis++) {
                int axisMin = axis == changedAxis ? newMin : boxMin[axis];
                int axisMax = axis == changedAxis ? newMax : boxMax[axis];
                volume *= axisMax - axisMin + 1;
            }
            return volume;
        }

        public static String start(World world, BlockPos center, int radius, NewFluidType fluid) {
            // A cube of side 2*radius+1, clamped vertically to the world.
            BlockPos minPos = new BlockPos(center.func_177958_n() - radius,
                    Math.max(0, center.func_177956_o() - radius), center.func_177952_p() - radius);
            BlockPos maxPos = new BlockPos(center.func_177958_n() + radius,
                    Math.min(world.func_72800_K() - 1, center.func_177956_o() + radius),
                    center.func_177952_p() + radius);
            return startBox(world, minPos, maxPos, fluid, "manual");
        }

        /** Starts a region on the box. Returns an error message, or null on success. */
        public static String startBox(World world, BlockPos minPos, BlockPos maxPos, NewFluidType fluid, String origin) {
            // A box overlapping any region is refused with a message; null means success.
            for (FluidRegion region : activeRegions)
                if (region.intersects(world, minPos, maxPos))
                    return "Ya hay una regi\u00f3n que se cruza con esa caja.";
            // The constructor takes the snapshot at once, so the cost is paid inside this call.
            FluidRegion region = new FluidRegion(world, fluid, minPos, maxPos);
            activeRegions.add(region);
            announce("[RFF] Regi\u00f3n creada (" + origin + "): " + region.describe());
            return null;
        }

        public static boolean stopAt(World world, BlockPos pos) {
            // Only the first region containing the position stops; it is removed before release
            // writes its cells back.
            Iterator<FluidRegion> iterator = activeRegions.iterator();
            while (iterator.hasNext()) {
                FluidRegion region = iterator.next();
                if (region.containsPos(world, pos)) {
                    iterator.remove();
                    region.release();
                    return true;
                }
            }
            return false;
        }

        public static int stopAll() {
            int stoppedCount = activeRegions.size();
            // The list is emptied before release, so any onBlockChanged call during release finds
            // no region.
            List<FluidRegion> regionsToRelease = new ArrayList<>(activeRegions);
            activeRegions.clear();
            for (FluidRegion region : regionsToRelease) region.release();
            return stoppedCount;
        }

        public static int stopAllIn(World world) {
            List<FluidRegion> regionsToRelease = new ArrayList<>();
            Iterator<FluidRegion> iterator = activeRegions.iterator();
            while (iterator.hasNext()) {
                FluidRegion region = iterator.next();
                if (region.getWorld() == world) {
                    iterator.remove();
                    regionsToRelease.add(region);
                }
            }
            for (FluidRegion region : regionsToRelease) region.release();
            return regionsToRelease.size();
        }

        public static void tickAll() {
            // The debug view syncs even with no regions, so viewers see the overlay cleared.
            syncDebugView();
            if (activeRegions.isEmpty()) return;
            long startNanos = System.nanoTime();
            Iterator<FluidRegion> iterator = activeRegions.iterator();
            while (iterator.hasNext()) {
                FluidRegion region = iterator.next();
                // Merged regions are dropped without release; the absorbing region owns their
                // cells.
                if (region.isMergedAway()) {
                    iterator.remove();
                    continue;
                }
                // tick returns a reason only when the region should end.
                String endReason = region.tick();
                if (endReason != null) {
                    iterator.remove();
                    region.release();
                    // The ended box is put on cooldown, so auto-promotion does not restart it at
                    // once.
                    FluidAutoRegions.addCooldown(region.getWorld(), region.getMinPos(), region.getMaxPos());
                    announce("[RFF] Regi\u00f3n terminada (" + endReason + "): " + region.describe());
                }
            }
            // The whole loop is timed, including the writes of regions that ended.
            FluidActivityTracker.recordRegion(System.nanoTime() - startNanos);
        }

        public static List<String> describeAll() {
            List<String> lines = new ArrayList<>();
            if (activeRegions.isEmpty()) lines.add("No hay regiones activas.");
            for (FluidRegion region : activeRegions) lines.add(region.describe());
            return lines;
        }

        /** Logs and broadcasts a debug message when debug logging is on. */
        static void announce(String message) {
            // Silent unless debug logging is on; then the message goes to the log and to every
            // player.
            if (!FiniteFluidLogic.logDebug) return;
            System.out.println(message);
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server != null)
                server.func_184103_al().func_148539_a(new TextComponentString(message));
        }

        /** Toggles the region box overlay for a player. Returns whether it is now on. */
        public static boolean toggleDebugView(EntityPlayerMP player) {
            // Removing an existing viewer turns the view off; an empty box list clears the
            // player's overlay.
            if (debugViewers.remove(player.func_110124_au())) {
                RealisticFiniteFluids.NETWORK.sendTo(new RegionDebugMessage(new int[0]), player);
                return false;
            }
            debugViewers.add(player.func_110124_au());
            // The overlay is sent on the next tick instead of waiting out the timer.
            ticksUntilDebugSync = 0;
            return true;
        }

        /** Sends the region boxes of each viewer's world every 10 ticks. */
        private static void syncDebugView() {
            if (debugViewers.isEmpty()) return;
            // Runs every 10 ticks.
            if (--ticksUntilDebugSync > 0) return;
            ticksUntilDebugSync = 10;
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server == null) return;
            for (UUID viewerId : debugViewers) {
                EntityPlayerMP viewer = server.func_184103_al().func_177451_a(viewerId);
                if (viewer == null) continue;
                List<BlockPos[]> boxesInWorld = new ArrayList<>();
                for (FluidRegion region : activeRegions)
                    if (region.getWorld() == viewer.field_70170_p) boxesInWorld.addAll(region.getBoxes());
                // Six ints per box: min x, y, z, then max x, y, z.
                int[] coordinates = new int[boxesInWorld.size() * 6];
                for (int index = 0; index < boxesInWorld.size(); index++) {
                    BlockPos minPos = boxesInWorld.get(index)[0];
                    BlockPos maxPos = boxesInWorld.get(index)[1];
                    coordinates[index * 6] = minPos.func_177958_n();
                    coordinates[index * 6 + 1] = minPos.func_177956_o();
                    coordinates[index * 6 + 2] = minPos.func_177952_p();
                    coordinates[index * 6 + 3] = maxPos.func_177958_n();
                    coordinates[index * 6 + 4] = maxPos.func_177956_o();
                    coordinates[index * 6 + 5] = maxPos.func_177952_p();
                }
                RealisticFiniteFluids.NETWORK.sendTo(new RegionDebugMessage(coordinates), viewer);
            }
        }

        public static void clearDebugViewers() {
            debugViewers.clear();
        }

        public static boolean forwardPressureSeed(World world, BlockPos pos, NewFluidType fluid, boolean isUrgent) {
            // The first region that accepts the seed keeps it; false leaves the seed to the world.
            for (FluidRegion region : activeRegions)
                if (region.acceptsPressureSeed(world, pos, fluid, isUrgent)) return true;
            return false;
        }

        /** The grid that owns the position: a region's grid, or the live world. */
        public static FluidGrid gridAt(World world, BlockPos pos) {
            // A new world grid is built on each call when no region owns the position.
            for (FluidRegion region : activeRegions)
                if (region.owns(world, pos)) return region.getGrid();
            return new WorldFluidGrid(world);
        }

        /** Whether both positions are owned by the same region (or both by the world). */
        public static boolean sameSimulation(World world, BlockPos firstPos, BlockPos secondPos) {
            // Neither owner found means both are in the world, which also answers true. If regions
            // overlap, the last match in the list wins.
            FluidRegion firstOwner = null;
            FluidRegion secondOwner = null;
            for (FluidRegion region : activeRegions) {
                if (region.owns(world, firstPos)) firstOwner = region;
                if (region.owns(world, secondPos)) secondOwner = region;
            }
            return firstOwner == secondOwner;
        }
    }

    /**
     * Automatic region creation from chunk activity: every fluid call charges
     * its chunk's demand, and chunks that stay hot long enough are grouped
     * into clusters, the first suitable one of which becomes a region.
     */
    public static class FluidAutoRegions {
        /** Average calls per tick at which a chunk counts as hot, and the
         *  hot ticks required before it may be promoted. */
        public static float chunkHotDemand = 20F;
        /**
         * With averaging weight 0.1, a chunk at a steady 40 calls first averages 20 after 7 ticks,
         * and then needs 20 more hot ticks.
         */
        public static int chunkHotTicksRequired = 20;
        /** Ticks between evaluations. */
        public static int evaluationIntervalTicks = 10;
        /** Ticks an ended region's box stays blocked from promotion. */
        public static int cooldownTicks = 100;
        /** How many movement calls of demand one pressure pass counts as, per 64 body cells. 0 opts out. */
        public static float pressureDemandWeight = 4.5F;

        private static final int BOX_MARGIN = 4; // clearance around the active chunks
        /**
         * Same moving-average weight as the activity tracker: 10% of the gap each tick.
         */
        private static final float AVERAGE_WEIGHT = 0.1F;

        /**
         * Demand for one chunk: this tick, its moving average, how long it has been hot, and its
         * split by fluid and by pressure.
         */
        private static final class ChunkDemand {
            int demandThisTick;
            float averageDemand;
            int hotTicks;
            int minActivityY = Integer.MAX_VALUE; // Y extent of the activity
            int maxActivityY = Integer.MIN_VALUE;
            /** Per-fluid split of the demand, indexed by fluid index. */
            int[] demandPerFluidThisTick;
            float[] averageDemandPerFluid;
            int pressureDemandThisTick;
            float averagePressureDemand;
        }

        /**
         * Holds the world instance, so demand kept from a replaced instance of the dimension is
         * thrown away.
         */
        private static final class WorldDemand {
            final World world;
            final Map<Long, ChunkDemand> chunks = new HashMap<>();

            WorldDemand(World world) {
                this.world = world;
            }
        }

        /**
         * A box blocked from promotion until serverTicks reaches expiresAtTick.
         */
        private static final class Cooldown {
            final World world;
            final BlockPos minPos, maxPos;
            final long expiresAtTick;

            Cooldown(World world, BlockPos minPos, BlockPos maxPos, long expiresAtTick) {
                this.world = world;
                this.minPos = minPos;
                this.maxPos = maxPos;
                this.expiresAtTick = expiresAtTick;
            }
        }

        /**
         * Static state shared by all worlds and updated by endTick.
         */
        private static final Map<Integer, WorldDemand> demandByDimension = new HashMap<>();
        private static final List<Cooldown> cooldowns = new ArrayList<>();
        /**
         * Counted by endTick; cooldown expiry is measured in these ticks.
         */
        private static long serverTicks = 0;
        /**
         * Starts at 0, so the first endTick evaluates at once.
         */
        private static int ticksUntilEvaluation = 0;

        // One-entry cache of the last charged chunk.
        private static World cachedWorld;
        /**
         * Repeated calls in one chunk skip both map lookups.
         */
        private static long cachedChunkKey;
        private static ChunkDemand cachedChunkDemand;

        /** Movement demand of one fluid call. Gases and ocean blocks are not counted. */
        public static void recordDemand(World world, BlockPos pos,
                                        IBlockState state, Block block, boolean gaseous) {
            // Nothing is counted while simulation is off, or for gases.
            if (!FiniteFluidLogic.enableSimulation || gaseous) return;
            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
            // Unregistered fluid indices are ignored.
            if (fluidIndex < 0 || FiniteFluidLogic.liquids.get(fluidIndex) == null) return;
            // Ocean blocks are not counted.
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, state, fluidIndex)) return;
            addDemand(world, pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, fluidIndex,
                    pos.func_177956_o(), pos.func_177956_o(), 1, false);
        }

        /** Pressure demand, charged at the seed's chunk over the body's Y extent. */
        public static void recordPressureDemand(World world, BlockPos seedPos,
                                                NewFluidType fluid, int units, int minY, int maxY) {
            // A weight of 0 or less turns pressure demand off.
            if (!FiniteFluidLogic.enableSimulation || pressureDemandWeight <= 0) return;
            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
            if (fluidIndex < 0) return;
            // One unit of demand plus one per 64 units moved. 200 units gives 1 + 3 = 4, which
            // times a weight of 4.5 rounds to 18.
            int demand = 1 + units / 64;
            // An empty Y range (minY above maxY) falls back to the seed's own Y for both bounds.
            addDemand(world, seedPos.func_177958_n() >> 4, seedPos.func_177952_p() >> 4, fluidIndex,
                    minY > maxY ? seedPos.func_177956_o() : minY, minY > maxY ? seedPos.func_177956_o() : maxY,
                    Math.max(1, Math.round(demand * pressureDemandWeight)), true);
        }

        /** Highest registered fluid index plus one. */
        private static int fluidSlotCount() {
            // The largest registered index plus one, used to size the per-fluid arrays.
            int max = -1;
            for (int index : FiniteFluidLogic.liquids.keySet()) max = Math.max(max, index);
            return max + 1;
        }

        private static void addDemand(World world, int cx, int cz, int fluidIndex,
                                      int minY, int maxY, int demand, boolean pressure) {
            ChunkDemand cd;
            long chunkKey = ChunkPos.func_77272_a(cx, cz);
            // Cache hit: same world object and same chunk as the last charge.
            if (world == cachedWorld && chunkKey == cachedChunkKey && cachedChunkDemand != null) {
                cd = cachedChunkDemand;
            } else {
                int dim = world.field_73011_w.getDimension();
                WorldDemand wd = demandByDimension.get(dim);
                if (wd == null || wd.world != world) { // the dimension got a new world instance
                    wd = new WorldDemand(world);
                    demandByDimension.put(dim, wd);
                }
                cd = wd.chunks.computeIfAbsent(chunkKey, unused -> new ChunkDemand());
                cachedWorld = world; cachedChunkKey = chunkKey; cachedChunkDemand = cd;
            }
            // The per-fluid arrays are sized on first use from the fluids registered then.
            if (cd.demandPerFluidThisTick == null) {
                int slots = fluidSlotCount();
                cd.demandPerFluidThisTick = new int[slots];
                cd.averageDemandPerFluid = new float[slots];
            }
            if (fluidIndex >= cd.demandPerFluidThisTick.length) return; // fluid registered after the arrays were sized
            // Total, pressure share and per-fluid demand all grow by the same amount, and the Y
            // extent widens to cover minY..maxY.
            cd.demandThisTick += demand;
            if (pressure) cd.pressureDemandThisTick += demand;
            cd.demandPerFluidThisTick[fluidIndex] += demand;
            if (minY < cd.minActivityY) cd.minActivityY = minY;
            if (maxY > cd.maxActivityY) cd.maxActivityY = maxY;
        }

        /** End-of-tick averaging plus the periodic evaluation. */
        public static void endTick() {
            // The cache is cleared each tick, so it never holds a world or a removed chunk past
            // the tick.
            cachedWorld = null;
            cachedChunkDemand = null;
            // Ticks are counted even while simulation is off.
            serverTicks++;
            // Turning simulation off drops all demand, so hot counts start from zero when it is
            // turned on again.
            if (!FiniteFluidLogic.enableSimulation) {
                if (!demandByDimension.isEmpty()) demandByDimension.clear();
                return;
            }
            for (WorldDemand wd : demandByDimension.values()) {
                Iterator<ChunkDemand> it = wd.chunks.values().iterator();
                while (it.hasNext()) {
                    ChunkDemand a = it.next();
                    a.averageDemand += (a.demandThisTick - a.averageDemand) * AVERAGE_WEIGHT;
                    if (a.demandPerFluidThisTick != null)
                        for (int fluidIndex = 0; fluidIndex < a.demandPerFluidThisTick.length; fluidIndex++) {
                            a.averageDemandPerFluid[fluidIndex] += (a.demandPerFluidThisTick[fluidIndex]
                                    - a.averageDemandPerFluid[fluidIndex]) * AVERAGE_WEIGHT;
                            a.demandPerFluidThisTick[fluidIndex] = 0;
                        }
                    // A hot chunk counts up; a cool chunk resets its count and its Y extent, so
                    // the extent covers only the current hot spell.
                    if (a.averageDemand >= chunkHotDemand) {
                        a.hotTicks++;
                    } else {
                        a.hotTicks = 0;
                        a.minActivityY = Integer.MAX_VALUE;
                        a.maxActivityY = Integer.MIN_VALUE;
                    }
                    // Idle is judged before the counters are zeroed, using this tick's demand.
                    boolean idle = a.demandThisTick == 0 && a.averageDemand < 0.05F;
                    a.averagePressureDemand += (a.pressureDemandThisTick - a.averagePressureDemand) * AVERAGE_WEIGHT;
                    a.pressureDemandThisTick = 0;
                    a.demandThisTick = 0;
                    if (idle) it.remove();
                }
            }
            // Expired cooldowns are dropped before evaluation.
            cooldowns.removeIf(c -> c.expiresAtTick <= serverTicks);
            // Evaluation runs every evaluationIntervalTicks ticks.
            if (--ticksUntilEvaluation > 0) return;
            ticksUntilEvaluation = evaluationIntervalTicks;
            for (WorldDemand wd : demandByDimension.values()) {
                if (evaluateWorld(wd)) break; // at most one promotion per evaluation
            }
        }

        private static boolean evaluateWorld(WorldDemand wd) {
            // Group the hot chunks into connected clusters (8-neighbourhood).
            Set<Long> hot = new HashSet<>();
            // Only chunks hot for chunkHotTicksRequired ticks take part.
            for (Map.Entry<Long, ChunkDemand> e : wd.chunks.entrySet()) {
                if (e.getValue().hotTicks >= chunkHotTicksRequired) hot.add(e.getKey());
            }
            if (hot.isEmpty()) return false;

            // Marks chunks as they are queued, so each hot chunk joins one cluster only.
            Set<Long> visited = new HashSet<>();
            for (Long seed : hot) {
                if (!visited.add(seed)) continue;
                List<Long> cluster = new ArrayList<>();
                ArrayDeque<Long> queue = new ArrayDeque<>();
                queue.add(seed);
                while (!queue.isEmpty()) {
                    long key = queue.poll();
                    cluster.add(key);
                    int cx = (int) (key & 0xFFFFFFFFL), cz = (int) (key >>> 32); // x low, z high
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            long nk = ChunkPos.func_77272_a(cx + dx, cz + dz);
                            if (hot.contains(nk) && visited.add(nk)) queue.add(nk);
                        }
                    }
                }
                // The first cluster that yields a region stops the evaluation.
                if (tryPromoteCluster(wd, cluster)) return true;
            }
            return false;
        }

        private static boolean tryPromoteCluster(WorldDemand wd, List<Long> cluster) {
            // Sums the averages over the cluster, finds its chunk bounds and Y extent, and adds up
            // demand per fluid.
            float totalDemand = 0, totalPressureDemand = 0, hottest = -1F;
            int minCx = Integer.MAX_VALUE, maxCx = Integer.MIN_VALUE;
            int minCz = Integer.MAX_VALUE, maxCz = Integer.MIN_VALUE;
            int minEventY = Integer.MAX_VALUE, maxEventY = Integer.MIN_VALUE;
            float[] clusterDemandPerFluid = new float[fluidSlotCount()];
            for (long key : cluster) {
                ChunkDemand a = wd.chunks.get(key);
                totalDemand += a.averageDemand;
                totalPressureDemand += a.averagePressureDemand;
                if (a.averageDemand > hottest) hottest = a.averageDemand;
                int cx = (int) (key & 0xFFFFFFFFL), cz = (int) (key >>> 32);
                if (cx < minCx) minCx = cx;
                if (cx > maxCx) maxCx = cx;
                if (cz < minCz) minCz = cz;
                if (cz > maxCz) maxCz = cz;
                if (a.minActivityY < minEventY) minEventY = a.minActivityY;
                if (a.maxActivityY > maxEventY) maxEventY = a.maxActivityY;
                if (a.averageDemandPerFluid != null)
                    for (int fluidIndex = 0; fluidIndex < Math.min(clusterDemandPerFluid.length,
                            a.averageDemandPerFluid.length); fluidIndex++)
                        clusterDemandPerFluid[fluidIndex] += a.averageDemandPerFluid[fluidIndex];
            }
            // The cluster's total must reach clusterTriggerDemand.
            if (totalDemand < FiniteFluidLogic.clusterTriggerDemand) return false;
            if (minEventY > maxEventY) return false; // no recorded Y extent
            // The fluid with the most demand in the cluster gets the region.
            int dominantIndex = 0;
            // On a tie the lower index wins, and index 0 is chosen when no demand was split by
            // fluid.
            for (int index = 1; index < clusterDemandPerFluid.length; index++)
                if (clusterDemandPerFluid[index] > clusterDemandPerFluid[dominantIndex]) dominantIndex = index;
            // A winning index with no registered fluid cancels the promotion.
            NewFluidType fluid = FiniteFluidLogic.liquids.get(dominantIndex);
            if (fluid == null) return false;

            World world = wd.world;
            int worldTop = world.func_72800_K() - 1;
            // Chunk bounds widened by BOX_MARGIN: chunks 2..3 give x 28..67.
            int minX = minCx * 16 - BOX_MARGIN, maxX = maxCx * 16 + 15 + BOX_MARGIN;
            int minZ = minCz * 16 - BOX_MARGIN, maxZ = maxCz * 16 + 15 + BOX_MARGIN;
            int minY = Math.max(0, minEventY - BOX_MARGIN), maxY = Math.min(worldTop, maxEventY + BOX_MARGIN);
            // Anchors sit at the middle of the recorded Y extent.
            int midY = (minEventY + maxEventY) / 2;
            // Candidate cubes reach at most maximumHalfSize from the anchor, and never past the
            // cluster's margin box.
            int half = FiniteFluidLogic.maximumHalfSize;

            // Anchors: the busiest chunks first, five anchor points per chunk.
            List<Long> attemptOrder = new ArrayList<>(cluster);
            // Busiest chunks are tried first.
            attemptOrder.sort((a,b) -> Float.compare(wd.chunks.get(b).averageDemand,
                    wd.chunks.get(a).averageDemand));
            // The chunk centre, then four points a quarter of the way in from its corners.
            final int[][] offsets = {{8, 8}, {4, 4}, {12, 4}, {4, 12}, {12, 12}};
            BlockPos[] box = null;
            for (long key : attemptOrder) {
                int baseX = (int) (key & 0xFFFFFFFFL) * 16, baseZ = (int) (key >>> 32) * 16;
                for (int[] off : offsets) {
                    int anchorX = baseX + off[0], anchorZ = baseZ + off[1];
                    BlockPos anchor = new BlockPos(anchorX, midY, anchorZ);
                    // An anchor already inside a region is skipped.
                    if (FluidRegionManager.isInsideAnyRegion(world, anchor)) continue;

                    // Clip the cube around the anchor to free space, keeping the anchor.
                    BlockPos cubeMin = new BlockPos(Math.max(minX, anchorX - half), Math.max(minY, midY - half),
                            Math.max(minZ, anchorZ - half));
                    BlockPos cubeMax = new BlockPos(Math.min(maxX, anchorX + half), Math.min(maxY, midY + half),
                            Math.min(maxZ, anchorZ + half));
                    // The 3x3x3 cube around the anchor must survive clipping.
                    BlockPos keepMin = new BlockPos(anchorX - 1, midY - 1, anchorZ - 1);
                    BlockPos keepMax = new BlockPos(anchorX + 1, midY + 1, anchorZ + 1);
                    // A candidate must clip cleanly, be at least MINIMUM_REGION_SIZE on each edge,
                    // and not overlap a cooldown.
                    BlockPos[] candidate = FluidRegionManager.clipAgainstRegions(world, cubeMin, cubeMax, keepMin, keepMax, null);
                    if (candidate != null && FluidRegionManager.isBigEnough(candidate[0], candidate[1])
                            && !isOnCooldown(world, candidate[0], candidate[1])) {
                        box = candidate;
                        break;
                    }
                }
                if (box != null) break;
            }
            if (box == null) return false;

            // Share of the cluster's demand that came from pressure work.
            int pressureShare = totalDemand > 0 ? Math.round(totalPressureDemand / totalDemand * 100.0F) : 0;
            String cause = pressureShare >= 50 ? "por presi\u00f3n" : "por movimiento";
            String origin = "autom\u00e1tica " + cause + " (" + pressureShare + "% presi\u00f3n), demanda "
                    + String.format("%.0f", totalDemand) + " llamadas/tick en " + cluster.size() + " chunks";
            String refusal = FluidRegionManager.startBox(world, box[0], box[1], fluid, origin);
            // startBox refuses boxes overlapping a region; a refusal leaves hot counts as they
            // were.
            if (refusal != null) return false;

            // A promoted cluster's hot counts restart, so the same chunks need another full hot
            // spell.
            for (long key : cluster) {
                wd.chunks.get(key).hotTicks = 0;
            }
            return true;
        }

        static void addCooldown(World world, BlockPos minPos, BlockPos maxPos) {
            // The cooldown lasts cooldownTicks from now, counted in serverTicks.
            cooldowns.add(new Cooldown(world, minPos, maxPos, serverTicks + cooldownTicks));
        }

        public static boolean isOnCooldown(World world, BlockPos min, BlockPos max) {
            // Any inclusive overlap with a live cooldown box in the same world blocks the box.
            for (Cooldown c : cooldowns) {
                if (c.world != world) continue;
                if (c.minPos.func_177958_n() <= max.func_177958_n() && c.maxPos.func_177958_n() >= min.func_177958_n()
                        && c.minPos.func_177956_o() <= max.func_177956_o() && c.maxPos.func_177956_o() >= min.func_177956_o()
                        && c.minPos.func_177952_p() <= max.func_177952_p() && c.maxPos.func_177952_p() >= min.func_177952_p()) return true;
            }
            return false;
        }
    }
}
