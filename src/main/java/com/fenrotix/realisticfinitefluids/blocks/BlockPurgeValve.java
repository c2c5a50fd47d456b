/*
 * Implements a valve block that drains a pipe network through its one outlet face. A right-click
 * toggles OPEN, and redstone can also make the valve active; either one starts a scheduled tick
 * that reschedules itself and runs one purge pass each time. A pass walks the pipes reachable from
 * the non-outlet faces breadth-first and picks one fluid. Within a scaled unit budget it drains
 * the farthest pipes first, then voids the units, feeds an outlet pump's buffer or writes them
 * into the outlet cell. Connection and wheel properties are recomputed from neighbours, and
 * metadata stores only the facing and OPEN.
 */
package com.fenrotix.realisticfinitefluids.blocks;

import com.fenrotix.realisticfinitefluids.client.PipeExternalFluid;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidPhysics;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.interfaces.IFakeFluidloggable;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.property.ExtendedBlockState;
import net.minecraftforge.fml.common.Optional;

/**
 * A manual drain for a pipe network: a valve block with one outlet face. Right-click or redstone
 * opens it; while open it purges the connected pipes at a fixed rate, either voiding the fluid or
 * pushing it out through the outlet (into an attached pump's buffer when one is there).
 */
@Optional.Interface(iface = "git.jbredwards.fluidlogged_api.api.block.IFluidloggable",
        modid = "fluidlogged_api")
public class BlockPurgeValve extends Block implements IFluidloggable, IFakeFluidloggable {

    /**
     * Base unit budget for one purge pass, before FluidPhysics.scaleFlowUnits adjusts it for the
     * fluid being purged.
     */
    public static int purgeUnitsPerTick = 16;
    /**
     * Delay before the next pass after a pass that moved fluid.
     */
    public static int purgeIntervalTicks = 5;
    public static int purgeIdleCheckTicks = 20;      // delay before rechecking while open but idle
    /**
     * Cap on how many pipes collectNetwork returns; pipes still queued when the cap is hit are not
     * visited in that pass.
     */
    public static int purgeNetworkSearchPipes = 1024;
    public static boolean purgeVoidsFluid = false;   // true = destroy the fluid, false = move it out through the outlet

    /** Direction the outlet faces. */
    public static final PropertyDirection FACING = PropertyDirection.func_177714_a("facing");
    /** True while the valve is open. */
    public static final PropertyBool OPEN = PropertyBool.func_177716_a("open");
    /** Pipe-like connection state of every face except the dedicated output face. */
    public static final PropertyBool[] CONNECTED_BY_FACE = new PropertyBool[EnumFacing.field_82609_l.length];
    /** Points at one non-output face the valve's wheel is drawn on, preferring an unconnected one. */
    public static final PropertyDirection WHEEL = PropertyDirection.func_177714_a("wheel");

    /**
     * Preference order for the wheel face; chooseWheelFace returns the first non-output,
     * unconnected face in this order.
     */
    private static final EnumFacing[] WHEEL_FACE_ORDER =
            new EnumFacing[] { EnumFacing.UP, EnumFacing.NORTH, EnumFacing.EAST, EnumFacing.SOUTH,
                    EnumFacing.WEST, EnumFacing.DOWN };
    /** Powered valves, tracked by dimension. */
    private static final Map<Integer, Set<BlockPos>> poweredValvesByDimension = new HashMap<>();
    /**
     * Capacity of a destination cell in moveAcrossGrids, so a move can only fill the outlet cell
     * up to this level.
     */
    private static final int FULL_LEVEL = 8;

    static {
        // Fills one property per face, stored at the face's index so the lookups by index in
        // func_176221_a and chooseWheelFace match.
        for (EnumFacing face : EnumFacing.field_82609_l)
            CONNECTED_BY_FACE[face.func_176745_a()] =
                    PropertyBool.func_177716_a(face.func_176610_l());
    }

    public BlockPurgeValve() {
        super(Material.field_151573_f); // iron
        func_149711_c(3.0F);
        func_149752_b(10.0F);
        func_149672_a(SoundType.field_185852_e); // metal

        // The default state has every connection false and WHEEL UP; the real values are computed
        // from neighbours in func_176221_a.
        IBlockState defaultState =
                field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH)
                        .func_177226_a(OPEN, Boolean.FALSE).func_177226_a(WHEEL, EnumFacing.UP);
        for (PropertyBool connectedProperty : CONNECTED_BY_FACE)
            defaultState = defaultState.func_177226_a(connectedProperty, Boolean.FALSE);
        func_180632_j(defaultState);
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        // The layout is the three fixed properties followed by all six connection properties; the
        // external-fluid properties are added as extended properties that getExtendedState fills
        // in.
        IProperty<?>[] properties = new IProperty<?>[3 + CONNECTED_BY_FACE.length];
        properties[0] = FACING;
        properties[1] = OPEN;
        properties[2] = WHEEL;
        System.arraycopy(CONNECTED_BY_FACE, 0, properties, 3, CONNECTED_BY_FACE.length);
        return new ExtendedBlockState(this, properties, PipeExternalFluid.externalFluidProperties());
    }

    @Override
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        return PipeExternalFluid.withExternalFluid(state, world, pos);
    }

    @Override
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        return layer == BlockRenderLayer.SOLID || layer == BlockRenderLayer.TRANSLUCENT;
    }

    @Override
    public int func_176201_c(IBlockState state) {
        // Packs the facing index into the low three bits and OPEN into bit 8; for example, facing
        // index 3 with OPEN true gives 3 | 8 = 11. WHEEL and the connections are not stored
        // because they are derived from the world.
        return state.func_177229_b(FACING).func_176745_a()
                | (state.func_177229_b(OPEN) ? 8 : 0);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        // Reverses func_176201_c: 11 & 7 = 3 gives the facing and 11 & 8 gives OPEN true.
        return func_176223_P().func_177226_a(FACING, EnumFacing.func_82600_a(meta & 7))
                .func_177226_a(OPEN, (meta & 8) != 0);
    }

    @Override
    public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        // A face counts as connected only if it is not the outlet and the neighbouring pipe has
        // its facing side open toward the valve, so the outlet property is always false.
        EnumFacing outputFace = state.func_177229_b(FACING);
        boolean[] connectedByFace = new boolean[EnumFacing.field_82609_l.length];

        for (EnumFacing face : EnumFacing.field_82609_l) {
            boolean connected = false;
            if (face != outputFace) {
                TileEntityFluidPipe pipe =
                        FluidCellTransfer.getPipe(world, pos.func_177972_a(face));
                connected = pipe != null && pipe.isFaceOpen(face.func_176734_d());
            }
            connectedByFace[face.func_176745_a()] = connected;
            state = state.func_177226_a(CONNECTED_BY_FACE[face.func_176745_a()], connected);
        }

        // OPEN is shown as true while redstone power is present, even if OPEN stored in the world
        // is false, so the model matches the valve's real activity.
        boolean looksOpen = state.func_177229_b(OPEN) || isReceivingPower(world, pos);
        return state.func_177226_a(WHEEL, chooseWheelFace(outputFace, connectedByFace))
                .func_177226_a(OPEN, looksOpen);
    }

    /**
     * Example: with the output UP and NORTH connected, UP is skipped, NORTH is noted as the
     * fallback and then passed over, and EAST is returned because it is unconnected.
     */
    private static EnumFacing chooseWheelFace(EnumFacing outputFace, boolean[] connectedByFace) {
        EnumFacing firstNotOutput = null;
        for (EnumFacing face : WHEEL_FACE_ORDER) {
            if (face == outputFace) continue;
            if (firstNotOutput == null) firstNotOutput = face;
            if (!connectedByFace[face.func_176745_a()]) return face;
        }
        // Every non-output face is connected: fall back to the first one in order.
        return firstNotOutput;
    }

    /**
     * For each neighbour, takes either the power computed around that neighbour or the neighbour's
     * own value toward this face, depending on shouldCheckWeakPower; any value above zero counts
     * as powered. It only needs IBlockAccess, so func_176221_a can call it.
     */
    private static boolean isReceivingPower(IBlockAccess world, BlockPos pos) {
        for (EnumFacing face : EnumFacing.field_82609_l) {
            BlockPos neighborPos = pos.func_177972_a(face);
            IBlockState neighborState = world.func_180495_p(neighborPos);
            int power = neighborState.func_177230_c()
                    .shouldCheckWeakPower(neighborState, world, neighborPos, face)
                    ? computeRedstoneIgnoringValve(world, neighborPos)
                    : neighborState.func_185911_a(world, neighborPos, face);
            if (power > 0) return true;
        }
        return false;
    }

    /**
     * Returns the highest value reported by the six blocks around pos, so a single powered side is
     * enough.
     */
    private static int computeRedstoneIgnoringValve(IBlockAccess world, BlockPos pos) {
        int power = 0;
        for (EnumFacing direction : EnumFacing.field_82609_l)
            power = Math.max(power, world.func_175627_a(pos.func_177972_a(direction), direction));
        return power;
    }

    @Override
    public boolean func_149662_c(IBlockState state) { return false; }

    @Override
    public boolean func_149686_d(IBlockState state) { return false; }

    @Override
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos,
                                        EnumFacing face) {
        return BlockFaceShape.UNDEFINED;
    }

    // =================================================== PLACEMENT

    @Override
    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing clickedFace,
                                            float hitX, float hitY, float hitZ, int meta,
                                            EntityLivingBase placer, EnumHand hand) {
        return func_176223_P().func_177226_a(FACING,
                EnumFacing.func_190914_a(pos, placer).func_176734_d());
    }

    @Override
    public IBlockState func_185499_a(IBlockState state, Rotation rotation) {
        return state.func_177226_a(FACING, rotation.func_185831_a(state.func_177229_b(FACING)));
    }

    @Override
    public IBlockState func_185471_a(IBlockState state, Mirror mirror) {
        return state.func_185907_a(mirror.func_185800_a(state.func_177229_b(FACING)));
    }

    // =================================================== REDSTONE

    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        // Placement records the power state without a sound, so a valve placed next to an already
        // powered source is silent; scheduling still runs after this on both sides, and
        // scheduleIfActive does nothing on the client.
        if (!world.field_72995_K) rememberPowerAndPlaySound(world, pos, state, false);
        scheduleIfActive(world, pos);
    }

    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block neighborBlock,
                              BlockPos neighborPos) {
        if (!world.field_72995_K) rememberPowerAndPlaySound(world, pos, state, true);
        scheduleIfActive(world, pos);
    }

    private static void rememberPowerAndPlaySound(World world, BlockPos pos, IBlockState state,
                                                  boolean playSound) {
        // Valve sets are kept per dimension so positions from different dimensions never collide.
        Set<BlockPos> poweredValves = poweredValvesByDimension.computeIfAbsent(
                world.field_73011_w.getDimension(), key -> new HashSet<>());
        boolean powered = world.func_175640_z(pos);
        boolean wasPowered = poweredValves.contains(pos);
        // Work is done only on a change of power state, so repeated neighbour updates while the
        // power stays the same play nothing.
        if (powered == wasPowered) return;

        if (powered) poweredValves.add(pos.func_185334_h());
        else poweredValves.remove(pos);

        // The sound plays only if the valve is manually closed, because a manually open valve does
        // not change activity when power changes.
        if (playSound && !state.func_177229_b(OPEN))
            world.func_184133_a(null, pos,
                    powered ? SoundEvents.field_187617_cK : SoundEvents.field_187614_cJ,
                    SoundCategory.BLOCKS, 0.8F, 0.9F);
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        if (!world.field_72995_K) {
            // Breaking the valve forgets its power state, so a valve placed later at the same
            // position starts from unpowered.
            Set<BlockPos> poweredValves =
                    poweredValvesByDimension.get(world.field_73011_w.getDimension());
            if (poweredValves != null) poweredValves.remove(pos);
        }
        super.func_180663_b(world, pos, state);
    }

    /** True when the outlet should move fluid, either manually opened or redstone-opened. */
    private static boolean isActive(World world, BlockPos pos, IBlockState state) {
        return state.func_177229_b(OPEN) || world.func_175640_z(pos);
    }

    /**
     * Checking for an already scheduled tick prevents a second tick chain, which would double the
     * purge rate.
     */
    private void scheduleIfActive(World world, BlockPos pos) {
        if (world.field_72995_K) return;
        if (isActive(world, pos, world.func_180495_p(pos))
                && !world.func_184145_b(pos, this))
            world.func_175684_a(pos, this, 1);
    }

    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random random) {
        // Returning without rescheduling is what ends the tick chain once the valve is closed and
        // unpowered.
        if (world.field_72995_K || !isActive(world, pos, state)) return;

        boolean purgedAnything = purgeOnce(world, pos, state);
        // A pass that moved fluid reschedules after purgeIntervalTicks, and an idle pass waits
        // purgeIdleCheckTicks (5 against 20 with the defaults).
        world.func_175684_a(pos, this, purgedAnything
                ? purgeIntervalTicks : purgeIdleCheckTicks);
    }

    // =================================================== TOGGLE

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing facing, float hitX, float hitY,
                                 float hitZ) {
        // Only the main hand toggles, so one click that also fires for the off hand does not flip
        // the valve twice.
        if (hand != EnumHand.MAIN_HAND) return false;
        if (world.field_72995_K) return true;

        boolean nowOpen = !state.func_177229_b(OPEN);
        // Closing does not cancel a pending tick; that tick finds the valve inactive and stops the
        // chain, unless redstone keeps it active.
        world.func_180501_a(pos, state.func_177226_a(OPEN, nowOpen), 3);
        world.func_184133_a(null, pos,
                nowOpen ? SoundEvents.field_187617_cK : SoundEvents.field_187614_cJ,
                SoundCategory.BLOCKS, 0.8F, 0.9F);
        if (nowOpen) scheduleIfActive(world, pos);
        return true;
    }

    // =================================================== PURGE PASS

    private boolean purgeOnce(World world, BlockPos pos, IBlockState state) {
        EnumFacing outputFace = state.func_177229_b(FACING);
        BlockPos outletPos = pos.func_177972_a(outputFace);
        // The network is rebuilt on every pass, so pipes added or removed since the last pass are
        // picked up.
        List<BlockPos> networkPipes = collectNetwork(world, pos, outputFace);
        if (networkPipes.isEmpty()) return false;
        // If the outlet pipe belongs to the same network, purging would only circulate the fluid.
        if (networkPipes.contains(outletPos)) return false;

        // The first pipe in breadth-first order that holds fluid decides the fluid for this pass;
        // pipes holding another fluid are skipped later by isSameFluid.
        NewFluidType fluid = null;
        int fluidIndex = -1;
        for (BlockPos pipePos : networkPipes) {
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pipePos);
            if (pipe == null || pipe.getLevel() <= 0) continue;

            fluidIndex = pipe.getFluidIndex();
            fluid = FiniteFluidLogic.liquids.get(fluidIndex);
            break;
        }
        if (fluid == null) return false;

        // The budget is shared by every pipe drained in this pass; each drained pipe subtracts the
        // units it gave up.
        int unitsBudget = FluidPhysics.scaleFlowUnits(purgeUnitsPerTick, fluid);
        boolean purgedAnything = false;

        // A pump on the outlet whose intake faces the valve and whose output feeds a pipe
        // takes the purged fluid straight into its buffer.
        TileEntityFluidPump outletPump = null;
        TileEntity outletTile = world.func_175625_s(outletPos);
        if (outletTile instanceof TileEntityFluidPump) {
            TileEntityFluidPump candidatePump = (TileEntityFluidPump) outletTile;
            EnumFacing pumpOutputFace = candidatePump.getOutputFace();
            boolean intakeFacesValve =
                    candidatePump.getIntakeFace() == outputFace.func_176734_d();
            boolean pumpOutputsToPipe = pumpOutputFace != null
                    && FluidCellTransfer.getPipe(world, outletPos.func_177972_a(pumpOutputFace)) != null;
            if (intakeFacesValve && pumpOutputsToPipe)
                outletPump = candidatePump;
        }

        // Iterating from the end of the breadth-first list drains the pipes farthest from the
        // valve first. For example, with a budget of 16 and far pipes at level 8, 8 and 8, the
        // first two are emptied and the third is untouched.
        for (int index = networkPipes.size() - 1; index >= 0 && unitsBudget > 0; index--) {
            BlockPos pipePos = networkPipes.get(index);
            SimulationSystem.FluidGrid pipeGrid = SimulationSystem.FluidRegionManager.gridAt(world, pipePos);
            // The grid is looked up per pipe because pipes in one network can lie in different
            // grids.
            if (!pipeGrid.isSameFluid(pipePos, fluid)) continue;

            int pipeLevel = pipeGrid.getConceptualLevel(pipePos);
            if (pipeLevel <= 0) continue;

            int unitsToTake = Math.min(unitsBudget, pipeLevel);
            int unitsTaken;

            if (purgeVoidsFluid) {
                lowerSource(pipeGrid, pipePos, fluid, pipeLevel, unitsToTake);
                unitsTaken = unitsToTake;
            } else if (outletPump != null) {
                unitsTaken = Math.min(unitsToTake, outletPump.getBufferSpace(fluidIndex));
                // Stops when the pump buffer is full, because every remaining pipe would try the
                // same full buffer.
                if (unitsTaken <= 0) break;

                // The buffer is credited before the pipe is lowered, using the same unitsTaken, so
                // the amount removed matches the amount stored.
                outletPump.changeBuffer(fluidIndex, unitsTaken);
                lowerSource(pipeGrid, pipePos, fluid, pipeLevel, unitsTaken);
            } else {
                SimulationSystem.FluidGrid outletGrid = SimulationSystem.FluidRegionManager.gridAt(world, outletPos);
                unitsTaken = moveAcrossGrids(pipeGrid, pipePos, pipeLevel,
                        outletGrid, pos, outletPos, fluid, unitsToTake);
                // Stops when the outlet accepts nothing, because every later pipe targets the same
                // outlet cell.
                if (unitsTaken <= 0) break;
            }

            unitsBudget -= unitsTaken;
            purgedAnything = true;
        }

        // Only the outlet-cell mode places fluid in the world, so only that mode wakes the outlet
        // position.
        if (purgedAnything && !purgeVoidsFluid && outletPump == null)
            FluidCellTransfer.wake(world, outletPos);
        return purgedAnything;
    }

    /** Pipes reachable from the valve's non-output faces, in breadth-first order from the valve. */
    private static List<BlockPos> collectNetwork(World world, BlockPos valvePos,
                                                 EnumFacing outputFace) {
        // visitedPipes stops a pipe from being queued twice, so loops in the network do not repeat
        // positions in orderedPipes.
        List<BlockPos> orderedPipes = new ArrayList<>();
        Set<BlockPos> visitedPipes = new HashSet<>();
        ArrayDeque<BlockPos> pendingPipes = new ArrayDeque<>();

        for (EnumFacing face : EnumFacing.field_82609_l) {
            if (face == outputFace) continue;

            BlockPos neighborPos = valvePos.func_177972_a(face);
            // Unloaded neighbours are skipped, so the search never loads chunks.
            if (!world.func_175667_e(neighborPos)) continue;

            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, neighborPos);
            // A seed pipe must have its face toward the valve open; the outlet face is excluded,
            // though the outlet pipe can still be reached through the network, which purgeOnce
            // then rejects.
            if (pipe == null || !pipe.isFaceOpen(face.func_176734_d()))
                continue;
            if (visitedPipes.add(neighborPos)) pendingPipes.add(neighborPos);
        }

        while (!pendingPipes.isEmpty()
                && orderedPipes.size() < purgeNetworkSearchPipes) {
            BlockPos pipePos = pendingPipes.poll();
            orderedPipes.add(pipePos);

            for (EnumFacing face : EnumFacing.field_82609_l) {
                BlockPos neighborPos = pipePos.func_177972_a(face);
                // Deeper pipes need a crossing allowed by FluidPassability between the two
                // positions, not only a pipe being present.
                if (visitedPipes.contains(neighborPos)
                        || !world.func_175667_e(neighborPos)
                        || FluidCellTransfer.getPipe(world, neighborPos) == null
                        || !FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, pipePos, neighborPos))
                    continue;

                visitedPipes.add(neighborPos);
                pendingPipes.add(neighborPos);
            }
        }
        return orderedPipes;
    }

    private static void lowerSource(SimulationSystem.FluidGrid grid, BlockPos sourcePos, NewFluidType fluid,
                                    int sourceLevel, int units) {
        // A result of zero or below clears the cell instead of storing a non-positive level.
        int newLevel = sourceLevel - units;
        if (newLevel <= 0) grid.clear(sourcePos);
        else grid.setConceptualLevel(sourcePos, sourcePos, fluid, newLevel);
    }

    private static int moveAcrossGrids(SimulationSystem.FluidGrid sourceGrid, BlockPos sourcePos, int sourceLevel,
                                       SimulationSystem.FluidGrid destGrid, BlockPos entryPos, BlockPos destPos,
                                       NewFluidType fluid, int unitsWanted) {
        // A jet-outlet destination takes nothing.
        if (destGrid.isJetOutlet(destPos)) return 0;

        int destLevel;
        // Fluid of the same kind adds to the current level if the faces allow crossing; any other
        // content must pass canEnter and is then filled from a level of 0.
        if (destGrid.isSameFluid(destPos, fluid)) {
            if (!destGrid.facesAllowCrossing(entryPos, destPos)) return 0;
            destLevel = destGrid.getConceptualLevel(destPos);
        } else {
            if (!destGrid.canEnter(entryPos, destPos, fluid, sourceLevel, true)) return 0;
            destLevel = 0;
        }

        // Example: 16 units wanted, a source at 6 and an outlet at 5 give min(16, min(6, 8 - 5)) =
        // 3.
        int units = Math.min(unitsWanted,
                Math.min(sourceLevel, FULL_LEVEL - destLevel));
        if (units <= 0) return 0;
        // The destination is written before the source is lowered, so a refused write returns 0
        // with the source unchanged.
        if (!destGrid.setConceptualLevel(entryPos, destPos, fluid, destLevel + units)) return 0;

        lowerSource(sourceGrid, sourcePos, fluid, sourceLevel, units);
        return units;
    }

    // =================================================== FLUIDLOGGED_API (not loggable)

    @Optional.Method(modid = "fluidlogged_api")
    @Override
    public boolean isFluidloggable(@Nonnull IBlockState state, @Nonnull World world,
                                   @Nonnull BlockPos pos) {
        // The valve never accepts fluidlogging, and canFluidFlow below blocks fluid from flowing
        // through any side.
        return false;
    }

    @Optional.Method(modid = "fluidlogged_api")
    @Override
    public boolean canFluidFlow(@Nonnull IBlockAccess world, @Nonnull BlockPos pos,
                                @Nonnull IBlockState here, @Nonnull EnumFacing side) {
        return false;
    }
}
