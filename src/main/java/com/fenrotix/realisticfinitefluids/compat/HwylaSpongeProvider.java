/*
 * Shows a sponge's stored water against its capacity in the WAILA/HWYLA body. register attaches
 * one instance as both body and NBT provider for TileEntitySponge. On the server, getNBTData
 * copies the stored level and the capacity into the synced tag under fixed keys. On the client,
 * getWailaBody reads them back under the same keys and appends one aqua, localized line. The
 * stack, head and tail hooks leave the tooltip unchanged.
 */
package com.fenrotix.realisticfinitefluids.compat;

import com.fenrotix.realisticfinitefluids.tileentities.TileEntitySponge;

import java.util.List;

import mcp.mobius.waila.api.IWailaConfigHandler;
import mcp.mobius.waila.api.IWailaDataAccessor;
import mcp.mobius.waila.api.IWailaDataProvider;
import mcp.mobius.waila.api.IWailaRegistrar;

import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Optional WAILA body line for the sponge. The server sends its stored levels
 * and capacity; the client formats them as localized text.
 */
public class HwylaSpongeProvider implements IWailaDataProvider {

    /**
     * These keys must match between getNBTData, which writes them, and getWailaBody, which reads
     * them; renaming only one side makes the line disappear without an error.
     */
    private static final String SYNCED_STORED_KEY = "RFFSpongeStoredLevels";
    private static final String SYNCED_CAPACITY_KEY = "RFFSpongeCapacity";

    /**
     * One instance fills both roles, so the writer and the reader of the tag share the same key
     * constants.
     */
    public static void register(IWailaRegistrar registrar) {
        HwylaSpongeProvider provider = new HwylaSpongeProvider();
        registrar.registerBodyProvider(provider, TileEntitySponge.class);
        registrar.registerNBTProvider(provider, TileEntitySponge.class);
    }

    @Override
    public ItemStack getWailaStack(IWailaDataAccessor accessor, IWailaConfigHandler config) {
        return ItemStack.field_190927_a;
    }

    @Override
    public List<String> getWailaHead(ItemStack itemStack, List<String> currentTip, IWailaDataAccessor accessor, IWailaConfigHandler config) {
        return currentTip;
    }

    @Override
    public List<String> getWailaBody(ItemStack itemStack, List<String> currentTip, IWailaDataAccessor accessor, IWailaConfigHandler config) {
        NBTTagCompound syncedData = accessor.getNBTData();

        // Only the stored key is tested, because getNBTData writes both keys together and writes
        // neither when the tile entity is not a TileEntitySponge; in that case no line is added.
        if (syncedData.func_74764_b(SYNCED_STORED_KEY)) {
            int stored = syncedData.func_74762_e(SYNCED_STORED_KEY);
            int capacity = syncedData.func_74762_e(SYNCED_CAPACITY_KEY);

            // The translation gets stored, then capacity, as its two format arguments: 3 and 8
            // fill the first and second placeholders.
            currentTip.add(TextFormatting.AQUA + I18n.func_135052_a("tooltip.realisticfinitefluids.sponge_water", stored, capacity));
        }

        return currentTip;
    }

    @Override
    public List<String> getWailaTail(ItemStack itemStack, List<String> currentTip, IWailaDataAccessor accessor, IWailaConfigHandler config) {
        return currentTip;
    }

    @Override
    public NBTTagCompound getNBTData(EntityPlayerMP player, TileEntity tileEntity, NBTTagCompound tag, World world, BlockPos pos) {
        if (tileEntity instanceof TileEntitySponge) {
            TileEntitySponge sponge = (TileEntitySponge) tileEntity;
            tag.func_74768_a(SYNCED_STORED_KEY, sponge.getStoredConceptualLevels());
            tag.func_74768_a(SYNCED_CAPACITY_KEY, sponge.getCapacity());
        }

        return tag;
    }
}
