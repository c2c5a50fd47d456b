/*
 * Tracks how many conceptual fluid levels a sponge block holds, within a capacity read from
 * FiniteFluidLogic, and saves that count in NBT. addLevels and removeLevels clamp each request so
 * the count stays between zero and the capacity, and they return how much actually moved. The tile
 * also keeps state that other code reads and sets: an absorption-check request that is consumed
 * once, a world-time deadline before which absorption is blocked, and a next drying time where -1
 * means not drying. Of all this, only the stored level count is written to and read from NBT.
 */
package com.fenrotix.realisticfinitefluids.tileentity;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class TileEntitySponge extends TileEntity {
    public static final String STORED_LEVELS_KEY = "StoredLevels";

    private int storedConceptualLevels;
    private boolean absorptionCheckPending;
    private long absorptionBlockedUntilWorldTime;

    public int getStoredConceptualLevels() {
        return this.storedConceptualLevels;
    }

    public int getCapacity() {
        // The configured capacity is floored at 1, so a zero or negative setting still lets the
        // sponge hold one level and isFull is false while it is empty.
        return Math.max(1, FiniteFluidLogic.spongeCapacityConceptualLevels);
    }

    public int getFreeCapacity() {
        // Clamped at zero because a count loaded from NBT is not limited to the capacity and may
        // exceed it.
        return Math.max(0, getCapacity() - this.storedConceptualLevels);
    }

    public boolean isFull() {
        return this.storedConceptualLevels >= getCapacity();
    }

    /**
     * -1 means not drying; any non-negative value is the world time of the next scheduled drying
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
        // A negative request becomes zero and the result is capped by free space; for example,
        // with capacity 8, stored 6 and a request of 5, this accepts and returns 2.
        int acceptedLevels = Math.min(Math.max(0, levelsToAdd), getFreeCapacity());

        if (acceptedLevels > 0) {
            this.storedConceptualLevels += acceptedLevels;
            this.func_70296_d();
        }

        return acceptedLevels;
    }

    public int removeLevels(int levelsToRemove) {
        // Removes no more than is stored; with stored 3 and a request of 5, it removes and returns
        // 3, so the count never goes negative.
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

    /**
     * Reads and clears the flag: the first caller after a request sees true, and later callers see
     * false until requestAbsorptionCheck runs again.
     */
    public boolean consumeAbsorptionCheckRequest() {
        boolean wasPending = this.absorptionCheckPending;
        this.absorptionCheckPending = false;
        return wasPending;
    }

    public void blockAbsorptionFor(int ticks) {
        // Stores an absolute deadline, func_82737_E plus ticks, which isAbsorptionBlocked and
        // getAbsorptionBlockedRemainingTicks compare against.
        this.absorptionBlockedUntilWorldTime = this.field_145850_b.func_82737_E() + ticks;
    }

    public boolean isAbsorptionBlocked() {
        return this.field_145850_b != null && this.field_145850_b.func_82737_E() < this.absorptionBlockedUntilWorldTime;
    }

    public boolean isAbsorptionCheckPending() {
        return this.absorptionCheckPending;
    }

    public long getAbsorptionBlockedRemainingTicks() {
        if (this.field_145850_b == null) {
            return 0L;
        }
        // For example, a deadline of 1050 at time 1000 gives 50; once the deadline has passed,
        // this returns 0 rather than a negative value.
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
        // A negative saved value is raised to zero; the drying and absorption fields are not
        // restored here.
        this.storedConceptualLevels = Math.max(0, compound.func_74762_e(STORED_LEVELS_KEY));
    }

    public boolean shouldRefresh(World world, BlockPos pos, IBlockState oldState, IBlockState newState) {
        // Returns true only when the block itself changes, so a state change within the same block
        // keeps this tile and its stored levels.
        return oldState.func_177230_c() != newState.func_177230_c();
    }
}
