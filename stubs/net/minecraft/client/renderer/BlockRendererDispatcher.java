// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.BlockRendererDispatcher: hands a block
// to the renderer of its render type (renderBlock): a MODEL block's model for its state, with its
// extended state, to the block model renderer; a LIQUID block to the fluid renderer.
package net.minecraft.client.renderer;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.ModelManager;
import net.minecraft.client.renderer.color.BlockColors;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BlockRendererDispatcher {

    private final BlockModelShapes blockModelShapes;
    private final BlockModelRenderer blockModelRenderer;
    private final BlockFluidRenderer fluidRenderer = new BlockFluidRenderer();

    public BlockRendererDispatcher(ModelManager modelManager, BlockColors blockColors) {
        this.blockModelShapes = new BlockModelShapes(modelManager);
        this.blockModelRenderer = new BlockModelRenderer(blockColors);
    }

    public BlockModelShapes func_175023_a() {
        return this.blockModelShapes;
    }

    public BlockModelRenderer func_175019_b() {
        return this.blockModelRenderer;
    }

    /** renderBlock: whether anything was put into the buffer. */
    public boolean func_175018_a(IBlockState state, BlockPos pos, IBlockAccess world, BufferBuilder buffer) {
        switch (state.getRenderType()) {
            case MODEL:
                return this.blockModelRenderer.func_178267_a(world, this.blockModelShapes.func_178126_b().getModelForState(state),
                        state.func_177230_c().getExtendedState(state, world, pos), pos, buffer, true);
            case LIQUID:
                return this.fluidRenderer.func_178270_a(world, state, pos, buffer);
            default:
                return false;
        }
    }
}
