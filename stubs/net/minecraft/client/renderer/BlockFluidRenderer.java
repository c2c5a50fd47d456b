// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.BlockFluidRenderer: the game's own
// liquid drawing is not part of this stand-in, so renderFluid puts nothing into the buffer (a mod
// may draw the liquid in its place).
package net.minecraft.client.renderer;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BlockFluidRenderer {

    /** renderFluid: whether anything was put into the buffer. */
    public boolean func_178270_a(IBlockAccess blockAccess, IBlockState blockStateIn, BlockPos blockPosIn, BufferBuilder bufferBuilderIn) {
        return false;
    }
}
