package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

/**
 * Hydrostatic pressure for finite fluids.
 *
 * <p>Each pass flood-fills one contiguous body of a fluid from a seed cell and
 * then moves single level units from the donor with the highest head to the
 * receiver with the lowest head, until the difference drops below
 * {@link FiniteFluidLogic#minimumHeadDifference} or the pass budget is spent.
 * The head of a cell is {@code y * 8 + level}.</p>
 *
 * <ul>
 *     <li>Open holes next to full cells are receivers.</li>
 *     <li>A confined nozzle with a free exit sends its units into a jet.</li>
 *     <li>Pumps add head to their outlets and can push buffered units.</li>
 *     <li>Ocean contacts act as a donor (highest surface) and a sink (lowest surface).</li>
 * </ul>
 *
 * <p>{@link FiniteFluidLogic#bodyCellLimit} caps the body size; a larger body
 * is skipped.</p>
 */
public class HydrostaticPressure
{

    // =========================================================================
    // CONFIGURATION
    // =========================================================================

    /** Prints pass summaries (also needs {@link FiniteFluidLogic#logDebug}). */
    public static boolean pressureLog = false;

    /** Prints diagnostics for pipe outlets. */
    public static boolean pipeOutletDebug = false;

    /** Ticks between processing rounds. */
    public static int ticksBetweenRuns = 1;

    /** Maximum normal passes per dimension and round. */
    public static int passesPerTick = 2;

    /** Maximum urgent passes per dimension and round. */
    public static int urgentPassesPerTick = 4;

    /** Maximum level units moved per pass. */
    public static int levelsPerPass = 64;

    /**
     * Maximum cell-to-cell units per pass. Units into jets and pump buffers are not counted.
     */
    public static int equalizationLevelsPerPass = 16;
    /**
     * Units per square root of the head difference in blocks, used for the equalization budget.
     */
    public static float equalizationFlowPerSqrtBlock = 3.0F;
    /**
     * 0 keeps the budget at the maximum; 1 follows the square-root rule fully.
     */
    public static float equalizationCurveStrength = 1.0F;

    /** Maximum units taken from the ocean per pass. */
    public static int oceanLevelsPerPass = 32;

    /** Maximum blocks scanned upward to find an ocean surface. */
    public static int oceanSurfaceScanLimit = 64;

    /** Jet units per square root of the head difference in blocks. */
    public static float jetFlowPerSqrtBlock = 2.0F;

    /** Maximum jet units per outlet and pass (before flow scaling). */
    public static int jetMaximumUnitsPerOutlet = 16;

    /** Fraction of a pipe's limit at which its stress is reported. */
    public static double pipeStressWarningFraction = 0.8;

    /** Multiplier for the burst/collapse limits of pipes. */
    public static double pipePressureLimitMultiplier = 1.0;


    /** Levels per full block. */
    private static final int FULL_LEVEL = 8;

    /** "There is no usable head here". */
    private static final int INVALID_HEAD = Integer.MIN_VALUE;

    /**
     * Calls to processQueues since the last processing round.
     */
    private static int ticksSinceLastRun = 0;

    /**
     * Dimension -> seed cell -> fluid, in insertion order.
     */
    private static final Map<Integer, LinkedHashMap<BlockPos, NewFluidType>> seedsByDimension =
            new HashMap<Integer, LinkedHashMap<BlockPos, NewFluidType>>();

    /**
     * Same layout as the normal queue. Processed before it in each dimension.
     */
    private static final Map<Integer, LinkedHashMap<BlockPos, NewFluidType>> urgentSeedsByDimension =
            new HashMap<Integer, LinkedHashMap<BlockPos, NewFluidType>>();

    // =========================================================================
    // QUEUES
    // =========================================================================

    /** Queues a seed for a normal pressure pass. */
    public static void enqueue(World world, BlockPos cellPos, NewFluidType newFluidType) {
        addSeed(seedsByDimension, world, cellPos, newFluidType);
    }

    /** Queues a seed that is processed before the normal queue. */
    public static void enqueueUrgent(World world, BlockPos cellPos, NewFluidType newFluidType) {
        addSeed(urgentSeedsByDimension, world, cellPos, newFluidType);
    }

    private static void addSeed(
            Map<Integer, LinkedHashMap<BlockPos, NewFluidType>> queueByDimension,
            World world,
            BlockPos cellPos,
            NewFluidType newFluidType) {
        if (world.field_72995_K || newFluidType == null || !FiniteFluidLogic.doPressure) return;
        if (newFluidType.gravity >= 0) return; // only fluids that fall
        int dimension = world.field_73011_w.getDimension();
        LinkedHashMap<BlockPos, NewFluidType> dimensionSeeds = queueByDimension.get(dimension);
        if (dimensionSeeds == null) {
            dimensionSeeds = new LinkedHashMap<BlockPos, NewFluidType>();
            queueByDimension.put(dimension, dimensionSeeds);
        }
        // putIfAbsent keeps the first fluid type and the original queue position when a cell is
        // queued twice.
        dimensionSeeds.putIfAbsent(cellPos.func_185334_h(), newFluidType);
    }

    /**
     * Queues an urgent seed at a removed block when a neighbor holds a falling fluid.
     */
    public static void onBlockRemoved(World world, BlockPos removedPos) {
        if (world.field_72995_K || !FiniteFluidLogic.doPressure) return;
        for (EnumFacing facing : EnumFacing.field_82609_l) {
            BlockPos adjacentPos = removedPos.func_177972_a(facing);
            if (!world.func_175667_e(adjacentPos)) continue;
            int fluidID = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(
                    RealisticFiniteFluidFunctions.getBlock(world, adjacentPos, null));
            if (fluidID < 0) continue;
            NewFluidType newFluidType = FiniteFluidLogic.liquids.get(fluidID);
            if (newFluidType == null || newFluidType.gravity >= 0) continue;
            // The seed is the removed position itself. resolveStartCell later reaches the body
            // through its neighbors.
            enqueueUrgent(world, removedPos, newFluidType);
            return; // one seed is enough
        }
    }

    /**
     * Seeds a settled cell that has no fluid above it. A cell below level 7
     * seeds the fluid cell beneath it instead.
     */
    public static void enqueueFromSettledCell(World world, BlockPos cellPos, NewFluidType newFluidType, int resultLevel) {
        if (world.field_72995_K || newFluidType == null || newFluidType.gravity >= 0 || !FiniteFluidLogic.doPressure) return;
        BlockPos abovePos = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(cellPos, newFluidType);
        if (FiniteFluidLogic.GeneralPurposeLogic.isFiniteFluid(world, abovePos, newFluidType)) return; // not a surface cell

        BlockPos seedPos = cellPos;
        // Only levels 7 and 8 seed the cell itself.
        if (resultLevel < FULL_LEVEL - 1) {
            // Seed the floor; without fluid below there is nothing to seed.
            seedPos = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(cellPos, newFluidType);
            if (!FiniteFluidLogic.GeneralPurposeLogic.isFiniteFluid(world, seedPos, newFluidType)) return;
        }
        enqueue(world, seedPos, newFluidType);
    }

    /** Clears all queues. */
    public static void clearAll() {
        seedsByDimension.clear();
        urgentSeedsByDimension.clear();
    }

    /**
     * Drops both queues of one dimension. processQueues calls it when the world is missing.
     */
    public static void clearDimension(int dimension) {
        seedsByDimension.remove(dimension);
        urgentSeedsByDimension.remove(dimension);
    }

    // =========================================================================
    // PROCESSING
    // =========================================================================

    /** Processes the queues at the configured pace. If the calc budget runs
     *  out, it stops and the remaining seeds wait for the next tick. */
    public static void processQueues() {
        if (!FiniteFluidLogic.doPressure) {
            clearAll();
            return;
        }
        // With ticksBetweenRuns at 1 every call runs; at 3 only every third call does.
        if (++ticksSinceLastRun < ticksBetweenRuns) return;
        ticksSinceLastRun = 0;

        // Copy of both key sets. A pass can reseed into a dimension that has no normal queue yet,
        // which adds a key during the loop.
        Set<Integer> dimensions = new HashSet<Integer>(seedsByDimension.keySet());
        dimensions.addAll(urgentSeedsByDimension.keySet());
        for (int dimension : dimensions) {
            World world = DimensionManager.getWorld(dimension);
            // A dimension without a loaded world loses its queued seeds.
            if (world == null) {
                clearDimension(dimension);
                continue;
            }
            LinkedHashMap<BlockPos, NewFluidType> urgentPositions = urgentSeedsByDimension.get(dimension);
            LinkedHashMap<BlockPos, NewFluidType> normalPositions = seedsByDimension.get(dimension);
            // Urgent seeds run first. Each call also removes processed body cells from the other
            // queue. A false return ends the whole round, leaving later dimensions and the
            // empty-queue cleanup to the next run.
            if (!processSeeds(world, urgentPositions, urgentPassesPerTick, normalPositions, true)) return;
            if (!processSeeds(world, normalPositions, passesPerTick, urgentPositions, false)) return;
        }
        seedsByDimension.values().removeIf(Map::isEmpty);
        urgentSeedsByDimension.values().removeIf(Map::isEmpty);
    }

    /**
     * Processes up to {@code maxPasses} seeds of a queue. Returns false when
     * the calc budget is exhausted; the remaining seeds stay for the next tick.
     */
    private static boolean processSeeds(
            World world,
            LinkedHashMap<BlockPos, NewFluidType> positions,
            int maxPasses,
            LinkedHashMap<BlockPos, NewFluidType> other,
            boolean urgentSeeds) {
        if (positions == null) return true;
        int done = 0;
        // FIFO: a LinkedHashMap keeps insertion order and the first entry is taken.
        while (!positions.isEmpty() && done < maxPasses) {
            // The budget is checked before each pass, not after, so a single pass may overrun it.
            if (FiniteFluidLogic.GeneralPurposeLogic.getCalc() > FiniteFluidLogic.FiniteFluidsUpdateTickLogic.getMaxCalc()) {
                return false;
            }
            Iterator<Map.Entry<BlockPos, NewFluidType>> iterator = positions.entrySet().iterator();
            Map.Entry<BlockPos, NewFluidType> next = iterator.next();
            iterator.remove();
            BlockPos seedPos = next.getKey();
            NewFluidType newFluidType = next.getValue();
            if (!world.func_175667_e(seedPos)) continue; // descarga: el seed se pierde
            if (SimulationSystem.FluidRegionManager.ownsCell(world, seedPos)) {
                // Delegate this seed to the region that owns the cell
                SimulationSystem.FluidRegionManager.forwardPressureSeed(world, seedPos, newFluidType, urgentSeeds);
                continue; // does not count as a pass here
            }
						long timer = SimulationSystem.FluidActivityTracker.begin();
            // Cells owned by a region are excluded from this pass's body and holes.
            PressurePass pass = runPass(new SimulationSystem.WorldFluidGrid(world), newFluidType, seedPos,
									pos -> SimulationSystem.FluidRegionManager.ownsCell(world, pos));
						SimulationSystem.FluidActivityTracker.recordPressurePass(timer, pass.bodyCells.size(),
								pass.unitsMoved > 0, false);
            done++;
            // The cost grows with the body: 300 cells cost 1 + 300 / 64 = 5.
            FiniteFluidLogic.calcAmt += 1 + pass.bodyCells.size() / 64;

            // Only a pass that moved water and finished its flood fill reports demand.
            if (!pass.bodyTooBig && pass.unitsMoved > 0 && !pass.bodyCells.isEmpty()) {
                SimulationSystem.FluidAutoRegions
										.recordPressureDemand(world, seedPos, newFluidType,
												pass.bodyCells.size(), pass.bodyMinY, pass.bodyMaxY);
            }

            if (!pass.bodyCells.isEmpty()) {
                positions.keySet().removeAll(pass.bodyCells); // evita rehacer el cuerpo entero
                // Also removes them from the other queue, so an urgent pass cancels normal seeds
                // inside the same body and the reverse.
                if (other != null) other.keySet().removeAll(pass.bodyCells);
            }
            // Reseeds always go to the normal queue, even from an urgent pass. Because the body
            // cells are removed before this, the new seed stays and can be taken again in this
            // same round while passes remain.
            if (pass.unitsMoved > 0) {
                // Reseed so the body keeps equalizing on a later round
                enqueue(world, pass.reseedPos != null ? pass.reseedPos : seedPos, newFluidType);
            }
            if (FiniteFluidLogic.logDebug && pressureLog
                    && (pass.unitsMoved > 0 || pass.bodyTooBig || pass.rejectedWrites > 0)) {
                System.out.println("[RFF Presion] " + newFluidType.name + " semilla " + seedPos
                        + ": celdas=" + pass.bodyCells.size() + ", movidos=" + pass.unitsMoved
                        + ", a chorros=" + pass.unitsToJets
                        + ", del oceano=" + pass.oceanUnitsTaken
                        + ", al oceano=" + pass.oceanUnitsAbsorbed
                        + ", rechazadas=" + pass.rejectedWrites
                        + (pass.bodyTooBig ? " (CUERPO DEMASIADO GRANDE, se salto)" : ""));
            }
        }
        return true;
    }

    // =========================================================================
    // THE PASS
    // =========================================================================

    /** Runs one pass with the configured limits. */
    public static PressurePass runPass(SimulationSystem.FluidGrid grid, NewFluidType newFluidType, BlockPos seedPos,
                                       Predicate<BlockPos> isExcluded) {
        return runPass(grid, newFluidType, seedPos, isExcluded, FiniteFluidLogic.bodyCellLimit, levelsPerPass,
                equalizationLevelsPerPass, 1);
    }

    /**
     * maximumBodyCells caps the flood fill and maximumLevels caps all moved units. jetFlowScale,
     * raised to at least 1, multiplies jet capacity and the equalization budget.
     */
    public static PressurePass runPass(SimulationSystem.FluidGrid grid, NewFluidType newFluidType, BlockPos seedPos,
                                       Predicate<BlockPos> isExcluded, int maximumBodyCells, int maximumLevels,
                                       int maximumEqualizationLevels, int jetFlowScale) {
        PressurePass pass = new PressurePass(grid, newFluidType, isExcluded, maximumBodyCells, maximumLevels,
                maximumEqualizationLevels, jetFlowScale);
        pass.run(seedPos);
        return pass;
    }

    /**
     * Whether this fluid exchanges units with ocean cells.
     */
    public static boolean participatesWithOcean(NewFluidType newFluidType) {
        return newFluidType.exchangesWithOcean;
    }

    /** Head in level units: {@code y * FULL_LEVEL + level}. */
    private static int headOf(BlockPos pos, int conceptualLevel) {
        // Example: level 5 at y=64 gives 64 * 8 + 5 = 517. A full cell at y=63 gives 63 * 8 + 8 =
        // 512, the same as an empty cell at y=64.
        return pos.func_177956_o() * FULL_LEVEL + conceptualLevel;
    }

    /** A donor or receiver with the head it had when queued. */
    private static final class Candidate {
        final BlockPos pos;
        final boolean isOcean;
        final int head;
        /** Random order among equal heads. */
        final int tieBreaker;

        Candidate(BlockPos pos, boolean isOcean, int head, int tieBreaker) {
            this.pos = pos;
            this.isOcean = isOcean;
            this.head = head;
            this.tieBreaker = tieBreaker;
        }

        /**
         * The tie-breaker is kept, so the order among equal heads stays stable across requeues.
         */
        Candidate withHead(int newHead) {
            return new Candidate(pos, isOcean, newHead, tieBreaker);
        }
    }

    /** Highest head first. */
    private static final Comparator<Candidate> DONOR_ORDER = (first, second) -> first.head != second.head
            ? Integer.compare(second.head, first.head) : Integer.compare(first.tieBreaker, second.tieBreaker);

    /** Lowest head first. */
    private static final Comparator<Candidate> RECEIVER_ORDER = (first, second) -> first.head != second.head
            ? Integer.compare(first.head, second.head) : Integer.compare(first.tieBreaker, second.tieBreaker);

    /** Units sent into the jet of one outlet during a pass. */
    private static final class JetTally {
        final EnumFacing direction;
        final BlockPos nozzlePos;
        final int capacity;
        int units = 0;
        int maximumHeadDifference = 0;

        JetTally(EnumFacing direction, BlockPos nozzlePos, int capacity) {
            this.direction = direction;
            this.nozzlePos = nozzlePos;
            this.capacity = capacity;
        }
    }

    /** Resolves pressure in one contiguous body. */
    public static final class PressurePass {

        /** Medium to read/write cells of the body. */
        private final SimulationSystem.FluidGrid grid;
        /** Fluid of the pass. */
        private final NewFluidType newFluidType;

        /**
         * Cells matching this are neither body cells nor holes.
         */
        private final Predicate<BlockPos> isExcluded;

        private final Random random;
        /** Whether the ocean takes part in the exchange. */
        private final boolean useOcean;

        private final int maximumBodyCells;

        private final int maximumLevels;

        private final int maximumEqualizationLevels;

        private final int jetFlowScale;
        /** Units moved between cells (jets are not counted). */
        private int equalizationUnitsMoved = 0;

        /**
         * Grows during equalize as holes are filled.
         */
        public final Set<BlockPos> bodyCells = new HashSet<BlockPos>();

        /**
         * Integer.MAX_VALUE and Integer.MIN_VALUE until the first cell is tracked.
         */
        public int bodyMinY = Integer.MAX_VALUE;

        public int bodyMaxY = Integer.MIN_VALUE;

        /**
         * Excluded neighbors of the same fluid, at most 64.
         */
        public final Set<BlockPos> excludedFluidContacts = new HashSet<BlockPos>();

        /** Level of each cell at the start of the pass. */
        private final Map<BlockPos, Integer> originalLevels = new HashMap<BlockPos, Integer>();

        /** Level of each cell while equalizing. */
        private final Map<BlockPos, Integer> workingLevels = new HashMap<BlockPos, Integer>();

        /** Hole -> cell the water enters it from. */
        private final Map<BlockPos, BlockPos> holeEntries = new HashMap<BlockPos, BlockPos>();

        /** Outlets with a free exit -> direction of the jet. */
        private final Map<BlockPos, EnumFacing> outletDirections = new HashMap<BlockPos, EnumFacing>();

        /** Downward outlets of non-pipe nozzles; they only take water as a jet. */
        private final Set<BlockPos> downwardOutlets = new HashSet<BlockPos>();

        /** Jet tally per outlet in this pass. */
        private final Map<BlockPos, JetTally> jetTallies = new HashMap<BlockPos, JetTally>();

        /**
         * Pump -> head units. Also marks a position as a pump receiver.
         */
        private final Map<BlockPos, Integer> pumpHeadBonus = new HashMap<BlockPos, Integer>();

        /** Pump position -> outlet position for pumps that output into the world. */
        private final Map<BlockPos, BlockPos> pumpOutletPositions = new HashMap<BlockPos, BlockPos>();

        /** Receiver head of a pump: low, so a pump takes water ahead of ordinary holes. */
        private static final int PUMP_RECEIVER_HEAD = -0x20000000;

        /** Pumps that output into a pipe fill their buffer, limited by its free space. */
        private final Set<BlockPos> bufferPumpReceivers = new HashSet<BlockPos>();
        /**
         * Most units each buffer pump may store this pass.
         */
        private final Map<BlockPos, Integer> bufferPumpSpace = new HashMap<BlockPos, Integer>();
        /**
         * Units stored per buffer pump this pass.
         */
        private final Map<BlockPos, Integer> pumpBufferIn = new HashMap<BlockPos, Integer>();
        /** Pumps that push buffered units: donor head and units still available. */
        private final Map<BlockPos, Integer> pumpDonorHead = new HashMap<BlockPos, Integer>();
        /**
         * Buffered units each pushing pump can still give.
         */
        private final Map<BlockPos, Integer> pumpDonorRemaining = new HashMap<BlockPos, Integer>();
        /**
         * Units pushed out per pump, before leftovers are credited back.
         */
        private final Map<BlockPos, Integer> pumpBufferOut = new HashMap<BlockPos, Integer>();
        /**
         * Set by commit. Credited back to pump buffers in reportPumpBuffers.
         */
        private int unitsLeftUndelivered = 0;

        /** Head lowered by pump suction in each pipe of a primed suction network. */
        private final Map<BlockPos, Integer> suctionBonus = new HashMap<BlockPos, Integer>();
        /** Maximum pipes explored per suction network. */
        private static final int SUCTION_NETWORK_MAXIMUM_PIPES = 512;

        /**
         * Column key -> highest ocean contact in that column.
         */
        private final Map<Long, BlockPos> oceanContactPerColumn = new HashMap<Long, BlockPos>();

        /** Ocean contact with the highest surface (donor) and the lowest (sink). */
        private BlockPos oceanDonorPos = null;
        private BlockPos oceanSinkPos = null;

        private int highestOceanSurfaceHead = Integer.MIN_VALUE;
        private int bodyFreeSurfaceHead = Integer.MIN_VALUE;
        private final Map<BlockPos, Integer> pumpIntakeSurfaceHeads = new HashMap<BlockPos, Integer>();

        /**
         * Pumps whose jet head is their own head only.
         */
        private final Set<BlockPos> exactHeadPumps = new HashSet<BlockPos>();

        /**
         * Fragile block -> lowest full cell pressing on it.
         */
        private final Map<BlockPos, BlockPos> fragileContacts = new HashMap<BlockPos, BlockPos>();

        /** Donors: the highest head at the front. */
        private final PriorityQueue<Candidate> donors =
                new PriorityQueue<Candidate>(DONOR_ORDER);
        /** Receivers: the lowest head at the front. */
        private final PriorityQueue<Candidate> receivers =
                new PriorityQueue<Candidate>(RECEIVER_ORDER);

        /**
         * Counts every unit, including those into jets, the ocean and pump buffers.
         */
        public int unitsMoved = 0;

        public int unitsToJets = 0;

        public int oceanUnitsTaken = 0;
        public int oceanUnitsAbsorbed = 0;

        public int rejectedWrites = 0;
        /** True if the body exceeded the cell cap and the pass was skipped. */
        public boolean bodyTooBig = false;

        /** A position to seed again, or {@code null} if nothing was moved. */
        public BlockPos reseedPos = null;

        private PressurePass(SimulationSystem.FluidGrid grid, NewFluidType newFluidType, Predicate<BlockPos> isExcluded, int maximumBodyCells, int maximumLevels, int maximumEqualizationLevels, int jetFlowScale) {
            this.grid = grid;
            this.newFluidType = newFluidType;
            this.isExcluded = isExcluded;
            this.random = grid.getRandom();
            this.useOcean = HydrostaticPressure.participatesWithOcean(newFluidType);
            this.maximumBodyCells = maximumBodyCells;
            this.maximumLevels = maximumLevels;
            this.maximumEqualizationLevels = maximumEqualizationLevels;
            this.jetFlowScale = Math.max(1, jetFlowScale);
        }

        private void run(BlockPos seedPos) {
            if (newFluidType.gravity >= 0) return; // only fluids that fall
            BlockPos startPos = resolveStartCell(seedPos);
            if (startPos == null) return; // no body here
            if (!collectBody(startPos)) {
                bodyTooBig = true;
                return;
            }
            // Suction must be known first, since it lowers the heads that candidates are queued
            // with.
            discoverPumpSuction();
            collectCandidates();
            // Needs the holes registered by collectCandidates, since full cells count only under
            // an empty hole.
            bodyFreeSurfaceHead = computeFreeSurfaceHead();
            reportPumpIntakeHeads();
            // Stress is measured before equalize changes any level.
            measurePipeStress();
            measureFragileStress();
            equalize();
            // commit runs before the reports, so ocean and buffer counts reflect units handed
            // back.
            commit();
            reportOceanExchange();
            reportJets();
            reportPumpBuffers();
            chooseReseedPos(startPos);
        }

        // --- CELL COLLECTION ---------------------------------------------------------

        private boolean isBodyCandidate(BlockPos candidatePosition) {
            return !isExcluded.test(candidatePosition)
                    && grid.isSameFluid(candidatePosition, newFluidType)
                    && !grid.isOcean(candidatePosition, newFluidType);
        }

        /**
         * Picks the cell the body starts from: the seed itself, else a full
         * neighbor, else the first partial neighbor. {@code null} if none.
         */
        private BlockPos resolveStartCell(BlockPos seedPos) {
            if (isBodyCandidate(seedPos)) return seedPos;
            BlockPos fractionalFallback = null;
            for (EnumFacing facing : EnumFacing.field_82609_l) {
                BlockPos adjacentPos = seedPos.func_177972_a(facing);
                if (!isBodyCandidate(adjacentPos)) continue;
                // A full neighbor is preferred because only full cells expand the flood fill, so a
                // partial start yields a one-cell body.
                if (grid.getConceptualLevel(adjacentPos) >= FULL_LEVEL) return adjacentPos;
                if (fractionalFallback == null) fractionalFallback = adjacentPos;
            }
            return fractionalFallback;
        }

        /**
         * Flood fill of the body. Expands only from full cells; partial cells
         * are included but not expanded. Returns false if the body exceeds the cap.
         */
        private boolean collectBody(BlockPos startPos) {
            ArrayDeque<BlockPos> pendingCells = new ArrayDeque<BlockPos>();
            bodyCells.add(startPos);
            trackBodyHeight(startPos);
            pendingCells.add(startPos);

            while (!pendingCells.isEmpty()) {
                BlockPos cellPos = pendingCells.poll();
                int conceptualLevel = grid.getConceptualLevel(cellPos);
                // Both maps start equal. commit later compares them.
                originalLevels.put(cellPos, conceptualLevel);
                workingLevels.put(cellPos, conceptualLevel);

                if (conceptualLevel < FULL_LEVEL) continue; // surface cell: not expanded

                for (EnumFacing facing : EnumFacing.field_82609_l) {
                    BlockPos neighbor = cellPos.func_177972_a(facing);
                    if (bodyCells.contains(neighbor)) continue; // already visited
                    if (isExcluded.test(neighbor)) {
                        // At most 64 excluded same-fluid contacts are recorded.
                        if (excludedFluidContacts.size() < 64
                                && grid.isSameFluid(neighbor, newFluidType)) {
                            excludedFluidContacts.add(neighbor.func_185334_h());
                        }
                        continue;
                    }
                    if (!grid.isSameFluid(neighbor, newFluidType)) continue;
                    if (!grid.facesAllowCrossing(cellPos, neighbor)) continue;

                    if (grid.isOcean(neighbor, newFluidType)) {
                        if (useOcean) rememberOceanContact(neighbor);
                        continue; // the ocean is not part of the body
                    }
                    // Size is checked before adding and includes the start cell, so a body of
                    // exactly maximumBodyCells passes.
                    if (bodyCells.size() >= maximumBodyCells) return false;
                    bodyCells.add(neighbor);
                    trackBodyHeight(neighbor);
                    pendingCells.add(neighbor);
                }
            }
            return true;
        }

        private void trackBodyHeight(BlockPos cellPos) {
            if (cellPos.func_177956_o() < bodyMinY) bodyMinY = cellPos.func_177956_o();
            if (cellPos.func_177956_o() > bodyMaxY) bodyMaxY = cellPos.func_177956_o();
        }

        /** Keeps the highest ocean contact per column. */
        private void rememberOceanContact(BlockPos oceanPos) {
            // x goes in the upper 32 bits and z in the lower 32, so each column gets its own key.
            long columnKey = ((long) oceanPos.func_177958_n() << 32)
                    ^ (oceanPos.func_177952_p() & 0xFFFFFFFFL);
            BlockPos knownContact = oceanContactPerColumn.get(columnKey);
            if (knownContact == null || oceanPos.func_177956_o() > knownContact.func_177956_o()) {
                oceanContactPerColumn.put(columnKey, oceanPos);
            }
        }

        /**
         * The surface head of the ocean column above a contact: climbs through
         * ocean and full cells and stops at a partial cell, a blocked face or
         * anything that is not the fluid.
         */
        private int oceanSurfaceHead(BlockPos oceanPos) {
            BlockPos cursor = oceanPos;
            // Example: a contact at y=60, ocean up to y=62, then a level-3 cell at y=63 gives 63 *
            // 8 + 3 = 507. If the scan limit stops the climb, the last cell reached counts as
            // full.
            int surfaceLevel = FULL_LEVEL;
            for (int scan = 0; scan < oceanSurfaceScanLimit; scan++) {
                BlockPos upperPos = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(cursor, newFluidType);
                if (!grid.facesAllowCrossing(cursor, upperPos)) break; // boca obstruida: superficie arriba
                if (grid.isOcean(upperPos, newFluidType)) {
                    cursor = upperPos;
                    surfaceLevel = FULL_LEVEL;
                    continue;
                }
                if (!grid.isSameFluid(upperPos, newFluidType)) break; // aire/inexistente: superficie
                cursor = upperPos;
                surfaceLevel = grid.getConceptualLevel(upperPos);
                if (surfaceLevel < FULL_LEVEL) break; // partial cell is the surface
            }
            return headOf(cursor, surfaceLevel);
        }


        private void collectCandidates() {
            for (BlockPos cellPos : new ArrayList<BlockPos>(bodyCells)) {
                int levelAtStart = workingLevels.get(cellPos);
                // Partial cells are both donor and receiver. Full cells register their holes and
                // donate only when open above.
                if (levelAtStart < FULL_LEVEL) {
                    pushDonor(cellPos);
                    pushReceiver(cellPos);
                } else {
                    discoverHolesAround(cellPos);
                }
            }
            discoverPumpOutlets();

            int highestOceanHead = Integer.MIN_VALUE;
            int lowestOceanHead = Integer.MAX_VALUE;

            for (BlockPos oceanPos : oceanContactPerColumn.values()) {
                int surfaceHead = oceanSurfaceHead(oceanPos);
                if (surfaceHead > highestOceanHead) {
                    highestOceanHead = surfaceHead;
                    oceanDonorPos = oceanPos;
                }
                if (surfaceHead < lowestOceanHead) {
                    lowestOceanHead = surfaceHead;
                    oceanSinkPos = oceanPos;
                }
            }

            // Stays Integer.MIN_VALUE, equal to INVALID_HEAD, when there is no ocean contact.
            highestOceanSurfaceHead = highestOceanHead;

            if (oceanDonorPos != null) {
                // With oceanLevelsPerPass at 0 the ocean only absorbs.
                if (HydrostaticPressure.oceanLevelsPerPass > 0) {
                    donors.add(new Candidate(oceanDonorPos, true, highestOceanHead, random.nextInt()));
                }
                // Donor and sink can be the same contact when one column touches the body.
                // equalize then sets ocean-to-ocean pairs aside.
                receivers.add(new Candidate(oceanSinkPos, true, lowestOceanHead, random.nextInt()));
            }
        }

        /**
         * Registers the enterable neighbors of a full cell as receiving holes,
         * marks those with a free exit as jet outlets, and remembers fragile
         * blocks it presses against.
         */
        private void discoverHolesAround(BlockPos fullCellPos) {
            BlockPos belowPos = RealisticFiniteFluidFunctions
                    .getPositionOnGravityDirection(fullCellPos, newFluidType);
            BlockPos abovePos = RealisticFiniteFluidFunctions
                    .getPositionAgainstGravityDirection(fullCellPos, newFluidType);
            List<EnumFacing> openFaces = new ArrayList<EnumFacing>(6);
            for (EnumFacing facing : EnumFacing.field_82609_l) {
                BlockPos adjacentPos = fullCellPos.func_177972_a(facing);
                // Cells outside y 0..255 are never holes.
                if (adjacentPos.func_177956_o() < 0 || adjacentPos.func_177956_o() > 255
                        || isExcluded.test(adjacentPos)
                        || grid.isSameFluid(adjacentPos, newFluidType)) {
                    continue;
                }
                // Blocked neighbors that are fragile are remembered for the stress check.
                if (!grid.canEnter(fullCellPos, adjacentPos, newFluidType, FULL_LEVEL, false)) {
                    if (grid.isFragileBlock(adjacentPos)) {
                        rememberFragileContact(adjacentPos, fullCellPos, facing);
                    }
                    continue;
                }
                openFaces.add(facing);
            }
            // Only a cell with exactly one open face is a confined nozzle.
            boolean isConfinedNozzle = openFaces.size() == 1;
            if (HydrostaticPressure.pipeOutletDebug && grid.isPipe(fullCellPos)) {
                System.out.println("[RFF Tubo] celda llena " + fullCellPos
                        + " | caras abiertas=" + openFaces
                        + " | boquilla confinada=" + isConfinedNozzle);
            }
            for (EnumFacing facing : openFaces) {
                BlockPos holePos = fullCellPos.func_177972_a(facing);
                // A hole keeps the first full cell that registered it as its entry.
                if (bodyCells.contains(holePos) || holeEntries.containsKey(holePos)) continue;

                boolean isDownward = holePos.equals(belowPos);
                boolean isUpward = holePos.equals(abovePos);
                boolean hasFreeExit;
                if (isUpward) {
                    // Upward jets only from a pipe nozzle opening into open space.
                    hasFreeExit = FiniteFluidLogic.enableJets
                            && FiniteFluidLogic.enableUpwardJets
                            && isConfinedNozzle && isPipeNozzle(fullCellPos)
                            && opensIntoOpenSpace(holePos)
                            && hasFreeExitBeyond(holePos, facing);
                } else {
                    hasFreeExit = FiniteFluidLogic.enableJets
                            && isConfinedNozzle && hasFreeExitBeyond(holePos, facing);
                }
                if (HydrostaticPressure.pipeOutletDebug && grid.isPipe(fullCellPos)) {
                    System.out.println("[RFF Tubo]   hueco " + holePos + " dir=" + facing
                            + " | salidaLibre=" + hasFreeExit + " | abajo=" + isDownward);
                }

                // A pipe hole never emits a jet; it is filled instead.
                boolean holeIsPipe = grid.isPipe(holePos);
                if (holeIsPipe) hasFreeExit = false;
                boolean nozzleIsPipe = grid.isPipe(fullCellPos);

                if (isDownward && !hasFreeExit && !holeIsPipe && !nozzleIsPipe) {
                    // A plain hole below is left to gravity, not to pressure.
                    continue;
                }

                holeEntries.put(holePos, fullCellPos);
                originalLevels.put(holePos, 0);
                workingLevels.put(holePos, 0);
                if (hasFreeExit) {
                    outletDirections.put(holePos, facing);
                    // These outlets take water only as a jet. Without jet head, equalize drops
                    // them.
                    if (isDownward && !nozzleIsPipe) downwardOutlets.add(holePos);
                }
                pushReceiver(holePos);
            }
            // Succeeds only when the cell is open above. Otherwise the full cell is not queued as
            // a donor.
            pushDonor(fullCellPos);
        }

        /** Base head a pump pushes from, or {@link #INVALID_HEAD} if it cannot be known here. */
        private int pumpPushBaseHead(FluidPumpRegistry.PumpOutlet pump) {
            // Exact-head pumps push from the bottom of the outlet cell plus their head, ignoring
            // any surface.
            if (pump.ignoresNaturalHead) {
                return headOf(pump.outletPos, 0);
            }
            if (pump.intakeSurfaceHead != FluidPumpRegistry.PumpOutlet.UNKNOWN_HEAD) {
                return pump.intakeSurfaceHead;
            }
            if (useOcean && grid.isOcean(pump.intakePos, newFluidType)) {
                return oceanSurfaceHead(pump.intakePos);
            }
            if (grid.isSameFluid(pump.intakePos, newFluidType)) {
                // Same fluid but no surface head reported, so the pump does not push in this pass.
                return INVALID_HEAD;
            }
            // An intake outside the fluid uses the outlet bottom as base.
            return headOf(pump.outletPos, 0);
        }

        /**
         * Registers pumps: a pump that outputs into a pipe can donate its
         * buffered units into the body and fills its buffer from the intake;
         * a pump that outputs into the world drains the intake as a jet.
         */
        private void discoverPumpOutlets() {
            if (!FiniteFluidLogic.enableJets) return; // no jets: pumps do nothing

            for (FluidPumpRegistry.PumpOutlet pump : grid.getActivePumpOutlets()) {
                BlockPos pumpPos = pump.pumpPos;
                BlockPos intakePos = pump.intakePos;
                BlockPos outletPos = pump.outletPos;
								if (pump.ignoresNaturalHead) exactHeadPumps.add(pumpPos);

                // Pump pushing buffered units into a full pipe of the body.
                if (pump.outputsToPipe && bodyCells.contains(outletPos)
                        && workingLevels.getOrDefault(outletPos, 0) >= FULL_LEVEL
                        && grid.facesAllowCrossing(pumpPos, outletPos)) {
                    int bufferUnits = grid.getPumpBufferUnits(pumpPos, newFluidType);
                    int pushBaseHead = pumpPushBaseHead(pump);
                    if (bufferUnits > 0 && pushBaseHead != INVALID_HEAD) {
                        // Example: base 480 with headUnits 16 gives donor head 496.
                        pumpDonorHead.put(pumpPos, pushBaseHead + pump.headUnits);
                        pumpDonorRemaining.put(pumpPos, bufferUnits);
                        pushDonor(pumpPos);
                    }
                }

                // Pump drawing from a full intake cell of the body.
                if (!bodyCells.contains(intakePos)
                        || workingLevels.getOrDefault(intakePos, 0) < FULL_LEVEL
                        || !grid.facesAllowCrossing(intakePos, pumpPos)
                        || holeEntries.containsKey(pumpPos)) {
                    continue;
                }
                if (pump.outputsToPipe) {
                    int bufferSpace = grid.getPumpBufferSpace(pumpPos, newFluidType);
                    if (bufferSpace <= 0) continue; // buffer full: not a receiver
                    bufferPumpReceivers.add(pumpPos);
                    // Intake per pass is limited by both the free buffer space and the flow cap of
                    // the intake pipe.
                    bufferPumpSpace.put(pumpPos,
                            Math.min(bufferSpace, grid.getPipeFlowCap(intakePos)));
                    outletDirections.put(pumpPos, pump.direction);
                } else {
                    if (isExcluded.test(outletPos)) continue;
                    boolean sameFluidOutput = grid.isSameFluid(outletPos, newFluidType);
                    // A world outlet must be enterable space or a non-ocean cell of the same
                    // fluid.
                    if ((sameFluidOutput && grid.isOcean(outletPos, newFluidType))
                            || (!sameFluidOutput
                            && !grid.canEnter(pumpPos, outletPos, newFluidType, FULL_LEVEL, false))) {
                        continue; // outlet blocked or into the ocean
                    }
                    outletDirections.put(pumpPos, pump.direction);
                    pumpOutletPositions.put(pumpPos, outletPos);
                }
                // The intake is the pump's entry, so receiverHeadAt closes the pump once the
                // intake drops below full.
                holeEntries.put(pumpPos, intakePos);
                originalLevels.put(pumpPos, 0);
                workingLevels.put(pumpPos, 0);
                pumpHeadBonus.put(pumpPos, pump.headUnits);
                pushReceiver(pumpPos);
            }
        }

        /**
         * Gives every pipe of a pump's suction network a head bonus when the
         * network is primed (no enterable opening) and touches this body.
         * The bonus is the pump head, capped by the fluid's suction limit
         * unless the pump ignores it.
         */
        private void discoverPumpSuction() {
            // Example: a limit of 10.3 blocks gives floor(82.4) = 82 units.
            int suctionLimitUnits =
                    (int) Math.floor(FluidPhysics.maximumSuctionBlocks(newFluidType)
                            * FULL_LEVEL);
            if (suctionLimitUnits <= 0) return;

            for (FluidPumpRegistry.PumpOutlet pump : grid.getActivePumpOutlets()) {
                BlockPos intakePos = pump.intakePos;
                if (!grid.isPipe(intakePos)
                        || !grid.facesAllowCrossing(intakePos, pump.pumpPos)) {
                    continue;
                }
                // Pumps that ignore the suction limit apply their full head.
                int bonus = grid.ignoresSuctionLimit(pump.pumpPos)
                        ? pump.headUnits
                        : Math.min(suctionLimitUnits, pump.headUnits);
                if (bonus <= 0) continue; // without power there is no suction

                // Suction pipe network starting from the intake
                List<BlockPos> network = new ArrayList<BlockPos>();
                Set<BlockPos> visited = new HashSet<BlockPos>();
                ArrayDeque<BlockPos> frontier = new ArrayDeque<BlockPos>();
                visited.add(intakePos);
                frontier.add(intakePos);
                // The search stops at 512 pipes, and a larger network is judged by its first 512.
                while (!frontier.isEmpty()
                        && network.size() < SUCTION_NETWORK_MAXIMUM_PIPES) {
                    BlockPos tubePos = frontier.poll();
                    network.add(tubePos);
                    for (EnumFacing facing : EnumFacing.field_82609_l) {
                        BlockPos adjacentPos = tubePos.func_177972_a(facing);
                        if (visited.contains(adjacentPos)) continue;
                        if (!grid.isPipe(adjacentPos)) continue;
                        if (!grid.facesAllowCrossing(tubePos, adjacentPos)) continue;
                        visited.add(adjacentPos);
                        frontier.add(adjacentPos);
                    }
                }
                // The network is primed only if no pipe opens into enterable space.
                boolean closed = true;
                boolean dives = false;
                search:
                for (BlockPos tubePos : network) {
                    if (bodyCells.contains(tubePos)) dives = true;
                    for (EnumFacing facing : EnumFacing.field_82609_l) {
                        BlockPos adjacentPos = tubePos.func_177972_a(facing);
                        // The pump itself does not count as an opening.
                        if (adjacentPos.equals(pump.pumpPos)) continue;
                        if (grid.isPipe(adjacentPos)) continue;
                        if (!grid.facesAllowCrossing(tubePos, adjacentPos)) continue;
                        if (!grid.isSameFluid(adjacentPos, newFluidType)) {
                            if (grid.canEnter(tubePos, adjacentPos, newFluidType, FULL_LEVEL, false)) {
                                closed = false;
                                break search;
                            }
                            continue;
                        }
                        if (bodyCells.contains(adjacentPos)) dives = true;
                    }
                }
                // Both conditions are needed: no opening, and at least one pipe in or touching the
                // body.
                if (!closed || !dives) {
                    continue;
                }
                for (BlockPos tubePos : network) {
                    // Where networks of several pumps overlap, each pipe keeps the largest bonus.
                    suctionBonus.merge(tubePos, bonus, Math::max);
                    grid.onSuctionCell(tubePos);
                }
            }
        }

        /** Highest free surface head of the body (skipping suction pipes),
         *  raised to the highest ocean surface. {@code INVALID_HEAD} if none. */
        private int computeFreeSurfaceHead() {
            int freeSurfaceHead = INVALID_HEAD;
            for (BlockPos cellPos : bodyCells) {
                // Suction pipes are skipped, since their level is held by pump suction rather than
                // by the body's surface.
                if (suctionBonus.containsKey(cellPos)) continue;
                int conceptualLevel = workingLevels.getOrDefault(cellPos, 0);
                if (conceptualLevel <= 0) continue;
                // A full cell counts only under an empty registered hole.
                if (conceptualLevel < FULL_LEVEL || isOpenAbove(cellPos)) {
                    freeSurfaceHead = Math.max(freeSurfaceHead, headOf(cellPos, conceptualLevel));
                }
            }
            if (highestOceanSurfaceHead != INVALID_HEAD) {
                freeSurfaceHead = Math.max(freeSurfaceHead, highestOceanSurfaceHead);
            }
            return freeSurfaceHead;
        }

        /** Reports the body's free surface head to the pumps whose intake is in the body. */
        private void reportPumpIntakeHeads() {
            if (bodyFreeSurfaceHead == INVALID_HEAD) return;
            for (FluidPumpRegistry.PumpOutlet pump : grid.getActivePumpOutlets()) {
                if (!bodyCells.contains(pump.intakePos)
                        || !grid.facesAllowCrossing(pump.intakePos, pump.pumpPos)) {
                    continue;
                }
                // Kept for effectivePumpJetHead and also reported to the grid.
                pumpIntakeSurfaceHeads.put(pump.pumpPos, bodyFreeSurfaceHead);
                grid.onPumpIntakeHead(pump.pumpPos, bodyFreeSurfaceHead);
            }
        }

        /**
         * Head difference of a pump jet. Exact-head pumps use their head;
         * with a known intake surface the head is surface minus outlet plus
         * the pump head (at least 1); otherwise just the pump head.
         */
        private int effectivePumpJetHead(BlockPos pumpPos) {
            if (exactHeadPumps.contains(pumpPos)) {
                return pumpHeadBonus.get(pumpPos);
            }
            int bonus = pumpHeadBonus.get(pumpPos);
            Integer intakeSurfaceHead = pumpIntakeSurfaceHeads.get(pumpPos);
            BlockPos outletPos = pumpOutletPositions.get(pumpPos);
            if (intakeSurfaceHead != null && outletPos != null) {
                // Example: intake surface 520, outlet at y=62 (head 496), pump head 8 gives 520 -
                // 496 + 8 = 32. The result is never below 1.
                return Math.max(1, intakeSurfaceHead - headOf(outletPos, 0) + bonus);
            }
            return bonus;
        }

        // --- PIPE STRESS ----------------------------------------------------------

        /** A pipe cell whose pressure is near or over its limit. */
        private static final class PipeStressReading {
            final BlockPos pos;
            final double ratio;
            final boolean isSuction;

            PipeStressReading(BlockPos pos, double ratio, boolean isSuction) {
                this.pos = pos;
                this.ratio = ratio;
                this.isSuction = isSuction;
            }
        }

        /**
         * Compares the pressure in full pipe cells with their burst limit, or
         * for suction pipes the height above the surface with their collapse
         * limit, and reports those at or above the warning fraction.
         */
        private void measurePipeStress() {
            if (!FiniteFluidLogic.enablePipeFailure) return;

            int freeSurfaceHead = bodyFreeSurfaceHead;
            if (highestOceanSurfaceHead != INVALID_HEAD) {
                freeSurfaceHead = Math.max(freeSurfaceHead, highestOceanSurfaceHead);
            }
            // Pushing pumps can raise the pressure above the free surface.
            int pushReferenceHead = freeSurfaceHead;
            for (int pumpHead : pumpDonorHead.values()) {
                pushReferenceHead = Math.max(pushReferenceHead, pumpHead);
            }
            if (pushReferenceHead == INVALID_HEAD) return;

            List<PipeStressReading> readings = new ArrayList<PipeStressReading>();
            PipeStressReading worstReading = null;
            for (BlockPos cellPos : bodyCells) {
                // Uses start-of-pass levels, and only full pipe cells are checked.
                if (originalLevels.getOrDefault(cellPos, 0) < FULL_LEVEL
                        || !grid.isPipe(cellPos)) {
                    continue;
                }
                BlockPos abovePos = RealisticFiniteFluidFunctions
                        .getPositionAgainstGravityDirection(cellPos, newFluidType);
                if (grid.isSameFluid(abovePos, newFluidType) && !grid.isPipe(abovePos)) {
                    continue; // covered by fluid outside the pipe
                }
                boolean isSuctionPipe = suctionBonus.containsKey(cellPos);
                int underPressureUnits;
                double stressLimitKilopascals;
                if (isSuctionPipe) {
                    if (freeSurfaceHead == INVALID_HEAD) continue;
                    // Height of the pipe top above the surface. Example: a pipe at y=70 (top 568)
                    // over a surface at 520 gives 48 units, 6 blocks, capped by the suction bonus.
                    int depthUnits = headOf(cellPos, FULL_LEVEL) - freeSurfaceHead;
                    underPressureUnits = Math.min(suctionBonus.get(cellPos),
                            Math.max(0, depthUnits));
                    stressLimitKilopascals = grid.getPipeCollapseKilopascals(cellPos);
                } else {
                    // Example: reference 520 and a pipe at y=60 (base 480) give 40 units, 5 blocks
                    // of fluid.
                    underPressureUnits = Math.max(0,
                            pushReferenceHead - headOf(cellPos, 0));
                    stressLimitKilopascals = grid.getPipeBurstKilopascals(cellPos);
                }
                if (underPressureUnits <= 0) continue;
                double pressureKilopascals = FluidPhysics.pressureKilopascals(newFluidType,
                        underPressureUnits / (double) FULL_LEVEL);
                double stressRatio = pressureKilopascals
                        / (stressLimitKilopascals * HydrostaticPressure.pipePressureLimitMultiplier);
                // Reports from the warning fraction of limit times multiplier. Only the largest
                // ratio is flagged as the worst.
                if (stressRatio >= HydrostaticPressure.pipeStressWarningFraction) {
                    PipeStressReading reading = new PipeStressReading(cellPos, stressRatio, isSuctionPipe);
                    readings.add(reading);
                    if (worstReading == null || stressRatio > worstReading.ratio) {
                        worstReading = reading;
                    }
                }
            }
            for (PipeStressReading reading : readings) {
                grid.onPipeStress(reading.pos, reading.ratio, reading.isSuction,
                        reading == worstReading);
            }
        }

        // --- FRAGILE BLOCKS -------------------------------------------------------

        /**
         * Remembers a fragile block pressed by a full cell, keeping the lowest
         * such cell per block.
         */
        private void rememberFragileContact(BlockPos fragilePos,
                                            BlockPos waterCellPos, EnumFacing fragileFacing) {
            // Same fluid on the far side balances the pressure.
            if (grid.isSameFluid(fragilePos.func_177972_a(fragileFacing), newFluidType)) return;
            BlockPos knownCellPos = fragileContacts.get(fragilePos);
            // The lowest cell is kept because it has the largest head above it.
            if (knownCellPos == null || waterCellPos.func_177956_o() < knownCellPos.func_177956_o()) {
                fragileContacts.put(fragilePos.func_185334_h(), waterCellPos.func_185334_h());
            }
        }

        /** Reports fragile blocks whose pressure reaches their breaking limit. */
        private void measureFragileStress() {
            if (fragileContacts.isEmpty()) return;
            int referenceHead = bodyFreeSurfaceHead;
            for (int pumpHead : pumpDonorHead.values()) {
                referenceHead = Math.max(referenceHead, pumpHead);
            }
            if (referenceHead == INVALID_HEAD) return;
            for (Map.Entry<BlockPos, BlockPos> contact : fragileContacts.entrySet()) {
                BlockPos fragilePos = contact.getKey();
                BlockPos waterCellPos = contact.getValue();
                // Example: reference 520 against a cell at y=60 gives 40 units, 5 blocks.
                int pressureHeadUnits = referenceHead - headOf(waterCellPos, 0);
                if (pressureHeadUnits <= 0) continue;
                double pressureKilopascals = FluidPhysics.pressureKilopascals(
                        newFluidType, pressureHeadUnits / (double) FULL_LEVEL);
                double breakingStrength = grid.getFragileBreakingKilopascals(fragilePos);
                // Zero or negative strength reads as unlimited stress, so such a block is always
                // reported once pressed.
                double stressRatio = breakingStrength > 0.0
                        ? pressureKilopascals / breakingStrength : Double.MAX_VALUE;
                if (stressRatio >= 1.0) {
                    grid.onFragileStress(fragilePos, stressRatio, newFluidType, waterCellPos);
                }
            }
        }

        // --- GEOMETRY AND HEADS ---------------------------------------------------

        /** True if no horizontal neighbor of the nozzle holds the same fluid. */
        private boolean isPipeNozzle(BlockPos nozzlePos) {
            for (EnumFacing facing : EnumFacing.field_176754_o) {
                if (grid.isSameFluid(nozzlePos.func_177972_a(facing), newFluidType)) return false;
            }
            return true;
        }

        /** True if at least two horizontal sides of the hole are enterable. */
        private boolean opensIntoOpenSpace(BlockPos holePos) {
            int openSides = 0;
            for (EnumFacing facing : EnumFacing.field_176754_o) {
                BlockPos sidePos = holePos.func_177972_a(facing);
                if (!isExcluded.test(sidePos)
                        && !grid.isSameFluid(sidePos, newFluidType)
                        && grid.canEnter(holePos, sidePos, newFluidType, FULL_LEVEL, false)) {
                    openSides++;
                }
            }
            return openSides >= 2;
        }

        /** True if the cell beyond the hole can take a jet: enterable space or
         *  a partial non-ocean cell of the fluid, and not a pipe. */
        private boolean hasFreeExitBeyond(BlockPos holePos, EnumFacing facing) {
            if (grid.isPipe(holePos.func_177972_a(facing))) return false;
            BlockPos beyondPos = holePos.func_177972_a(facing);
            if (isExcluded.test(beyondPos)) return false;
            // A partial non-ocean cell of the same fluid can catch a jet. A full or ocean cell
            // cannot.
            if (grid.isSameFluid(beyondPos, newFluidType)) {
                return !grid.isOcean(beyondPos, newFluidType)
                        && grid.getConceptualLevel(beyondPos) < FULL_LEVEL;
            }
            return grid.canEnter(holePos, beyondPos, newFluidType, FULL_LEVEL, false);
        }

        /** True if the cell above is a hole that is still empty. */
        private boolean isOpenAbove(BlockPos cellPos) {
            BlockPos abovePos = RealisticFiniteFluidFunctions
                    .getPositionAgainstGravityDirection(cellPos, newFluidType);
            return holeEntries.containsKey(abovePos)
                    && workingLevels.getOrDefault(abovePos, 0) == 0;
        }

        /** Current donor head of a cell or pump; {@link #INVALID_HEAD} if it
         *  cannot give water. */
        private int donorHeadAt(BlockPos cellPos) {
            if (pumpDonorHead.containsKey(cellPos)) {
                return pumpDonorRemaining.getOrDefault(cellPos, 0) > 0
                        ? pumpDonorHead.get(cellPos) : INVALID_HEAD;
            }
            int conceptualLevel = workingLevels.getOrDefault(cellPos, 0);
            if (conceptualLevel <= 0) return INVALID_HEAD;
            if (conceptualLevel < FULL_LEVEL
                    || isOpenAbove(cellPos) && !suctionBonus.containsKey(RealisticFiniteFluidFunctions
                            .getPositionAgainstGravityDirection(cellPos, newFluidType))) {
                // Only a surface can give water: a partial cell, or a full cell whose registered
                // hole above is still empty. A full covered cell returns INVALID_HEAD, so water
                // leaves the body at its top while holes lower down receive it. A full cell under
                // a primed suction pipe gives nothing either: it stays that pipe's full entry.
                // Suction lowers the donor head of suction pipes, so they hold on to their water.
                return headOf(cellPos, conceptualLevel) - suctionBonus.getOrDefault(cellPos, 0);
            }
            return INVALID_HEAD; // full and covered
        }

        /** Current receiver head of a cell, hole or pump; {@link #INVALID_HEAD}
         *  if it cannot take water. */
        private int receiverHeadAt(BlockPos cellPos) {
            int conceptualLevel = workingLevels.getOrDefault(cellPos, 0);
            if (conceptualLevel >= FULL_LEVEL) return INVALID_HEAD;
            BlockPos entryPos = holeEntries.get(cellPos);
            // A hole can only be reached while the cell it is entered from is still full. A
            // drained entry closes it.
            if (conceptualLevel == 0 && entryPos != null
                    && workingLevels.getOrDefault(entryPos, 0) < FULL_LEVEL) {
                return INVALID_HEAD; // its entry is no longer full
            }
            JetTally tally = jetTallies.get(cellPos);
            // A jet outlet stops receiving once its tally reaches the capacity set by its first
            // unit.
            if (tally != null && tally.units >= tally.capacity) return INVALID_HEAD;
            // Buffer pump with no space left.
            if (bufferPumpReceivers.contains(cellPos)
                    && pumpBufferIn.getOrDefault(cellPos, 0) >= bufferPumpSpace.get(cellPos)) {
                return INVALID_HEAD;
            }
            // Pumps take water at a fixed, very low head of -0x20000000 (-536870912), so they sort
            // ahead of every ordinary hole. With y in 0..255 a full cell's head is at most 2048,
            // so donorHead minus this value stays far from int overflow.
            if (pumpHeadBonus.containsKey(cellPos)) return PUMP_RECEIVER_HEAD;
            // The receiver head counts the unit about to arrive (level + 1), so two level surfaces
            // see no difference. Example: a cell at y=10 with level 3 donates at head 83 but
            // receives at 84; a second such cell gives 83 - 84 = -1 and nothing moves back and
            // forth. Suction subtracts from the head, so primed suction pipes fill first.
            return headOf(cellPos, conceptualLevel + 1) - suctionBonus.getOrDefault(cellPos, 0);
        }

        private void pushDonor(BlockPos pos) {
            int head = donorHeadAt(pos);
            if (head != INVALID_HEAD) donors.add(new Candidate(pos, false, head, random.nextInt()));
        }

        private void pushReceiver(BlockPos pos) {
            int head = receiverHeadAt(pos);
            if (head != INVALID_HEAD) receivers.add(new Candidate(pos, false, head, random.nextInt()));
        }

        // --- EQUALIZATION ---------------------------------------------------------

        private int computeEqualizationBudget() {
            // Sets how many units may move between cells in this pass, from the difference between
            // the highest donor and the lowest ordinary receiver. Example with defaults (maximum
            // 16, 3 per sqrt block, strength 1, scale 1, viscosity factor 1): a difference of 32
            // units is 4 blocks, sqrt 2, configured 6, curve 16 + (6 - 16) * 1 = 6. At strength
            // 0.5 the curve gives 16 - 5 = 11. The result always lies in
            // 1..maximumEqualizationLevels.
            double viscosityFactor = FluidPhysics.viscosityFlowFactor(newFluidType);
            // With no curve or no donor, the budget is the maximum scaled by viscosity, kept
            // within 1..maximum.
            if (HydrostaticPressure.equalizationCurveStrength <= 0.0F || donors.isEmpty()) {
                return MathHelper.func_76125_a(
                        (int) Math.round(maximumEqualizationLevels * viscosityFactor),
                        1, maximumEqualizationLevels);
            }

            int highestDonorHead = donors.peek().head;
            int lowestReceiverHead = Integer.MAX_VALUE;
            for (Candidate receiver : receivers) {
                // Jet outlets and pumps are left out so that a low nozzle does not set the budget.
                // Ocean sinks still count.
                if (!receiver.isOcean
                        && (outletDirections.containsKey(receiver.pos)
                        || pumpHeadBonus.containsKey(receiver.pos))) {
                    continue;
                }
                lowestReceiverHead = Math.min(lowestReceiverHead, receiver.head);
            }

            // If only outlets or pumps are receivers, the flat budget applies.
            if (lowestReceiverHead == Integer.MAX_VALUE) {
                return MathHelper.func_76125_a(
                        (int) Math.round(maximumEqualizationLevels * viscosityFactor),
                        1, maximumEqualizationLevels);
            }

            // A negative difference counts as 0. The configured budget is then 0, and at strength
            // 1 the clamp raises the result to 1.
            double headDifferenceBlocks = Math.max( 0,
                    highestDonorHead - lowestReceiverHead) / (double) FULL_LEVEL;
            double configuredBudget = HydrostaticPressure.equalizationFlowPerSqrtBlock
                    * Math.sqrt(headDifferenceBlocks) * jetFlowScale;
            // Strength blends from the flat maximum (0) to the square-root rule (1). Values above
            // 1 overshoot, and the clamp keeps the result in range.
            double curveBudget = maximumEqualizationLevels
                    + (configuredBudget - maximumEqualizationLevels)
                    * HydrostaticPressure.equalizationCurveStrength;
            curveBudget *= viscosityFactor;
            return MathHelper.func_76125_a((int) Math.round(curveBudget),
                    1, maximumEqualizationLevels);
        }

        private void equalize() {
            // The budget is fixed once per pass, from the queues as they stand before any unit
            // moves.
            int equalizationBudget = computeEqualizationBudget();
            // unitsLeft counts every unit, including jets, the ocean and pump buffers. The
            // equalization budget counts only cell-to-cell moves.
            int unitsLeft = maximumLevels;
            // Guard against an endless loop on inconsistent data.
            int safetyCounter = maximumLevels * 16 + 64;
            List<Candidate> postponedReceivers = new ArrayList<Candidate>();
            // Each iteration either moves a unit, or drops, requeues or sets aside one entry, and
            // the safety counter bounds the total. With the default 64 units it allows 64 * 16 +
            // 64 = 1088 iterations.
            while (unitsLeft > 0 && safetyCounter-- > 0) {
                if (donors.isEmpty() || receivers.isEmpty()) break;

                Candidate donor = donors.peek();
                // Queued heads go stale as levels change. Ocean candidates keep their fixed head.
                // Any other front entry whose current head differs is dropped and, if still valid,
                // queued again with the current head, so the front entry is accurate before a unit
                // moves.
                int donorHead = donor.isOcean ? donor.head : donorHeadAt(donor.pos);
                if (donorHead != donor.head) {
                    donors.poll();
                    if (donorHead != INVALID_HEAD) donors.add(donor.withHead(donorHead));
                    continue;
                }
                Candidate receiver = receivers.peek();
                int receiverHead = receiver.isOcean ? receiver.head : receiverHeadAt(receiver.pos);
                // Same check for the receiver. An entry that turned INVALID_HEAD (full, jet
                // capacity reached, entry no longer full, buffer full) leaves the queue until a
                // later push adds it again.
                if (receiverHead != receiver.head) {
                    receivers.poll();
                    if (receiverHead != INVALID_HEAD) receivers.add(receiver.withHead(receiverHead));
                    continue;
                }
                if (donor.isOcean && receiver.isOcean) {
                    // Ocean to ocean moves nothing; try the next receiver.
                    postponedReceivers.add(receivers.poll());
                    continue;
                }
                if (!donor.isOcean && !receiver.isOcean && donor.pos.equals(receiver.pos)) {
                    // A cell cannot feed itself.
                    postponedReceivers.add(receivers.poll());
                    continue;
                }
                int headDifference = donorHead - receiverHead;
                // The front pair is the highest donor and the lowest receiver. When their
                // difference is below the minimum, no other pair can reach it, so the pass stops.
                if (headDifference < FiniteFluidLogic.minimumHeadDifference) break; // balanced

                EnumFacing outletDirection = receiver.isOcean ? null : outletDirections.get(receiver.pos);
                boolean isEmptyOutlet = outletDirection != null
                        && workingLevels.getOrDefault(receiver.pos, 0) == 0;
                boolean isPumpOutlet = !receiver.isOcean && pumpHeadBonus.containsKey(receiver.pos);
                boolean jetHeadReached = isPumpOutlet || headDifference >= FiniteFluidLogic.jetMinimumHeadDifference;
                BlockPos debugEntryPos = holeEntries.get(receiver.pos);
                if (HydrostaticPressure.pipeOutletDebug && debugEntryPos != null
                        && grid.isPipe(debugEntryPos)) {
                    System.out.println("[RFF Tubo] hueco " + receiver.pos + " desde tubo "
                            + debugEntryPos + " | donante " + donor.pos + " head=" + donor.head
                            + " | receptor head=" + receiver.head + " | diferencia=" + headDifference
                            + " (chorro desde " + FiniteFluidLogic.jetMinimumHeadDifference
                            + ") | salidaVac\u00eda=" + isEmptyOutlet + " | alcanzaChorro=" + jetHeadReached);
                }
                // An empty downward or jet outlet without enough head takes nothing.
                if (isEmptyOutlet && !jetHeadReached
                        && (downwardOutlets.contains(receiver.pos)
                        || grid.isJetOutlet(receiver.pos))) {
                    // The receiver is dropped, not requeued. It comes back only if a later move
                    // pushes it again.
                    receivers.poll();
                    continue;
                }
                // A jet needs an outlet that is still empty. Once an outlet holds water it fills
                // like an ordinary hole. Pumps always count as having enough head, and their level
                // never rises, so they stay jet receivers.
                boolean sendsToJet = isEmptyOutlet && jetHeadReached;
                // Once the equalization budget is spent, only jet and buffer units keep flowing.
                // Other receivers are dropped from the queue rather than retried, so the loop can
                // still reach a jet outlet queued behind them.
                if (!sendsToJet && equalizationUnitsMoved >= equalizationBudget) {
                    receivers.poll();
                    continue;
                }
                donors.poll();
                receivers.poll();
                takeOneUnitFromDonor(donor);
                if (sendsToJet && bufferPumpReceivers.contains(receiver.pos)) {
                    // Buffer pumps store the unit instead of emitting a jet.
                    pumpBufferIn.merge(receiver.pos, 1, Integer::sum);
                } else if (sendsToJet) {
                    // Pump jets use the pump's effective head. Other jets use the
                    // donor-to-receiver difference at this step.
                    int jetHeadDifference = isPumpOutlet
                            ? effectivePumpJetHead(receiver.pos)
                            : headDifference;
                    sendOneUnitToJet(receiver.pos, outletDirection, jetHeadDifference);
                } else {
                    giveOneUnitToReceiver(receiver);
                    equalizationUnitsMoved++;
                }
                unitsLeft--;
                unitsMoved++;
                // Heads changed: retry the postponed receivers.
                receivers.addAll(postponedReceivers);
                postponedReceivers.clear();
                // The ocean keeps donating up to its per-pass cap.
                if (donor.isOcean) {
                    if (oceanUnitsTaken < HydrostaticPressure.oceanLevelsPerPass) donors.add(donor);
                } else {
                    // Donor and receiver are offered again with their new heads. pushDonor and
                    // pushReceiver leave them out if they can no longer give or take.
                    pushDonor(donor.pos);
                }
                if (receiver.isOcean) {
                    receivers.add(receiver);
                } else {
                    pushReceiver(receiver.pos);
                }
            }
        }

        /** Takes one unit from the donor; a cell that empties becomes a hole
         *  over the cell below it. */
        private void takeOneUnitFromDonor(Candidate donor) {
            if (pumpDonorHead.containsKey(donor.pos)) {
                // A pump donor changes only its buffer counters. No cell level changes.
                pumpDonorRemaining.merge(donor.pos, -1, Integer::sum);
                pumpBufferOut.merge(donor.pos, 1, Integer::sum);
                return;
            }
            if (donor.isOcean) {
                oceanUnitsTaken++;
                return;
            }
            int newDonorLevel = workingLevels.get(donor.pos) - 1;
            workingLevels.put(donor.pos, newDonorLevel);
            // The emptied cell becomes a hole entered from below. The cell below now counts as
            // open above and is offered as a donor.
            if (newDonorLevel == 0) {
                BlockPos belowPos = RealisticFiniteFluidFunctions
                        .getPositionOnGravityDirection(donor.pos, newFluidType);
                holeEntries.put(donor.pos, belowPos);
                if (bodyCells.contains(belowPos)) pushDonor(belowPos);
            }
        }

        /** Raises the receiver by one unit. */
        private void giveOneUnitToReceiver(Candidate receiver) {
            if (receiver.isOcean) {
                oceanUnitsAbsorbed++;
                return;
            }
            int newReceiverLevel = workingLevels.getOrDefault(receiver.pos, 0) + 1;
            workingLevels.put(receiver.pos, newReceiverLevel);
            // A filled hole joins the body, so processSeeds drops it from the queues and it can
            // become a reseed cell.
            bodyCells.add(receiver.pos);
            grid.onPressureFilled(receiver.pos);
            BlockPos entryPos = holeEntries.get(receiver.pos);
            // Both the hole and the cell it is entered from are reported as filled.
            if (entryPos != null) {
                grid.onPressureFilled(entryPos);
            }
            if (newReceiverLevel >= FULL_LEVEL) {
                // Now full: its own neighbors become holes.
                discoverHolesAround(receiver.pos);
            }
        }

        /** Sends one unit into the jet of an outlet, creating its tally with a
         *  capacity from the head difference and the nozzle's pipe limits. */
        private void sendOneUnitToJet(BlockPos outletPos, EnumFacing facing, int headDifference) {
            JetTally tally = jetTallies.get(outletPos);
            if (tally == null) {
                // Capacity is fixed by the head difference of the first unit sent to this outlet
                // in the pass. Example: a 72-unit difference is 9 blocks, and 2 per sqrt block at
                // scale 1 gives 2 * 3 = 6 before the fluid's flow scaling. The result is then kept
                // within 1..16.
                double headInBlocks = headDifference / (double) FULL_LEVEL;
                int capacity = (int) Math.round(FluidPhysics.scaleFlow(
                        HydrostaticPressure.jetFlowPerSqrtBlock * Math.sqrt(headInBlocks)
                                * jetFlowScale, newFluidType));
                capacity = MathHelper.func_76125_a(capacity, 1,
                        HydrostaticPressure.jetMaximumUnitsPerOutlet * jetFlowScale);
                BlockPos nozzlePos = holeEntries.getOrDefault(outletPos, outletPos);
                // A pipe nozzle limits the flow by its area and flow cap.
                int pipeFlowCap = grid.getPipeFlowCap(nozzlePos);
                // Integer.MAX_VALUE means the nozzle has no pipe limit.
                if (pipeFlowCap != Integer.MAX_VALUE) {
                    capacity = Math.max(1, (int) Math.round(capacity * grid.getPipeAreaFactor(nozzlePos)));
                    // The flow cap is multiplied by jetFlowScale, and the capacity is never below
                    // 1.
                    capacity = Math.min(capacity, Math.max(1, pipeFlowCap * jetFlowScale));
                }
                tally = new JetTally(facing, nozzlePos, capacity);
                jetTallies.put(outletPos, tally);
            }
            tally.units++;
            // Each unit reports the nozzle as filled. The tally keeps the largest difference seen.
            grid.onPressureFilled(tally.nozzlePos);
            tally.maximumHeadDifference = Math.max(tally.maximumHeadDifference, headDifference);
            unitsToJets++;
        }

        // --- COMMIT ---------------------------------------------------------------

        /** Writes the changed levels. Raised cells are written first; units
         *  that could not be delivered go back to the ocean first and then to
         *  the lowered cells. What is still left is kept for the pump buffers. */
        private void commit() {
            // When no unit moved, no working level changed.
            if (unitsMoved == 0) return; // nothing changed

            // These are units taken from donors that the grid refused. They are handed back below.
            int undeliveredUnits = 0;
            List<BlockPos> loweredCells = new ArrayList<BlockPos>();
            for (Map.Entry<BlockPos, Integer> levelEntry : workingLevels.entrySet()) {
                BlockPos pos = levelEntry.getKey();
                int newLevel = levelEntry.getValue();
                int oldLevel = originalLevels.getOrDefault(pos, 0);
                // Lowered cells wait until every raised cell is written, so units that could not
                // be delivered can still go back into them.
                if (newLevel < oldLevel) {
                    loweredCells.add(pos); // written after the raised cells
                    continue;
                }
                if (newLevel == oldLevel) continue;
                // A hole is written from the cell the water enters through, so the grid judges
                // that passage. An existing cell is written from itself.
                BlockPos entryPos = oldLevel == 0 ? holeEntries.getOrDefault(pos, pos) : pos;
                // If the hole can no longer be entered, its whole new level is undelivered, not
                // only the change.
                if (oldLevel == 0 && !grid.canEnter(entryPos, pos, newFluidType, FULL_LEVEL, true)) {
                    undeliveredUnits += newLevel;
                    rejectedWrites++;
                    continue;
                }
                boolean written = grid.setConceptualLevel(entryPos, pos, newFluidType, newLevel);
                if (!written) {
                    undeliveredUnits += newLevel - oldLevel;
                    rejectedWrites++;
                }
            }
            // Undelivered units that came from the ocean go back to it.
            int returnedToOcean = Math.min(undeliveredUnits, oceanUnitsTaken);
            // Example: 5 undelivered units with 3 taken from the ocean send 3 back to the ocean
            // and leave 2 for the lowered cells.
            oceanUnitsTaken -= returnedToOcean;
            undeliveredUnits -= returnedToOcean;
            for (BlockPos pos : loweredCells) {
                int oldLevel = originalLevels.get(pos);
                int newLevel = workingLevels.get(pos);
                // Give undelivered units back to the cells they came from.
                int returnedUnits = Math.min(undeliveredUnits, oldLevel - newLevel);
                // Lowered cells take units back in map iteration order, each at most up to its
                // original level.
                newLevel += returnedUnits;
                undeliveredUnits -= returnedUnits;
                if (newLevel == oldLevel) continue;
                // A cell brought to 0 is cleared rather than written with level 0.
                if (newLevel <= 0) {
                    grid.clear(pos);
                } else {
                    grid.setConceptualLevel(pos, pos, newFluidType, newLevel);
                }
            }
            // reportPumpBuffers subtracts this remainder from the units pumps pushed out, so it
            // stays in their buffers.
            this.unitsLeftUndelivered = undeliveredUnits;
        }

        /** Reports each unit taken from or absorbed by the ocean. */
        private void reportOceanExchange() {
            // Runs after commit, so units handed back to the ocean are no longer counted as taken.
            // The grid gets one callback per unit.
            for (int unit = 0; unit < oceanUnitsTaken; unit++) {
                grid.onOceanUnitTaken(oceanDonorPos);
            }
            for (int unit = 0; unit < oceanUnitsAbsorbed; unit++) {
                grid.onOceanUnitAbsorbed(oceanSinkPos);
            }
        }

        /** Reports the outflow of each jet, and the work of pumps that emitted one. */
        private void reportJets() {
            for (Map.Entry<BlockPos, JetTally> tallyEntry : jetTallies.entrySet()) {
                JetTally tally = tallyEntry.getValue();
                // Pump jets leave from the pump's outlet position.
                BlockPos outletPos = pumpOutletPositions.getOrDefault(tallyEntry.getKey(), tallyEntry.getKey());
                grid.onJetOutflow(outletPos, tally.nozzlePos, tally.direction,
                        newFluidType, tally.units, tally.maximumHeadDifference);
                if (pumpOutletPositions.containsKey(tallyEntry.getKey())) {
                    grid.onPumpWork(tallyEntry.getKey(), newFluidType, tally.units);
                }
            }
        }

        // Buffer changes and work of buffer pumps.
        private void reportPumpBuffers() {
            // Units that entered the buffer this pass.
            for (Map.Entry<BlockPos, Integer> bufferEntry : pumpBufferIn.entrySet()) {
                grid.onPumpBufferChanged(bufferEntry.getKey(), newFluidType, bufferEntry.getValue());
            }
            // Units pushed out of the buffer; undelivered ones stay in it.
            int leftoverUnits = unitsLeftUndelivered;
            // Leftover units are credited back to pumps in map iteration order. Example: a pump
            // that pushed 4 with 3 left over is charged only 1.
            for (Map.Entry<BlockPos, Integer> bufferEntry : pumpBufferOut.entrySet()) {
                int takenUnits = bufferEntry.getValue();
                int returnedUnits = Math.min(leftoverUnits, takenUnits);
                leftoverUnits -= returnedUnits;
                int pushedUnits = takenUnits - returnedUnits;
                if (pushedUnits > 0) {
                    grid.onPumpBufferChanged(bufferEntry.getKey(), newFluidType, -pushedUnits);
                    grid.onPumpWork(bufferEntry.getKey(), newFluidType, pushedUnits);
                }
            }
        }

        /** Picks a full cell to reseed from, else the start cell. */
        private void chooseReseedPos(BlockPos startPos) {
            if (unitsMoved == 0) return;
            // Takes the first full cell in map iteration order, which can be a hole filled this
            // pass. With none, the start cell is used.
            for (Map.Entry<BlockPos, Integer> levelEntry : workingLevels.entrySet()) {
                if (levelEntry.getValue() >= FULL_LEVEL) {
                    reseedPos = levelEntry.getKey();
                    return;
                }
            }
            reseedPos = startPos;
        }



    }

    // =========================================================================
    // JETS
    // =========================================================================

    /**
     * Tracks the live jet entities per dimension by outlet and by nozzle cell.
     */
    public static class FluidJetManager {

        /** Dimension -> outlet cell -> live jet. */
        private static final Map<Integer, Map<BlockPos, EntityFluidJet>> jetsByDimension =
                new HashMap<Integer, Map<BlockPos, EntityFluidJet>>();

        /** Dimension -> nozzle cell -> live jet. */
        private static final Map<Integer, Map<BlockPos, EntityFluidJet>> nozzlesByDimension =
                new HashMap<Integer, Map<BlockPos, EntityFluidJet>>();

        /**
         * Feeds units into the jet at an outlet. Reuses the live jet at the
         * outlet or at a side neighbor with fewer than 64 outlets, otherwise
         * spawns a new jet.
         */
        public static void feed(World world, BlockPos outletPos, BlockPos nozzlePos,
                                EnumFacing outletDirection, NewFluidType newFluidType,
																int levelsEmitted, int headDifference) {
            if (world.field_72995_K || levelsEmitted <= 0 || newFluidType == null) return;

            Map<BlockPos, EntityFluidJet> jetsByOutlet = jetsByDimension
                    .computeIfAbsent(world.field_73011_w.getDimension(), dimension -> new HashMap<BlockPos, EntityFluidJet>());
            EntityFluidJet jet = getLiveJet(jetsByOutlet, outletPos, outletDirection, newFluidType);
            if (jet == null) {
                // Join a jet of an adjacent outlet facing the same way.
                for (EnumFacing facing : EnumFacing.field_82609_l) {
                    // Only side neighbors on the two other axes are tried. Neighbors along the
                    // jet's own axis are skipped.
                    if (facing.func_176740_k() == outletDirection.func_176740_k()) continue;
                    EntityFluidJet sibling = getLiveJet(jetsByOutlet,
                            outletPos.func_177972_a(facing), outletDirection, newFluidType);
                    // Joining stops at 64 outlets per jet, and past that a new jet spawns.
                    if (sibling != null && sibling.getOutletCount() < 64) {
                        jet = sibling;
                        break;
                    }
                }
            }
            if (jet == null) {
                jet = new EntityFluidJet(world, outletPos, nozzlePos, outletDirection, newFluidType);
                world.func_72838_d(jet);
                PressureDebug.log("chorro NUEVO: salida " + outletPos
                        + ", boquilla " + nozzlePos + ", dir " + outletDirection
                        + ", dh " + headDifference);
            }
            jet.addOutlet(outletPos, nozzlePos);
            jetsByOutlet.put(outletPos.func_185334_h(), jet);
            nozzlesByDimension
                    .computeIfAbsent(world.field_73011_w.getDimension(), dimension -> new HashMap<BlockPos, EntityFluidJet>())
                    .put(nozzlePos.func_185334_h(), jet);
            jet.feed(levelsEmitted, headDifference);
        }

        /** The jet at this outlet if it is alive and matches; otherwise {@code null},
         *  and a dead entry is removed. */
        private static EntityFluidJet getLiveJet(Map<BlockPos, EntityFluidJet> jetsByOutlet, BlockPos outletPos,
                                          EnumFacing direction, NewFluidType newFluidType) {
            EntityFluidJet jet = jetsByOutlet.get(outletPos);
            if (jet == null) return null;
            // Stale entries are removed during the lookup; a live jet of another direction or
            // fluid keeps its entry.
            if (jet.field_70128_L || jet.isRemovedFromWorld()) {
                jetsByOutlet.remove(outletPos);
                return null;
            }
            return jet.matches(direction, newFluidType) ? jet : null;
        }

        /** Registers the outlets and nozzles of a jet. */
        public static void register(EntityFluidJet jet) {
            if (jet.field_70170_p.field_72995_K) return;
            int dimension = jet.field_70170_p.field_73011_w.getDimension();
            Map<BlockPos, EntityFluidJet> jetsByOutlet = jetsByDimension
                    .computeIfAbsent(dimension, key -> new HashMap<BlockPos, EntityFluidJet>());
            for (BlockPos outletPos : jet.getOutletCells()) {
                jetsByOutlet.put(outletPos, jet);
            }
            Map<BlockPos, EntityFluidJet> jetsByNozzle = nozzlesByDimension
                    .computeIfAbsent(dimension, key -> new HashMap<BlockPos, EntityFluidJet>());
            for (BlockPos nozzlePos : jet.getNozzleCells()) {
                jetsByNozzle.put(nozzlePos, jet);
            }
        }

        /** Removes all entries of a jet. */
        public static void forget(EntityFluidJet jet) {
            if (jet.field_70170_p == null || jet.field_70170_p.field_72995_K) return;
            int dimension = jet.field_70170_p.field_73011_w.getDimension();
            Map<BlockPos, EntityFluidJet> jetsByOutlet = jetsByDimension.get(dimension);
            if (jetsByOutlet != null) {
                // Identity comparison removes every cell mapped to this exact jet.
                jetsByOutlet.values().removeIf(mapped -> mapped == jet);
            }
            Map<BlockPos, EntityFluidJet> jetsByNozzle = nozzlesByDimension.get(dimension);
            if (jetsByNozzle != null) {
                jetsByNozzle.values().removeIf(mapped -> mapped == jet);
            }
        }

        /** Clears all entries. */
        public static void clearAll() {
            jetsByDimension.clear();
            nozzlesByDimension.clear();
        }

        public static void clearDimension(int dimension) {
            jetsByDimension.remove(dimension);
            nozzlesByDimension.remove(dimension);
        }

        /** True if a live, actively fed jet uses this outlet cell. */
        public static boolean isActiveOutlet(World world, BlockPos outletPos) {
            return isActiveIn(jetsByDimension, world, outletPos);
        }

        /** True if a live, actively fed jet uses this nozzle cell. */
        public static boolean isActiveNozzle(World world, BlockPos nozzlePos) {
            return isActiveIn(nozzlesByDimension, world, nozzlePos);
        }

        /** Outlet cells of live, actively fed jets inside a box. */
        public static Set<BlockPos> activeOutletsInBox(World world, BlockPos min, BlockPos max) {
            return activeCellsInBox(jetsByDimension, world, min, max);
        }

        /** Nozzle cells of live, actively fed jets inside a box. */
        public static Set<BlockPos> activeNozzlesInBox(World world, BlockPos min, BlockPos max) {
            return activeCellsInBox(nozzlesByDimension, world, min, max);
        }

        private static boolean isActiveIn(Map<Integer, Map<BlockPos, EntityFluidJet>> cellsByDimension,
                                   World world, BlockPos cellPos) {
            if (cellsByDimension.isEmpty()) return false;
            Map<BlockPos, EntityFluidJet> jetsByCell = cellsByDimension.get(world.field_73011_w.getDimension());
            if (jetsByCell == null || jetsByCell.isEmpty()) return false;
            EntityFluidJet jet = jetsByCell.get(cellPos);
            // The jet must also belong to the given world object.
            return jet != null && !jet.field_70128_L && !jet.isRemovedFromWorld()
                    && jet.field_70170_p == world && jet.isReserving();
        }

        private static Set<BlockPos> activeCellsInBox(Map<Integer, Map<BlockPos, EntityFluidJet>> cellsByDimension,
                                               World world, BlockPos min, BlockPos max) {
            Map<BlockPos, EntityFluidJet> jetsByCell = cellsByDimension.get(world.field_73011_w.getDimension());
            if (jetsByCell == null || jetsByCell.isEmpty()) return Collections.emptySet();
            Set<BlockPos> cellsInBox = new HashSet<BlockPos>();
            for (Map.Entry<BlockPos, EntityFluidJet> entry : jetsByCell.entrySet()) {
								BlockPos cellPos = entry.getKey();
								EntityFluidJet jet = entry.getValue();
                if (jet.field_70128_L || jet.isRemovedFromWorld() || jet.field_70170_p != world
                        || !jet.isReserving()) {
                    continue;
                }
                // Box bounds are inclusive on all three axes.
                if (cellPos.func_177958_n() >= min.func_177958_n() && cellPos.func_177958_n() <= max.func_177958_n()
                        && cellPos.func_177956_o() >= min.func_177956_o() && cellPos.func_177956_o() <= max.func_177956_o()
                        && cellPos.func_177952_p() >= min.func_177952_p() && cellPos.func_177952_p() <= max.func_177952_p()) {
                    cellsInBox.add(cellPos);
                }
            }
            return cellsInBox;
        }

        /** Levels buffered in all live jets. */
        public static long levelsInTransit() {
            // An identity set counts each jet once even when several outlets map to it. Nozzle
            // entries are not counted separately.
            Set<EntityFluidJet> uniqueJets = Collections.newSetFromMap(new IdentityHashMap<EntityFluidJet, Boolean>());
            for (Map<BlockPos, EntityFluidJet> jetsByOutlet : jetsByDimension.values()) {
                uniqueJets.addAll(jetsByOutlet.values());
            }
            long total = 0;
            for (EntityFluidJet jet : uniqueJets) {
                if (!jet.field_70128_L) total += jet.getBufferLevels();
            }
            return total;
        }

    }

    // =========================================================================
    // DEBUG
    // =========================================================================

    public static final class PressureDebug {

        /**
         * Defaults to true, so log prints whenever it is called.
         */
        public static boolean enabled = true;

        public static final Set<BlockPos> WATCHED_CELLS = new HashSet<BlockPos>(Arrays.asList(
                new BlockPos(-1216, 15, 419),
                new BlockPos(-1217, 15, 419),
                new BlockPos(-1218, 15, 419)));

        public static boolean isWatched(BlockPos pos) {
            return enabled && WATCHED_CELLS.contains(pos);
        }

        public static void log(String message) {
            if (enabled) System.out.println("[RFF PRESION-DEBUG] " + message);
        }

        private PressureDebug() {
        }
    }
}
