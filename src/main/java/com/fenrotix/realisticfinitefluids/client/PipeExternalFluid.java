package com.fenrotix.realisticfinitefluids.client;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.interfaces.IFakeFluidloggable;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.common.property.IUnlistedProperty;

/**
 * Computes the fluid a pipe block is sitting in, and how that fluid should be drawn.
 *
 * A pipe counts as standing in a fluid when the block directly above holds that fluid, or
 * when at least {@link #minimumSideNeighbors} of its four horizontal neighbours agree on it.
 */
public final class PipeExternalFluid
{
    private PipeExternalFluid() {}

    /**
     * Minimum number of agreeing horizontal neighbours needed to step into a fluid that
     * does not fill the block above.
     */
    public static int minimumSideNeighbors = 1;
    /**
     * Fluid surfaces are quantized to this many steps per block so that neighbouring pipe
     * entities build identical vertices and faces shared between them can be culled.
     */
    public static final int CORNER_HEIGHT_STEPS = 64;

    public static final class Result
    {
        /** Index of the submerging fluid. */
        public final int fluidIndex;
        /** True when the block above the pipe is that fluid. */
        public final boolean fluidAbove;
        /**
         * Bitmask of {@link EnumFacing} indices whose fluid face must not be drawn; bit 0x40
         * is additionally set when the fluid continues above the pipe.
         */
        public final int hiddenFaces;
        /** Surface height of the shared quad at the NW, NE, SW and SE block corners. */
        public final float[] cornerHeights;

        Result(int fluidIndex, boolean fluidAbove, int hiddenFaces, float[] cornerHeights)
        {
            this.fluidIndex = fluidIndex;
            this.fluidAbove = fluidAbove;
            this.hiddenFaces = hiddenFaces;
            this.cornerHeights = cornerHeights;
        }
    }

    @Nullable
    public static Result find(IBlockAccess world, BlockPos pos)
    {
        int fluidIndex = findFluidIndex(world, pos);
        // No fluid found returns null; withExternalFluid turns that into index -1, no hidden faces
        // and zero corner heights.
        if (fluidIndex < 0) return null;

        boolean fluidAbove = readFluidIndex(world, pos.func_177984_a()) == fluidIndex;
        // With the same fluid above, the UP face is hidden and 0x40 is set as well, so callers can
        // tell "fluid continues upward" apart from a solid block covering the top.
        int hiddenFaces = fluidAbove ? 0x40 | (1 << EnumFacing.UP.func_176745_a()) : 0;

        // All six faces are checked, including UP and DOWN, so the UP bit can also come from a
        // covering block when there is no fluid above.
        for (EnumFacing facing : EnumFacing.field_82609_l)
        {
            BlockPos side = pos.func_177972_a(facing);
            //The neighbour hides our side face when it is the same fluid, a pipe submerged in
            //the same fluid, or a block that covers the shared side
            IBlockState sideState = world.func_180495_p(side);
            boolean hidden = readFluidIndex(world, side) == fluidIndex
                    || isPipeSubmergedIn(world, side, fluidIndex)
                    || sideState.doesSideBlockRendering(world, side, facing.func_176734_d());
            if (hidden) hiddenFaces |= 1 << facing.func_176745_a();
        }

        // The order NW, NE, SW, SE is (-1,-1), (1,-1), (-1,1), (1,1) as (X, Z) and must match
        // LEVEL_CORNERS[0..3].
        float[] cornerHeights = {
                quantize(cornerHeight(world, pos, -1, -1, fluidIndex)),
                quantize(cornerHeight(world, pos,  1, -1, fluidIndex)),
                quantize(cornerHeight(world, pos, -1,  1, fluidIndex)),
                quantize(cornerHeight(world, pos,  1,  1, fluidIndex))
        };
        return new Result(fluidIndex, fluidAbove, hiddenFaces, cornerHeights);
    }

    public static int findFluidIndex(IBlockAccess world, BlockPos pos)
    {
        // A fluid above always wins, even if every side neighbour holds a different fluid.
        int above = readFluidIndex(world, pos.func_177984_a());
        if (above >= 0) return above;

        // sideFluids holds one fluid index per horizontal neighbour with a fluid; only the first
        // sides entries are valid.
        int[] sideFluids = new int[4];
        int sides = 0;
        for (EnumFacing facing : EnumFacing.field_176754_o)
        {
            int index = readFluidIndex(world, pos.func_177972_a(facing));
            if (index >= 0) sideFluids[sides++] = index;
        }
        int bestIndex = -1;
        int bestVotes = 0;
        // Each entry counts how often its index occurs. Only a strictly larger count replaces the
        // best, so ties go to the earlier neighbour. For [2, 3, 2, 3], both indices get 2 votes
        // and 2 wins.
        for (int i = 0; i < sides; i++)
        {
            int votes = 0;
            for (int j = 0; j < sides; j++)
            {
                if (sideFluids[j] == sideFluids[i]) votes++;
            }
            if (votes > bestVotes)
            {
                bestVotes = votes;
                bestIndex = sideFluids[i];
            }
        }
        // With no fluid neighbours, bestIndex is still -1, whatever minimumSideNeighbors is.
        return bestVotes >= minimumSideNeighbors ? bestIndex : -1;
    }

    /**
     * True when the block at {@code pos} is a pipe submerged in {@code pipeFluidIndex}.
     */
    public static boolean isPipeSubmergedIn(IBlockAccess world, BlockPos pos, int pipeFluidIndex)
    {
        // A negative index means "no fluid", so a pipe with no fluid never matches another pipe.
        if (pipeFluidIndex < 0) return false;
        if (!(world.func_180495_p(pos).func_177230_c() instanceof IFakeFluidloggable)) return false;
        return findFluidIndex(world, pos) == pipeFluidIndex;
    }

    /**
     * Returns {@code pipeFluidState} in place of the neighbour's state when the neighbour is a
     * pipe submerged in the same fluid, so it is treated like that fluid while rendering.
     */
    public static IBlockState neighborStateForFluidRender(IBlockAccess world, BlockPos neighborPos,
                                                          IBlockState neighborState, IBlockState pipeFluidState, int pipeFluidIndex)
    {
        return isPipeSubmergedIn(world, neighborPos, pipeFluidIndex) ? pipeFluidState : neighborState;
    }

    /**
     * Height (0..1 blocks) of the fluid surface at the horizontal corner
     * ({@code cornerX}, {@code cornerZ}) of the pipe block, averaged from the neighbouring
     * fluid blocks that share that corner.
     */
    public static float cornerHeight(IBlockAccess world, BlockPos pos, int cornerX, int cornerZ, int fluidIndex)
    {
        int gravity = FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluidIndex);
        float oceanHeight = FiniteFluidLogic.maxOrNormalFluidHeight ? 1.0F : 0.875F;

        // If the same fluid is at the block offset by -gravity vertically, the whole corner is
        // full height and no neighbours are sampled.
        if (FiniteFluidLogic.GeneralPurposeLogic.isSameIndexFluid(world, pos.func_177981_b(-gravity), fluidIndex)) return 1.0F;

        BlockPos xNeighbor = pos.func_177982_a(cornerX, 0, 0);   //along the corner's X axis
        BlockPos zNeighbor = pos.func_177982_a(0, 0, cornerZ);   //along the corner's Z axis
        BlockPos diagonal  = pos.func_177982_a(cornerX, 0, cornerZ);

        //The diagonal is only sampled when one of the two side neighbours connects to it
        boolean holeOnSide = FiniteFluidLogic.GeneralPurposeLogic.connectsForCorner(world, xNeighbor, fluidIndex)
                || FiniteFluidLogic.GeneralPurposeLogic.connectsForCorner(world, zNeighbor, fluidIndex);

        float heights = 0.0F;
        int shares = 0;

        // Neighbours are checked in the order X neighbour, diagonal, Z neighbour. The first ocean,
        // full-render or falling match returns at once and discards any heights already summed.
        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, xNeighbor, null, fluidIndex)) return oceanHeight;
        if (FiniteFluidLogic.GeneralPurposeLogic.isSameIndexFluid(world, xNeighbor, fluidIndex))
        {
            // A falling-only column at the diagonal drops the corner to 0, even when the X neighbour
            // holds level fluid.
            if (FiniteFluidLogic.GeneralPurposeLogic.isOnlyVerticallyFallingFluid(world, diagonal, fluidIndex)) return 0.0F;
            heights += FiniteFluidLogic.GeneralPurposeLogic.getFluidLevelRender(world, xNeighbor, fluidIndex) + 1.0F;
            shares++;
        }
        if (FiniteFluidLogic.GeneralPurposeLogic.isFullWaterRender(world, xNeighbor.func_177981_b(-gravity), fluidIndex)) return 1.0F;
        if (FiniteFluidLogic.GeneralPurposeLogic.isOnlyVerticallyFallingFluid(world, xNeighbor, fluidIndex)) return 0.0F;

        if (holeOnSide)
        {
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, diagonal, null, fluidIndex)) return oceanHeight;
            if (FiniteFluidLogic.GeneralPurposeLogic.isSameIndexFluid(world, diagonal, fluidIndex))
            {
                heights += FiniteFluidLogic.GeneralPurposeLogic.getFluidLevelRender(world, diagonal, fluidIndex) + 1.0F;
                shares++;
            }
            if (FiniteFluidLogic.GeneralPurposeLogic.isFullWaterRender(world, diagonal.func_177981_b(-gravity), fluidIndex)) return 1.0F;
        }

        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, zNeighbor, null, fluidIndex)) return oceanHeight;
        if (FiniteFluidLogic.GeneralPurposeLogic.isSameIndexFluid(world, zNeighbor, fluidIndex))
        {
            if (FiniteFluidLogic.GeneralPurposeLogic.isOnlyVerticallyFallingFluid(world, diagonal, fluidIndex)) return 0.0F;
            heights += FiniteFluidLogic.GeneralPurposeLogic.getFluidLevelRender(world, zNeighbor, fluidIndex) + 1.0F;
            shares++;
        }
        if (FiniteFluidLogic.GeneralPurposeLogic.isFullWaterRender(world, zNeighbor.func_177981_b(-gravity), fluidIndex)) return 1.0F;
        if (FiniteFluidLogic.GeneralPurposeLogic.isOnlyVerticallyFallingFluid(world, zNeighbor, fluidIndex)) return 0.0F;

        // No neighbour of the same fluid means the corner sits at the bottom.
        if (shares == 0) return 0.0F;
        // Each neighbour adds (level + 1) / 8, so level 7 gives 1.0 and level 3 gives 0.5. For
        // the X neighbour at 7 and the Z one at 3, the result is (8 + 4) / 8 / 2 = 0.75.
        return (heights / 8.0F) / shares;
    }

    /**
     * Bilinear surface height at fractions ({@code u} along X, {@code v} along Z) of the
     * block at {@code fluidPos}; -1 when {@code fluidIndex} is negative, and 1 when the same
     * fluid fills the block above.
     */
    public static double getSurfaceHeightAt(IBlockAccess world, BlockPos fluidPos, int fluidIndex, double u, double v)
    {
        if (fluidIndex < 0) return -1.0;
        if (readFluidIndex(world, fluidPos.func_177984_a()) == fluidIndex) return 1.0;
        // These corners are not quantized, so they can differ from the drawn quad by up to 1/128
        // of a block.
        double nw = cornerHeight(world, fluidPos, -1, -1, fluidIndex);
        double ne = cornerHeight(world, fluidPos,  1, -1, fluidIndex);
        double sw = cornerHeight(world, fluidPos, -1,  1, fluidIndex);
        double se = cornerHeight(world, fluidPos,  1,  1, fluidIndex);
        // Interpolate along X on the north and south edges, then along Z. With nw 0.5, ne 1.0 and
        // u 0.5, north is 0.75.
        double north = nw + (ne - nw) * u;
        double south = sw + (se - sw) * u;
        return north + (south - north) * v;
    }

    @Nullable
    public static Material getFluidMaterial(int fluidIndex)
    {
        if (fluidIndex < 0) return null;
        NewFluidType type = FiniteFluidLogic.liquids.get(fluidIndex);
        if (type == null) return null;
        // The material comes from the flowing block's default state, not from the block at any
        // position.
        return type.flowingBlock.func_176223_P().func_185904_a();
    }

    private static float quantize(float height)
    {
        // Example: 0.43 * 64 = 27.52, which rounds to 28, giving 0.4375.
        return Math.round(height * CORNER_HEIGHT_STEPS) / (float) CORNER_HEIGHT_STEPS;
    }

    private static int readFluidIndex(IBlockAccess world, BlockPos pos)
    {
        IBlockState state = world.func_180495_p(pos);
        Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
        if (!(block instanceof IRealisticFiniteFluid)) return -1;

        int index = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
        if (index < 0) return -1;

        NewFluidType type = FiniteFluidLogic.liquids.get(index);
        if (type == null || !(type.flowingBlock instanceof IRealisticFiniteFluid)) return -1;
        // Gaseous fluids never count, so a pipe is never submerged in a gas.
        if (((IRealisticFiniteFluid) type.flowingBlock).getFluid().isGaseous()) return -1;
        return index;
    }

    /**
     * The unlisted properties the pipe state must carry to hold the external fluid: its
     * index, its hidden faces and the four corner heights.
     */
    public static IUnlistedProperty<?>[] externalFluidProperties()
    {
        // This must list exactly the properties set in withExternalFluid, or withProperty will be
        // given properties the state does not carry.
        return new IUnlistedProperty[]{
                BlockFluidPipe.EXTERNAL_FLUID_INDEX,
                BlockFluidPipe.EXTERNAL_FLUID_FACES,
                References.LEVEL_CORNERS[0], References.LEVEL_CORNERS[1],
                References.LEVEL_CORNERS[2], References.LEVEL_CORNERS[3]
        };
    }

    public static IBlockState withExternalFluid(IBlockState state, IBlockAccess world, BlockPos pos)
    {
        // States without unlisted properties are returned unchanged.
        if (!(state instanceof IExtendedBlockState)) return state;
        Result result = find(world, pos);
        int fluidIndex = result != null ? result.fluidIndex : -1;
        int hiddenFaces = result != null ? result.hiddenFaces : 0;
        // Without a fluid, all four corners are 0.
        float[] heights = result != null ? result.cornerHeights : new float[4];
        return ((IExtendedBlockState) state)
                .withProperty(BlockFluidPipe.EXTERNAL_FLUID_INDEX, fluidIndex)
                .withProperty(BlockFluidPipe.EXTERNAL_FLUID_FACES, hiddenFaces)
                .withProperty(References.LEVEL_CORNERS[0], heights[0])
                .withProperty(References.LEVEL_CORNERS[1], heights[1])
                .withProperty(References.LEVEL_CORNERS[2], heights[2])
                .withProperty(References.LEVEL_CORNERS[3], heights[3]);
    }
}
