/*
 * Reattaches saved chunk tickets to fluid pumps when a world loads. For each ticket, it reads the
 * pump position from the ticket's data, force-loads that pump's chunk, and offers the ticket to
 * the pump tile entity at that spot. If no pump is there, or the pump declines it, the ticket is
 * released.
 */
package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import java.util.List;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeChunkManager;

/** Reattaches the pump's chunk tickets after a world reload. */
public final class PumpChunkLoadingCallback implements ForgeChunkManager.LoadingCallback
{
	@Override
	public void ticketsLoaded(List<ForgeChunkManager.Ticket> tickets, World world)
	{
		for (ForgeChunkManager.Ticket ticket : tickets)
		{
			// The position is stored as one packed long under the key "PumpPos".
			BlockPos pumpPos = BlockPos.func_177969_a(ticket.getModData().func_74763_f("PumpPos"));
			// Keep the loader alive even before the TE reloads.
			ForgeChunkManager.forceChunk(ticket, new ChunkPos(pumpPos));

			TileEntity tileEntity = world.func_175625_s(pumpPos);
			// The instanceof test runs first, so the cast only happens on a real pump, and a false
			// result from adoptChunkTicket counts as a refusal.
			if (!(tileEntity instanceof TileEntityFluidPump) || !((TileEntityFluidPump) tileEntity).adoptChunkTicket(ticket))
			{
				ForgeChunkManager.releaseTicket(ticket);
			}
		}
	}
}
