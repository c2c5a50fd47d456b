package com.fenrotix.realisticfinitefluids.blocks;

import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidPhysics;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.features.WrenchFaceSelector;
import com.fenrotix.realisticfinitefluids.items.ItemFluidWrench;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidGrate;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;

import java.util.Random;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.ChunkCache;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Optional;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Grate whose six faces can be opened or closed individually.
 *
 * <p>Fluid passes only through open faces. With optional FluidloggedAPI support the API handles the
 * flow; otherwise the grate schedules its own transfers between neighboring fluid cells.</p>
 */

@Optional.Interface(iface = "git.jbredwards.fluidlogged_api.api.block.IFluidloggable", modid = "fluidlogged_api")
public class BlockFluidGrate extends Block implements IFluidloggable {

    /**
     * Prefer FluidloggedAPI for fluid API integration.
     */
    public static boolean preferFluidloggedApi = true;

    /**
     * Delay in ticks between native transfers when FluidloggedAPI is not used.
     */
    public static int nativeTransferDelayTicks = 5;

    /**
     * Native transfer budget per scheduled update when FluidloggedAPI is not used.
     */
    public static int nativeUnitsPerTransfer = 8;

    private static final int FULL_LEVEL = 8;

    private static Boolean fluidloggedApiLoaded = null;

    /**
     * Indexed by each face's index and named after the face, so the array order is the face index
     * order.
     */
    public static final PropertyBool[] OPEN_BY_FACE = new PropertyBool[EnumFacing.field_82609_l.length];

    static {
        for (EnumFacing face : EnumFacing.field_82609_l) {
            OPEN_BY_FACE[face.func_176745_a()] = PropertyBool.func_177716_a(face.func_176610_l());
        }
    }

    /**
     * Creates the grate with every face open in its default state.
     */
    public BlockFluidGrate() {
        super(Material.field_151573_f);
        func_149711_c(3.0F);
        func_149752_b(10.0F);
        func_149672_a(SoundType.field_185852_e);
        func_149713_g(0);

        // Every face starts open. The actual state later replaces these flags with the tile
        // entity's values.
        IBlockState defaultState = this.field_176227_L.func_177621_b();
        for (PropertyBool openProperty : OPEN_BY_FACE) {
            defaultState = defaultState.func_177226_a(openProperty, true);
        }
        func_180632_j(defaultState);
    }

    /**
     * Returns whether optional FluidloggedAPI support is active.
     *
     * @return true when the API is loaded and preferred
     */
    public static boolean useFluidloggedApi() {
        // Whether the mod is loaded is checked once and cached. The preference flag is read on
        // every call, so changing it at runtime takes effect at once.
        if (fluidloggedApiLoaded == null)
            fluidloggedApiLoaded = Loader.isModLoaded("fluidlogged_api");

        return preferFluidloggedApi && fluidloggedApiLoaded;
    }

    /**
     * Grates always store their face states in a tile entity.
     *
     * @param state block state
     * @return true
     */
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    /**
     * Creates grate side-face storage.
     *
     * @param world world being populated
     * @param state block state being created
     * @return new grate tile entity
     */
    @Nullable
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileEntityFluidGrate();
    }

    /**
     * Gets the grate tile entity at a position.
     *
     * @param world block access
     * @param pos grate position
     * @return grate storage, or null when missing
     */
    @Nullable
    public static TileEntityFluidGrate getGrate(IBlockAccess world, BlockPos pos) {
        // ChunkCache access uses its own lookup in CHECK mode; other access reads the tile entity
        // directly. A missing tile entity, or one of another type, gives null.
        TileEntity tileEntity = world instanceof ChunkCache
                ? ((ChunkCache) world).func_190300_a(pos, Chunk.EnumCreateEntityType.CHECK)
                : world.func_175625_s(pos);

        return tileEntity instanceof TileEntityFluidGrate ? (TileEntityFluidGrate) tileEntity : null;
    }

    /**
     * Checks whether a specific grate side is physically open.
     *
     * @param world block access
     * @param pos grate position
     * @param face physical side to check
     * @return true when the requested side is open
     */
    public static boolean isFaceOpen(IBlockAccess world, BlockPos pos, EnumFacing face) {
        TileEntityFluidGrate grate = getGrate(world, pos);
        // With no grate storage every face counts as closed, so the face shape below reports
        // SOLID.
        return grate != null && grate.isFaceOpen(face);
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, OPEN_BY_FACE);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        // Face flags are never stored in metadata. They live only in the tile entity and are
        // copied into the state when the actual state is built.
        return 0;
    }

    public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        TileEntityFluidGrate grate = getGrate(world, pos);

        if (grate == null)
            return state;

        // Copy each face's open flag from the tile entity into the state.
        for (EnumFacing face : EnumFacing.field_82609_l)
            state = state.func_177226_a(OPEN_BY_FACE[face.func_176745_a()], grate.isFaceOpen(face));

        return state;
    }

    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @SideOnly(Side.CLIENT)
    public BlockRenderLayer func_180664_k() {
        return BlockRenderLayer.CUTOUT;
    }

    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
        // An open face reports UNDEFINED and a closed face reports SOLID, so neighbors do not
        // treat open sides as solid.
        return isFaceOpen(world, pos, face) ? BlockFaceShape.UNDEFINED : BlockFaceShape.SOLID;
    }

    /**
     * Toggles one grate face with a face-toggling tool.
     *
     * @param world world
     * @param pos grate position
     * @param state grate state
     * @param player player using the tool
     * @param hand active hand
     * @param clickedFace targeted face
     * @param hitX hit x
     * @param hitY hit y
     * @param hitZ hit z
     * @return true when the face toggle was handled
     */
    public boolean func_180639_a(World world,
                                 BlockPos pos,
                                 IBlockState state,
                                 EntityPlayer player,
                                 EnumHand hand,
                                 EnumFacing clickedFace,
                                 float hitX,
                                 float hitY,
                                 float hitZ) {
        // Only the main hand with an item that can toggle faces is handled. Returning false
        // otherwise leaves the click to normal handling.
        if (hand != EnumHand.MAIN_HAND || !ItemFluidWrench.canToggleFaces(player.func_184586_b(hand)))
            return false;

        // The client only consumes the click. The toggle, sound and message happen on the server.
        if (world.field_72995_K)
            return true;

        TileEntityFluidGrate grate = getGrate(world, pos);

        if (grate == null)
            return false;

        // A wrench picks the face from the hit position; other tools toggle the clicked face,
        // or the opposite face while sneaking.
        EnumFacing faceToToggle = ItemFluidWrench.isWrench(player.func_184586_b(hand))
                ? WrenchFaceSelector.selectFace(clickedFace, field_185505_j, hitX, hitY, hitZ)
                : (player.func_70093_af() ? clickedFace.func_176734_d() : clickedFace);

        boolean nowOpen = grate.toggleFace(faceToToggle);

        world.func_184133_a(null,
                pos,
                nowOpen ? SoundEvents.field_187617_cK : SoundEvents.field_187614_cJ,
                SoundCategory.BLOCKS,
                1.0F,
                1.0F);

        player.func_146105_b(new TextComponentTranslation(nowOpen ? "rff.grate.face_opened" : "rff.grate.face_closed",
                new TextComponentTranslation("rff.direction." + faceToToggle.func_176610_l())),
                true);

        // After the toggle, the position and its neighbors are updated, including the block on the
        // toggled side. Fluid next to a newly opened face then reacts.
        world.func_184138_a(pos, state, state, 3);
        world.func_175685_c(pos, this, false);
        world.func_190524_a(pos, this, pos.func_177972_a(faceToToggle));

        // Native mode starts a transfer right away, because opening a face can let fluid move
        // without any neighbor change.
        if (!useFluidloggedApi())
            scheduleTransfer(world, pos);

        return true;
    }

    /**
     * Enables FluidloggedAPI adapter mode when optional support is active.
     *
     * @param state grate state
     * @param world level
     * @param pos grate position
     * @return true when the API should be allowed to see the grate
     */
    @Optional.Method(modid = "fluidlogged_api")
    public boolean isFluidloggable(@Nonnull IBlockState state, @Nonnull World world, @Nonnull BlockPos pos) {
        return useFluidloggedApi();
    }

    /**
     * Allows FluidloggedAPI to pass fluids through individually open grate sides.
     *
     * @param world block access
     * @param pos grate position
     * @param here grate state
     * @param side physical side crossed by the API flow check
     * @return true when that physical side is open
     */
    @Optional.Method(modid = "fluidlogged_api")
    public boolean canFluidFlow(@Nonnull IBlockAccess world, @Nonnull BlockPos pos, @Nonnull IBlockState here, @Nonnull EnumFacing side) {
        if (!useFluidloggedApi())
            return false;

        // The side given by the API is used directly as the physical face.
        return isFaceOpen(world, pos, side);
    }

    /**
     * Schedules native transfer when the grate is placed.
     *
     * @param world world
     * @param pos grate position
     * @param state placed state
     */
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        if (!world.field_72995_K && !useFluidloggedApi())
            scheduleTransfer(world, pos);
    }

    /**
     * Schedules native transfer from neighbor callbacks.
     *
     * @param state grate state
     * @param world world
     * @param pos grate position
     * @param neighborBlock changed neighbor block
     * @param neighborPos changed neighbor position
     */
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (!world.field_72995_K && !useFluidloggedApi())
            scheduleTransfer(world, pos);
    }

    /**
     * Moves fluid through the grate and reschedules itself while fluid keeps moving.
     *
     * @param world world
     * @param pos grate position
     * @param state grate state
     * @param random random source
     */
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random random) {
        if (world.field_72995_K || useFluidloggedApi())
            return;

        TileEntityFluidGrate grate = getGrate(world, pos);

        if (grate == null)
            return;

        // Keep ticking as long as some fluid was moved.
        if (moveFluidThroughGrate(world, pos, grate))
            scheduleTransfer(world, pos);
    }

    /**
     * Schedules a transfer unless one is already pending for this grate.
     *
     * @param world world
     * @param pos grate position
     */
    private void scheduleTransfer(World world, BlockPos pos) {
        // A pending update is not rescheduled, so repeated neighbor events queue at most one
        // transfer per grate.
        if (!world.func_184145_b(pos, this))
            world.func_175684_a(pos, this, nativeTransferDelayTicks);
    }

    /**
     * Moves fluid from open source sides to the gravity side and to lower open lateral sides.
     *
     * @param world world
     * @param gratePos grate position
     * @param grate grate face state
     * @return true when any fluid units were moved
     */
    private static boolean moveFluidThroughGrate(World world,
                                                 BlockPos gratePos,
                                                 TileEntityFluidGrate grate) {
        SimulationSystem.WorldFluidGrid grid = new SimulationSystem.WorldFluidGrid(world);
        int unitsBudget = nativeUnitsPerTransfer;
        boolean movedAnything = false;

        for (EnumFacing sourceFace : EnumFacing.field_82609_l) {
            // One budget is shared by all six source faces per update. Faces earlier in face order
            // claim it first.
            if (unitsBudget <= 0)
                break;

            // Only open faces can supply fluid.
            if (!grate.isFaceOpen(sourceFace))
                continue;

            BlockPos sourcePos = gratePos.func_177972_a(sourceFace);

            // Source positions that fail this world check are skipped without using any budget.
            if (!world.func_175667_e(sourcePos))
                continue;

            // The source side supplies one selected fluid for this transfer visit.
            NewFluidType fluid = FluidCellTransfer.getLiquidAt(world, sourcePos);
            if (fluid == null)
                continue;

            // Each fluid gets its own cap, scaled from the shared per-transfer setting.
            int fluidUnitsCap = FluidPhysics.scaleFlowUnits(nativeUnitsPerTransfer, fluid);
            boolean sourceIsOcean = grid.isOcean(sourcePos, fluid);
            // An ocean source counts as a full level of 8 and is never lowered below, so only the
            // budget and cap limit what it gives.
            int sourceLevel = sourceIsOcean ? FULL_LEVEL : grid.getConceptualLevel(sourcePos);

            if (sourceLevel <= 0)
                continue;

            BlockPos belowGratePos = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(gratePos, fluid);
            BlockPos aboveGratePos = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(gratePos, fluid);

            // Downward flow uses the gravity side of the grate, with support for custom directions.
            if (!sourcePos.equals(belowGratePos)) {
                // The gravity-side face comes from the fluid's own gravity direction, so custom
                // directions pick a face other than down.
                EnumFacing downFace = FiniteFluidLogic.GeneralPurposeLogic.getFacingBetween(gratePos, belowGratePos);
                if (grate.isFaceOpen(downFace)) {
                    // Example: budget 8, fluid cap 6 and source level 3 request 3 units. The moved
                    // amount may be smaller.
                    int requestedUnits = Math.min(Math.min(unitsBudget, fluidUnitsCap), sourceLevel);
                    int movedUnits = FluidCellTransfer.transferUnits(world,
                            grid,
                            fluid,
                            gratePos,
                            sourcePos,
                            sourceIsOcean,
                            sourceLevel,
                            belowGratePos,
                            requestedUnits);

                    if (movedUnits > 0) {
                        movedAnything = true;
                        unitsBudget -= movedUnits;

                        // The local source level is lowered so later exits in this visit see what
                        // is left.
                        if (!sourceIsOcean)
                            sourceLevel -= movedUnits;
                    }
                }

                // A source above the grate feeds only the gravity side.
                if (unitsBudget <= 0 || sourceLevel <= 0 || sourcePos.equals(aboveGratePos))
                    continue;

                for (EnumFacing exitFace : EnumFacing.field_82609_l) {
                    if (unitsBudget <= 0 || sourceLevel <= 0)
                        break;

                    // Lateral flow must use another physical side, not the source or a vertical side.
                    if (exitFace == sourceFace || exitFace == downFace || exitFace == downFace.func_176734_d())
                        continue;

                    if (!grate.isFaceOpen(exitFace))
                        continue;

                    BlockPos exitPos = gratePos.func_177972_a(exitFace);

                    if (!world.func_175667_e(exitPos))
                        continue;

                    int exitLevel = grid.isSameFluid(exitPos, fluid) ? grid.getConceptualLevel(exitPos) : 0;
                    int levelDifference = sourceLevel - exitLevel;

                    // A difference below 2 would request 0 units after halving, so the exit is
                    // skipped.
                    if (levelDifference < 2)
                        continue;

                    // Each lateral exit takes at most half of the level difference.
                    int requestedUnits = Math.min(Math.min(unitsBudget, fluidUnitsCap), levelDifference / 2);
                    int movedUnits = FluidCellTransfer.transferUnits(world,
                            grid,
                            fluid,
                            gratePos,
                            sourcePos,
                            sourceIsOcean,
                            sourceLevel,
                            exitPos,
                            requestedUnits);

                    if (movedUnits > 0) {
                        movedAnything = true;
                        unitsBudget -= movedUnits;

                        if (!sourceIsOcean)
                            sourceLevel -= movedUnits;
                    }
                }
            }
        }

        // A true result keeps the scheduled updates going. The first update that moves nothing
        // ends the loop until a neighbor change or toggle schedules again.
        return movedAnything;
    }
}
