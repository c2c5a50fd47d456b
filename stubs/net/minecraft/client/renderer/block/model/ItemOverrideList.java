// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.ItemOverrideList: the
// item-model overrides of a baked model. Only the empty list is used by the mod.
package net.minecraft.client.renderer.block.model;

public class ItemOverrideList {

    public static final ItemOverrideList field_188022_a = new ItemOverrideList();

    private ItemOverrideList() {
    }
}
