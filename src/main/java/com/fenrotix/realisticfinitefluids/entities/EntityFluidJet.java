/*
 * Simulates a pressurised jet of finite fluid that leaves one or more outlet cells in a single
 * facing, buffers the fluid fed to it and deposits it where the stream lands. Each tick the server
 * checks its outlets and nozzles, recomputes a cached trajectory (a falling arc, or a pillar with
 * a cap ring when the jet points up), places buffered levels at the landing cells in turn, and
 * pushes, burns or hurts entities along the stream and its feeding passage. A set of synced data
 * values (direction, head, outlet count, fluid name, visibility, extents) lets the client rerun
 * the same trajectory for particles, sound and its own player's push. The jet reserves its cells
 * while fed and is released after a stretch with no feeding, after which it drains its buffer and
 * removes itself.
 */
package com.fenrotix.realisticfinitefluids.entities;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPump;
import com.fenrotix.realisticfinitefluids.client.JetSoundClient;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidJetManager;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.features.HydrostaticPressure;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.init.ModSounds;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.render.JetParticles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.math.Vec3i;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The entity lives in one of two states, reserving (fed recently, outlets checked) or released;
 * feed() is the only way back to reserving. The server owns the outlet and nozzle lists and the
 * buffer, while the client sees only the synced values.
 */
public class EntityFluidJet extends Entity
{
    // Tunable
    public static float jetSpeedFactor = 0.8f;
    /**
     * Multiplies the horizontal velocity once per tick while the stream slides along a floor; at
     * 0.8 a 0.9 block/tick slide falls below MINIMUM_SLIDE_SPEED after 13 ticks.
     */
    public static float jetFloorFriction = 0.8f;
    /**
     * Ticks between deposit() calls while the buffer holds levels.
     */
    public static int depositIntervalTicks = 5;
    /**
     * A reserving jet that goes longer than this many ticks without feed() is released.
     */
    public static int activeTicksAfterFeed = 40;
    /**
     * Once released with an empty buffer, the jet is removed when ticksSinceFed reaches this
     * value.
     */
    public static int idleTicksBeforeDying = 60;
    /**
     * Particles stay on only while ticksSinceFed is at or below this, so the stream stops drawing
     * soon after feeding stops, long before release.
     */
    public static int visibleTicksAfterFeed = 10;
    /**
     * Shared countdown for the server trajectory, the client trajectory and the passage trace.
     */
    public static int trajectoryRecomputeTicks = 10;
    /**
     * Search distance for the first placement attempt; the retry and the stuck-buffer release use
     * double this value.
     */
    public static int depositSearchDistance = 8;
    public static final int MAX_OUTLETS_PER_JET = 64;
    /**
     * Cap radius grows with the square root of the head in blocks: 8 blocks gives 0.6 * 2.83,
     * about 1.7 blocks.
     */
    public static double fountainCapRadiusPerSqrtBlock = 0.6;
    public static double fountainMaximumCapRadius = 5;
    public static double fountainMaximumHeight = 48;
    private static final int FOUNTAIN_RING_POINTS = 8;
    /**
     * When set, cap landings at or above the outlet's height are pushed farther out so the splash
     * does not fall back onto the outlets.
     */
    public static boolean fountainKeepOutletClear = true;
    public static boolean fountainsDealDamage = false;
    private static final double FOUNTAIN_PUSH_OUT_STEP = 0.5;
    public static boolean enableJetPush = true;
    /**
     * Push per tick also scales with the root of the head: 8 blocks gives 0.04 * 2.83, about
     * 0.113, capped by jetMaximumPush.
     */
    public static double jetPushPerSqrtBlock = 0.04;
    public static double jetMaximumPush = 0.35;
    public static float jetDamageHeadBlocks = 16f;
    public static float jetLethalHeadBlocks = 24f;
    public static float jetDamagePerBlockOfHead = 0.25f;
    public static int jetDamageIntervalTicks = 10;
    public static float jetMaximumDamagePerHit = 4f;
    public static final DamageSource DELTA_P = new DamageSource("rff.deltaP").func_76348_h();
    /**
     * Cell cap passed to every placeDynamic call made by deposit(), the stuck-buffer release and
     * removal.
     */
    public static int jetDepositMaxSearchCells = 8_192;
    /**
     * Consecutive deposits that place nothing before the buffer is dumped around the jet itself;
     * at one deposit per 5 ticks this is 100 ticks.
     */
    public static int jetFailedDepositsBeforeRelease = 20;
    /**
     * Most cells findDepositOrigin walks against gravity from a landing cell, checked from step 0
     * through this value inclusive.
     */
    public static int jetDepositMaxClimb = 32;
    public static boolean debugJetDeposit = false;
    public static float fountainStrongSoundHeadBlocks = 8f;
    public static float sideStrongSoundHeadBlocks = 8f;
    public static float downStrongSoundHeadBlocks = 8f;
    public static float jetSoundMinimumVolume = 0.4f;
    public static float jetSoundMaximumVolume = 1.5f;
    public static float jetSoundFullVolumeHeadBlocks = 32f;
    /**
     * With this many outlets the strong sound plays regardless of head.
     */
    public static int strongSoundOutletCount = 4;
    /**
     * Each outlet beyond the first adds this to the volume multiplier, up to
     * jetSoundMaximumOutletBoost.
     */
    public static float jetSoundVolumePerExtraOutlet = 0.15f;
    public static float jetSoundMaximumOutletBoost = 2f;

    /**
     * Downward speed lost per tick in flight; it also sets the launch speed through sqrt(2 * g *
     * head).
     */
    private static final double GRAVITY_PER_TICK = 0.08;
    /**
     * The arc is cut off after this many ticks even when nothing blocks it, so a trajectory has at
     * most 82 points.
     */
    private static final int MAX_FLIGHT_TICKS = 80;
    /**
     * Each tick of motion is split into this many moves so fast streams test every cell they
     * cross.
     */
    private static final int SUBSTEPS_PER_TICK = 4;
    /**
     * dropToFloor stops after this many cells down even over open air.
     */
    private static final int MAX_DROP_DISTANCE = 64;
    private static final double MINIMUM_SLIDE_SPEED = 0.05;
    /**
     * Height above the floor cell's bottom at which a sliding stream travels.
     */
    private static final double SLIDE_HEIGHT = 0.15;
    /**
     * Half-width per outlet cell along each cross axis; three cells across give 0.66.
     */
    private static final double HALF_WIDTH_PER_CELL = 0.22;
    /** How far the entity sits back from the outlet centroid, against the jet direction. */
    private static final double OUTLET_BACK_STEP = 0.49D;

    /**
     * Synced data read by the client: direction is stored as the facing index and decoded in
     * getDirection().
     */
    private static final DataParameter<Integer> DIRECTION
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187192_b);
    /**
     * Head in fluid levels; every reader divides by 8 to get blocks.
     */
    private static final DataParameter<Integer> HEAD_DIFFERENCE
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> OUTLET_COUNT
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187192_b);
    /**
     * The fluid name is synced instead of the index, since the index is resolved separately on
     * each side.
     */
    private static final DataParameter<String> FLUID_NAME
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187194_d);
    /**
     * Written by the server each tick; the client drops its shape and does nothing else while it
     * is false.
     */
    private static final DataParameter<Boolean> VISIBLE
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187198_h);
    /**
     * Outlet array size on the two axes across the jet, used for the stream width and to rebuild
     * nozzle cells on the client.
     */
    private static final DataParameter<Integer> EXTENT_SIDE
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> EXTENT_UP
            = EntityDataManager.func_187226_a(EntityFluidJet.class, DataSerializers.field_187192_b);

    /**
     * -1 means unresolved; the server tick resolves it from the synced fluid name and removes the
     * jet if that fails.
     */
    private int fluidIndex = -1;
    /**
     * Outlets and nozzles are parallel lists: index i of one belongs with index i of the other,
     * and every add or remove touches both.
     */
    private final List<BlockPos> outletCells = new ArrayList<>();
    private final List<BlockPos> nozzleCells = new ArrayList<>();
    /**
     * Cached result of tracePassage, rebuilt on its own countdown.
     */
    private FluidWorldInteractions.FluidPassageEffects.PassageShape passageShape = null;
    private int ticksUntilPassageRetrace = 0;
    /**
     * Fluid levels received through feed() and not yet placed in the world.
     */
    private int bufferLevels = 0;
    private int failedDepositsInARow = 0;
    private int ticksSinceFed = 0;
    /**
     * False while the jet holds its cells; release() sets it once, feed() clears it.
     */
    private boolean released = false;
    private int ticksUntilDeposit = 0;
    private int ticksUntilTrajectoryRecompute = 0;
    /**
     * Cached server trajectory; set to null wherever outlets, head or geometry change so the next
     * tick recomputes it at once.
     */
    private JetShape serverShape = null;
    /**
     * Grows by one on each deposit and picks the landing cell round-robin.
     */
    private int depositRingIndex = 0;
    /**
     * True suppresses the first-tick registration; the full constructor sets it, NBT loading
     * clears it.
     */
    private boolean registeredWithManager = false;
    private boolean removedFromWorld = false;
    /**
     * Client copy of the trajectory, rebuilt in clientUpdate() and read by the renderer through
     * the getters.
     */
    private JetShape clientShape = null;
    /**
     * Held as Object and handed to and from JetSoundClient, which alone knows its type.
     */
    private Object clientJetSound = null;
    private int ticksUntilClientArcRecompute = 0;
    /**
     * -1 cannot match a synced value on the first visible tick, so that tick always rebuilds the
     * client shape.
     */
    private int lastClientHeadDifference = -1;
    private int lastClientOutletCount = -1;
    /**
     * Cell-distance limit above which canJetStep stops searching through axis-aligned neighbours
     * and checks the target cell directly.
     */
    private static final int MAX_JET_STEP_CELLS = 4;


    /**
     * Shared by both sides and by loading from disk; makes the entity a small 0.25 box and sets
     * three entity flags; outlets, fluid and direction arrive later through the full constructor,
     * NBT or data sync.
     */
    public EntityFluidJet(World world)
    {
        super(world);
        this.func_70105_a(0.25f, 0.25f);
        this.field_70145_X = true;
        this.field_70178_ae = true;
        this.field_70158_ak = true;
    }

    /**
     * Server entry point for a new jet with one outlet and its nozzle; further outlets join
     * through addOutlet().
     */
    public EntityFluidJet(World world, BlockPos firstOutletPos, BlockPos firstNozzlePos,
                          EnumFacing direction, NewFluidType fluid)
    {
        this(world);
        this.field_70180_af.func_187227_b(FLUID_NAME, fluid.name);
        this.field_70180_af.func_187227_b(DIRECTION, direction.func_176745_a());
        // Resolving the index here spares the first tick a lookup by name.
        this.fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
        // Positions are stored as immutable copies so a caller's mutable position cannot shift a
        // stored cell later.
        this.outletCells.add(firstOutletPos.func_185334_h());
        this.nozzleCells.add(firstNozzlePos.func_185334_h());

        // Skips the first-tick register-and-wake step that loaded jets go through.
        this.registeredWithManager = true;
        // Places the entity at the outlet's centre and syncs the extents for the single cell.
        updateGroupShape();
    }

    /**
     * Registers every synced value with its default; the jet points down with one outlet and a 1x1
     * extent until the server writes real values.
     */
    @Override
    protected void func_70088_a()
    {
        this.field_70180_af.func_187214_a(DIRECTION, EnumFacing.DOWN.func_176745_a());
        this.field_70180_af.func_187214_a(HEAD_DIFFERENCE, 0);
        this.field_70180_af.func_187214_a(OUTLET_COUNT, 1);
        this.field_70180_af.func_187214_a(FLUID_NAME, "");
        this.field_70180_af.func_187214_a(VISIBLE, Boolean.TRUE);
        this.field_70180_af.func_187214_a(EXTENT_SIDE, 1);
        this.field_70180_af.func_187214_a(EXTENT_UP, 1);
    }

    public EnumFacing getDirection()
    {
        return EnumFacing.func_82600_a(this.field_70180_af.func_187225_a(DIRECTION));
    }

    public String getFluidName()
    {
        return this.field_70180_af.func_187225_a(FLUID_NAME);
    }

    /**
     * Counts the server-held list; client code relies on the synced OUTLET_COUNT.
     */
    public int getOutletCount()
    {
        return this.outletCells.size();
    }

    /**
     * A read-only view over the live list, so it reflects later additions and removals.
     */
    public List<BlockPos> getOutletCells()
    {
        return Collections.unmodifiableList(this.outletCells);
    }

    public List<BlockPos> getNozzleCells()
    {
        return Collections.unmodifiableList(this.nozzleCells);
    }

    public int getBufferLevels()
    {
        return this.bufferLevels;
    }

    public boolean isRemovedFromWorld()
    {
        return this.removedFromWorld;
    }

    public boolean isJetVisible()
    {
        return this.field_70180_af.func_187225_a(VISIBLE);
    }

    /**
     * Returns the cached points rather than a copy; callers must not modify them.
     */
    public List<Vec3d> getClientArcPoints()
    {
        return this.clientShape == null ? Collections.emptyList() : this.clientShape.points;
    }

    public JetShape getClientShape()
    {
        return this.clientShape;
    }

    /**
     * True while the jet has not been released.
     */
    public boolean isReserving()
    {
        return !this.released;
    }

    /**
     * Lets a caller check whether a new outlet fits this jet: same facing and same fluid name.
     */
    public boolean matches(EnumFacing direction, NewFluidType fluid)
    {
        return this.getDirection() == direction && this.getFluidName().equals(fluid.name);
    }

    public double getJetHalfWidthSide()
    {
        return HALF_WIDTH_PER_CELL * this.field_70180_af.func_187225_a(EXTENT_SIDE);
    }

    public double getJetHalfWidthUp()
    {
        return HALF_WIDTH_PER_CELL * this.field_70180_af.func_187225_a(EXTENT_UP);
    }

    /**
     * The wider of the two cross extents; the push area, particle spread and cap minimum radius
     * use this single value.
     */
    public double getJetHalfWidth()
    {
        return Math.max(getJetHalfWidthSide(), getJetHalfWidthUp());
    }

    /**
     * Adds an outlet to the group and clears the cached trajectory so the next tick reshapes it
     * from the new centroid and width; an outlet already present is ignored, with equality by
     * coordinates.
     */
    public void addOutlet(BlockPos outletPos, BlockPos nozzlePos)
    {
        if(this.outletCells.contains(outletPos)) return;
        this.outletCells.add(outletPos.func_185334_h());
        this.nozzleCells.add(nozzlePos.func_185334_h());
        this.serverShape = null;
        updateGroupShape();
    }

    /**
     * Adds levels to the buffer, restarts the idle count and reserves the cells again if they were
     * released.
     */
    public void feed(int units, int headDifference)
    {
        this.bufferLevels += units;
        this.ticksSinceFed = 0;
        this.released = false;

        // A head change under 4 levels (half a block) keeps the cached trajectory; 4 or more
        // forces a recompute on the next tick.
        int headDelta = Math.abs(headDifference - this.field_70180_af.func_187225_a(HEAD_DIFFERENCE));
        if(headDelta >= 4) this.serverShape = null;

        this.field_70180_af.func_187227_b(HEAD_DIFFERENCE, headDifference);
    }

    /**
     * Rebuilds the synced outlet count and extents from the outlet bounding box and moves the
     * entity to the outlet centroid. Outlets at x 10, 11 and 12, same y and z 5, pointing north
     * (vector 0,0,-1) give extentSide 3, extentUp 1 and a position of (11.5, y + 0.5, 5.99), half
     * a block back toward the nozzles.
     */
    private void updateGroupShape()
    {
        // Never synced below 1, so sound and client logic see at least one outlet even once every
        // outlet is gone.
        this.field_70180_af.func_187227_b(OUTLET_COUNT, Math.max(1, this.outletCells.size()));

        // With no outlets the earlier extents and position are kept.
        if(this.outletCells.isEmpty()) return;

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        double sumX = 0.0D;
        double sumY = 0.0D;
        double sumZ = 0.0D;

        for(BlockPos outletPos : this.outletCells)
        {
            minX = Math.min(minX, outletPos.func_177958_n()); maxX = Math.max(maxX, outletPos.func_177958_n());
            minY = Math.min(minY, outletPos.func_177956_o()); maxY = Math.max(maxY, outletPos.func_177956_o());
            minZ = Math.min(minZ, outletPos.func_177952_p()); maxZ = Math.max(maxZ, outletPos.func_177952_p());
            sumX += outletPos.func_177958_n();
            sumY += outletPos.func_177956_o();
            sumZ += outletPos.func_177952_p();
        }

        int width = maxX - minX + 1;
        int thickness = maxY - minY + 1;
        int depth = maxZ - minZ + 1;
        EnumFacing.Axis jetAxis = getDirection().func_176740_k();
        // Extents are chosen on the two axes across the jet: X jets use depth and thickness, Z
        // jets width and thickness, vertical jets depth and width. getNozzleCellsForEffects() maps
        // them back the same way.
        int extentSide = jetAxis == EnumFacing.Axis.Z ? width : depth;
        int extentUp = jetAxis == EnumFacing.Axis.Y ? width : thickness;

        this.field_70180_af.func_187227_b(EXTENT_SIDE, extentSide);
        this.field_70180_af.func_187227_b(EXTENT_UP, extentUp);

        int count = this.outletCells.size();
        Vec3i directionVector = getDirection().func_176730_m();

        // The 0.5 moves to the cell centre; subtracting the direction vector times 0.49 places the
        // entity just inside the cells behind the outlets.
        this.func_70107_b(sumX / count + 0.5D - directionVector.func_177958_n() * OUTLET_BACK_STEP,
                          sumY / count + 0.5D - directionVector.func_177956_o() * OUTLET_BACK_STEP,
                          sumZ / count + 0.5D - directionVector.func_177952_p() * OUTLET_BACK_STEP);
    }

    /**
     * A large outlet count alone is enough; otherwise the head in blocks is compared with the
     * threshold for the jet's direction, with every horizontal facing sharing the side threshold.
     */
    public boolean usesStrongSound()
    {
        if(this.field_70180_af.func_187225_a(OUTLET_COUNT) >= strongSoundOutletCount) return true;

        float headBlocks = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE) / 8.0F;
        switch(getDirection())
        {
        case UP:
            return headBlocks >= fountainStrongSoundHeadBlocks;
        case DOWN:
            return headBlocks >= downStrongSoundHeadBlocks;
        default:
            return headBlocks >= sideStrongSoundHeadBlocks;
        }
    }

    public Object getClientJetSound()
    {
        return this.clientJetSound;
    }

    public void setClientJetSound(Object sound)
    {
        this.clientJetSound = sound;
    }

    public SoundEvent getJetSoundEvent()
    {
        boolean strong = usesStrongSound();
        switch(getDirection())
        {
        case UP:
            return strong ? ModSounds.JET_FOUNTAIN_STRONG : ModSounds.JET_FOUNTAIN;
        case DOWN:
            return strong ? ModSounds.JET_DOWN_STRONG : ModSounds.JET_DOWN;
        default:
            return strong ? ModSounds.JET_SIDE_STRONG : ModSounds.JET_SIDE;
        }
    }

    /**
     * Volume rises linearly with head from the minimum to the maximum and is then multiplied by an
     * outlet boost. Head 128 levels is 16 blocks, half of the full-volume 32, giving 0.4 + 1.1 *
     * 0.5 = 0.95; three outlets give a boost of 1.3, so the result is about 1.24.
     */
    public float getJetSoundVolume()
    {
        float headBlocks = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE) / 8.0F;
        float headFraction = Math.min(1.0F, Math.max(0.0F, headBlocks / jetSoundFullVolumeHeadBlocks));
        float headVolume = jetSoundMinimumVolume
                + (jetSoundMaximumVolume - jetSoundMinimumVolume) * headFraction;

        int extraOutlets = Math.max(0, this.field_70180_af.func_187225_a(OUTLET_COUNT) - 1);
        float outletBoost = Math.min(jetSoundMaximumOutletBoost,
                1.0F + jetSoundVolumePerExtraOutlet * extraOutlets);

        return headVolume * outletBoost;
    }

    /**
     * Per-tick update. The client only redraws and pushes its own player. The server resolves the
     * fluid, registers once, checks cells, releases on idle, refreshes the trajectory, deposits on
     * its countdown, updates visibility, applies entity effects and finally removes itself when
     * drained.
     */
    @Override
    public void func_70071_h_()
    {
        // Saves the previous position fields and advances the tick counter by hand, which the
        // damage and particle timing read.
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;
        this.field_70173_aa++;

        // the client recomputes the same trajectory for its particles, sound and its own player's push

        if(this.field_70170_p.field_72995_K)
        {
            clientUpdate();
            return;
        }

        // Loaded jets start with index -1; an unknown fluid name removes the jet instead of
        // letting later code index the fluid list with -1.
        if(this.fluidIndex < 0) this.fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(getFluidName());
        if(this.fluidIndex < 0)
        {
            func_70106_y();
            return;
        }

        // Runs on the first server tick of a loaded or one-argument-built jet, registering it and
        // waking the fluid around its cells.
        if(!this.registeredWithManager)
        {
            FluidJetManager.register(this);
            this.registeredWithManager = true;

            wakeNeighbors();
        }


        this.ticksSinceFed++;

        if(!this.released) validateCells(); // an outlet can get blocked or a nozzle run dry

        // The idle check follows validateCells so a jet released for blocked cells is not released
        // twice; release() ignores a second call anyway.
        if(!this.released && this.ticksSinceFed > activeTicksAfterFeed)
            release("sin recibir agua por " + activeTicksAfterFeed + " ticks");

        // The trajectory is kept while there is buffer to place even after every outlet is gone,
        // so deposits still have landing cells.
        if(this.bufferLevels > 0 || !this.outletCells.isEmpty())
        {
            if(this.serverShape == null || --this.ticksUntilTrajectoryRecompute <= 0)
            {
                this.serverShape = computeShape(this.field_70165_t, this.field_70163_u, this.field_70161_v);
                this.ticksUntilTrajectoryRecompute = trajectoryRecomputeTicks;
            }
        }

        // The countdown only runs while the buffer is non-empty, so the first deposit after a
        // refill can happen on the very next tick.
        if(this.bufferLevels > 0 && --this.ticksUntilDeposit <= 0)
        {
            deposit();
            this.ticksUntilDeposit = depositIntervalTicks;
        }

        // the client stops the particles when the feeding stops, the server pushes/hurts
        boolean visible = !this.released && !this.outletCells.isEmpty()
                && this.ticksSinceFed <= visibleTicksAfterFeed;
        this.field_70180_af.func_187227_b(VISIBLE, visible);

        // Server-side push skips players, which the client moves itself, but still applies fire
        // and damage to them.
        if(visible && this.serverShape != null) affectEntitiesInJet(this.serverShape.points, false);
        
        if (visible) affectEntitiesInPassage(false);

        // A released jet that has emptied its buffer dies once the idle time passes.
        if(this.bufferLevels == 0 && this.released
                && this.ticksSinceFed >= idleTicksBeforeDying)
            func_70106_y();

        // all the holes are gone and there is nothing left to feed or deposit
        if(this.bufferLevels == 0 && this.outletCells.isEmpty()) func_70106_y();
    }

    /**
     * Drops each outlet whose cell no longer lets the jet through and is not the same fluid, or
     * whose nozzle no longer holds the fluid. The fluid around a dropped pair is woken, and the
     * jet is released when none are left or reshaped otherwise.
     */
    private void validateCells()
    {
        NewFluidType fluid = FiniteFluidLogic.liquids.get(this.fluidIndex);
        if(fluid == null) return;

        boolean changed = false;
        // Walking backwards lets an entry be removed by index without skipping the next one.
        for(int index = this.outletCells.size() - 1; index >= 0; index--)
        {
            BlockPos outletPos = this.outletCells.get(index);
            BlockPos nozzlePos = this.nozzleCells.get(index);
            // Cells in unloaded chunks are kept unchecked rather than counted as blocked.
            if(!this.field_70170_p.func_175667_e(outletPos)
                    || !this.field_70170_p.func_175667_e(nozzlePos)) continue;

            SimulationSystem.WorldFluidGrid grid =
                    new SimulationSystem.WorldFluidGrid(this.field_70170_p);
            // An outlet that has filled with the jet's own fluid still counts as open.
            boolean outletStillOpen = isJetPassable(outletPos) || grid.isSameFluid(outletPos, fluid);
            boolean nozzleStillFluid = grid.isSameFluid(nozzlePos, fluid);

            if(outletStillOpen && nozzleStillFluid) continue;

            this.outletCells.remove(index);
            this.nozzleCells.remove(index);
            // Tells the manager these two cells are no longer held by this jet.
            FluidJetManager.forgetCells(this, outletPos, nozzlePos);

            wakeAround(nozzlePos);
            wakeAround(outletPos);
            changed = true;
        }

        if(!changed) return;

        // Only the last lost outlet releases the jet; otherwise the centroid, extents and
        // trajectory are rebuilt for the remaining ones.
        if(this.outletCells.isEmpty()) release("agujero tapado o boquilla vacia");
        else
        {
            updateGroupShape();
            this.serverShape = null;
        }
    }

    /**
     * Ends reservation at most once: hides the stream, logs the reason when both debug flags are
     * on, and wakes the fluid next to every nozzle and outlet.
     */
    private void release(String reason)
    {
        if(this.released) return;

        this.released = true;
        // Raising the idle count past the active limit keeps the jet from reading as freshly fed;
        // it never lowers an already higher count.
        this.ticksSinceFed = Math.max(this.ticksSinceFed, activeTicksAfterFeed + 1);
        this.field_70180_af.func_187227_b(VISIBLE, Boolean.FALSE);

        if(FiniteFluidLogic.logDebug && HydrostaticPressure.pressureLog)
            System.out.println("[RFF Chorro] " + getFluidName() + " en " + this.outletCells
                    + " se solto: " + reason);

        // the fluid around the nozzles and outlets wakes up
        wakeNeighbors();
    }

    /**
     * Result of one arc simulation: the sampled points and the last cell the stream occupied
     * before stopping.
     */
    private static final class ArcResult
    {
        final List<Vec3d> points;

        final BlockPos lastFreePos;

        ArcResult(List<Vec3d> points, BlockPos lastFreePos)
        {
            this.points = points;
            this.lastFreePos = lastFreePos;
        }
    }

    /**
     * Steps the stream from the start position with a launch speed from the head, four moves per
     * tick, recording one point per tick. Blocked cells end the arc, except the first time it hits
     * a floor while moving sideways, where it slides with friction until too slow or until it runs
     * off a ledge. Uses only world blocks and synced values, so both sides get the same points.
     */
    private ArcResult simulateArc(double startX, double startY, double startZ, BlockPos startCell)
    {
        EnumFacing direction = getDirection();

        double headInBlocks = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE) / 8.0;
        // Launch speed comes from v = sqrt(2 * g * h) scaled by jetSpeedFactor: head 64 levels is
        // 8 blocks, sqrt(2 * 0.08 * 8) = 1.13, times 0.8 gives about 0.9 blocks per tick. Zero or
        // negative head gives zero, so the stream only falls.
        double speed = jetSpeedFactor * Math.sqrt(2.0 * GRAVITY_PER_TICK
                * Math.max(0.0, headInBlocks));

        double x = startX;
        double y = startY;
        double z = startZ;

        double vx = direction.func_82601_c() * speed;
        double vy = direction.func_96559_d() * speed;
        double vz = direction.func_82599_e() * speed;

        boolean sliding = false;

        List<Vec3d> points = new ArrayList<>();
        points.add(new Vec3d(x, y, z));

        BlockPos lastFreePos = startCell;
        BlockPos.MutableBlockPos samplePos = new BlockPos.MutableBlockPos();

        // The label lets a blocked move inside the inner loop end the whole flight.
        flight:
        for(int tick = 0; tick < MAX_FLIGHT_TICKS; tick++)
        {
            for(int substep = 0; substep < SUBSTEPS_PER_TICK; substep++)
            {
                double nextX = x + vx / SUBSTEPS_PER_TICK;
                double nextY = y + vy / SUBSTEPS_PER_TICK;
                double nextZ = z + vz / SUBSTEPS_PER_TICK;
                samplePos.func_189532_c(nextX, nextY, nextZ);

                // Moves that stay in the current cell need no block test.
                if(!samplePos.equals(lastFreePos))
                {
                    // A cell is blocked when it lies outside the build height, is not loaded, or
                    // the path from the last free cell cannot reach it.
                    boolean blocked = this.field_70170_p.func_189509_E(samplePos)
                            || !this.field_70170_p.func_175667_e(samplePos)
                            || !canJetStep(lastFreePos, samplePos);

                    if(blocked)
                    {
                        double horizontalSpeed = Math.sqrt(vx * vx + vz * vz);

                        // Sliding starts only once, only when the blocked cell is lower than the
                        // last free one, and only above the minimum horizontal speed.
                        if(!sliding && samplePos.func_177956_o() < lastFreePos.func_177956_o()
                                && horizontalSpeed > MINIMUM_SLIDE_SPEED)
                        {
                            // hit the floor while falling with horizontal speed: slide along it
                            sliding = true;
                            vy = 0.0;
                            // The stream is set onto the floor cell at slide height; the continue
                            // skips advancing x and z for this move.
                            y = lastFreePos.func_177956_o() + SLIDE_HEIGHT;
                            continue;
                        }

                        // The blocked point itself is recorded so the drawn stream reaches the
                        // surface it hit.
                        points.add(new Vec3d(nextX, nextY, nextZ));
                        break flight;
                    }

                    // The sample position is mutable and reused, so an immutable copy is kept.
                    lastFreePos = samplePos.func_185334_h();
                }

                x = nextX;
                y = nextY;
                z = nextZ;
            }

            // Friction and the ledge test run once per tick, after the four moves.
            if(sliding)
            {
                vx *= jetFloorFriction;
                vz *= jetFloorFriction;

                double horizontalSpeed = Math.sqrt(vx * vx + vz * vz);
                if(horizontalSpeed < MINIMUM_SLIDE_SPEED)
                {
                    points.add(new Vec3d(x, y, z));
                    break;
                }

                // The cell under the stream being open and reachable ends the slide, and gravity
                // applies again from the next tick.
                BlockPos belowPos = new BlockPos(x, y - 1.0, z);
                if(!this.field_70170_p.func_189509_E(belowPos) && this.field_70170_p.func_175667_e(belowPos)
                        && isJetPassable(new BlockPos(x, y, z), belowPos))
                {
                    // it ran off the ledge: free fall again from there
                    sliding = false;
                }
            }
            else
            {
                vy -= GRAVITY_PER_TICK;
            }

            points.add(new Vec3d(x, y, z));
        }

        return new ArcResult(points, lastFreePos);
    }

    public static final class JetShape
    {
        public final List<Vec3d> points;

        public final List<BlockPos> landingPositions;

        public final boolean isFountain;

        public final double apexY;

        public final double capRadius;

        public final double capFallY;

        JetShape(List<Vec3d> points, List<BlockPos> landingPositions, boolean isFountain,
                 double apexY, double capRadius, double capFallY)
        {
            this.points = points;
            this.landingPositions = landingPositions;
            this.isFountain = isFountain;
            this.apexY = apexY;
            this.capRadius = capRadius;
            this.capFallY = capFallY;
        }
    }

    /**
     * Upward jets get the fountain model; other facings get an arc whose single landing cell is
     * the arc's last free cell dropped to the floor.
     */
    private JetShape computeShape(double startX, double startY, double startZ)
    {
        BlockPos startCell = new BlockPos(startX, startY, startZ);
        if(getDirection() == EnumFacing.UP)
            return computeFountainShape(startX, startY, startZ, startCell);

        ArcResult arc = simulateArc(startX, startY, startZ, startCell);
        List<BlockPos> landing = new ArrayList<>(1);
        landing.add(dropToFloor(arc.lastFreePos));
        return new JetShape(arc.points, landing, false, 0, 0, 0);
    }

    /**
     * Builds a vertical pillar to a height from the head, then eight rim points on a cap circle
     * around the top, each dropped to the floor and, if enabled, pushed out until it lands below
     * the outlet. Duplicates are merged and a fallback keeps at least one landing.
     */
    private JetShape computeFountainShape(double startX, double startY, double startZ, BlockPos startCell)
    {
        double headInBlocks = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE) / 8.0;
        // Height is speedFactor squared times the head, the v squared over 2g of the launch speed:
        // an 8 block head gives 0.64 * 8 = 5.12 blocks, capped at fountainMaximumHeight.
        double targetHeight = Math.min(fountainMaximumHeight,
                jetSpeedFactor * jetSpeedFactor * Math.max(0.0, headInBlocks));

        // the pillar rises in quarter-block steps until it reaches the target height or a blocked cell
        double topY = startY;
        BlockPos.MutableBlockPos samplePos = new BlockPos.MutableBlockPos();
        // Stops at the first quarter-block step that is outside the build height, unloaded, or not
        // reachable from the cell below.
        while(topY + 0.25 <= startY + targetHeight)
        {
            samplePos.func_189532_c(startX, topY + 0.25, startZ);
            // The entity's own cell is skipped without testing, since it sits inside the outlet
            // array.
            if(samplePos.equals(startCell)) { topY += 0.25; continue; }

            if(this.field_70170_p.func_189509_E(samplePos) || !this.field_70170_p.func_175667_e(samplePos)
                    || !isJetPassable(samplePos.func_177977_b(), samplePos)) break;
            topY += 0.25;
        }

        List<Vec3d> points = new ArrayList<>();
        // One point per whole block of the pillar plus the exact top, so short pillars still have
        // two points for the push test.
        for(double pillarY = startY; pillarY < topY; pillarY += 1.0)
            points.add(new Vec3d(startX, pillarY, startZ));
        points.add(new Vec3d(startX, topY, startZ));

        // cap big enough to cover the whole arrays around the outlet cell (jet width
        // included) so the side spots land next to the outlets and not inside them
        double minimumRadius = getJetHalfWidth() + 1.0;
        // The radius stays between jet half-width plus one and the maximum: an 8 block head gives
        // 0.6 * 2.83, about 1.7, above the single-outlet minimum of 1.22.
        double capRadius = Math.max(minimumRadius, Math.min(fountainMaximumCapRadius,
                fountainCapRadiusPerSqrtBlock * Math.sqrt(Math.max(0.0, headInBlocks))));

        List<BlockPos> landing = new ArrayList<>(FOUNTAIN_RING_POINTS);
        double fallYSum = 0;
        BlockPos firstSideLanding = null;

        // Eight directions spaced 45 degrees apart; a direction with no open rim cell at full or
        // half radius is skipped.
        for(int ringIndex = 0; ringIndex < FOUNTAIN_RING_POINTS; ringIndex++)
        {
            double angle = 2.0 * Math.PI * ringIndex / FOUNTAIN_RING_POINTS;
            BlockPos rimPos = findOpenRimCell(startX, topY, startZ, capRadius, angle);
            if(rimPos == null) continue;

            BlockPos landingPos = dropToFloor(rimPos);

            // remembered as a fallback in case every ring point gets discarded
            if(firstSideLanding == null && !this.outletCells.contains(landingPos))
                firstSideLanding = landingPos;

            // Landings at or above the outlet's height are replaced by a farther one lower down,
            // or dropped if none exists within the maximum radius.
            if(fountainKeepOutletClear && landingPos.func_177956_o() >= startCell.func_177956_o())
            {
                landingPos = pushLandingBelowOutlet(startX, topY, startZ, capRadius, angle, startCell.func_177956_o());
                if(landingPos == null) continue;
            }
            // Several directions can land in the same cell; it is kept once so deposits are not
            // weighted toward it and the average fall height stays fair.
            if(!landing.contains(landingPos))
            {
                landing.add(landingPos);
                fallYSum += landingPos.func_177956_o();
            }
        }

        // The fallback is the first landing that is not an outlet, or else the cell straight under
        // the pillar top.
        if(landing.isEmpty())
        {
            // no usable ring point: the cap still lands somewhere instead of vanishing
            BlockPos fallback = (firstSideLanding != null) ? firstSideLanding
                    : dropToFloor(new BlockPos(startX, topY, startZ));
            landing.add(fallback);
            fallYSum = fallback.func_177956_o();
        }

        // the cap is drawn at the real spread of the splash, clamped cells do not drag the drawing inward
        double distanceSum = 0;
        for(BlockPos landingPos : landing)
        {
            double offsetX = landingPos.func_177958_n() + 0.5 - startX;
            double offsetZ = landingPos.func_177952_p() + 0.5 - startZ;
            distanceSum += Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
        }
        // The drawn radius is the mean horizontal distance of the landings, never less than the
        // computed cap radius and never above the maximum.
        double drawnRadius = Math.max(capRadius, Math.min(fountainMaximumCapRadius,
                distanceSum / landing.size()));

        // capFallY is the average landing height over the kept cells.
        return new JetShape(points, landing, true, topY, drawnRadius, fallYSum / landing.size());
    }

    /**
     * Walks outward in half-block steps from just past the cap radius along one direction and
     * returns the first landing below outletY. Any rim cell on the way that is out of bounds,
     * unloaded or not passable ends the search with null.
     */
    private BlockPos pushLandingBelowOutlet(double centerX, double topY, double centerZ,
                                            double startRadius, double angle, int outletY)
    {
        for(double radius = startRadius + FOUNTAIN_PUSH_OUT_STEP;
                radius <= fountainMaximumCapRadius; radius += FOUNTAIN_PUSH_OUT_STEP)
        {
            BlockPos rimPos = new BlockPos(centerX + Math.cos(angle) * radius, topY,
                                           centerZ + Math.sin(angle) * radius);
            if(this.field_70170_p.func_189509_E(rimPos) || !this.field_70170_p.func_175667_e(rimPos)
                    || !isJetPassable(rimPos)) return null;

            BlockPos landingPos = dropToFloor(rimPos);
            if(landingPos.func_177956_o() < outletY) return landingPos;
        }
        return null;
    }

    /**
     * Tries the cell at the full radius and then at half radius; the loop's next value, 0, fails
     * the condition, so exactly two cells are tested.
     */
    private BlockPos findOpenRimCell(double centerX, double topY, double centerZ,
                                     double radius, double angle)
    {
        // try the full radius first, then half of it
        for(double factor = 1.0; factor >= 0.5; factor -= 0.5)
        {
            BlockPos rimPos = new BlockPos(centerX + Math.cos(angle) * radius * factor, topY,
                                           centerZ + Math.sin(angle) * radius * factor);
            if(this.field_70170_p.func_189509_E(rimPos) || !this.field_70170_p.func_175667_e(rimPos))
                continue;
            if(isJetPassable(rimPos)) return rimPos;
        }
        return null;
    }

    /**
     * Cycles through the cached landing cells, one per call; without a shape it falls back to the
     * entity's own cell.
     */
    private BlockPos nextLandingPos()
    {
        if(this.serverShape == null || this.serverShape.landingPositions.isEmpty())
            return new BlockPos(this.field_70165_t, this.field_70163_u, this.field_70161_v);

        List<BlockPos> landing = this.serverShape.landingPositions;
        // floorMod keeps the index valid even after the counter wraps negative; with 8 landings, a
        // counter of 10 picks entry 2.
        BlockPos targetPos = landing.get(Math.floorMod(this.depositRingIndex, landing.size()));
        this.depositRingIndex++;
        return targetPos;
    }

    /**
     * Climbs from the landing cell against the fluid's gravity sign to the first cell the fluid
     * can pass, giving placeDynamic a start above any solid floor the landing cell is in. Zero
     * gravity, or no such cell within the climb limit, returns the landing cell itself.
     */
    private BlockPos findDepositOrigin(BlockPos landingPos, int fluidIndex)
    {
        int gravity = FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluidIndex);
        int climbStep = -Integer.signum(gravity);
        if(climbStep == 0) return landingPos;

        BlockPos candidatePos = landingPos;
        for(int step = 0; step <= jetDepositMaxClimb; step++)
        {
            if(FluidWorldInteractions.FluidItemInteractions.canFluidPass(this.field_70170_p,
                    candidatePos, fluidIndex)) return candidatePos;
            candidatePos = candidatePos.func_177982_a(0, climbStep, 0);
        }

        return landingPos;
    }

    /**
     * Air always passes and liquids never do; other blocks pass when func_76230_c is false for
     * their material.
     */
    private boolean isJetPassable(BlockPos pos)
    {
        if(RealisticFiniteFluidFunctions.isAirBlock(this.field_70170_p, pos, true)) return true;

        IBlockState state = this.field_70170_p.func_180495_p(pos);
        Material material = state.func_185904_a();

        // liquids stop the jet
        if(material.func_76224_d()) return false;

        return !material.func_76230_c();
    }

    // also requires the faces between the two cells to let the jet cross
    private boolean isJetPassable(BlockPos fromPos, BlockPos pos)
    {
        if(!FiniteFluidLogic.FluidPassability.facesAllowCrossing(this.field_70170_p, fromPos, pos)) return false;
        return isJetPassable(pos);
    }

    /**
     * Single-cell moves and moves longer than MAX_JET_STEP_CELLS test the target directly.
     * Diagonal moves of 2 to 4 cells must find a route through axis-aligned neighbours, so a
     * stream cannot squeeze between two blocks meeting only at an edge or corner.
     */
    private boolean canJetStep(BlockPos fromPos, BlockPos toPos)
    {
        int stepX = Integer.signum(toPos.func_177958_n() - fromPos.func_177958_n());
        int stepY = Integer.signum(toPos.func_177956_o() - fromPos.func_177956_o());
        int stepZ = Integer.signum(toPos.func_177952_p() - fromPos.func_177952_p());
        int cellDistance = Math.abs(toPos.func_177958_n() - fromPos.func_177958_n())
                + Math.abs(toPos.func_177956_o() - fromPos.func_177956_o())
                + Math.abs(toPos.func_177952_p() - fromPos.func_177952_p());
        if(cellDistance <= 1) return isJetPassable(fromPos, toPos);
        if(cellDistance > MAX_JET_STEP_CELLS) return isJetPassable(fromPos, toPos);

        // From (0,0,0) to (1,-1,0) the route through (1,0,0) is tried first and then through
        // (0,-1,0); each try is one cell closer, so the recursion ends.
        if(stepX != 0 && canJetStepThrough(fromPos, fromPos.func_177982_a(stepX, 0, 0), toPos)) return true;
        if(stepY != 0 && canJetStepThrough(fromPos, fromPos.func_177982_a(0, stepY, 0), toPos)) return true;
        if(stepZ != 0 && canJetStepThrough(fromPos, fromPos.func_177982_a(0, 0, stepZ), toPos)) return true;
        return false;
    }

    /**
     * The intermediate cell must be in bounds, loaded and reachable before the rest of the route
     * is tested from it.
     */
    private boolean canJetStepThrough(BlockPos fromPos, BlockPos viaPos, BlockPos toPos)
    {
        if(this.field_70170_p.func_189509_E(viaPos) || !this.field_70170_p.func_175667_e(viaPos))
            return false;
        if(!isJetPassable(fromPos, viaPos)) return false;
        return canJetStep(viaPos, toPos);
    }

    /**
     * Moves the cell down while the cell below is in bounds, loaded and reachable, stopping after
     * MAX_DROP_DISTANCE cells; the result is the lowest open cell, or the start if the cell under
     * it is blocked.
     */
    private BlockPos dropToFloor(BlockPos startPos)
    {
        BlockPos currentPos = startPos;
        for(int step = 0; step < MAX_DROP_DISTANCE; step++)
        {
            BlockPos belowPos = currentPos.func_177977_b();
            if(this.field_70170_p.func_189509_E(belowPos) || !this.field_70170_p.func_175667_e(belowPos))
                break;
            if(!isJetPassable(currentPos, belowPos)) break;

            currentPos = belowPos;
        }

        return currentPos;
    }

    /**
     * Places the buffer at the next landing cell through placeDynamic, which returns the levels it
     * could not place; a second try with double search distance takes any remainder. A deposit
     * that places nothing counts toward the stuck-buffer release.
     */
    private void deposit()
    {
        BlockPos landingPos = nextLandingPos();
        BlockPos depositOrigin = findDepositOrigin(landingPos, this.fluidIndex);

        // water that finds no room is not lost, it keeps traveling with the jet
        int levelsBeforeDeposit = this.bufferLevels;
        this.bufferLevels = FluidWorldInteractions.FluidItemInteractions.placeDynamic(this.field_70170_p, depositOrigin,
                this.fluidIndex, this.bufferLevels, depositSearchDistance, jetDepositMaxSearchCells, false);

        if(this.bufferLevels > 0)
            this.bufferLevels = FluidWorldInteractions.FluidItemInteractions.placeDynamic(this.field_70170_p,
                    depositOrigin, this.fluidIndex, this.bufferLevels,
                    depositSearchDistance * 2, jetDepositMaxSearchCells, false);

        if(FiniteFluidLogic.logDebug && debugJetDeposit && this.bufferLevels > 0
                && this.field_70173_aa % 20 == 0)
            System.out.println("[RFF Chorro] " + getFluidName() + " dir " + getDirection()
                    + " dh=" + this.field_70180_af.func_187225_a(HEAD_DIFFERENCE)
                    + " | deposit\u00f3 " + (levelsBeforeDeposit - this.bufferLevels)
                    + " de " + levelsBeforeDeposit + " (sobran " + this.bufferLevels + ")"
                    + " | ca\u00edda " + landingPos + " = "
                    + this.field_70170_p.func_180495_p(landingPos).func_177230_c().getRegistryName()
                    + " | origen " + depositOrigin + " = "
                    + this.field_70170_p.func_180495_p(depositOrigin).func_177230_c().getRegistryName()
                    + " | arriba del origen = "
                    + this.field_70170_p.func_180495_p(depositOrigin.func_177984_a()).func_177230_c().getRegistryName());

        // Any progress resets the failure count.
        if(this.bufferLevels < levelsBeforeDeposit) this.failedDepositsInARow = 0;
        else if(++this.failedDepositsInARow >= jetFailedDepositsBeforeRelease) releaseStuckBuffer();
    }

    /**
     * Tries once to place the buffer from the jet's own cell with the wider search; whatever still
     * does not fit stays buffered, and the failure count restarts either way.
     */
    private void releaseStuckBuffer()
    {
        // deposits keep failing: drop the buffer around the jet itself with a wider search
        BlockPos jetPos = new BlockPos(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        BlockPos releaseOrigin = findDepositOrigin(jetPos, this.fluidIndex);
        int levelsBeforeRelease = this.bufferLevels;
        this.bufferLevels = FluidWorldInteractions.FluidItemInteractions.placeDynamic(this.field_70170_p,
                releaseOrigin, this.fluidIndex, this.bufferLevels,
                depositSearchDistance * 2, jetDepositMaxSearchCells, false);
        this.failedDepositsInARow = 0;

        if(FiniteFluidLogic.logDebug && debugJetDeposit)
            System.out.println("[RFF Chorro] PLAN B " + getFluidName()
                    + " en " + jetPos + " (origen " + releaseOrigin + " = "
                    + this.field_70170_p.func_180495_p(releaseOrigin).func_177230_c().getRegistryName()
                    + ") | solt\u00f3 " + (levelsBeforeRelease - this.bufferLevels)
                    + " de " + levelsBeforeRelease);
    }

    /**
     * Wakes each nozzle and outlet cell with its six neighbours, then queues every nozzle for the
     * pressure solver again so pressure feeding can resume or settle.
     */
    private void wakeNeighbors()
    {
        NewFluidType fluid = FiniteFluidLogic.liquids.get(this.fluidIndex);

        for(BlockPos cellPos : this.nozzleCells) wakeAround(cellPos);
        for(BlockPos cellPos : this.outletCells) wakeAround(cellPos);

        // queue the nozzles for the pressure solver again
        if(fluid != null)
            for(BlockPos nozzlePos : this.nozzleCells)
                HydrostaticPressure.enqueue(this.field_70170_p, nozzlePos, fluid);
    }

    /**
     * Wakes the cell and the six cells sharing a face with it.
     */
    private void wakeAround(BlockPos centerPos)
    {
        wakeFluidBlock(centerPos);
        for(EnumFacing direction : EnumFacing.field_82609_l)
            wakeFluidBlock(centerPos.func_177972_a(direction));
    }

    /**
     * Unloaded cells are skipped.
     */
    private void wakeFluidBlock(BlockPos pos)
    {
        if(!this.field_70170_p.func_175667_e(pos)) return;
        FluidCellTransfer.wake(this.field_70170_p, pos);
    }

    /**
     * Finds entities near the stream's bounding box and pushes those inside the stream along its
     * local direction; on the server it also applies fire and pressure effects. Jets and entities
     * with the noclip flag set are ignored.
     */
    private void affectEntitiesInJet(List<Vec3d> arcPoints, boolean isClientSide)
    {
        if(!enableJetPush || arcPoints.size() < 2) return;

        double halfWidth = getJetHalfWidth();
        double headInBlocks = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE) / 8.0;
        // Push strength grows with the root of the head up to jetMaximumPush, which is reached at
        // about 77 blocks of head.
        double pushStrength = Math.min(jetMaximumPush,
                jetPushPerSqrtBlock * Math.sqrt(Math.max(0.0, headInBlocks)));

        // bounding box of the trajectory, grown by the width of the jet plus margin,
        // so only the entities near the stream are examined
        double minX = Double.MAX_VALUE; double minY = Double.MAX_VALUE; double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE; double maxY = -Double.MAX_VALUE; double maxZ = -Double.MAX_VALUE;
        for(Vec3d point : arcPoints)
        {
            minX = Math.min(minX, point.field_72450_a); maxX = Math.max(maxX, point.field_72450_a);
            minY = Math.min(minY, point.field_72448_b); maxY = Math.max(maxY, point.field_72448_b);
            minZ = Math.min(minZ, point.field_72449_c); maxZ = Math.max(maxZ, point.field_72449_c);
        }
        // The box is grown by half-width plus one so entities whose bodies only overlap the
        // stream's edge are still found.
        AxisAlignedBB arcBox = new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ).func_186662_g(halfWidth + 1.0);

        List<Entity> affectedEntities = this.field_70170_p.func_72839_b(this, arcBox);
        for(Entity entity : affectedEntities)
        {
            if(entity instanceof EntityFluidJet || entity.field_70145_X) continue;

            boolean isPlayer = entity instanceof EntityPlayer;
            if(isPlayer)
            {
                EntityPlayer player = (EntityPlayer) entity;
                // Spectators are always skipped; creative players only when flowing water is set
                // not to move them.
                if(player.func_175149_v() || player.func_184812_l_()
                        && !FiniteFluidLogic.flowingWaterShouldMoveCreativePlayer) continue;
            }

            // the client drives its own predicted player movement
            if(isClientSide && !(isPlayer && ((EntityPlayer) entity).func_175144_cb())) continue;

            // direction of the closest segment of the arc to the body of the entity
            Vec3d pushDirection = findJetDirectionAt(entity, arcPoints, halfWidth);
            if(pushDirection == null) continue;

            // The server moves every non-player and the client moves only its player, so no entity
            // is pushed twice.
            boolean shouldPushHere = isClientSide || !isPlayer;
            if(shouldPushHere && entity.func_96092_aw())
            {
                entity.field_70159_w += pushDirection.field_72450_a * pushStrength;
                entity.field_70181_x += pushDirection.field_72448_b * pushStrength;
                entity.field_70179_y += pushDirection.field_72449_c * pushStrength;
            }

            // fire and damage are applied on the server only
            if(!isClientSide) applyJetEffects(entity, headInBlocks);
        }
    }

    /**
     * Returns the unit direction of the first segment, in stream order, whose closest point lies
     * within reach of the entity's body centre, or null. The reach is half-width plus half the
     * entity's width horizontally and half its height vertically.
     */
    private static Vec3d findJetDirectionAt(Entity entity, List<Vec3d> arcPoints, double halfWidth)
    {
        double centerX = entity.field_70165_t;
        double centerY = entity.field_70163_u + entity.field_70131_O * 0.5;
        double centerZ = entity.field_70161_v;
        double horizontalReach = halfWidth + entity.field_70130_N * 0.5;
        double verticalReach = halfWidth + entity.field_70131_O * 0.5;

        for(int pointIndex = 0; pointIndex < arcPoints.size() - 1; pointIndex++)
        {
            Vec3d segmentStart = arcPoints.get(pointIndex);
            Vec3d segment = arcPoints.get(pointIndex + 1).func_178788_d(segmentStart);
            double segmentLengthSquared = segment.func_72430_b(segment);
            // Repeated points, as at the end of a slide, give zero-length segments that are
            // skipped.
            if(segmentLengthSquared < 1.0e-8) continue;

            // closest point of the segment to the center of the entity
            double along = ((centerX - segmentStart.field_72450_a) * segment.field_72450_a
                    + (centerY - segmentStart.field_72448_b) * segment.field_72448_b
                    + (centerZ - segmentStart.field_72449_c) * segment.field_72449_c)
                    / segmentLengthSquared;
            // Clamping keeps the closest point on the segment rather than on its infinite line.
            along = Math.max(0.0, Math.min(1.0, along));

            double offsetX = centerX - (segmentStart.field_72450_a + segment.field_72450_a * along);
            double offsetY = centerY - (segmentStart.field_72448_b + segment.field_72448_b * along);
            double offsetZ = centerZ - (segmentStart.field_72449_c + segment.field_72449_c * along);

            if(offsetX * offsetX + offsetZ * offsetZ <= horizontalReach * horizontalReach
                    && Math.abs(offsetY) <= verticalReach)
                return segment.func_72432_b();
        }

        return null;
    }

    // hot fluids set the entity on fire, others put it out; then the pressure damage applies
    private void applyJetEffects(Entity entity, double headInBlocks)
    {
        entity.field_70143_R = 0.0f;

        NewFluidType jetFluid = this.fluidIndex >= 0
                ? FiniteFluidLogic.liquids.get(this.fluidIndex) : null;
        // A fluid counts as hot when its block material is the same as lava or its fluid
        // temperature is at least 1000.
        boolean isLava = jetFluid != null && (jetFluid.flowingBlock.func_176223_P()
                .func_185904_a() == Material.field_151587_i || ((IRealisticFiniteFluid)
                jetFluid.flowingBlock).getFluid().getTemperature() >= 1000);

        // Lava damage only lands on ticks that are multiples of the interval, every 10 ticks by
        // default.
        boolean isDamageTick = this.field_70173_aa % jetDamageIntervalTicks == 0;

        if(isLava)
        {
            entity.func_70015_d(8);
            if(isDamageTick) entity.func_70097_a(DamageSource.field_76371_c, 4.0f);
        }
        else entity.func_70066_B();

        // by default fountains push but do not hurt
        if(!fountainsDealDamage && this.serverShape != null && this.serverShape.isFountain) return;

        FluidWorldInteractions.FluidPassageEffects.applyDeltaPDamage(entity, headInBlocks, this.field_70173_aa);
    }

    // tunnel current and mouth suction along the passage behind the nozzles
    private void affectEntitiesInPassage(boolean isClientSide)
    {
        // On the client fluidIndex is never resolved, so the index comes from the synced name
        // here.
        int passageFluidIndex = this.fluidIndex >= 0 ? this.fluidIndex
                : FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(getFluidName());
        if (passageFluidIndex < 0) return;

        if (this.passageShape == null || --this.ticksUntilPassageRetrace <= 0)
        {
            this.passageShape = FluidWorldInteractions.FluidPassageEffects.tracePassage(this.field_70170_p,
                    getNozzleCellsForEffects(), getDirection(), passageFluidIndex);
            this.ticksUntilPassageRetrace = trajectoryRecomputeTicks;
        }

        double headInBlocks = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE) / 8.0;
        JetShape currentShape = isClientSide ? this.clientShape : this.serverShape;
        boolean isFountain = currentShape != null && currentShape.isFountain;
        boolean dealsDamage = !isFountain || fountainsDealDamage;

        FluidWorldInteractions.FluidPassageEffects.applyTunnelCurrent(this.field_70170_p,
                this.passageShape, headInBlocks, this, isClientSide);

        FluidWorldInteractions.FluidPassageEffects.applyMouthSuction(this.field_70170_p, this.passageShape,
                headInBlocks, this, isClientSide, dealsDamage, this.field_70173_aa);
    }

    // the client has no nozzle list, so it rebuilds the cells behind the outlets from the synced extents
    private List<BlockPos> getNozzleCellsForEffects()
    {
        if(!this.field_70170_p.field_72995_K) return new ArrayList<>(this.nozzleCells);

        EnumFacing direction = getDirection();
        EnumFacing.Axis jetAxis = direction.func_176740_k();
        int extentSide = this.field_70180_af.func_187225_a(EXTENT_SIDE);
        int extentUp = this.field_70180_af.func_187225_a(EXTENT_UP);
        int extentX = 1, extentY = 1, extentZ = 1;
        if(jetAxis == EnumFacing.Axis.X) { extentZ = extentSide; extentY = extentUp; }
        else if(jetAxis == EnumFacing.Axis.Z) { extentX = extentSide; extentY = extentUp; }
        else { extentZ = extentSide; extentX = extentUp; }

        // Rebuilds the low outlet edge from the outlet centroid: the entity centre with the 0.49
        // back step along the jet undone. With three cells across and a centre of 11.5, the edge
        // is 11.5 - 1.5 = 10.0, and the 1.0e-4 keeps floating error from flooring it to 9.
        int minX = MathHelper.func_76128_c(this.field_70165_t + direction.func_82601_c() * OUTLET_BACK_STEP - extentX / 2.0 + 1.0e-4);
        int minY = MathHelper.func_76128_c(this.field_70163_u + direction.func_96559_d() * OUTLET_BACK_STEP - extentY / 2.0 + 1.0e-4);
        int minZ = MathHelper.func_76128_c(this.field_70161_v + direction.func_82599_e() * OUTLET_BACK_STEP - extentZ / 2.0 + 1.0e-4);
        List<BlockPos> nozzles = new ArrayList<>();
        EnumFacing backward = direction.func_176734_d();

        // Every outlet in the rebuilt box gets the cell one step behind it as its nozzle, or two
        // steps when that first cell is a pump block.
        for(int offsetX = 0; offsetX < extentX; offsetX++)
            for(int offsetY = 0; offsetY < extentY; offsetY++)
                for(int offsetZ = 0; offsetZ < extentZ; offsetZ++)
                {
                    BlockPos outletPos = new BlockPos(minX + offsetX, minY + offsetY, minZ + offsetZ);
                    BlockPos nozzlePos = outletPos.func_177972_a(backward);
                    if(this.field_70170_p.func_180495_p(nozzlePos).func_177230_c() instanceof BlockFluidPump)
                        nozzlePos = nozzlePos.func_177972_a(backward);
                    nozzles.add(nozzlePos);
                }

        return nozzles;
    }

    /**
     * Returns immediately while the server marks the jet invisible, clearing the shape so the
     * renderer draws nothing. Otherwise the shape is rebuilt when head or outlet count change or
     * the countdown runs out, then particles, sound and own-player push follow.
     */
    private void clientUpdate()
    {
        if(!isJetVisible())
        {
            this.clientShape = null;
            return;
        }

        int headDifference = this.field_70180_af.func_187225_a(HEAD_DIFFERENCE);
        int outletCount = this.field_70180_af.func_187225_a(OUTLET_COUNT);
        boolean dataChanged = headDifference != this.lastClientHeadDifference
                || outletCount != this.lastClientOutletCount;

        if(this.clientShape == null || dataChanged
                || --this.ticksUntilClientArcRecompute <= 0)
        {
            // same deterministic simulation as the server so the particles coincide
            this.clientShape = computeShape(this.field_70165_t, this.field_70163_u, this.field_70161_v);
            this.ticksUntilClientArcRecompute = trajectoryRecomputeTicks;
            this.lastClientHeadDifference = headDifference;
            this.lastClientOutletCount = outletCount;
        }

        spawnClientParticles();
        JetSoundClient.tick(this);
        
        // clientShape is non-null here because the branch above ensures it.
        affectEntitiesInJet(this.clientShape.points, true);
        affectEntitiesInPassage(true);
    }

    /**
     * Spawns drops along the stream every other tick, drops falling from a fountain cap, splash
     * drops at each landing, and either smoke for lava or bubbles below a water surface.
     */
    private void spawnClientParticles()
    {
        JetShape shape = this.clientShape;
        if(shape == null || shape.points.size() < 2) return;

        String fluidName = getFluidName();
        // Lava is recognised by its name here, unlike the material and temperature test used for
        // damage.
        boolean isLava = "lava".equals(fluidName);
        double spread = getJetHalfWidth() * 2.0;

        if(this.field_70173_aa % 2 == 0)
        {
            // Stride keeps about 20 drops per burst: 50 points give stride 2 and 25 drops.
            int stride = Math.max(1, shape.points.size() / 20);
            for(int pointIndex = 0; pointIndex < shape.points.size(); pointIndex += stride)
            {
                Vec3d point = shape.points.get(pointIndex);
                JetParticles.spawnFluidDrop(this.field_70170_p,
                        point.field_72450_a + (this.field_70146_Z.nextDouble() - 0.5) * spread,
                        point.field_72448_b + (this.field_70146_Z.nextDouble() - 0.5) * spread,
                        point.field_72449_c + (this.field_70146_Z.nextDouble() - 0.5) * spread,
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.05, 0.0,
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.05, fluidName);
            }
        }

        // drops falling off the rim of the fountain cap
        if(shape.isFountain)
            for(int drop = 0; drop < 3; drop++)
            {
                double angle = this.field_70146_Z.nextDouble() * Math.PI * 2.0;
                double outwardX = Math.cos(angle);
                double outwardZ = Math.sin(angle);
                JetParticles.spawnFluidDrop(this.field_70170_p,
                        this.field_70165_t + outwardX * shape.capRadius,
                        shape.apexY - 0.3,
                        this.field_70161_v + outwardZ * shape.capRadius,
                        outwardX * 0.06, -0.05, outwardZ * 0.06, fluidName);
            }

        for(BlockPos landingPos : shape.landingPositions)
        {
            // Fountains splash at about one landing in three per tick since they have up to eight.
            if(shape.isFountain && this.field_70146_Z.nextInt(3) != 0) continue;

            double landingX = landingPos.func_177958_n() + 0.5;
            double landingY = landingPos.func_177956_o();
            double landingZ = landingPos.func_177952_p() + 0.5;

            for(int particle = 0; particle < 3; particle++)
                JetParticles.spawnFluidDrop(this.field_70170_p,
                        landingX + (this.field_70146_Z.nextDouble() - 0.5) * spread,
                        landingY + 0.1,
                        landingZ + (this.field_70146_Z.nextDouble() - 0.5) * spread,
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.1,
                        0.12 + this.field_70146_Z.nextDouble() * 0.1,
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.1, fluidName);

            if(isLava)
            {
                // lava gives off smoke instead of bubbles
                if(this.field_70146_Z.nextInt(3) == 0)
                    this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL,
                            landingX + (this.field_70146_Z.nextDouble() - 0.5) * spread, landingY + 0.3,
                            landingZ + (this.field_70146_Z.nextDouble() - 0.5) * spread,
                            0.0, 0.05, 0.0);
                continue;
            }

            // NaN means no water surface was found at this landing, so no bubbles are spawned.
            double surfaceY = JetParticles.findWaterSurfaceY(this.field_70170_p, landingPos);
            if(Double.isNaN(surfaceY)) continue;
            for(int bubble = 0; bubble < 4; bubble++)
                JetParticles.spawnSurfaceBubble(this.field_70170_p,
                        landingX + (this.field_70146_Z.nextDouble() - 0.5) * spread * 1.5,
                        surfaceY - 0.2 - this.field_70146_Z.nextDouble() * 1.2,
                        landingZ + (this.field_70146_Z.nextDouble() - 0.5) * spread * 1.5, surfaceY);
        }
    }

    @Override
    public boolean shouldRenderInPass(int pass)
    {
        return pass == 1;
    }
    /**
     * Renders within 128 blocks, compared as squared distances.
     */
    @SideOnly(Side.CLIENT)
    public boolean func_70112_a(double distanceSquared)
    {
        return distanceSquared < 128.0 * 128.0;
    }

    /**
     * Removal: before the entity is marked dead, the server places any leftover buffer, first at
     * the next landing with the wider search and then around the jet itself. Afterwards it
     * unregisters from the manager and, if the cells were still held, releases them and wakes the
     * fluid nearby.
     */
    @Override
    public void func_70106_y()
    {
        // Spit any leftover water on the server
        if (!this.field_70170_p.field_72995_K) {
            // The isDead check keeps a second removal call from placing fluid again.
            if (this.bufferLevels > 0 && this.fluidIndex >= 0 && !this.field_70128_L) {
                
                BlockPos targetPos = nextLandingPos();
                targetPos = findDepositOrigin(targetPos, this.fluidIndex);
                
                this.bufferLevels = FluidWorldInteractions.FluidItemInteractions.placeDynamic(
                    this.field_70170_p,
                    targetPos,
                    this.fluidIndex,
                    this.bufferLevels,
                    depositSearchDistance * 2, 
                    jetDepositMaxSearchCells,
                    false
                );
                
                // If it couldn't fit all of it, fall back to releasing around the jet itself
                if (this.bufferLevels > 0) {
                    releaseStuckBuffer();
                }
            }
        }

        super.func_70106_y();
        
        // Cleanup on server
        if (!this.field_70170_p.field_72995_K) {
            FluidJetManager.forget(this);

            // If the jet dies while still reserving its cells, treat it as released
            if (!this.released) {
                this.released = true;
                wakeNeighbors();
            }
        }
    }

    /**
     * Unregisters on the server even when the entity leaves the world without func_70106_y being
     * called, such as on chunk unload.
     */
    @Override
    public void onRemovedFromWorld()
    {
        super.onRemovedFromWorld();
        this.removedFromWorld = true;
        if(!this.field_70170_p.field_72995_K) FluidJetManager.forget(this);
    }

    /**
     * Restores name, direction, head, buffer and the outlet and nozzle pairs, rebuilds extents and
     * position, and leaves the jet released with no shape so it must be fed again and registers on
     * its first tick.
     */
    @Override
    protected void func_70037_a(NBTTagCompound compound)
    {
        this.field_70180_af.func_187227_b(FLUID_NAME, compound.func_74779_i("FluidName"));
        this.field_70180_af.func_187227_b(DIRECTION, compound.func_74762_e("Direction"));
        this.field_70180_af.func_187227_b(HEAD_DIFFERENCE, compound.func_74762_e("HeadDifference"));
        this.bufferLevels = compound.func_74762_e("BufferLevels");
        // Forces the tick to resolve the index from the name, which holds even if the fluid list
        // order differs between runs.
        this.fluidIndex = -1;

        this.outletCells.clear();
        this.nozzleCells.clear();

        NBTTagList outletList = compound.func_150295_c("Outlets", Constants.NBT.TAG_LONG);
        NBTTagList nozzleList = compound.func_150295_c("Nozzles", Constants.NBT.TAG_LONG);
        for(int index = 0; index < outletList.func_74745_c(); index++)
        {
            BlockPos outletPos = BlockPos.func_177969_a(((NBTTagLong) outletList.func_179238_g(index)).func_150291_c());
            // A shorter nozzle list pairs the extra outlets with themselves, keeping both lists
            // the same length.
            BlockPos nozzlePos = index < nozzleList.func_74745_c()
                    ? BlockPos.func_177969_a(((NBTTagLong) nozzleList.func_179238_g(index)).func_150291_c()) : outletPos;

            this.outletCells.add(outletPos);
            this.nozzleCells.add(nozzlePos);
        }

        updateGroupShape();

        // a jet loaded from disk starts released until it is fed again
        this.released = true;
        this.ticksSinceFed = activeTicksAfterFeed + 1;
        this.serverShape = null;
        this.registeredWithManager = false;
    }

    /**
     * Positions are written as packed longs, read back by func_177969_a when loading.
     */
    @Override
    protected void func_70014_b(NBTTagCompound compound)
    {
        compound.func_74778_a("FluidName", getFluidName());
        compound.func_74768_a("Direction", this.field_70180_af.func_187225_a(DIRECTION));
        compound.func_74768_a("HeadDifference", this.field_70180_af.func_187225_a(HEAD_DIFFERENCE));
        compound.func_74768_a("BufferLevels", this.bufferLevels);

        NBTTagList outletList = new NBTTagList();
        NBTTagList nozzleList = new NBTTagList();
        for(int index = 0; index < this.outletCells.size(); index++)
        {
            outletList.func_74742_a(new NBTTagLong(this.outletCells.get(index).func_177986_g()));
            nozzleList.func_74742_a(new NBTTagLong(this.nozzleCells.get(index).func_177986_g()));
        }

        compound.func_74782_a("Outlets", outletList);
        compound.func_74782_a("Nozzles", nozzleList);
    }

    /**
     * The jet has no collision and cannot be pushed, so it never blocks players or movement.
     */
    @Override
    public boolean func_70067_L()
    {
        return false;
    }

    @Override
    public boolean func_70104_M()
    {
        return false;
    }

    /**
     * Damage is ignored.
     */
    @Override
    public boolean func_70097_a(DamageSource source, float amount)
    {
        return false;
    }

    @Override
    public boolean func_180427_aV()
    {
        return true;
    }

    @Override
    public boolean func_145773_az()
    {
        return true;
    }
}
