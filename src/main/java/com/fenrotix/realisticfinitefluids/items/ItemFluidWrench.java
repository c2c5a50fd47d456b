/*
 * Identifies wrench stacks and decides whether a held stack may toggle fluid faces: a wrench
 * always may, and an empty hand may when FiniteFluidLogic.handCanToggleFaces is set.
 */
package com.fenrotix.realisticfinitefluids.items;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;

public class ItemFluidWrench extends Item {

    /**
     * Static and mutable, so it is shared by every wrench instance; nothing in this class writes
     * it.
     */
    public static boolean localPlayerHoldsWrench = false;

    public ItemFluidWrench() {
        func_77625_d(1);
    }

    public static boolean isWrench(ItemStack heldStack) {
        return !heldStack.func_190926_b() && heldStack.func_77973_b() instanceof ItemFluidWrench;
    }

    public static boolean canToggleFaces(ItemStack heldStack) {
        return isWrench(heldStack)
                || (heldStack.func_190926_b() && FiniteFluidLogic.handCanToggleFaces);
    }

    @Override
    public boolean doesSneakBypassUse(ItemStack itemStack, net.minecraft.world.IBlockAccess world,
                                      BlockPos pos, EntityPlayer player) {
        // Returning true lets a sneaking player's use still reach the clicked block.
        return true;
    }
}
