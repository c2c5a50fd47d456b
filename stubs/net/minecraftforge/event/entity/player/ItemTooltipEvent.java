// Stand-in for Forge 1.12.2's net.minecraftforge.event.entity.player.ItemTooltipEvent: the tooltip lines
// of an item stack are being built; subscribers may add lines.
package net.minecraftforge.event.entity.player;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class ItemTooltipEvent extends PlayerEvent {
    private final ITooltipFlag flags;
    private final ItemStack itemStack;
    private final List<String> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable EntityPlayer player, List<String> toolTip, ITooltipFlag flags) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = toolTip;
        this.flags = flags;
    }

    public ITooltipFlag getFlags() {
        return flags;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The tooltip lines; the first is the item's name. */
    public List<String> getToolTip() {
        return toolTip;
    }
}
