package com.fenrotix.realisticfinitefluids.tileentities;

import com.fenrotix.realisticfinitefluids.RealisticFiniteFluids;
import com.fenrotix.realisticfinitefluids.blocks.BlockAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockCreativeFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.PumpTier;
import com.fenrotix.realisticfinitefluids.client.PumpSoundClient;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidJetManager;
import com.fenrotix.realisticfinitefluids.features.FluidPhysics;
import com.fenrotix.realisticfinitefluids.features.FluidPumpRegistry;
import com.fenrotix.realisticfinitefluids.features.HydrostaticPressure;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.init.ModContent;
import com.fenrotix.realisticfinitefluids.init.ModSounds;
import com.fenrotix.realisticfinitefluids.items.ItemPumpUpgrade;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ITickable;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.energy.CapabilityEnergy;
import net.minecraftforge.energy.EnergyStorage;

/**
 * Fluid pump: draws fluid from the block on its intake face and delivers it through its
 * output face, either into an attached pipe (through an internal single-fluid buffer) or,
 * when drawing from an ocean with no output pipe, as a jet fed through FluidJetManager.
 *
 * Energy-requiring tiers expose a Forge Energy buffer that pays for every pumped unit.
 *
 * Upgrades:
 * - Chunk loader: force-loads the pump's chunk and the chunks of the pipes connected to it.
 * - Muffler: lowers this pump's client sound volume by mufflerVolumeFactor.
 */
public class TileEntityFluidPump extends TileEntity implements ITickable {
    // --- Pump config ---
    public static int pumpMaximumHeadBlocks = 16;
    public static int pumpDefaultHeadBlocks = 4;
    public static int pumpIntervalTicks = 5;
    public static int pumpBufferCapacity = 16;
    private static final int FULL_LEVEL = 8;

    // --- Client audio state ---
    public static final int SOUND_OFF = 0;
    public static final int SOUND_WORKING = 1;
    public static final int SOUND_DRY = 2;

    private static final String SOUND_STATE_TAG = "SoundState";

    public static float pumpSoundVolume = 1.0F;

    private int soundState = SOUND_OFF;

    private Object clientPumpSound = null;

    // How long after the last pumped unit the pump still counts as working for its sound.
    public static int pumpWorkSoundGraceTicks = 40;

    /**
     * Far in the past, so a new pump does not count as having worked recently.
     */
    private long lastPumpWorkTick = -100000L;

    private static final String CHUNK_LOADER_TAG = "ChunkLoaderUpgrade";
    private static final String MUFFLER_TAG = "MufflerUpgrade";

    // Key under which the pump position is stored in its chunk ticket's mod data.
    public static final String CHUNK_TICKET_POS_TAG = "PumpPos";

    public static float mufflerVolumeFactor = 0.1F;

    public static int chunkLoaderMaximumChunks = 25;
    public static int chunkLoaderRefreshTicks = 200;

    // Upper bound on pipes visited while collecting the chunks to force-load.
    public static int chunkLoaderMaximumPipes = 4096;

    private boolean hasChunkLoaderUpgrade = false;
    private boolean hasMufflerUpgrade = false;

    private ForgeChunkManager.Ticket chunkTicket = null;

    // Chunks currently forced through this pump's ticket.
    private final Set<ChunkPos> forcedChunks = new HashSet<>();

    private int ticksUntilChunkRefresh = 0;

    // --- Persisted state ---
    private static final String HEAD_TAG = "HeadBlocks";
    private static final String BUFFER_UNITS_TAG = "BufferUnits";
    private static final String BUFFER_FLUID_TAG = "BufferFluid";
    private static final String ENERGY_TAG = "Energy";

    private int headBlocks = pumpDefaultHeadBlocks;
    private int bufferUnits = 0;
    private int bufferFluidIndex = -1; // Only meaningful while bufferUnits > 0.

    private int ticksUntilWork = 0;
    private boolean isRegistered = false;

    public PumpTier getTier() {
        // Before the tile has a world, the tier falls back to TIER1.
        Block block = field_145850_b != null ? func_145838_q() : null;
        if (block instanceof BlockCreativeFluidPump) {
            return PumpTier.CREATIVE;
        }
        if (block instanceof BlockAdvancedFluidPump) {
            return PumpTier.ADVANCED;
        }
        // Creative and advanced blocks map to fixed tiers before a pump block's own tier field is
        // read.
        return block instanceof BlockFluidPump ? ((BlockFluidPump) block).tier : PumpTier.TIER1;
    }

    // The face the intake points to; null when the block here is not a pump.
    @Nullable
    public EnumFacing getIntakeFace() {
        IBlockState state = field_145850_b.func_180495_p(field_174879_c);
        return state.func_177230_c() instanceof BlockFluidPump
                ? BlockFluidPump.getIntakeFace(state) : null;
    }

    // Where pumped fluid is output to, see BlockFluidPump.OUTPUT_FACE; null when the block here is not a pump.
    @Nullable
    public EnumFacing getOutputFace() {
        return field_145850_b.func_180495_p(field_174879_c).func_177230_c() instanceof BlockFluidPump
                ? BlockFluidPump.OUTPUT_FACE : null;
    }

    // The pump only works while it receives redstone power.
    public boolean isSwitchedOn() {
        return field_145850_b.func_175640_z(field_174879_c);
    }

    // When true, the effective outlet head is the configured head alone, without the intake surface.
    protected boolean ignoresNaturalHead() {
        return false;
    }

    // Hook run at the start of every work cycle; does nothing by default.
    protected void refillEnergy() {}

    // --- Head management ---
    public int getHeadBlocks() {
        // The stored head may exceed the current tier's maximum, because loading only clamps it
        // from below. Reads are therefore always capped here.
        return Math.min(headBlocks, getTier().maximumHeadBlocks);
    }

    // Clamped to [0, tier maximum]. Returns the new head.
    public int changeHead(int deltaBlocks) {
        // The clamped value is the base. A stored head of 20 on a tier with maximum 16 and delta
        // -1 becomes 15, not 19.
        headBlocks = MathHelper.func_76125_a(getHeadBlocks() + deltaBlocks, 0, getTier().maximumHeadBlocks);
        func_70296_d();
        return headBlocks;
    }

    // Latest surface head observed at the intake, remembered for intakeSurfaceMemoryTicks.
    public static int intakeSurfaceMemoryTicks = 40;

    /**
     * Integer.MIN_VALUE marks "no observation"; getEffectiveOutletHeadBlocks then returns -1.
     */
    private int lastIntakeSurfaceHead = Integer.MIN_VALUE;

    private long lastIntakeSurfaceTick = 0L;

    public void recordIntakeSurfaceHead(int intakeSurfaceHead) {
        if (field_145850_b == null) {
            return;
        }
        lastIntakeSurfaceHead = intakeSurfaceHead;
        lastIntakeSurfaceTick = field_145850_b.func_82737_E();
    }

    // Integer.MIN_VALUE without a recent observation.
    public int getIntakeSurfaceHead() {
        // An observation older than intakeSurfaceMemoryTicks (40 by default) is treated as
        // missing.
        if (field_145850_b == null
                || field_145850_b.func_82737_E() - lastIntakeSurfaceTick > intakeSurfaceMemoryTicks) {
            return Integer.MIN_VALUE;
        }
        return lastIntakeSurfaceHead;
    }

    // Head in blocks above the outlet: the remembered intake surface relative to the outlet
    // block's bottom plus the pump's own head. -1 when no intake observation or outlet exists.
    public int getEffectiveOutletHeadBlocks() {
        int intakeSurfaceHead = getIntakeSurfaceHead();
        if (intakeSurfaceHead == Integer.MIN_VALUE) {
            return -1;
        }
        EnumFacing outputFace = getOutputFace();
        if (outputFace == null) {
            return -1;
        }
        if (ignoresNaturalHead()) {
            return getHeadBlocks();
        }
        // Worked example: an intake surface head of 100 units and an outlet at y=10 (bottom head
        // 80) gives (100-80)/8 = 2.5. That rounds to 3, and with a pump head of 4 the result is 7
        // blocks.
        int outletBottomHead = field_174879_c.func_177972_a(outputFace).func_177956_o() * FULL_LEVEL;
        return Math.round((intakeSurfaceHead - outletBottomHead)
                / (float) FULL_LEVEL) + getHeadBlocks();
    }

    // --- Internal Forge Energy buffer (used only by energy-requiring tiers) ---
    private final PumpEnergyStorage energyStorage = new PumpEnergyStorage();
    private double pendingEnergyCost = 0.0;

    private class PumpEnergyStorage extends EnergyStorage {
        PumpEnergyStorage() {
            super(0, 0, 0);
        }

        int add(int amount) {
            // Clamped to the free space; a negative amount adds nothing.
            int added = Math.max(0, Math.min(amount, capacity - energy));
            energy += added;
            return added;
        }

        void setLimits(int newCapacity, int newMaxReceive) {
            capacity = newCapacity;
            maxReceive = newMaxReceive;
            // Extraction is always zero, so other blocks cannot drain the pump.
            maxExtract = 0;
            // Shrinking the capacity discards any stored energy above it.
            energy = Math.min(energy, capacity);
        }

        void setStored(int storedEnergy) {
            // Not capped here: the capacity depends on the tier, which may not be known while
            // loading. The next refreshEnergyLimits trims the value.
            energy = Math.max(0, storedEnergy);
        }

        void consume(int amount) {
            energy -= Math.min(energy, amount);
        }

        @Override
        public int receiveEnergy(int maxReceiveAmount, boolean simulate) {
            int received = super.receiveEnergy(maxReceiveAmount, simulate);
            if (received > 0 && !simulate) {
                // Marks the tile dirty so received energy is saved.
                func_70296_d();
            }
            return received;
        }

    }

    /**
     * The tier comes from the block, so limits are refreshed before every energy read.
     */
    private void refreshEnergyLimits() {
        if (field_145850_b == null) {
            return;
        }
        PumpTier tier = getTier();
        energyStorage.setLimits(tier.requiresEnergy ? tier.energyCapacity : 0,
                tier.requiresEnergy ? tier.maxEnergyInputPerTick : 0);
    }

    public int getEnergyStored() {
        return energyStorage.getEnergyStored();
    }

    protected int getEnergySpace() {
        refreshEnergyLimits();
        return Math.max(0, energyStorage.getMaxEnergyStored() - energyStorage.getEnergyStored());
    }

    protected int addEnergyInternal(int amount) {
        refreshEnergyLimits();
        int added = energyStorage.add(amount);
        if (added > 0) {
            func_70296_d();
        }
        return added;
    }

    protected double getCycleEnergyCost(@Nullable NewFluidType fluid) {
        // One cycle's cost is the per-unit cost for the current head times the full buffer
        // capacity.
        return FluidPhysics.pumpingEnergyPerUnitFE(fluid, getHeadBlocks()) * getTier().bufferCapacity;
    }

    private boolean hasEnergyForOneCycle(@Nullable NewFluidType fluid) {
        if (!getTier().requiresEnergy) {
            return true;
        }
        refreshEnergyLimits();
        // The stored energy must cover a whole buffer's worth of pumping, rounded up. For example,
        // 0.5 FE per unit with a buffer capacity of 16 needs 8 FE stored before the cycle may run.
        return energyStorage.getEnergyStored() >= Math.ceil(getCycleEnergyCost(fluid));
    }

    // Fractional costs accumulate in pendingEnergyCost and are consumed in whole units.
    public void chargeForPumpedUnits(@Nullable NewFluidType fluid, int units) {
        // Work is noted before the energy checks, so tiers without energy still drive the working
        // sound.
        notePumpWork(units);
        if (units <= 0 || !getTier().requiresEnergy) {
            return;
        }
        pendingEnergyCost += FluidPhysics.pumpingEnergyPerUnitFE(fluid, getHeadBlocks()) * units;
        // Costs below one FE carry over to later calls. For example, 0.3 FE per unit times 5 units
        // is 1.5, so 1 FE is consumed and 0.5 is kept for the next charge.
        int wholeCost = (int) pendingEnergyCost;
        if (wholeCost <= 0) {
            return;
        }
        energyStorage.consume(wholeCost);
        pendingEnergyCost -= wholeCost;
        func_70296_d();
    }

    // --- Capabilities ---
    @Override
    public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
        if (capability == CapabilityEnergy.ENERGY && getTier().requiresEnergy) {
            return true;
        }
        return super.hasCapability(capability, facing);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        if (capability == CapabilityEnergy.ENERGY && getTier().requiresEnergy) {
            refreshEnergyLimits();
            return (T) CapabilityEnergy.ENERGY.cast(energyStorage);
        }
        return super.getCapability(capability, facing);
    }

    // --- Buffer management ---
    // The buffer only ever holds one fluid; a different fluid reads as "no room" until
    // the buffer empties.
    public int getBufferUnits(int fluidIndex) {
        return (bufferUnits > 0 && bufferFluidIndex == fluidIndex) ? bufferUnits : 0;
    }

    public int getBufferSpace(int fluidIndex) {
        if (bufferUnits > 0 && bufferFluidIndex != fluidIndex) {
            return 0; // Different fluid than what's buffered.
        }
        return Math.max(0, getTier().bufferCapacity - bufferUnits);
    }

    // Adjust the buffered volume, clearing the buffer's fluid whenever it empties so the
    // next fluid can take it. A negative delta larger than what's buffered just clamps to 0.
    public void changeBuffer(int fluidIndex, int deltaUnits) {
        if (deltaUnits == 0) {
            return;
        }
        // The fluid is taken only when the buffer was empty. Callers check getBufferSpace first so
        // a different fluid is never added.
        if (bufferUnits == 0) {
            bufferFluidIndex = fluidIndex;
        }
        bufferUnits = Math.max(0, bufferUnits + deltaUnits);
        // An emptied buffer forgets its fluid so a new one can take it.
        if (bufferUnits == 0) {
            bufferFluidIndex = -1;
        }
        func_70296_d();
    }

    public int getStoredUnits() {
        return bufferUnits;
    }

    public int getStoredFluidIndex() {
        return bufferFluidIndex;
    }

    // --- Server work cycle + client audio driving ---
    @Override
    public void func_73660_a() {
        if (field_145850_b == null) {
            return;
        }
        if (field_145850_b.field_72995_K) {
            PumpSoundClient.tick(this);
            return;
        }
        if (hasChunkLoaderUpgrade) {
            tickChunkLoading();
        } else if (chunkTicket != null) {
            // The upgrade is gone; a leftover ticket would keep its chunks force-loaded.
            releaseChunkTicket();
        }
        // The counter starts at 0, so the first tick works at once; after that work runs every
        // pumpIntervalTicks ticks.
        if (--ticksUntilWork > 0) {
            return;
        }
        ticksUntilWork = pumpIntervalTicks;
        refreshEnergyLimits();
        refillEnergy();
        // An unpowered, zero-head or detached pump leaves the registry and goes silent.
        EnumFacing intakeFace = getIntakeFace(), outputFace = getOutputFace();
        if (!isSwitchedOn() || getHeadBlocks() <= 0 || intakeFace == null || outputFace == null) {
            unregisterFromPumps();
            setSoundState(SOUND_OFF);
            return;
        }

        BlockPos intakePos = field_174879_c.func_177972_a(intakeFace),
                outletPos = field_174879_c.func_177972_a(outputFace);
        // For example, a head of 4 blocks is 32 units.
        int headUnits = getHeadBlocks() * FULL_LEVEL;

        // With a pipe on the output, the buffer is emptied into it before anything else.
        boolean outputsToPipe = FluidCellTransfer.getPipe(field_145850_b, outletPos) != null;
        // Emptying the buffer first frees space that the ocean intake can refill in this same
        // cycle.
        if (outputsToPipe && bufferUnits > 0) {
            pushBufferIntoOutletPipe(outletPos, outputFace);
        }

        // The energy cost follows the intake fluid, or the buffered fluid when the intake is empty.
        NewFluidType fluid = FluidCellTransfer.getLiquidAt(field_145850_b, intakePos);
        // Index -1 means an empty buffer, so the cost then falls back to a null fluid.
        NewFluidType energyFluid = fluid != null ? fluid
                : (bufferFluidIndex >= 0 ? FiniteFluidLogic.liquids.get(bufferFluidIndex) : null);
        if (!hasEnergyForOneCycle(energyFluid)) {
            unregisterFromPumps();
            setSoundState(SOUND_OFF);
            return;
        }
        // With enough energy, the pump sounds dry until it has pumped within the last
        // pumpWorkSoundGraceTicks ticks.
        setSoundState(workedRecently() ? SOUND_WORKING : SOUND_DRY);
        if (fluid != null) {
            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(field_145850_b, intakePos, null, fluidIndex)) {
                // Ocean intake: fill the buffer for an output pipe.
                if (outputsToPipe) {
                    takeFromOceanIntoBuffer(fluidIndex, headUnits);
                    registerPump(intakePos, outletPos, outputFace, headUnits, true);
                    return;
                }
                // No output pipe: feed a jet instead.
                unregisterFromPumps();
                feedJetFromOcean(fluid, intakePos, outletPos, outputFace, headUnits);
                return;
            }
        }

        // Nothing at the intake and nothing to deliver: look for fluid reachable through an
        // intake pipe and let HydrostaticPressure work from there.
        if (fluid == null && (!outputsToPipe || bufferUnits <= 0)) {
            // Only an intake that is itself a pipe is searched.
            BlockPos submergedSeedPos = FluidCellTransfer.getPipe(field_145850_b, intakePos) != null
                    ? findSubmergedIntakeSeed(intakePos) : null;
            if (submergedSeedPos != null) {
                NewFluidType seedFluid = FluidCellTransfer.getLiquidAt(field_145850_b, submergedSeedPos);
                if (seedFluid != null) {
                    registerPump(intakePos, outletPos, outputFace, headUnits, outputsToPipe);
                    HydrostaticPressure.enqueue(field_145850_b, submergedSeedPos, seedFluid);
                    return;
                }
            }
            unregisterFromPumps();
            return;
        }

        // Passive flow through the pump when a partially filled intake stands higher than the outlet.
        if (fluid != null
                && SimulationSystem.FluidRegionManager.sameSimulation(field_145850_b, intakePos, outletPos)) {
            SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(field_145850_b, intakePos);
            int intakeLevel = grid.getConceptualLevel(intakePos);
            // A full intake is left to the pump logic; only partial levels flow passively, and
            // only when the intake face lets fluid cross into the pump.
            if (intakeLevel > 0 && intakeLevel < FULL_LEVEL && grid.facesAllowCrossing(intakePos, field_174879_c)) {
                flowPassivelyThroughPump(grid, fluid, intakePos, intakeLevel, outletPos);
            }
        }

        // Registration is renewed every work cycle with the current head and intake observation.
        registerPump(intakePos, outletPos, outputFace, headUnits, outputsToPipe);

        // Let HydrostaticPressure redistribute around the intake and the filled outlet pipe.
        if (fluid != null) {
            HydrostaticPressure.enqueue(field_145850_b, intakePos, fluid);
        }
        if (outputsToPipe && bufferUnits > 0) {
            // bufferUnits > 0 guarantees a valid index here.
            NewFluidType bufferFluid = FiniteFluidLogic.liquids.get(bufferFluidIndex);
            if (bufferFluid != null) {
                HydrostaticPressure.enqueue(field_145850_b, outletPos, bufferFluid);
            }
        }
    }

    // Declares the pump in FluidPumpRegistry for this work cycle.
    private void registerPump(BlockPos intakePos, BlockPos outletPos, EnumFacing outputFace, int headUnits,
            boolean outputsToPipe) {
        FluidPumpRegistry.register(field_145850_b, new FluidPumpRegistry.PumpOutlet(field_174879_c, intakePos,
                outletPos, outputFace, headUnits, outputsToPipe, getIntakeSurfaceHead(), ignoresNaturalHead()));
        isRegistered = true;
    }

    // Pushes as much of the buffer as fits into the outlet pipe, up to a full level. A pipe
    // holding something else only takes fluid when the buffered fluid may enter it.
    private void pushBufferIntoOutletPipe(BlockPos outletPos, EnumFacing outputFace) {
        SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(field_145850_b, outletPos);
        if (!grid.isPipe(outletPos) || !grid.facesAllowCrossing(field_174879_c, outletPos)) {
            return;
        }
        NewFluidType bufferFluid = FiniteFluidLogic.liquids.get(bufferFluidIndex);
        if (bufferFluid == null) return;
        final int outletLevel;
        if (grid.isSameFluid(outletPos, bufferFluid)) {
            outletLevel = grid.getConceptualLevel(outletPos);
        } else if (grid.canEnter(field_174879_c, outletPos, bufferFluid, FULL_LEVEL, false)) {
            outletLevel = 0;
        } else {
            return;
        }
        // For example, an outlet pipe at level 5 with 10 units buffered takes 3 units, and 7 stay
        // in the buffer.
        int toMove = Math.min(FULL_LEVEL - outletLevel, bufferUnits);
        if (toMove <= 0) return;
        int pushedFluidIndex = bufferFluidIndex;
        // The buffer is only reduced when the grid accepted the new level, so a refused write
        // loses no fluid.
        if (!grid.setConceptualLevel(field_174879_c, outletPos, bufferFluid, outletLevel + toMove)) {
            return;
        }
        changeBuffer(pushedFluidIndex, -toMove);
    }

    // Upper bound on units moved passively through the pump in one cycle, scaled per fluid.
    public static int pumpPassiveUnitsPerTick = 8;

    // Moves units from intake to outlet while the intake surface stays more than one unit
    // above the outlet surface.
    private void flowPassivelyThroughPump(SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos intakePos, int intakeLevel,
                                          BlockPos outletPos) {
        // An outlet holding a different fluid counts as empty.
        int outletLevel = grid.isSameFluid(outletPos, fluid) ? grid.getConceptualLevel(outletPos) : 0;
        int intakeHead = intakePos.func_177956_o() * FULL_LEVEL + intakeLevel;
        int outletHead = outletPos.func_177956_o() * FULL_LEVEL + outletLevel;

        int toMove = 0;
        // Each unit moved lowers the intake surface by one and raises the outlet surface by one,
        // so the loop stops once they would come within one unit of each other. For example,
        // intake y=10 at level 6 (head 86) and an empty outlet at y=10 (head 80) gives 3 units:
        // 86>81, 85>82, 84>83, then 83>84 fails. The count is also capped by intakeLevel and by
        // the scaled per-fluid limit.
        while (toMove < intakeLevel
                && toMove < FluidPhysics.scaleFlowUnits(pumpPassiveUnitsPerTick, fluid)
                && intakeHead - toMove > outletHead + toMove + 1) {
            toMove++;
        }

        if (toMove <= 0) {
            return;
        }

        FluidCellTransfer.transferUnits(field_145850_b, grid, fluid, field_174879_c, intakePos, false, intakeLevel,
                outletPos, toMove);
    }

    // Ocean intake into the buffer: the volume grows with the square root of the head in
    // blocks, clamped to [1, jetMaximumUnitsPerOutlet] and scaled for the fluid.
    private void takeFromOceanIntoBuffer(int fluidIndex, int headUnits) {
        int space = getBufferSpace(fluidIndex);
        if (space <= 0) return;
        // Units are eighths of a block, so 32 units is 4 blocks.
        double headInBlocks = headUnits / (double) FULL_LEVEL;
        // Head 32 units is 4 blocks, whose square root is 2, so the volume is twice
        // jetFlowPerSqrtBlock, rounded. The clamp keeps at least 1 unit even for a very small
        // head.
        int units = (int) Math.round(HydrostaticPressure.jetFlowPerSqrtBlock * Math.sqrt(headInBlocks));
        units = MathHelper.func_76125_a(units, 1, HydrostaticPressure.jetMaximumUnitsPerOutlet);
        units = FluidPhysics.scaleFlowUnits(units, FiniteFluidLogic.liquids.get(fluidIndex));
        // Only the amount that fits is added and charged as pumped work.
        changeBuffer(fluidIndex, Math.min(units, space));
        chargeForPumpedUnits(FiniteFluidLogic.liquids.get(fluidIndex), Math.min(units, space));
    }

    // Feeds a jet from an ocean intake into the outlet. The outlet must be air, or the same
    // fluid that is not itself ocean; the volume follows the same sqrt-head rule as the buffer.
    private void feedJetFromOcean(NewFluidType fluid, BlockPos intakePos, BlockPos outletPos,
                                  EnumFacing outputFace, int headUnits) {
        // An unloaded outlet is skipped rather than loaded.
        if (!field_145850_b.func_175667_e(outletPos)) return;
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
        boolean outletIsSameFluid = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(
                RealisticFiniteFluidFunctions.getBlock(field_145850_b, outletPos, null)) == fluidIndex;
        // Pumping ocean into the same ocean is skipped.
        if (outletIsSameFluid
                && RealisticFiniteFluidFunctions.isOceanBlockSameIndex(field_145850_b, outletPos, null, fluidIndex)) {
            return;
        }
        // Any other outlet must be air.
        if (!outletIsSameFluid
                && !RealisticFiniteFluidFunctions.isAirBlock(field_145850_b, outletPos, true)) {
            return;
        }
        double headInBlocks = headUnits / (double) FULL_LEVEL;
        // Same sqrt-head rule as takeFromOceanIntoBuffer. The jet's units are then charged as
        // pumped work.
        int units = (int) Math.round(HydrostaticPressure.jetFlowPerSqrtBlock * Math.sqrt(headInBlocks));
        units = MathHelper.func_76125_a(units, 1, HydrostaticPressure.jetMaximumUnitsPerOutlet);
        units = FluidPhysics.scaleFlowUnits(units, FiniteFluidLogic.liquids.get(fluidIndex));
        FluidJetManager.feed(field_145850_b, outletPos, intakePos, outputFace, fluid, units, headUnits);
        chargeForPumpedUnits(fluid, units);
    }

    private void unregisterFromPumps() {
        if (!isRegistered) {
            return;
        }
        FluidPumpRegistry.unregister(field_145850_b, field_174879_c);
        isRegistered = false;
    }

    // Upper bound on pipes visited while searching for fluid behind an intake pipe.
    public static int pumpIntakeSearchPipes = 512;

    // Breadth-first walk along the pipes behind the intake: returns the first non-pipe
    // neighbour holding fluid, or else the first full pipe found, or null.
    @Nullable
    private BlockPos findSubmergedIntakeSeed(BlockPos intakePipePos) {
        Set<BlockPos> visited = new HashSet<BlockPos>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<BlockPos>();
        visited.add(intakePipePos);
        frontier.add(intakePipePos);
        BlockPos firstFullPipePos = null;
        // The bound counts visited pipes, so the search stops after about pumpIntakeSearchPipes
        // pipes.
        while (!frontier.isEmpty() && visited.size() <= pumpIntakeSearchPipes) {
            BlockPos pipePos = frontier.poll();
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(field_145850_b, pipePos);
            // Only the first full pipe is remembered. It is used only if no fluid outside the
            // pipes turns up.
            if (firstFullPipePos == null && pipe != null && pipe.getLevel() >= FULL_LEVEL) {
                firstFullPipePos = pipePos;
            }
            for (EnumFacing face : EnumFacing.field_82609_l) {
                BlockPos next = pipePos.func_177972_a(face);
                // Unloaded neighbours are skipped so the search never loads chunks. The pump
                // itself is skipped so the walk doesn't pass back through it.
                if (next.equals(field_174879_c) || visited.contains(next)
                        || !field_145850_b.func_175667_e(next)
                        || !FiniteFluidLogic.FluidPassability.facesAllowCrossing(field_145850_b, pipePos, next)) {
                    continue;
                }
                if (FluidCellTransfer.getPipe(field_145850_b, next) != null) {
                    visited.add(next);
                    frontier.add(next);
                } else if (FluidCellTransfer.getLiquidAt(field_145850_b, next) != null) {
                    // Fluid outside the pipes takes precedence over any full pipe found earlier.
                    return next;
                }
            }
        }
        return firstFullPipePos;
    }

    protected boolean workedRecently() {
        return field_145850_b.func_82737_E() - lastPumpWorkTick <= pumpWorkSoundGraceTicks;
    }

    // --- Lifecycle ---
    // Leaves the registry; the chunk ticket is kept.
    @Override
    public void onChunkUnload() {
        super.onChunkUnload();
        // Only the server keeps the registry.
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            FluidPumpRegistry.unregister(field_145850_b, field_174879_c);
        }
        isRegistered = false;
    }

    @Override
    public boolean shouldRefresh(World world, BlockPos pos, IBlockState oldState, IBlockState newState) {
        // The tile, with its buffer, energy and upgrades, survives state changes of the same block
        // and is replaced only when the block itself changes.
        return oldState.func_177230_c() != newState.func_177230_c();
    }

    // Releases the chunk ticket and leaves the registry when the tile entity is removed.
    @Override
    public void func_145843_s() {
        super.func_145843_s();
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            // Releasing the ticket unforces every chunk this pump kept loaded.
            releaseChunkTicket();
        }
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            FluidPumpRegistry.unregister(field_145850_b, field_174879_c);
        }
        isRegistered = false;
    }

    // --- Persistence ---
    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74768_a(HEAD_TAG, headBlocks);
        compound.func_74768_a(BUFFER_UNITS_TAG, bufferUnits);
        compound.func_74768_a(BUFFER_FLUID_TAG, bufferFluidIndex);
        compound.func_74768_a(ENERGY_TAG, energyStorage.getEnergyStored());
        compound.func_74757_a(CHUNK_LOADER_TAG, hasChunkLoaderUpgrade);
        compound.func_74757_a(MUFFLER_TAG, hasMufflerUpgrade);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // A missing head tag gives the default head, and a negative head loads as 0.
        headBlocks = compound.func_74764_b(HEAD_TAG) ? Math.max(0, compound.func_74762_e(HEAD_TAG))
                : pumpDefaultHeadBlocks;
        bufferUnits = Math.max(0, compound.func_74762_e(BUFFER_UNITS_TAG));
        bufferFluidIndex = compound.func_74764_b(BUFFER_FLUID_TAG) ? compound.func_74762_e(BUFFER_FLUID_TAG) : -1;
        energyStorage.setStored(compound.func_74762_e(ENERGY_TAG));
        // An empty buffer never keeps a fluid index, whatever was saved.
        if (bufferUnits == 0) {
            bufferFluidIndex = -1;
        }
        // Only the update tag carries the sound state, so a load from disk keeps the current
        // state.
        if (compound.func_74764_b(SOUND_STATE_TAG)) {
            soundState = compound.func_74762_e(SOUND_STATE_TAG);
        }
        hasChunkLoaderUpgrade = compound.func_74767_n(CHUNK_LOADER_TAG);
        hasMufflerUpgrade = compound.func_74767_n(MUFFLER_TAG);
    }

    // Sound state rides along with the normal sync so the client follows state changes.
    @Override
    public NBTTagCompound func_189517_E_() {
        NBTTagCompound tag = func_189515_b(new NBTTagCompound());
        // Added only to the client update tag; the saved NBT does not include it.
        tag.func_74768_a(SOUND_STATE_TAG, soundState);
        return tag;
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager networkManager, SPacketUpdateTileEntity packet) {
        NBTTagCompound tag = packet.func_148857_g();
        // The client applies the full state, upgrades and sound state included.
        func_145839_a(tag);
    }

    // ================================================================
    //  Client audio
    // ================================================================
    public int getSoundState() {
        return soundState;
    }

    public Object getClientPumpSound() {
        return clientPumpSound;
    }

    public void setClientPumpSound(Object sound) {
        this.clientPumpSound = sound;
    }

    // Working sound is tier-specific: advanced and creative pumps use their own working sound.
    public SoundEvent getSoundEventForState(int state) {
        if (state == SOUND_DRY) return ModSounds.PUMP_DRY;
        PumpTier tier = getTier();
        return (tier == PumpTier.ADVANCED || tier == PumpTier.CREATIVE)
                ? ModSounds.ADVANCED_PUMP_WORKING
                : ModSounds.PUMP_WORKING;
    }

    private void setSoundState(int newState) {
        // An unchanged state sends no block update, so steady cycles cause no traffic.
        if (newState == soundState) return;
        soundState = newState;
        // A block update sends the new state to clients.
        IBlockState blockState = field_145850_b.func_180495_p(field_174879_c);
        // Flag 3 notifies neighbours and sends the change to clients.
        field_145850_b.func_184138_a(field_174879_c, blockState, blockState, 3);
    }

    public void notePumpWork(int pumpedUnits) {
        if (pumpedUnits > 0 && field_145850_b != null) {
            lastPumpWorkTick = field_145850_b.func_82737_E();
        }
    }

    // --- Upgrades ---
    public boolean installUpgrade(ItemPumpUpgrade.Type type) {
        if (type == ItemPumpUpgrade.Type.CHUNK_LOADER) {
            if (hasChunkLoaderUpgrade) return false;
            hasChunkLoaderUpgrade = true;
            // Zero makes chunk loading start on the next server tick.
            ticksUntilChunkRefresh = 0; // start loading on the next server tick
        } else {
            if (hasMufflerUpgrade) return false;
            hasMufflerUpgrade = true;
        }
        func_70296_d();
        syncUpgradesToClient();
        return true;
    }

    // Removes one upgrade per call (muffler first, then chunk loader) and returns the
    // matching item, or an empty stack when none is installed.
    public ItemStack removeOneUpgrade() {
        ItemStack removed = ItemStack.field_190927_a;
        if (hasMufflerUpgrade) {
            hasMufflerUpgrade = false;
            removed = new ItemStack(ModContent.PUMP_UPGRADE_MUFFLER);
        } else if (hasChunkLoaderUpgrade) {
            hasChunkLoaderUpgrade = false;
            // The ticket is released at once so no chunk stays forced after removal.
            releaseChunkTicket();
            removed = new ItemStack(ModContent.PUMP_UPGRADE_CHUNK_LOADER);
        }
        if (!removed.func_190926_b()) {
            func_70296_d();
            syncUpgradesToClient();
        }
        return removed;
    }

    // Items for every installed upgrade, so they aren't lost when the pump is broken.
    public List<ItemStack> getUpgradeDrops() {
        List<ItemStack> drops = new ArrayList<ItemStack>();
        if (hasChunkLoaderUpgrade) drops.add(new ItemStack(ModContent.PUMP_UPGRADE_CHUNK_LOADER));
        if (hasMufflerUpgrade) drops.add(new ItemStack(ModContent.PUMP_UPGRADE_MUFFLER));
        return drops;
    }

    // Client volume, lowered by the muffler upgrade.
    public float getClientSoundVolume() {
        // The base volume is scaled by mufflerVolumeFactor while the muffler upgrade is installed.
        return pumpSoundVolume * (hasMufflerUpgrade ? mufflerVolumeFactor : 1.0F);
    }

    // Upgrades aren't block state, so an explicit block update syncs them to clients.
    private void syncUpgradesToClient() {
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            IBlockState blockState = field_145850_b.func_180495_p(field_174879_c);
            field_145850_b.func_184138_a(field_174879_c, blockState, blockState, 3);
        }
    }

    // --- Chunk loader upgrade ---
    // Every chunkLoaderRefreshTicks, forces the pump's chunk and the chunks of the pipes
    // connected to it through one Type.NORMAL ticket, unforcing chunks no longer needed.
    private void tickChunkLoading() {
        // The counter starts at 0, and installUpgrade and adoptChunkTicket reset it to 0, so
        // loading starts on the next tick.
        if (--ticksUntilChunkRefresh > 0) {
            return;
        }
        ticksUntilChunkRefresh = chunkLoaderRefreshTicks;
        if (chunkTicket == null) {
            chunkTicket = ForgeChunkManager.requestTicket(
                    RealisticFiniteFluids.instance, field_145850_b, ForgeChunkManager.Type.NORMAL);
            // Forge may refuse a ticket; the next refresh tries again.
            if (chunkTicket == null) {
                return; // No ticket available; retry on the next refresh tick.
            }
            // The position is stored packed as a long so a ticket handed back later can be matched
            // to this pump.
            chunkTicket.getModData().func_74772_a(CHUNK_TICKET_POS_TAG, field_174879_c.func_177986_g());
        }
        // Stay within both the configured limit and the ticket's own chunk limit.
        int slots = Math.max(1, Math.min(chunkLoaderMaximumChunks, chunkTicket.getMaxChunkListDepth()));
        Set<ChunkPos> wantedChunks = collectChunksToLoad(slots);

        // The loop runs over a copy because chunks are removed from forcedChunks inside it.
        for (ChunkPos oldChunk : new ArrayList<>(forcedChunks)) {
            if (wantedChunks.contains(oldChunk)) {
                continue; // Still needed.
            }
            ForgeChunkManager.unforceChunk(chunkTicket, oldChunk);
            forcedChunks.remove(oldChunk);
        }
        for (ChunkPos chunk : wantedChunks) {
            // add() is true only for chunks not yet forced, so forceChunk runs once per chunk.
            if (forcedChunks.add(chunk)) {
                ForgeChunkManager.forceChunk(chunkTicket, chunk);
            }
        }
    }

    // The pump's chunk plus the chunks reached by a breadth-first walk along the pipes
    // connected to its intake and output, limited to chunkLimit chunks and
    // chunkLoaderMaximumPipes pipes.
    private Set<ChunkPos> collectChunksToLoad(int chunkLimit) {
        // Insertion order keeps the pump's own chunk first, so it is always included even when
        // chunkLimit is 1.
        Set<ChunkPos> chunks = new LinkedHashSet<ChunkPos>();
        chunks.add(new ChunkPos(field_174879_c));

        Set<BlockPos> visited = new HashSet<BlockPos>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<BlockPos>();
        for (EnumFacing face : new EnumFacing[]{getIntakeFace(), getOutputFace()}) {
            if (face == null) {
                continue;
            }
            BlockPos neighbor = field_174879_c.func_177972_a(face);
            if (FluidCellTransfer.getPipe(field_145850_b, neighbor) != null
                    && FiniteFluidLogic.FluidPassability.facesAllowCrossing(field_145850_b, field_174879_c, neighbor)
                    && visited.add(neighbor)) {
                frontier.add(neighbor);
            }
        }
        // The pipe bound counts visited positions, so the walk ends after chunkLoaderMaximumPipes
        // pipes even if chunks remain.
        while (!frontier.isEmpty() && visited.size() <= chunkLoaderMaximumPipes) {
            BlockPos pipePos = frontier.poll();
            for (EnumFacing face : EnumFacing.field_82609_l) {
                BlockPos next = pipePos.func_177972_a(face);
                if (visited.contains(next) || next.equals(field_174879_c)) {
                    continue;
                }
                // Only a connected pipe brings its chunk in.
                if (!FiniteFluidLogic.FluidPassability.facesAllowCrossing(field_145850_b, pipePos, next)
                        || FluidCellTransfer.getPipe(field_145850_b, next) == null
                        || !ensureChunkIncluded(next, chunks, chunkLimit)) {
                    continue;
                }
                visited.add(next);
                frontier.add(next);
            }
        }
        return chunks;
    }

    // Adds and loads the chunk holding the target; false once the chunk limit is reached.
    private boolean ensureChunkIncluded(BlockPos target, Set<ChunkPos> chunks, int chunkLimit) {
        ChunkPos chunk = new ChunkPos(target);
        if (chunks.contains(chunk)) {
            return true;
        }
        if (chunks.size() >= chunkLimit) {
            return false;
        }
        chunks.add(chunk);
        // Loads the chunk now so the pipe lookup there can see the block.
        field_145850_b.func_72863_F().func_186025_d(chunk.field_77276_a, chunk.field_77275_b);
        return true;
    }

    private void releaseChunkTicket() {
        if (chunkTicket != null) {
            ForgeChunkManager.releaseTicket(chunkTicket);
        }
        // Clearing these even without a ticket keeps forcedChunks empty whenever no ticket is
        // held.
        chunkTicket = null;
        forcedChunks.clear();
    }

    // Takes over a ticket handed back by Forge, but only while the chunk loader upgrade is installed.
    public boolean adoptChunkTicket(ForgeChunkManager.Ticket ticket) {
        if (!hasChunkLoaderUpgrade) {
            return false;
        }
        this.chunkTicket = ticket;
        forcedChunks.clear();
        // Taking over the ticket's chunk list lets the next refresh unforce whichever of those
        // chunks are no longer wanted.
        forcedChunks.addAll(ticket.getChunkList());
        // Zero makes the refresh run on the next server tick.
        ticksUntilChunkRefresh = 0;
        return true;
    }
}
