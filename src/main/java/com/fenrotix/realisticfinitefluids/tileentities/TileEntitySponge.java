/*
 * Tracks the fluid a sponge block has absorbed, counted in conceptual levels up to a configured
 * capacity of at least 1, together with a drying schedule, a pending absorption check flag and an
 * absorption cooldown. addLevels and removeLevels clamp each request to the free space or the
 * stored amount and return how much actually moved. Only the stored amount is written to NBT; the
 * drying, check and cooldown state exists only in memory.
 */
package com.fenrotix.realisticfinitefluids.tileentities;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public class TileEntitySponge extends TileEntity {

    public static final String STORED_LEVELS_KEY = "StoredLevels";

    private int storedConceptualLevels = 0;

    /**
     * A one-shot request flag; consumeAbsorptionCheckRequest reads and clears it, so each request
     * is handled once.
     */
    private boolean absorptionCheckPending = false;

    private long absorptionBlockedUntilWorldTime = 0L;

    public int getStoredConceptualLevels() {
        return this.storedConceptualLevels;
    }

    public int getCapacity() {
        // Configured values of 0 or below still give a capacity of 1.
        return Math.max(1, FiniteFluidLogic.spongeCapacityConceptualLevels);
    }

    public int getFreeCapacity() {
        return Math.max(0, this.getCapacity() - this.storedConceptualLevels);
    }

    public boolean isFull() {
        return this.storedConceptualLevels >= this.getCapacity();
    }

    /**
     * A value of -1 means not drying; any value of 0 or more is the world time of the next drying
     * step.
     */
    private long nextDryingWorldTime = -1L;

    public boolean isDrying() {
        return this.nextDryingWorldTime >= 0L;
    }

    public long getNextDryingWorldTime() {
        return this.nextDryingWorldTime;
    }

    public void startDrying(long nextStepWorldTime) {
        this.nextDryingWorldTime = nextStepWorldTime;
    }

    public void stopDrying() {
        this.nextDryingWorldTime = -1L;
    }

    public int addLevels(int levelsToAdd) {
        // For example, with capacity 10 and 7 stored, a request for 5 accepts 3; a negative
        // request accepts 0 and leaves the sponge unchanged.
        int acceptedLevels = Math.min(Math.max(0, levelsToAdd), this.getFreeCapacity());
        if (acceptedLevels > 0) {
            this.storedConceptualLevels += acceptedLevels;
            this.func_70296_d();
        }
        return acceptedLevels;
    }

    public int removeLevels(int levelsToRemove) {
        // The removal is clamped to what is stored, so asking for 9 with 4 stored removes 4.
        int removedLevels = Math.min(Math.max(0, levelsToRemove), this.storedConceptualLevels);
        if (removedLevels > 0) {
            this.storedConceptualLevels -= removedLevels;
            this.func_70296_d();
        }
        return removedLevels;
    }

    public void requestAbsorptionCheck() {
        this.absorptionCheckPending = true;
    }

    public boolean consumeAbsorptionCheckRequest() {
        boolean wasPending = this.absorptionCheckPending;
        this.absorptionCheckPending = false;
        return wasPending;
    }

    public void blockAbsorptionFor(int ticks) {
        // Needs the tile to be in a world, since it reads the current world time directly.
        this.absorptionBlockedUntilWorldTime = this.field_145850_b.func_82737_E() + ticks;
    }

    public boolean isAbsorptionBlocked() {
        // Blocked while the world time is strictly less than the stored tick, so absorption
        // resumes on exactly that tick.
        return this.field_145850_b != null
                && this.field_145850_b.func_82737_E() < this.absorptionBlockedUntilWorldTime;
    }

    public boolean isAbsorptionCheckPending() {
        return this.absorptionCheckPending;
    }

    public long getAbsorptionBlockedRemainingTicks() {
        if (this.field_145850_b == null)
            return 0L;
        return Math.max(0L, this.absorptionBlockedUntilWorldTime - this.field_145850_b.func_82737_E());
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74768_a(STORED_LEVELS_KEY, this.storedConceptualLevels);

        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // A missing key reads as 0, and negative saved values are raised to 0.
        this.storedConceptualLevels = Math.max(0, compound.func_74762_e(STORED_LEVELS_KEY));
    }

    // Keep the tile entity while only the block state changes
    @Override
    public boolean shouldRefresh(net.minecraft.world.World world, net.minecraft.util.math.BlockPos pos,
            net.minecraft.block.state.IBlockState oldState, net.minecraft.block.state.IBlockState newState) {

        // Returns true only when the block type itself changes.
        return oldState.func_177230_c() != newState.func_177230_c();
    }
}
