// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.ItemCameraTransforms:
// the camera transform types an item model can be drawn with, and the default (untransformed)
// set of transforms.
package net.minecraft.client.renderer.block.model;

public class ItemCameraTransforms {

    public static final ItemCameraTransforms field_178357_a = new ItemCameraTransforms();

    public enum TransformType implements net.minecraftforge.common.model.IModelPart {
        NONE,
        THIRD_PERSON_LEFT_HAND,
        THIRD_PERSON_RIGHT_HAND,
        FIRST_PERSON_LEFT_HAND,
        FIRST_PERSON_RIGHT_HAND,
        HEAD,
        GUI,
        GROUND,
        FIXED
    }
}
