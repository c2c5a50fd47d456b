// Stand-in for Forge 1.12.2's net.minecraftforge.client.MinecraftForgeClient: here only the block
// render layer being drawn on the calling thread (null outside a layer pass).
package net.minecraftforge.client;

import net.minecraft.util.BlockRenderLayer;

public class MinecraftForgeClient {

    public static BlockRenderLayer getRenderLayer() {
        return ForgeHooksClient.renderLayer.get();
    }
}
