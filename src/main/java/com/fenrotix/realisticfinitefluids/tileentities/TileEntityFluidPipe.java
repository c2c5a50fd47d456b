/*
 * Holds one pipe block's fluid contents, damage state and short-lived stress data, with a level
 * from 0 to 8 and no fluid reported while the level is 0. setFluid is the central write path: it
 * stores the clamped level, wakes neighbours when the level drops, schedules a block tick and
 * pushes the change to clients. A fluid-type change is sent at once, while a level-only change is
 * throttled and later delivered by flushPendingLevelSync. canAcceptFluid lets an empty pipe accept
 * fluid only after a breadth-first search of connected pipes, cached per tick, finds no other
 * fluid, so one network does not hold two fluids. Stress readings expire after a memory window and
 * pace the failure rolls; damage is saved to NBT, and the warning flags travel in the client
 * update tag.
 */
package com.fenrotix.realisticfinitefluids.tileentities;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.client.fluidperformance.FluidRedrawFlags;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.MathHelper;

public class TileEntityFluidPipe extends TileEntityFaceMask {
    private static final String FLUID_INDEX_TAG = "FluidIndex";

    private static final String LEVEL_TAG = "Level";

    private static final String DAMAGE_TAG = "Damage";

    private static final String BURST_FACE_TAG = "BurstFace";
    private static final String WARNING_TAG = "StressWarning";
    private static final String WARNING_SUCTION_TAG = "StressWarningSuction";

    public static final byte DAMAGE_NONE = 0;
    public static final byte DAMAGE_BURST = 1;
    public static final byte DAMAGE_COLLAPSED = 2;

    /**
     * Raw fluid type, where -1 means none; it may keep a stale value while the level is 0, so
     * readers should use getFluidIndex.
     */
    private int fluidIndex = -1;

    private int level = 0;

    private byte damageState = DAMAGE_NONE;

    /**
     * Index into EnumFacing.field_82609_l, or -1 when no face is known.
     */
    private int burstFaceIndex = -1;

    private double stressRatio = 0;
    private boolean stressIsSuction = false;
    private boolean stressIsWorstInBody = false;
    /**
     * World tick up to which the last recorded stress still counts; isStressed compares the
     * current tick against it.
     */
    private long stressExpiryTick = 0;
    /**
     * Reset when stress starts after a calm spell, so the first failure roll waits a full
     * interval.
     */
    private long lastFailureRollTick = 0;
    private boolean showsStressWarning = false;
    private boolean warningIsSuction = false;

    /**
     * For example, with 20, a level change 5 ticks after the last sync is held back, and
     * flushPendingLevelSync reschedules it 15 ticks later.
     */
    public static int pipeLevelSyncIntervalTicks = 20;
    public static boolean syncPipeLevelToClient = true;
    /**
     * Starts far in the past so the first level-only change at any normal world time passes the
     * throttle.
     */
    private long lastClientSyncTick = -1000L;
    private boolean levelSyncPending = false;
    public static boolean rerenderPipeOnLevelChange = true;
    public long clientNextStressSoundTick = 0;

    private static final String COLLAPSED_FACES_TAG = "CollapsedFaces";
    /**
     * One bit per face index, filled by markCollapsed from the faces that were open before the
     * collapse.
     */
    private byte collapsedFaceMask = 0;

    public TileEntityFluidPipe() {
        super(ALL_FACES_CLOSED);
    }

    public int getFluidIndex() {
        // A pipe with fluidIndex 3 and level 0 reports -1, so an emptied pipe never shows a stale
        // fluid type.
        return level > 0 ? fluidIndex : -1;
    }

    public int getLevel() {
        return this.level;
    }

    public void setFluid(int newFluidIndex, int newLevel) {
        // Out-of-range levels are clamped, so 11 becomes 8 and -3 becomes 0 (empty).
        int clampedLevel = MathHelper.func_76125_a(newLevel, 0, 8);
        int previousVisibleIndex = this.getFluidIndex();
        int previousLevel = this.level;
        this.level = clampedLevel;
        // Emptying forces the type to -1, keeping "level 0" and "no fluid" consistent.
        this.fluidIndex = clampedLevel > 0 ? newFluidIndex : -1;

        this.func_70296_d();

        if (this.field_145850_b != null && !this.field_145850_b.field_72995_K) {

            // Only a drop frees room, so only then are the neighbours woken to flow in.
            if (clampedLevel < previousLevel) {
                FluidCellTransfer.wakeNeighbors(this.field_145850_b, this.field_174879_c);
            }

            // Skipped when a tick is already pending, which avoids stacking duplicate scheduled
            // ticks.
            if (!this.field_145850_b.func_184145_b(this.field_174879_c, this.func_145838_q())) {
                this.field_145850_b.func_175684_a(this.field_174879_c, this.func_145838_q(),
                        BlockFluidPipe.pipeTickDelayTicks);
            }

            // A change of visible fluid type always syncs at once, even when syncPipeLevelToClient
            // is off or the throttle window is still open.
            if (this.getFluidIndex() != previousVisibleIndex) {

                this.syncToClient();
            } else if (syncPipeLevelToClient && clampedLevel != previousLevel) {

                // Level-only changes are throttled to one sync per interval
                if (this.field_145850_b.func_82737_E() - this.lastClientSyncTick >= pipeLevelSyncIntervalTicks) {
                    this.syncToClient();
                } else {
                    // The pending flag alone sends nothing; flushPendingLevelSync must run later
                    // to deliver it.
                    this.levelSyncPending = true;
                }
            }
        }
    }

    public void clearFluid() {
        this.setFluid(-1, 0);
    }

    public static int primingNetworkSearchPipes = 512;

    private long primingCheckTick = -1;
    private int primingCheckFluidIndex = -1;
    private boolean primingCheckResult = true;

    /**
     * A filled pipe accepts only its own fluid; on the client, or with no world, it always
     * accepts; an empty server pipe asks the network search.
     */
    public boolean canAcceptFluid(int incomingFluidIndex) {
        if (this.level > 0)
            return this.fluidIndex == incomingFluidIndex;
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K)
            return true;

        // The network search result is cached for the current tick and fluid
        long currentTick = this.field_145850_b.func_82737_E();
        if (currentTick == primingCheckTick && primingCheckFluidIndex == incomingFluidIndex)
            return primingCheckResult;

        primingCheckResult = !this.networkHoldsOtherFluid(incomingFluidIndex);
        primingCheckTick = currentTick;
        primingCheckFluidIndex = incomingFluidIndex;
        return primingCheckResult;
    }

    /**
     * Breadth-first walk over loaded, connected pipes that returns true on the first pipe holding
     * a different fluid. The cap is checked only before each pipe is expanded, so the visited set
     * can overshoot it by a few entries. Once the cap is passed the walk stops and returns false,
     * so a network larger than the cap counts as free of other fluids.
     */
    private boolean networkHoldsOtherFluid(int incomingFluidIndex) {
        java.util.Set<net.minecraft.util.math.BlockPos> visitedPipes = new java.util.HashSet<>();
        java.util.ArrayDeque<net.minecraft.util.math.BlockPos> pendingPipes = new java.util.ArrayDeque<>();
        visitedPipes.add(this.field_174879_c);
        pendingPipes.add(this.field_174879_c);

        while (!pendingPipes.isEmpty() && visitedPipes.size() <= primingNetworkSearchPipes) {
            net.minecraft.util.math.BlockPos pipePos = pendingPipes.poll();
            for (EnumFacing face : EnumFacing.field_82609_l) {
                net.minecraft.util.math.BlockPos neighborPos = pipePos.func_177972_a(face);
                // Unloaded neighbours are skipped rather than loaded, so fluid behind an unloaded
                // chunk is not seen.
                if (visitedPipes.contains(neighborPos) || !this.field_145850_b.func_175667_e(neighborPos))
                    continue;
                TileEntityFluidPipe neighborPipe = FluidCellTransfer.getPipe(this.field_145850_b, neighborPos);
                if (neighborPipe == null ||
                        !FiniteFluidLogic.FluidPassability.facesAllowCrossing(this.field_145850_b, pipePos,
                                neighborPos))
                    continue;

                int neighborFluidIndex = neighborPipe.getFluidIndex();
                // A pipe with a different fluid is not queued, because the search ends on it.
                if (neighborFluidIndex >= 0 && neighborFluidIndex != incomingFluidIndex)
                    return true;
                // Empty pipes and pipes of the same fluid are walked through, so the search
                // reaches past gaps in the fluid.
                visitedPipes.add(neighborPos);
                pendingPipes.add(neighborPos);
            }
        }
        return false;
    }

    public boolean isDamaged() {
        return this.damageState != DAMAGE_NONE;
    }

    public boolean isBurst() {
        return this.damageState == DAMAGE_BURST;
    }

    public boolean isCollapsed() {
        return this.damageState == DAMAGE_COLLAPSED;
    }

    @Nullable
    public EnumFacing getBurstFace() {
        return this.burstFaceIndex >= 0 ? EnumFacing.field_82609_l[this.burstFaceIndex] : null;
    }

    public void markBurst(@Nullable EnumFacing burstFace) {
        this.damageState = DAMAGE_BURST;
        this.burstFaceIndex = burstFace != null ? burstFace.func_176745_a() : -1;
        this.func_70296_d();
    }

    /**
     * The mask keeps the faces that were open before, so wasFaceOpenBeforeCollapse can still
     * answer after the pipe is closed off.
     */
    public void markCollapsed(byte openFacesBefore) {
        this.damageState = DAMAGE_COLLAPSED;
        this.burstFaceIndex = -1;
        this.collapsedFaceMask = openFacesBefore;
        this.func_70296_d();
    }

    public boolean wasFaceOpenBeforeCollapse(EnumFacing face) {
        // For a face with index 3, the test checks bit value 8.
        return (this.collapsedFaceMask & (1 << face.func_176745_a())) != 0;
    }

    public void clearDamage() {
        this.damageState = DAMAGE_NONE;
        this.burstFaceIndex = -1;
        this.collapsedFaceMask = 0;
        this.func_70296_d();
    }

    /**
     * Runs only on the server. Each call overwrites the previous reading and extends the expiry
     * window from the current tick.
     */
    public void recordStress(double newStressRatio, boolean isSuction, boolean isWorstInBody) {
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K)
            return;
        long currentTick = this.field_145850_b.func_82737_E();

        // Checked before the expiry is extended, so only the start of a fresh stress spell resets
        // the roll timer.
        if (!this.isStressed())
            this.lastFailureRollTick = currentTick;
        this.stressRatio = newStressRatio;
        this.stressIsSuction = isSuction;
        this.stressIsWorstInBody = isWorstInBody;
        this.stressExpiryTick = currentTick + BlockFluidPipe.stressMemoryTicks;

        // Ensures a block tick comes within the stress check interval unless one is already
        // pending.
        if (!this.field_145850_b.func_184145_b(this.field_174879_c, this.func_145838_q())) {
            this.field_145850_b.func_175684_a(this.field_174879_c, this.func_145838_q(),
                    BlockFluidPipe.stressCheckIntervalTicks);
        }
    }

    public boolean isStressed() {
        return this.field_145850_b != null && this.field_145850_b.func_82737_E() <= this.stressExpiryTick;
    }

    public double getStressRatio() {
        return this.stressRatio;
    }

    public boolean isStressSuction() {
        return this.stressIsSuction;
    }

    public boolean isStressWorstInBody() {
        return this.stressIsWorstInBody;
    }

    /**
     * Acts as a rate limiter that records the roll when it grants one. For example, with the last
     * roll at 100 and an interval of 40, tick 130 returns false and tick 140 returns true, moving
     * the mark to 140.
     */
    public boolean tryStartFailureRoll(long currentTick, int intervalTicks) {
        if (currentTick - this.lastFailureRollTick < intervalTicks)
            return false;
        this.lastFailureRollTick = currentTick;
        return true;
    }

    public void setStressWarning(boolean show, boolean isSuction) {
        // The suction flag is forced off while the warning is hidden, so hiding twice compares
        // equal and does not sync again.
        boolean suctionFlag = show && isSuction;
        if (show == this.showsStressWarning && suctionFlag == this.warningIsSuction)
            return;
        this.showsStressWarning = show;
        this.warningIsSuction = suctionFlag;
        this.syncToClient();
    }

    public boolean showsStressWarning() {
        return this.showsStressWarning;
    }

    public boolean isWarningSuction() {
        return this.warningIsSuction;
    }

    private void syncToClient() {
        if (this.field_145850_b != null && !this.field_145850_b.field_72995_K) {
            IBlockState state = this.field_145850_b.func_180495_p(this.field_174879_c);
            // Flag 2 has the world send this block's update to clients; the throttle time is
            // recorded and any pending level sync is cleared.
            this.field_145850_b.func_184138_a(this.field_174879_c, state, state, 2);
            this.lastClientSyncTick = this.field_145850_b.func_82737_E();
            this.levelSyncPending = false;
        }
    }

    /**
     * Does nothing unless a level sync is pending on the server. Once the interval has passed it
     * syncs; otherwise it schedules a block tick for the remaining ticks so the flush can retry.
     */
    public void flushPendingLevelSync() {
        if (!this.levelSyncPending || this.field_145850_b == null || this.field_145850_b.field_72995_K)
            return;
        long ticksSinceSync = this.field_145850_b.func_82737_E() - this.lastClientSyncTick;
        if (ticksSinceSync >= pipeLevelSyncIntervalTicks) {
            this.syncToClient();
        } else if (!this.field_145850_b.func_184145_b(this.field_174879_c, this.func_145838_q())) {

            // For example, an interval of 20 with 12 ticks since the last sync schedules a tick 8
            // ticks ahead.
            this.field_145850_b.func_175684_a(this.field_174879_c, this.func_145838_q(),
                    (int) (pipeLevelSyncIntervalTicks - ticksSinceSync));
        }
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        // The raw index is saved even when the level is 0; loading normalizes it.
        compound.func_74768_a(FLUID_INDEX_TAG, this.fluidIndex);
        compound.func_74768_a(LEVEL_TAG, this.level);
        compound.func_74774_a(DAMAGE_TAG, this.damageState);
        compound.func_74768_a(BURST_FACE_TAG, this.burstFaceIndex);
        compound.func_74774_a(COLLAPSED_FACES_TAG, this.collapsedFaceMask);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        this.fluidIndex = compound.func_74764_b(FLUID_INDEX_TAG) ? compound.func_74762_e(FLUID_INDEX_TAG) : -1;
        this.level = compound.func_74764_b(LEVEL_TAG) ? MathHelper.func_76125_a(
                compound.func_74762_e(LEVEL_TAG), 0, 8) : 0;
        // Restores the invariant that an empty pipe has fluid type -1.
        if (this.level == 0)
            this.fluidIndex = -1;
        // A missing damage key reads as 0, which is DAMAGE_NONE.
        this.damageState = compound.func_74771_c(DAMAGE_TAG);
        this.burstFaceIndex = compound.func_74764_b(BURST_FACE_TAG) ? compound.func_74762_e(BURST_FACE_TAG) : -1;
        // These keys are written only into the update tag, so they arrive through client sync; a
        // missing key reads as false.
        this.showsStressWarning = compound.func_74767_n(WARNING_TAG);
        this.warningIsSuction = compound.func_74767_n(WARNING_SUCTION_TAG);
        this.collapsedFaceMask = compound.func_74771_c(COLLAPSED_FACES_TAG);
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        NBTTagCompound compound = super.func_189517_E_();
        // The warning flags are added only here, so clients receive them while func_189515_b
        // leaves them out of saved data.
        compound.func_74757_a(WARNING_TAG, this.showsStressWarning);
        compound.func_74757_a(WARNING_SUCTION_TAG, this.warningIsSuction);
        return compound;
    }

    @Override
    public void onDataPacket(NetworkManager networkManager, SPacketUpdateTileEntity packet) {
        // Captured before the packet is applied, so the comparison below detects what the packet
        // changed.
        int previousFluidIndex = this.getFluidIndex();
        int previousLevel = this.level;
        super.onDataPacket(networkManager, packet);

        if (!rerenderPipeOnLevelChange || this.field_145850_b == null || !this.field_145850_b.field_72995_K)
            return;
        if (previousFluidIndex != this.getFluidIndex() || previousLevel != this.level) {
            // The flag is raised only around this render request and reset in finally, so an
            // exception cannot leave it set.
            FluidRedrawFlags.fluidOnlyChange = true;
            try {
                this.field_145850_b.func_175704_b(this.field_174879_c, this.field_174879_c);
            } finally {
                FluidRedrawFlags.fluidOnlyChange = false;
            }
        }
    }
}
