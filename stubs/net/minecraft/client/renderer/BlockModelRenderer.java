// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.BlockModelRenderer: renderModel puts
// the model's quads for the state into the buffer, whole, in the render layer being drawn: those of
// each side (skipped, when sides are checked, where the neighbour hides that side) and those without
// side, each with its tint colour from the block colours. No light is computed.
package net.minecraft.client.renderer;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.color.BlockColors;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraftforge.client.MinecraftForgeClient;

public class BlockModelRenderer {

    private final BlockColors blockColors;

    public BlockModelRenderer(BlockColors blockColors) {
        this.blockColors = blockColors;
    }

    /** renderModel: whether any quad was put into the buffer. */
    public boolean func_178267_a(IBlockAccess worldIn, IBakedModel modelIn, IBlockState stateIn, BlockPos posIn,
            BufferBuilder buffer, boolean checkSides) {
        int before = buffer.getQuads().size();
        for (EnumFacing side : EnumFacing.field_82609_l) {
            BlockPos neighbour = posIn.func_177972_a(side);
            if (!checkSides || !worldIn.func_180495_p(neighbour).doesSideBlockRendering(worldIn, neighbour, side.func_176734_d())) {
                this.put(buffer, modelIn, stateIn, side, worldIn, posIn);
            }
        }
        this.put(buffer, modelIn, stateIn, null, worldIn, posIn);
        return buffer.getQuads().size() > before;
    }

    private void put(BufferBuilder buffer, IBakedModel model, IBlockState state, EnumFacing side, IBlockAccess world, BlockPos pos) {
        for (BakedQuad quad : model.func_188616_a(state, side, pos.hashCode())) {
            int color = quad.func_178212_b() ? this.blockColors.func_186724_a(state, world, pos, quad.func_178211_c()) : -1;
            buffer.addQuad(new RenderGlobal.DrawnQuad(MinecraftForgeClient.getRenderLayer(), quad, color));
        }
    }
}
