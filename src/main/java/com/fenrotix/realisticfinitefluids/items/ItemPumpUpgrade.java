/*
 * Pump upgrade item that acts in onItemUseFirst, so clicking a TileEntityFluidPump is handled
 * before the block's own use. The client only reports SUCCESS; the server calls installUpgrade
 * with this item's type, and a refusal sends the rff.pump.upgrade_already status message and
 * returns FAIL. After a successful install it shrinks the held stack unless the player's
 * field_75098_d flag is set, plays a sound and reports the installed upgrade by name. The client
 * tooltip picks its description from the same type.
 */
package com.fenrotix.realisticfinitefluids.items;

import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * An upgrade module for the fluid pump. Using one on a pump installs it and, outside creative
 * mode, consumes the item.
 */
public class ItemPumpUpgrade extends Item {

    public enum Type {
        CHUNK_LOADER,
        MUFFLER;
    }

    /**
     * Fixed per item; it is both the upgrade passed to installUpgrade and the key that selects the
     * tooltip text.
     */
    public final Type type;

    public ItemPumpUpgrade(Type type) {
        this.type = type;
        func_77625_d(16);
    }

    @Override
    public EnumActionResult onItemUseFirst(
            EntityPlayer player,
            World world,
            BlockPos pos,
            EnumFacing side,
            float hitX,
            float hitY,
            float hitZ,
            EnumHand hand) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileEntityFluidPump)) {
            // PASS on any other block leaves normal use handling free to run.
            return EnumActionResult.PASS;
        }
        if (world.field_72995_K) {
            // The client changes nothing, so installation and item consumption happen only on the
            // server.
            return EnumActionResult.SUCCESS;
        }

        TileEntityFluidPump pump = (TileEntityFluidPump) tile;
        if (!pump.installUpgrade(type)) {
            player.func_146105_b(new TextComponentTranslation("rff.pump.upgrade_already"), true);
            return EnumActionResult.FAIL;
        }

        if (!player.field_71075_bZ.field_75098_d) {
            player.func_184586_b(hand).func_190918_g(1);
        }
        world.func_184133_a(
                null,
                pos,
                net.minecraft.init.SoundEvents.field_187614_cJ,
                net.minecraft.util.SoundCategory.BLOCKS,
                0.6F,
                1.4F);
        // The installed upgrade is named by the held stack's translation key plus .name.
        player.func_146105_b(
                new TextComponentTranslation(
                        "rff.pump.upgrade_installed",
                        new TextComponentTranslation(
                                func_77667_c(player.func_184586_b(hand)) + ".name")),
                true);
        return EnumActionResult.SUCCESS;
    }

    @SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
    @Override
    public void func_77624_a(
            ItemStack stack,
            @Nullable World world,
            List<String> tooltip,
            net.minecraft.client.util.ITooltipFlag flag) {
        // Any type other than CHUNK_LOADER, which here means only MUFFLER, gets the muffler
        // description.
        tooltip.add(
                net.minecraft.util.text.TextFormatting.GRAY
                        + net.minecraft.client.resources.I18n.func_135052_a(
                        type == Type.CHUNK_LOADER
                                ? "rff.pump.upgrade_chunk_loader.tooltip"
                                : "rff.pump.upgrade_muffler.tooltip"));
        // A second, darker line carries the removal hint shared by every upgrade type.
        tooltip.add(
                net.minecraft.util.text.TextFormatting.DARK_GRAY
                        + net.minecraft.client.resources.I18n.func_135052_a(
                        "rff.pump.upgrade_remove.tooltip"));
    }
}
