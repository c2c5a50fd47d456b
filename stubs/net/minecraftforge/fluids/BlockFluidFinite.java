// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.BlockFluidFinite: a Forge fluid block whose
// blocks each hold LEVEL + 1 quanta, so fluid is conserved. The flow simulation itself is not part of
// the stand-in (the mod replaces it).
package net.minecraftforge.fluids;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockFluidFinite extends BlockFluidBase {
    public BlockFluidFinite(Fluid fluid, Material material, MapColor mapColor) {
        super(fluid, material, mapColor);
    }

    public BlockFluidFinite(Fluid fluid, Material material) {
        this(fluid, material, material.getMaterialMapColor());
    }

    @Override
    public int getMaxRenderHeightMeta() {
        return quantaPerBlock - 1;
    }

    @Override
    public int getQuantaValue(IBlockAccess world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        if (state.func_177230_c().isAir(state, world, pos)) {
            return 0;
        }
        if (state.func_177230_c() != this) {
            return -1;
        }
        return state.func_177229_b(LEVEL) + 1;
    }

    @Override
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        return hitIfLiquid;
    }

    /** Scheduled update: the flow simulation is not part of the stand-in, so the fluid stays as it is. */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
    }

    /** Places as many whole quanta as the stack holds (up to a full block); returns the amount used. */
    @Override
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        int quanta = Math.min(quantaPerBlock, fluidStack.amount * quantaPerBlock / Fluid.BUCKET_VOLUME);
        if (quanta < 1) {
            return 0;
        }
        if (doPlace) {
            world.func_180501_a(pos, func_176223_P().func_177226_a(LEVEL, quanta - 1), 11);
        }
        return quanta * Fluid.BUCKET_VOLUME / quantaPerBlock;
    }

    /** Takes every quantum of the block, leaving air. */
    @Nullable
    @Override
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        int quanta = getQuantaValue(world, pos);
        if (quanta < 1) {
            return null;
        }
        if (doDrain) {
            world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 11);
        }
        return new FluidStack(getFluid(), quanta * Fluid.BUCKET_VOLUME / quantaPerBlock);
    }

    @Override
    public boolean canDrain(World world, BlockPos pos) {
        return true;
    }
}
