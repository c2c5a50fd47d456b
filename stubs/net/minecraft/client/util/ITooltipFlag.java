// Stand-in for Minecraft 1.12.2's net.minecraft.client.util.ITooltipFlag: whether a tooltip is shown
// in the advanced (F3+H) form.
package net.minecraft.client.util;

public interface ITooltipFlag {

    boolean func_194127_a();
}
