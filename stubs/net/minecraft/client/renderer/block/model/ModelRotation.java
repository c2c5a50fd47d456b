// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.ModelRotation: the
// whole-model rotations of a blockstate variant. Only the identity rotation (no turn about X or Y)
// is used by the mod, so it is the only constant here.
package net.minecraft.client.renderer.block.model;

public enum ModelRotation {
    X0_Y0
}
