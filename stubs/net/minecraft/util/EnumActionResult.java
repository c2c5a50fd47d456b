// Stand-in for Minecraft 1.12.2's net.minecraft.util.EnumActionResult: the outcome of a use action.
package net.minecraft.util;

public enum EnumActionResult {
    SUCCESS,
    PASS,
    FAIL;
}
