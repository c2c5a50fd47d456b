package com.fenrotix.realisticfinitefluids.features;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Server-side index of active fluid pumps, kept per dimension, together with
 * short-lived suction and pressurized marks on pipe positions.
 */
public final class FluidPumpRegistry {

    /**
     * Where a pump sits, where it takes in and lets out fluid, and the head it
     * works against.
     */
    public static final class PumpOutlet {
        /** Sentinel for an intake surface head that is not known. */
        public static final int UNKNOWN_HEAD = Integer.MIN_VALUE;

        /** Immutable block position of the pump block; identifies the pump in registry maps. */
        public final BlockPos pumpPos;
        /** Immutable intake position. */
        public final BlockPos intakePos;
        /** Immutable outlet position. */
        public final BlockPos outletPos;
        public final EnumFacing direction;
        public final int headUnits;
        public final boolean outputsToPipe;
        /** Surface head at the intake, or {@link #UNKNOWN_HEAD} when it is not known. */
        public final int intakeSurfaceHead;
        public final boolean ignoresNaturalHead;

        public PumpOutlet(BlockPos pumpPos, BlockPos intakePos, BlockPos outletPos,
                          EnumFacing direction, int headUnits, boolean outputsToPipe,
                          int intakeSurfaceHead, boolean ignoresNaturalHead) {
            // Keyed by pumpPos in the registry, so the stored positions are the immutable forms
            // rather than the caller's instances.
            this.pumpPos = pumpPos.func_185334_h();
            this.intakePos = intakePos.func_185334_h();
            this.outletPos = outletPos.func_185334_h();
            this.direction = direction;
            this.headUnits = headUnits;
            this.outputsToPipe = outputsToPipe;
            this.intakeSurfaceHead = intakeSurfaceHead;
            this.ignoresNaturalHead = ignoresNaturalHead;
        }

        public PumpOutlet(BlockPos pumpPos, BlockPos intakePos, BlockPos outletPos,
                          EnumFacing direction, int headUnits, boolean outputsToPipe,
                          int intakeSurfaceHead) {
            this(pumpPos, intakePos, outletPos, direction, headUnits, outputsToPipe, intakeSurfaceHead, false);
        }
    }

    // Dimension id -> pump immutable position -> pump info.
    private static final Map<Integer, Map<BlockPos, PumpOutlet>> pumpsByDimension = new HashMap<>();

    private FluidPumpRegistry() {
    }

    /**
     * Records or updates an active pump. Ignored on the client.
     */
    public static void register(World world, PumpOutlet pumpOutlet) {
        // Client worlds return before touching the static maps, so only server calls ever add
        // pumps.
        if (world.field_72995_K) {
            return;
        }
        // A second register for the same pumpPos replaces the earlier outlet instead of adding a
        // duplicate.
        pumpsByDimension.computeIfAbsent(world.field_73011_w.getDimension(), key -> new HashMap<>())
            .put(pumpOutlet.pumpPos, pumpOutlet);
    }

    /**
     * Removes a pump. Ignored on the client. Removing a pump that was never
     * registered is a harmless no-op.
     */
    public static void unregister(World world, BlockPos pumpPos) {
        if (world.field_72995_K) {
            return;
        }
        Map<BlockPos, PumpOutlet> forDimension = pumpsByDimension.get(world.field_73011_w.getDimension());
        if (forDimension != null) {
            forDimension.remove(pumpPos);
        }
    }

    /**
     * Iterates active registered pumps. The returned collection is unmodifiable;
     * callers must not attempt to mutate the registry through it.
     */
    public static Collection<PumpOutlet> getActivePumpOutlets(World world) {
        Map<BlockPos, PumpOutlet> forDimension = pumpsByDimension.get(world.field_73011_w.getDimension());
        if (forDimension == null) {
            return Collections.emptyList();
        }
        // This is a live read-only view, not a copy: later register or unregister calls in this
        // dimension show through it, and changing the map while iterating the view fails the
        // iteration.
        return Collections.unmodifiableCollection(forDimension.values());
    }

    /** Ticks a suction mark stays active after it was last renewed. */
    public static int suctionHoldTicks = 20;

    private static final Map<Integer, Map<BlockPos, Long>> suctionExpiryByDimension = new HashMap<>();

    /**
     * Marks the given position as under suction for {@link #suctionHoldTicks}
     * ticks from now. Ignored on the client.
     */
    public static void markSuction(World world, BlockPos surfaceCellPos) {
        if (world.field_72995_K) {
            return;
        }
        // The expiry is the world time plus the hold taken now, e.g. marked at 1000 with 20
        // expires at 1020; renewing pushes it forward, and later changes to suctionHoldTicks
        // affect only new marks.
        suctionExpiryByDimension.computeIfAbsent(world.field_73011_w.getDimension(), key -> new HashMap<>())
            .put(surfaceCellPos.func_185334_h(), world.func_82737_E() + suctionHoldTicks);
    }

    /** @return true while the position's suction mark is still active. */
    public static boolean isUnderSuction(World world, BlockPos surfaceCellPos) {
        Map<BlockPos, Long> forDimension = suctionExpiryByDimension.get(world.field_73011_w.getDimension());
        if (forDimension == null) {
            return false;
        }
        Long expiry = forDimension.get(surfaceCellPos);
        if (expiry == null) {
            return false;
        }
        // Strict comparison keeps the mark active on its expiry tick itself (marked at 1000, true
        // through 1020, false from 1021). Expired marks are removed only here, on read; unread
        // ones stay until clearAll or clearDimension.
        if (expiry < world.func_82737_E()) {
            forDimension.remove(surfaceCellPos);
            return false;
        }
        return true;
    }

    /** Ticks a pressurized mark survives without renewal. */
    public static int pressurizedHoldTicks = 20;

    private static final Map<Integer, Map<BlockPos, Long>> pressurizedExpiryByDimension =
        new HashMap<>();

    /**
     * Marks the given position as pressurized for
     * {@link #pressurizedHoldTicks} ticks from now. Ignored on the client.
     */
    public static void markPressurized(World world, BlockPos surfaceCellPos) {
        if (world.field_72995_K) {
            return;
        }
        // Same timing rule as suction: world time plus pressurizedHoldTicks, read at mark time.
        pressurizedExpiryByDimension.computeIfAbsent(world.field_73011_w.getDimension(), key -> new HashMap<>())
            .put(surfaceCellPos.func_185334_h(), world.func_82737_E() + pressurizedHoldTicks);
    }

    /** @return true while the position is marked pressurized. */
    public static boolean isPressurized(World world, BlockPos surfaceCellPos) {
        Map<BlockPos, Long> forDimension = pressurizedExpiryByDimension.get(world.field_73011_w.getDimension());
        if (forDimension == null) {
            return false;
        }
        Long expiry = forDimension.get(surfaceCellPos);
        if (expiry == null) {
            return false;
        }
        // Active through the expiry tick; an expired mark is dropped lazily on this read.
        if (expiry < world.func_82737_E()) {
            forDimension.remove(surfaceCellPos);
            return false;
        }
        return true;
    }

    /**
     * Clears every registered pump and all suction and pressurized marks.
     */
    public static void clearAll() {
        pumpsByDimension.clear();
        suctionExpiryByDimension.clear();
        pressurizedExpiryByDimension.clear();
    }

    /**
     * Clears pumps and transient timing state tied to one dimension.
     */
    public static void clearDimension(int dimensionId) {
        // All three maps are keyed by dimension id, so one remove each drops everything for that
        // dimension.
        pumpsByDimension.remove(dimensionId);
        suctionExpiryByDimension.remove(dimensionId);
        pressurizedExpiryByDimension.remove(dimensionId);
    }
}
