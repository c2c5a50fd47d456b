package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Registro de jets por dimensión, indexados por celda de salida y por boquilla.
 *
 *  - Si no hay jet vivo en la salida ni en una celda contigua, se crea una entidad.
 *  - Una celda contigua en el plano perpendicular agrega su salida al mismo jet
 *    (misma dirección y fluido) hasta un tope de 64 salidas.
 */
public class FluidJetManager {

	/**
	 * Per dimension id, each outlet or nozzle cell maps to the jet using it. Entries can outlive
	 * their jet, so readers check liveness and the world instance before trusting one.
	 */
	private static final Map<Integer, Map<BlockPos, EntityFluidJet>> jetsByOutlet = new HashMap<Integer, Map<BlockPos, EntityFluidJet>>();
	private static final Map<Integer, Map<BlockPos, EntityFluidJet>> jetsByNozzle = new HashMap<Integer, Map<BlockPos, EntityFluidJet>>();

	public static void feed(World world, BlockPos outletPos, BlockPos nozzlePos, EnumFacing direction,
			NewFluidType fluid, int units, int headDifference) {
		if (world.field_72995_K || units <= 0 || fluid == null) {
			return;
		}
		int dimension = world.field_73011_w.getDimension();
		Map<BlockPos, EntityFluidJet> outlets = jetsByOutlet.computeIfAbsent(dimension, key -> new HashMap<BlockPos, EntityFluidJet>());

		EntityFluidJet jet = getLiveJet(outlets, world, outletPos, direction, fluid);

		// Celda contigua en el plano perpendicular a la dirección del jet: las salidas
		// en línea se suman al mismo jet. Celdas alineadas en el eje del jet o jets de
		// otra dirección o fluido quedan separados.
		if (jet == null) {
			for (EnumFacing side : EnumFacing.field_82609_l) {
				// Both faces on the jet's own axis are skipped, so only the four perpendicular
				// neighbours are tried.
				if (side.func_176740_k() == direction.func_176740_k()) {
					continue;
				}
				EntityFluidJet neighbor = getLiveJet(outlets, world,
						outletPos.func_177972_a(side), direction, fluid);
				// Tope práctico para que el set de salidas no se agrande sin techo
				final int MAX_OUTLETS_PER_JET = 64;
				// A full neighbour is passed over and the next side is tried. If every side is
				// full or empty, a new jet is spawned.
				if (neighbor != null && neighbor.getOutletCount() < MAX_OUTLETS_PER_JET) {
					jet = neighbor;
					break;
				}
			}
		}

		if (jet == null) {
			jet = new EntityFluidJet(world, outletPos, nozzlePos, direction, fluid);
			world.func_72838_d(jet);
		}
		jet.addOutlet(outletPos, nozzlePos);
		// The nozzle entry is overwritten, so a nozzle shared with an earlier jet now points to
		// this one.
		outlets.put(outletPos.func_185334_h(), jet);
		jetsByNozzle.computeIfAbsent(dimension, key -> new HashMap<BlockPos, EntityFluidJet>())
				.put(nozzlePos.func_185334_h(), jet);
		jet.feed(units, headDifference);
	}

	private static EntityFluidJet getLiveJet(Map<BlockPos, EntityFluidJet> outlets, World world,
			BlockPos outletPos, EnumFacing direction, NewFluidType fluid) {
		EntityFluidJet jet = outlets.get(outletPos);
		if (jet == null) {
			return null;
		}
		if (!jet.field_70128_L && !jet.isRemovedFromWorld()
				&& jet.field_70170_p == world && jet.matches(direction, fluid)) {
			return jet;
		}
		// A dead entry is dropped. A live jet of another direction or fluid keeps its entry; when
		// it sits at the caller's own outlet, the caller's jet takes that outlet over when it puts.
		if (jet.field_70128_L || jet.isRemovedFromWorld() || jet.field_70170_p != world) {
			outlets.remove(outletPos);
		}
		return null;
	}

	/**
	 * Rebuilds entries from the jet's own cell lists, on the server side only.
	 */
	public static void register(EntityFluidJet jet) {
		if (jet.field_70170_p.field_72995_K) {
			return;
		}
		int dimension = jet.field_70170_p.field_73011_w.getDimension();
		Map<BlockPos, EntityFluidJet> outlets = jetsByOutlet.computeIfAbsent(dimension, key -> new HashMap<BlockPos, EntityFluidJet>());
		Map<BlockPos, EntityFluidJet> nozzles = jetsByNozzle.computeIfAbsent(dimension, key -> new HashMap<BlockPos, EntityFluidJet>());
		for (BlockPos p : jet.getOutletCells()) {
			outlets.put(p, jet);
		}
		for (BlockPos p : jet.getNozzleCells()) {
			nozzles.put(p, jet);
		}
	}

	public static void forgetCells(EntityFluidJet jet, BlockPos outletPos, BlockPos nozzlePos) {
		if (jet.field_70170_p == null || jet.field_70170_p.field_72995_K) {
			return;
		}
		int dimension = jet.field_70170_p.field_73011_w.getDimension();
		Map<BlockPos, EntityFluidJet> outlets = jetsByOutlet.get(dimension);
		// An entry is removed only while it still points to this jet. A cell already taken over by
		// another jet keeps its mapping.
		if (outlets != null && outlets.get(outletPos) == jet) {
			outlets.remove(outletPos);
		}
		Map<BlockPos, EntityFluidJet> nozzles = jetsByNozzle.get(dimension);
		if (nozzles != null && nozzles.get(nozzlePos) == jet) {
			nozzles.remove(nozzlePos);
		}
	}

	public static void forget(EntityFluidJet jet) {
		if (jet.field_70170_p == null || jet.field_70170_p.field_72995_K) {
			return;
		}
		int dimension = jet.field_70170_p.field_73011_w.getDimension();
		Map<BlockPos, EntityFluidJet> outlets = jetsByOutlet.get(dimension);
		if (outlets != null) {
			// Compared by identity, so every cell of this jet goes and other jets' cells stay.
			outlets.values().removeIf(registered -> registered == jet);
		}
		Map<BlockPos, EntityFluidJet> nozzles = jetsByNozzle.get(dimension);
		if (nozzles != null) {
			nozzles.values().removeIf(registered -> registered == jet);
		}
	}

	public static void clearAll() {
		jetsByOutlet.clear();
		jetsByNozzle.clear();
	}

	public static void clearDimension(int dimension) {
		jetsByOutlet.remove(Integer.valueOf(dimension));
		jetsByNozzle.remove(Integer.valueOf(dimension));
	}

	/** Si la celda es salida de un jet vivo de este mundo que la está reservando. */
	public static boolean isOutlet(World world, BlockPos pos) {
		return isReservedIn(jetsByOutlet, world, pos);
	}

	/** Si la celda es boquilla de un jet vivo de este mundo que la está reservando. */
	public static boolean isNozzle(World world, BlockPos pos) {
		return isReservedIn(jetsByNozzle, world, pos);
	}

	private static boolean isReservedIn(Map<Integer, Map<BlockPos, EntityFluidJet>> cellsByDimension,
			World world, BlockPos pos) {
		if (cellsByDimension.isEmpty()) {
			return false;
		}
		Map<BlockPos, EntityFluidJet> cells = cellsByDimension.get(world.field_73011_w.getDimension());
		if (cells == null || cells.isEmpty()) {
			return false;
		}
		EntityFluidJet jet = cells.get(pos);
		// The world instance must match, not just the dimension id, and the jet must be alive and
		// reserving.
		return jet != null && jet.field_70170_p == world && !jet.field_70128_L
				&& !jet.isRemovedFromWorld() && jet.isReserving();
	}

	/** Total de niveles actualmente dentro de los jets vivos. */
	public static long levelsInTransit() {
		// The identity set makes a jet with several outlets count once: three outlets sharing a
		// buffer of 10 add 10, not 30. Only outlet entries are scanned.
		Set<EntityFluidJet> unique = Collections.newSetFromMap(new IdentityHashMap<EntityFluidJet, Boolean>());
		for (Map<BlockPos, EntityFluidJet> cells : jetsByOutlet.values()) {
			unique.addAll(cells.values());
		}
		long total = 0;
		for (EntityFluidJet jet : unique) {
			if (!jet.field_70128_L) {
				total += jet.getBufferLevels();
			}
		}
		return total;
	}

}
