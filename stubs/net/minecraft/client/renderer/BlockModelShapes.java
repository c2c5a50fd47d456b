// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.BlockModelShapes: here only the way
// to the model manager.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.model.ModelManager;

public class BlockModelShapes {

    private final ModelManager modelManager;

    public BlockModelShapes(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public ModelManager func_178126_b() {
        return this.modelManager;
    }
}
