package com.fenrotix.realisticfinitefluids.logic;

import com.fenrotix.realisticfinitefluids.commands.CommandFluidKillswitch;
import com.fenrotix.realisticfinitefluids.compat.FluidCompat;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.items.ItemPartialBucket;

import git.jbredwards.fluidlogged_api.api.util.FluidState;
import git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.BlockMagma;
import net.minecraft.block.BlockPistonBase;
import net.minecraft.block.BlockPistonExtension;
import net.minecraft.block.BlockPistonMoving;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fluids.BlockFluidBase;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Cell-level helpers shared by the fluid blocks, the features and the renderers.
 * <p>
 * Levels come in two scales. The volume is the LEVEL property itself: 0..7 for a finite cell and
 * {@link #OCEAN_VOLUME} for an ocean cell. The conceptual level is the volume plus one, so 1..8 for
 * a finite cell (8 is a full block) and 0 for a cell holding no fluid.
 * <p>
 * The (world, pos, state) helpers accept a null world and position, and then work from the state
 * alone; a null state is read from the world. With the Fluidlogged API a host block at the position
 * stands for the fluid it holds. The readers never write, so they may run on chunk-render threads
 * with a ChunkCache.
 */
public class RealisticFiniteFluidFunctions {

    /** Volume (LEVEL value) of an ocean cell. */
    public static final int OCEAN_VOLUME = 8;
    /** Conceptual level of a full finite cell. */
    public static final int FULL_LEVEL = 8;
    /** Block flags of a write into a fluidlogged host, the same as the region write-back uses. */
    private static final int HOST_WRITE_FLAGS = 22;
    /** Biome temperature at or above which exposed water evaporates. */
    private static final float EVAPORATION_TEMPERATURE = 1.0F;
    /** Biome temperature below which exposed water freezes. */
    private static final float FREEZING_TEMPERATURE = 0.15F;
    /** A Forge fluid this hot or hotter counts as a heat source, as for jets. */
    private static final int HOT_FLUID_TEMPERATURE = 1000;

    // =============================================================================================
    // Block, state and level access
    // =============================================================================================

    /**
     * The block the cell effectively holds: the given state's block (or the world's, when no state
     * is given), or the fluid a fluidlogged host holds. Never null; air when nothing can be read.
     */
    public static Block getBlock(@Nullable IBlockAccess world, @Nullable BlockPos pos, @Nullable IBlockState state) {
        IBlockState effective = effectiveState(world, pos, state);
        return effective == null ? Blocks.field_150350_a : effective.func_177230_c();
    }

    /** The raw state the world holds at the position. */
    public static IBlockState getBlockState(IBlockAccess world, BlockPos pos) {
        return world.func_180495_p(pos);
    }

    /**
     * The volume of the cell: its LEVEL value (0..7 finite, 8 ocean), or -1 when the cell holds no
     * fluid.
     */
    public static int getVolume(@Nullable IBlockAccess world, @Nullable BlockPos pos, @Nullable IBlockState state) {
        return levelOf(effectiveState(world, pos, state));
    }

    /** The conceptual level of the cell: volume + 1, so 1..8 finite, 9 ocean and 0 without fluid. */
    public static int getConceptualVolume(@Nullable IBlockAccess world, @Nullable BlockPos pos, @Nullable IBlockState state) {
        return getVolume(world, pos, state) + 1;
    }

    /**
     * The fluid state with its volume set. Nothing is written. A state without a level (not a
     * fluid) is returned unchanged, and null when nothing can be read.
     */
    @Nullable
    public static IBlockState setVolume(@Nullable World world, @Nullable BlockPos pos, @Nullable IBlockState state, int volume) {
        IBlockState effective = effectiveState(world, pos, state);
        if (effective == null) return null;
        Block block = effective.func_177230_c();
        if (block instanceof BlockLiquid) return effective.func_177226_a(BlockLiquid.field_176367_b, volume);
        if (block instanceof BlockFluidBase) return effective.func_177226_a(BlockFluidBase.LEVEL, volume);
        return effective;
    }

    /** The fluid state with its conceptual level set (8 gives volume 7, a full finite cell). */
    @Nullable
    public static IBlockState setConceptualVolume(@Nullable World world, @Nullable BlockPos pos, @Nullable IBlockState state, int levels) {
        return setVolume(world, pos, state, levels - 1);
    }

    /** Whether the cell is an ocean cell of the fluid with this index. */
    public static boolean isOceanBlockSameIndex(@Nullable IBlockAccess world, @Nullable BlockPos pos, @Nullable IBlockState state, int fluidIndex) {
        if (fluidIndex < 0) return false;
        IBlockState effective = effectiveState(world, pos, state);
        if (effective == null) return false;
        return FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(effective.func_177230_c()) == fluidIndex
                && levelOf(effective) == OCEAN_VOLUME;
    }

    /** The neighbour along the fluid's gravity; down when the type is unknown. */
    public static BlockPos getPositionOnGravityDirection(BlockPos pos, @Nullable NewFluidType fluid) {
        return pos.func_177981_b(gravityStep(fluid));
    }

    /** The neighbour against the fluid's gravity; up when the type is unknown. */
    public static BlockPos getPositionAgainstGravityDirection(BlockPos pos, @Nullable NewFluidType fluid) {
        return pos.func_177981_b(-gravityStep(fluid));
    }

    // =============================================================================================
    // Writers
    // =============================================================================================

    public static void setBlockState(World world, BlockPos pos, IBlockState state) {
        write(world, pos, pos, state, 3);
    }

    public static void setBlockState(World world, BlockPos pos, IBlockState state, int flags) {
        write(world, pos, pos, state, flags);
    }

    /**
     * Writes fluid that comes into {@code targetPos} from {@code sourcePos}. Returns false when the
     * write was refused.
     */
    public static boolean setBlockState(World world, BlockPos sourcePos, BlockPos targetPos, IBlockState state) {
        return write(world, sourcePos, targetPos, state, 3);
    }

    /**
     * Writes fluid that comes into {@code targetPos} from {@code sourcePos}. Returns false when the
     * write was refused.
     */
    public static boolean setBlockState(World world, BlockPos sourcePos, BlockPos targetPos, IBlockState state, int flags) {
        return write(world, sourcePos, targetPos, state, flags);
    }

    /**
     * Empties a fluid cell. A fluidlogged host keeps its block and loses only the fluid it holds.
     */
    public static void setBlockToAir(World world, BlockPos pos) {
        long startNanos = SimulationSystem.FluidActivityTracker.begin();
        try {
            IBlockState current = world.func_180495_p(pos);
            if (isHost(world, pos, current)) {
                FluidloggedUtils.setFluidState(world, pos, current, FluidState.EMPTY, false, HOST_WRITE_FLAGS);
                reportSilentWrite(world, pos);
                return;
            }
            world.func_175698_g(pos);
        } finally {
            recordWrite(startNanos);
        }
    }

    /**
     * The one write path. A closed face between source and target refuses the write, so the write
     * judges the passage the fluid takes; a cell written from itself is not checked. Fluid written
     * into a fluidlogged host is stored in the host instead of replacing it.
     */
    private static boolean write(World world, BlockPos sourcePos, BlockPos targetPos, IBlockState state, int flags) {
        if (!sourcePos.equals(targetPos)
                && !FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, sourcePos, targetPos)) {
            return false;
        }
        long startNanos = SimulationSystem.FluidActivityTracker.begin();
        try {
            IBlockState current = world.func_180495_p(targetPos);
            if (state.func_177230_c() instanceof IRealisticFiniteFluid && isHost(world, targetPos, current)) {
                FluidloggedUtils.setFluidState(world, targetPos, current, FluidState.of(state), false, HOST_WRITE_FLAGS);
                reportSilentWrite(world, targetPos);
                return true;
            }
            boolean written = world.func_180501_a(targetPos, state, flags);
            // Without flag 1 the world notifies no neighbour, so no change event reaches the
            // simulation regions; the write reports itself instead.
            if (written && (flags & 1) == 0) reportSilentWrite(world, targetPos);
            return written;
        } finally {
            recordWrite(startNanos);
        }
    }

    private static void recordWrite(long startNanos) {
        // A start of 0 means tracking is off.
        if (startNanos != 0) SimulationSystem.FluidActivityTracker.recordWrite(System.nanoTime() - startNanos);
    }

    /** Passes a change the world does not announce to the simulation regions. */
    private static void reportSilentWrite(World world, BlockPos pos) {
        if (!world.field_72995_K) SimulationSystem.FluidRegionManager.onBlockChanged(world, pos);
    }

    /**
     * Whether the block at the position is a fluidlogged host: not a fluid, not air, and either
     * with open faces or already holding a fluid.
     */
    private static boolean isHost(World world, BlockPos pos, IBlockState current) {
        if (!FluidCompat.fluidloggedApiLoaded) return false;
        Block block = current.func_177230_c();
        if (block instanceof IRealisticFiniteFluid || block.isAir(current, world, pos)) return false;
        return FiniteFluidLogic.FluidPassability.faceMask(world, pos, current) != 0
                || heldFluidState(world, pos, current) != null;
    }

    // =============================================================================================
    // Predicates and environment
    // =============================================================================================

    /**
     * True for empty cells. With {@code useBlockHook} the block's own isAir decides (blocks that
     * count as air); without it only the air material counts.
     */
    public static boolean isAirBlock(IBlockAccess world, BlockPos pos, boolean useBlockHook) {
        IBlockState state = world.func_180495_p(pos);
        if (useBlockHook) return state.func_177230_c().isAir(state, world, pos);
        return state.func_185904_a() == Material.field_151579_a;
    }

    /** A piston base, its head or a moving piston. */
    public static boolean isPistonBlock(Block block) {
        return block instanceof BlockPistonBase || block instanceof BlockPistonExtension || block instanceof BlockPistonMoving;
    }

    /** A finite fluid block whose Forge fluid is a gas. */
    public static boolean isGaseousFluidBlock(Block block) {
        if (!(block instanceof IRealisticFiniteFluid)) return false;
        Fluid fluid = ((IRealisticFiniteFluid) block).getFluid();
        return fluid != null && fluid.isGaseous();
    }

    /**
     * Whether a face neighbour is a heat source: lava, fire, magma, or a fluid hot enough to count
     * as lava (as for jets).
     */
    public static boolean isNearHotBlock(World world, BlockPos pos) {
        for (EnumFacing face : EnumFacing.field_82609_l) {
            BlockPos neighbour = pos.func_177972_a(face);
            if (!world.func_175667_e(neighbour)) continue;
            IBlockState state = world.func_180495_p(neighbour);
            Material material = state.func_185904_a();
            if (material == Material.field_151587_i || material == Material.field_151581_o) return true;
            Block block = state.func_177230_c();
            if (block instanceof BlockMagma) return true;
            if (block instanceof IRealisticFiniteFluid) {
                Fluid fluid = ((IRealisticFiniteFluid) block).getFluid();
                if (fluid != null && fluid.getTemperature() >= HOT_FLUID_TEMPERATURE) return true;
            }
        }
        return false;
    }

    /** The biome temperature at the position. */
    public static float getTemperatureAt(World world, BlockPos pos) {
        return world.func_180494_b(pos).func_180626_a(pos);
    }

    /**
     * Fill height (0..1 of a block) of a finite fluid cell: 1 with the same fluid against gravity,
     * the ocean height for an ocean cell, otherwise conceptual level / 8. 0 for a cell without
     * fluid.
     */
    public static double getEffectiveFluidHeight(@Nullable IBlockAccess world, @Nullable BlockPos pos, @Nullable IBlockState state) {
        Block block = getBlock(world, pos, state);
        if (!(block instanceof IRealisticFiniteFluid)) return 0.0D;
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
        if (world != null && pos != null && fluidIndex >= 0) {
            NewFluidType fluid = FiniteFluidLogic.liquids.get(fluidIndex);
            if (fluid != null && FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluid) != 0
                    && FiniteFluidLogic.GeneralPurposeLogic.isSameIndexFluid(world,
                    getPositionAgainstGravityDirection(pos, fluid), fluidIndex)) {
                return 1.0D;
            }
        }
        if (isOceanBlockSameIndex(world, pos, state, fluidIndex)) {
            return FiniteFluidLogic.maxOrNormalFluidHeight ? 1.0D : 0.875D;
        }
        int levels = MathHelper.func_76125_a(getConceptualVolume(world, pos, state), 0, FULL_LEVEL);
        return levels / (double) FULL_LEVEL;
    }

    /**
     * Whether the entity stands on the ground in shallow fluid only: its box touches a non-gaseous
     * finite fluid, and no touched fluid surface reaches half the entity's height.
     */
    public static boolean isOnlyStandingInPuddle(EntityLivingBase entity) {
        if (!entity.field_70122_E) return false;
        World world = entity.field_70170_p;
        AxisAlignedBB box = entity.func_174813_aQ();
        double deepLine = box.field_72338_b + entity.field_70131_O * 0.5D;
        boolean touchesFluid = false;
        int minX = MathHelper.func_76128_c(box.field_72340_a);
        int maxX = MathHelper.func_76128_c(box.field_72336_d);
        int minY = MathHelper.func_76128_c(box.field_72338_b);
        int maxY = MathHelper.func_76128_c(box.field_72337_e);
        int minZ = MathHelper.func_76128_c(box.field_72339_c);
        int maxZ = MathHelper.func_76128_c(box.field_72334_f);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!world.func_175667_e(pos)) continue;
                    IBlockState state = world.func_180495_p(pos);
                    Block block = getBlock(world, pos, state);
                    if (!(block instanceof IRealisticFiniteFluid) || isGaseousFluidBlock(block)) continue;
                    double surface = y + getEffectiveFluidHeight(world, pos, state);
                    // Fluid entirely below the box does not touch the entity.
                    if (surface <= box.field_72338_b) continue;
                    touchesFluid = true;
                    if (surface >= deepLine) return false;
                }
            }
        }
        return touchesFluid;
    }

    // =============================================================================================
    // Forge Block hooks delegated from the fluid blocks
    // =============================================================================================

    /**
     * Fog seen from inside the fluid while the viewpoint is below the fill line of the cell: the
     * game's fog for water and lava material, the fluid's colour for other fluids; the original
     * colour otherwise.
     */
    @SideOnly(Side.CLIENT)
    public static Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
        Block block = getBlock(world, pos, state);
        if (!(block instanceof IRealisticFiniteFluid)) return originalColor;
        Vec3d viewpoint = ActiveRenderInfo.func_178806_a(entity, partialTicks);
        if (viewpoint.field_72448_b >= pos.func_177956_o() + getEffectiveFluidHeight(world, pos, state)) return originalColor;
        Material material = block.func_176223_P().func_185904_a();
        if (material == Material.field_151586_h) return new Vec3d(0.02D, 0.02D, 0.2D);
        if (material == Material.field_151587_i) return new Vec3d(0.6D, 0.1D, 0.0D);
        Fluid fluid = ((IRealisticFiniteFluid) block).getFluid();
        if (fluid == null) return originalColor;
        int color = fluid.getColor();
        return new Vec3d((color >> 16 & 0xFF) / 255.0D, (color >> 8 & 0xFF) / 255.0D, (color & 0xFF) / 255.0D);
    }

    /**
     * The state seen from the viewpoint: at or above the cell's fill line the viewpoint is in the
     * block above, so that block's state is returned.
     */
    @SideOnly(Side.CLIENT)
    public static IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        if (viewpoint.field_72448_b >= pos.func_177956_o() + getEffectiveFluidHeight(world, pos, state)) {
            return getBlockState(world, pos.func_177984_a());
        }
        return state;
    }

    /**
     * Whether the height {@code yToTest} is inside this fluid: the material must be the fluid's and
     * the height below its fill line.
     */
    public static Boolean isEntityInsideMaterialForFluid(IBlockAccess world, BlockPos pos, IBlockState state, Entity entity,
                                                         double yToTest, Material materialIn, boolean testingHead) {
        IBlockState effective = effectiveState(world, pos, state);
        if (effective == null || effective.func_185904_a() != materialIn) return Boolean.FALSE;
        return yToTest < pos.func_177956_o() + getEffectiveFluidHeight(world, pos, state);
    }

    /**
     * Random tick: a cell of a fluid that has oceans, filled at least to the ocean surface (7 of 8
     * levels, the 0.875 an ocean shows), resting on its ocean or on a solid block and with at least
     * two ocean cells of its fluid beside it, becomes an ocean cell. Returns true when it did.
     * Nothing converts while the ocean killswitch counts down.
     */
    public static boolean shouldBecomeOceanic(World world, BlockPos pos, IBlockState state, Block block, int fluidIndex) {
        if (world.field_72995_K || fluidIndex < 0 || CommandFluidKillswitch.oceanKillswitchTicks > 0) return false;
        NewFluidType fluid = FiniteFluidLogic.liquids.get(fluidIndex);
        if (fluid == null || !fluid.exchangesWithOcean) return false;
        if (isOceanBlockSameIndex(world, pos, state, fluidIndex)) return false;
        if (getConceptualVolume(world, pos, state) < FULL_LEVEL - 1) return false;
        int oceanNeighbours = 0;
        for (EnumFacing face : EnumFacing.field_176754_o) {
            BlockPos neighbour = pos.func_177972_a(face);
            if (world.func_175667_e(neighbour) && isOceanBlockSameIndex(world, neighbour, null, fluidIndex)) oceanNeighbours++;
        }
        if (oceanNeighbours < 2) return false;
        BlockPos below = getPositionOnGravityDirection(pos, fluid);
        if (!world.func_175667_e(below)) return false;
        if (!isOceanBlockSameIndex(world, below, null, fluidIndex)
                && !getBlockState(world, below).func_185904_a().func_76220_a()) return false;
        IBlockState oceanState = setVolume(null, null, fluid.stillBlock.func_176223_P(), OCEAN_VOLUME);
        setBlockState(world, pos, oceanState);
        return true;
    }

    /**
     * Random tick: the last level of exposed water evaporates where water vaporizes, next to heat,
     * or in a warm biome under open sky while it does not rain. Returns true when it did.
     */
    public static boolean tryEvapWater(World world, BlockPos pos, Random random) {
        IBlockState state = getBlockState(world, pos);
        if (state.func_185904_a() != Material.field_151586_h) return false;
        if (getVolume(world, pos, state) != 0) return false;
        boolean dries = world.field_73011_w.func_177495_o()
                || isNearHotBlock(world, pos)
                || (!world.func_72896_J() && world.func_175678_i(pos.func_177984_a())
                && getTemperatureAt(world, pos) >= EVAPORATION_TEMPERATURE);
        if (!dries) return false;
        setBlockToAir(world, pos);
        return true;
    }

    /**
     * Random tick: a full water cell under open sky in a cold biome turns to ice. Only a full cell
     * freezes, so freezing keeps the amount of water. Returns true when it did.
     */
    public static boolean tryFreezeWater(World world, BlockPos pos, IBlockState state, Random random) {
        if (state.func_185904_a() != Material.field_151586_h) return false;
        if (world.field_73011_w.func_177495_o()) return false;
        if (getConceptualVolume(world, pos, state) != FULL_LEVEL) return false;
        if (!world.func_175678_i(pos.func_177984_a())) return false;
        if (getTemperatureAt(world, pos) >= FREEZING_TEMPERATURE) return false;
        setBlockState(world, pos, Blocks.field_150432_aD.func_176223_P());
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // IFluidBlock (1 level = ItemPartialBucket.MB_PER_LEVEL mB)
    // ---------------------------------------------------------------------------------------------

    /**
     * Places up to one block of the stack's fluid at the position, spreading what does not fit
     * around it. Only the fluid of the block being filled is placed. Returns the mB placed (or, when
     * not placing, that would be placed).
     */
    public static int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace, Fluid fluid, Block block) {
        if (fluidStack == null || fluidStack.getFluid() != fluid) return 0;
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
        if (fluidIndex < 0) return 0;
        int levels = Math.min(fluidStack.amount / ItemPartialBucket.MB_PER_LEVEL, ItemPartialBucket.MAX_LEVELS);
        if (levels <= 0) return 0;
        int notPlaced = FluidWorldInteractions.FluidItemInteractions.placeAround(world, pos, fluidIndex, levels, !doPlace);
        return (levels - notPlaced) * ItemPartialBucket.MB_PER_LEVEL;
    }

    /** Takes up to one block of fluid from the cell and the cells connected to it; null when none. */
    @Nullable
    public static FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        Block block = getBlock(world, pos, null);
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
        if (fluidIndex < 0 || !(block instanceof IRealisticFiniteFluid)) return null;
        Fluid fluid = ((IRealisticFiniteFluid) block).getFluid();
        if (fluid == null) return null;
        int levels = FluidWorldInteractions.FluidItemInteractions.takeLevels(world, pos, fluidIndex, ItemPartialBucket.MAX_LEVELS, !doDrain);
        if (levels <= 0) return null;
        return new FluidStack(fluid, levels * ItemPartialBucket.MB_PER_LEVEL);
    }

    /** Whether at least one level can be taken from the cell. */
    public static boolean canDrain(World world, BlockPos pos) {
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(getBlock(world, pos, null));
        if (fluidIndex < 0) return false;
        return FluidWorldInteractions.FluidItemInteractions.takeLevels(world, pos, fluidIndex, 1, true) > 0;
    }

    /**
     * How full the cell is, 0..1 (an ocean cell is full); negative for a fluid that rises, which
     * fills from the top.
     */
    public static float getFilledPercentage(World world, BlockPos pos) {
        Block block = getBlock(world, pos, null);
        if (!(block instanceof IRealisticFiniteFluid)) return 0.0F;
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
        float filled = isOceanBlockSameIndex(world, pos, null, fluidIndex) ? 1.0F
                : MathHelper.func_76125_a(getConceptualVolume(world, pos, null), 0, FULL_LEVEL) / (float) FULL_LEVEL;
        return FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluidIndex) > 0 ? -filled : filled;
    }

    // =============================================================================================
    // Internals
    // =============================================================================================

    /**
     * The state the cell effectively holds: the given state (or the world's), or the fluid state a
     * fluidlogged host holds. Null when there is neither a state nor a world position to read.
     */
    @Nullable
    private static IBlockState effectiveState(@Nullable IBlockAccess world, @Nullable BlockPos pos, @Nullable IBlockState state) {
        if (state == null) {
            if (world == null || pos == null) return null;
            state = world.func_180495_p(pos);
        }
        IBlockState held = heldFluidState(world, pos, state);
        return held != null ? held : state;
    }

    /** The fluid state a fluidlogged host holds, or null (no API, no position, no host, no fluid). */
    @Nullable
    private static IBlockState heldFluidState(@Nullable IBlockAccess world, @Nullable BlockPos pos, IBlockState hostState) {
        if (!FluidCompat.fluidloggedApiLoaded || world == null || pos == null) return null;
        Block host = hostState.func_177230_c();
        if (host instanceof IRealisticFiniteFluid || host.isAir(hostState, world, pos)) return null;
        FluidState fluidState = FluidloggedUtils.getFluidState(world, pos);
        return fluidState == null || fluidState.isEmpty() ? null : fluidState.getState();
    }

    /** The LEVEL value of a fluid state, or -1. */
    private static int levelOf(@Nullable IBlockState state) {
        if (state == null) return -1;
        Block block = state.func_177230_c();
        if (block instanceof BlockLiquid) return state.func_177229_b(BlockLiquid.field_176367_b);
        if (block instanceof BlockFluidBase) return state.func_177229_b(BlockFluidBase.LEVEL);
        return -1;
    }

    /** -1 for a falling fluid or an unknown type, 1 for a rising one, 0 for none. */
    private static int gravityStep(@Nullable NewFluidType fluid) {
        return fluid == null ? -1 : FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluid);
    }
}
