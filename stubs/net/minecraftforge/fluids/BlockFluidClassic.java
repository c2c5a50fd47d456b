// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.BlockFluidClassic: a Forge fluid block that
// behaves like vanilla water: a source block (LEVEL 0) of one bucket, with flowing blocks of falling
// quanta around it. The flow simulation itself is not part of the stand-in (the mod replaces it).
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

public class BlockFluidClassic extends BlockFluidBase {
    public BlockFluidClassic(Fluid fluid, Material material, MapColor mapColor) {
        super(fluid, material, mapColor);
    }

    public BlockFluidClassic(Fluid fluid, Material material) {
        this(fluid, material, material.getMaterialMapColor());
    }

    /** A source block is this block at LEVEL 0. */
    public boolean isSourceBlock(IBlockAccess world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        return state.func_177230_c() == this && state.func_177229_b(LEVEL) == 0;
    }

    @Override
    public int getMaxRenderHeightMeta() {
        return 0;
    }

    /** A source holds every quantum; each LEVEL step down the flow holds one fewer. */
    @Override
    public int getQuantaValue(IBlockAccess world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        if (state.func_177230_c().isAir(state, world, pos)) {
            return 0;
        }
        if (state.func_177230_c() != this) {
            return -1;
        }
        return quantaPerBlock - state.func_177229_b(LEVEL);
    }

    /** Only a ray trace that asks for liquids hits, and then only a source block. */
    @Override
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        return hitIfLiquid && state.func_177229_b(LEVEL) == 0;
    }

    /** Scheduled update: the flow simulation is not part of the stand-in, so the fluid stays as it is. */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
    }

    /** Places one source block for a full bucket (1000 mB); returns the amount used. */
    @Override
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        if (fluidStack.amount < Fluid.BUCKET_VOLUME) {
            return 0;
        }
        if (doPlace) {
            world.func_180501_a(pos, func_176223_P().func_177226_a(LEVEL, 0), 11);
        }
        return Fluid.BUCKET_VOLUME;
    }

    /** Takes a source block as one bucket, leaving air. */
    @Nullable
    @Override
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        if (!isSourceBlock(world, pos)) {
            return null;
        }
        if (doDrain) {
            world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 11);
        }
        return new FluidStack(getFluid(), Fluid.BUCKET_VOLUME);
    }

    @Override
    public boolean canDrain(World world, BlockPos pos) {
        return isSourceBlock(world, pos);
    }
}
