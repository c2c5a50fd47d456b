// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.BlockPartRotation: the
// type of FaceBakery's element-rotation parameter. The mod only ever passes null (no element
// rotation), so this stand-in has no members and cannot be constructed.
package net.minecraft.client.renderer.block.model;

public class BlockPartRotation {

    private BlockPartRotation() {
    }
}
