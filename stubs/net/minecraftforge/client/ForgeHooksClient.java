// Stand-in for Forge 1.12.2's net.minecraftforge.client.ForgeHooksClient: here only the block render
// layer of the current thread, which the block renderer sets around each layer pass and
// MinecraftForgeClient.getRenderLayer() reads.
package net.minecraftforge.client;

import net.minecraft.util.BlockRenderLayer;

public class ForgeHooksClient {

    static final ThreadLocal<BlockRenderLayer> renderLayer = new ThreadLocal<BlockRenderLayer>();

    /** Sets the layer being drawn on this thread; null outside a layer pass. */
    public static void setRenderLayer(BlockRenderLayer layer) {
        renderLayer.set(layer);
    }
}
