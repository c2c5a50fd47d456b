package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.ChunkCache;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

/**
 * Transferencia directa de unidades entre celdas de fluido, sin pasar por recipientes.
 *
 * Reglas principales:
 *  - Las celdas usadas como salida de un jet no pueden recibir fluido, y sus boquillas
 *    no pueden cederlo.
 *  - El océano nunca recibe fluido; cada unidad que cede se notifica a la grilla.
 */
public final class FluidCellTransfer {

	/**
	 * A destination's room is this minus its current level.
	 */
	private static final int FULL_LEVEL = 8;

	private static final class PendingSpill {
		final World world;
		final BlockPos pos;
		final int fluidIndex;
		final int levels;
		PendingSpill(World world, BlockPos pos, int fluidIndex, int levels) {
			this.world = world;
			this.pos = pos.func_185334_h();
			this.fluidIndex = fluidIndex;
			this.levels = levels;
		}
	}

	/**
	 * Shared by all worlds. It is emptied only by processing or by clearPendingSpills().
	 */
	private static final List<PendingSpill> pendingSpills = new ArrayList<PendingSpill>();

	/** Búsqueda máxima de reparto al verter, en bloques. */
	public static int spillSearchDistance = 4;

	private FluidCellTransfer() {}

	/**
	 * Moves up to requestedUnits from source to destination and returns how many moved, or 0 when
	 * any rule refuses. sourceLevel is the caller's figure; the source's grid level is not read
	 * here.
	 */
	public static int transferUnits(World world, SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos entryPos,
			BlockPos sourcePos, boolean sourceIsOcean, int sourceLevel, BlockPos destPos, int requestedUnits) {
		if (requestedUnits <= 0 || !world.func_175667_e(destPos)) {
			return 0;
		}

		// Reglas físicas: salidas y boquillas de jets, y el océano como destino.
		if (grid.isJetOutlet(destPos)) {
			return 0;
		}
		if (!sourceIsOcean && grid.isJetNozzle(sourcePos)) {
			return 0;
		}
		if (grid.isOcean(destPos, fluid)) {
			return 0;
		}

		int destLevel;
		if (grid.isSameFluid(destPos, fluid)) {
			if (!grid.facesAllowCrossing(entryPos, destPos)) {
				return 0;
			}
			destLevel = grid.getConceptualLevel(destPos);
		} else {
			if (!grid.canEnter(entryPos, destPos, fluid, sourceLevel, false)) {
				return 0;
			}
			destLevel = 0;
		}

		// Capacidad lógica del destino.
		int capacity = FULL_LEVEL - destLevel;
		// A destination at level 5 with 6 requested has room for 3, so 3 move. A source that is not
		// an ocean gives no more than it holds.
		int units = Math.min(sourceIsOcean ? requestedUnits : Math.min(requestedUnits, sourceLevel), capacity);
		if (units <= 0) {
			return 0;
		}
		// For an empty destination, canEnter is asked a second time with true, and only once a
		// nonzero amount is known to fit.
		if (destLevel == 0 && !grid.canEnter(entryPos, destPos, fluid, sourceLevel, true)) {
			return 0;
		}

		// Se fija el nivel del destino y se descuenta del origen.
		int newDestLevel = destLevel + units;
		// On failure nothing has yet been taken from the source, so returning 0 leaves both cells
		// unchanged.
		if (!grid.setConceptualLevel(entryPos, destPos, fluid, newDestLevel)) {
			return 0;
		}

		// An ocean source keeps its level. The grid is told of each unit taken, one call per unit.
		if (sourceIsOcean) {
			for (int i = 0; i < units; i++) {
				grid.onOceanUnitTaken(sourcePos);
			}
		} else {
			int newSourceLevel = sourceLevel - units;
			// Level 3 giving 3 clears the cell. Any result at or below zero clears it rather than
			// storing a non-positive level.
			if (newSourceLevel <= 0) {
				grid.clear(sourcePos);
			} else {
				grid.setConceptualLevel(sourcePos, sourcePos, fluid, newSourceLevel);
			}
		}

		// Despertar ambas partes de la transferencia.
		wake(world, destPos);
		wake(world, sourcePos);
		return units;
	}

	@Nullable
	public static NewFluidType getLiquidAt(World world, BlockPos pos) {
		if (!world.func_175667_e(pos)) {
			return null;
		}
		int index;
		TileEntityFluidPipe pipe = getPipe(world, pos);
		if (pipe != null) {
			if (pipe.getLevel() <= 0) {
				return null;
			}
			index = pipe.getFluidIndex();
		} else {
			Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
			index = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
		}
		if (index < 0) {
			return null;
		}
		NewFluidType type = FiniteFluidLogic.liquids.get(index);
		// Only types with negative gravity count. An empty pipe, an unknown index or any other
		// type gives null.
		return (type != null && type.gravity < 0) ? type : null;
	}

	public static void wake(World world, BlockPos pos) {
		Block block = world.func_180495_p(pos).func_177230_c();
		if (block instanceof IRealisticFiniteFluid) {
			world.func_175684_a(pos, block, block.func_149738_a(world));
		} else if (block instanceof BlockFluidPipe && !world.func_184145_b(pos, block)) {
			world.func_175684_a(pos, block, BlockFluidPipe.pipeTickDelayTicks);
		}
	}

	public static void wakeNeighbors(World world, BlockPos pos) {
		for (EnumFacing face : EnumFacing.field_82609_l) {
			BlockPos neighbor = pos.func_177972_a(face);
			if (world.func_175667_e(neighbor)) {
				wake(world, neighbor);
			}
		}
	}

	@Nullable
	public static TileEntityFluidPipe getPipe(IBlockAccess world, BlockPos pos) {
		if (!(world.func_180495_p(pos).func_177230_c() instanceof BlockFluidPipe)) {
			return null;
		}
		TileEntity te = (world instanceof ChunkCache)
				? ((ChunkCache) world).func_190300_a(pos, Chunk.EnumCreateEntityType.CHECK)
				: world.func_175625_s(pos);
		return (te instanceof TileEntityFluidPipe) ? (TileEntityFluidPipe) te : null;
	}

	/**
	 * Encola un derrame para completarse más tarde en processPendingSpills().
	 * En el cliente, con índice de fluido negativo o con levels <= 0 no hace nada.
	 */
	public static void queueSpill(World world, BlockPos pos, int fluidIndex, int levels) {
		if (world.field_72995_K || fluidIndex < 0 || levels <= 0) {
			return;
		}
		pendingSpills.add(new PendingSpill(world, pos, fluidIndex, levels));
	}

	/**
	 * Completa los derrames encolados cuya posición está cargada. El sobrante del
	 * primer reparto se reintenta una vez con el doble de distancia de búsqueda.
	 */
	public static void processPendingSpills() {
		if (pendingSpills.isEmpty()) {
			return;
		}
		// Se trabaja sobre una copia: lo que se encole durante el reparto queda
		// para la siguiente pasada.
		List<PendingSpill> processing = new ArrayList<PendingSpill>(pendingSpills);
		pendingSpills.clear();
		for (PendingSpill p : processing) {
			// Spills at unloaded positions are dropped, not requeued, because the queue was
			// already cleared.
			if (!p.world.func_175667_e(p.pos)) {
				continue;
			}
			int leftover = FluidWorldInteractions.FluidItemInteractions.placeDynamic(p.world, p.pos, p.fluidIndex, p.levels, spillSearchDistance, false);
			// With the default distance of 4, the retry searches 8. Whatever is left after it is
			// discarded.
			if (leftover > 0) {
				// Segundo intento con el doble de distancia
				FluidWorldInteractions.FluidItemInteractions.placeDynamic(p.world, p.pos, p.fluidIndex, leftover, spillSearchDistance * 2, false);
			}
		}
	}

	public static void clearPendingSpills() {
		pendingSpills.clear();
	}
}
