package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Blocks that fluid pressure can break. Entries of
 * {@link FiniteFluidLogic#fragileBlockList} take the form
 * {@code modid:name[:meta][=resistance]}; an optional resistance replaces the
 * block's own explosion resistance when computing the breaking threshold.
 * Blocks not on the list are never broken.
 *
 * A stressed block is remembered for {@link #STRESS_MEMORY_TICKS} after its
 * last recorded contact. At or above {@code fragileCertainBreakRatio} it
 * breaks at once; below that it rolls a break chance every
 * {@link #ROLL_INTERVAL_TICKS}. A break queues an urgent pressure update at
 * the freed position.
 */
public final class FragileBlocks {

    /** Ticks a block's stress survives without fresh contact. */
    private static final int STRESS_MEMORY_TICKS = 50;

    /** Ticks between break-chance rolls for a stressed block. */
    private static final int ROLL_INTERVAL_TICKS = 20;

    private FragileBlocks() {
    }

    private static final class Entry {
        final int meta;
        final double customResistance;

        Entry(int meta, double customResistance) {
            this.meta = meta;
            this.customResistance = customResistance;
        }
    }

    private static String[] parsedSource = null;
    private static final Map<Block, List<Entry>> entriesByBlock = new HashMap<>();

    private static void parseIfNeeded() {
        // Checked by reference: the list is reparsed only when a different array is assigned;
        // editing the same array in place is not picked up.
        if (parsedSource == FiniteFluidLogic.fragileBlockList) {
            return;
        }
        entriesByBlock.clear();
        for (String rawEntry : FiniteFluidLogic.fragileBlockList) {
            String entry = rawEntry.trim();
            // NaN means no custom resistance, so getBreakingKilopascals falls back to the block's
            // own value.
            double customResistance = Double.NaN;
            int equalsIndex = entry.indexOf('=');
            if (equalsIndex >= 0) {
                try {
                    customResistance = Double.parseDouble(entry.substring(equalsIndex + 1).trim());
                } catch (NumberFormatException ignored) {
                    // An unreadable resistance drops the whole entry instead of treating the block
                    // as having default strength.
                    continue;
                }
                entry = entry.substring(0, equalsIndex).trim();
            }
            String[] parts = entry.split(":");
            if (parts.length < 2) {
                continue;
            }
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(parts[0], parts[1]));
            if (block == null) {
                continue;
            }
            // -1 matches any meta; an unreadable meta also falls back to matching any meta.
            int meta = -1;
            if (parts.length >= 3) {
                try {
                    meta = Integer.parseInt(parts[2]);
                } catch (NumberFormatException ignored) {
                    meta = -1;
                }
            }
            // A block can hold several entries, kept in list order.
            entriesByBlock.computeIfAbsent(block, key -> new ArrayList<>())
                .add(new Entry(meta, customResistance));
        }
        // Recorded only after the whole list is processed, so a parse interrupted by an exception
        // repeats on the next call.
        parsedSource = FiniteFluidLogic.fragileBlockList;
    }

    @Nullable
    private static Entry findEntry(IBlockState state) {
        parseIfNeeded();
        List<Entry> entries = entriesByBlock.get(state.func_177230_c());
        if (entries == null) {
            return null;
        }
        int meta = state.func_177230_c().func_176201_c(state);
        for (Entry entry : entries) {
            // The first match in list order wins, so an earlier any-meta entry shadows later
            // meta-specific ones.
            if (entry.meta < 0 || entry.meta == meta) {
                return entry;
            }
        }
        return null;
    }

    /** @return true if water can attack this state at all (entry present, feature on). */
    public static boolean isListed(IBlockState state) {
        // Turning the feature off makes every state unlisted, which also drops all pending stress
        // on the next processStressedBlocks.
        return FiniteFluidLogic.enableFragileBlockBreaking && findEntry(state) != null;
    }

    /**
     * The effective breaking threshold for this block state: what one
     * contact-point's back pressure must reach. Unlisted states return
     * {@link Double#MAX_VALUE}.
     */
    public static double getBreakingKilopascals(World world, BlockPos pos, IBlockState state) {
        Entry entry = findEntry(state);
        if (entry == null) {
            return Double.MAX_VALUE;
        }
        double resistance = entry.customResistance;
        if (Double.isNaN(resistance)) {
            try {
                resistance = state.func_177230_c().getExplosionResistance(world, pos, null, null);
            } catch (RuntimeException exception) {
                resistance = 1.0;
            }
        }
        // Negative resistance is clamped to 0, giving a threshold of 0. Example: resistance 6 at
        // 10 kPa per unit gives 60 kPa.
        return Math.max(0.0, resistance) * FiniteFluidLogic.pressureKilopascalsPerBlastResistance;
    }

    private static final class Stress {
        double ratio;
        long expiryTick;
        long lastRollTick;
        // Last water-column position contacting the block: the recorrection
        // anchor for rolls that withheld the break.
        BlockPos waterCellPos;
        NewFluidType fluid;
    }

    private static final Map<Integer, Map<BlockPos, Stress>> stressByDimension = new HashMap<>();

    /**
     * Registers one contact-point's back pressure against a breakable block.
     * The latest contact's ratio replaces the previous one; the block stays
     * stressed for {@link #STRESS_MEMORY_TICKS} after the last contact.
     */
    public static void recordStress(World world, BlockPos blockPos, double ratio,
                                    NewFluidType fluid, BlockPos waterCellPos) {
        if (world.field_72995_K) {
            return;
        }
        long currentTick = world.func_82737_E();
        Map<BlockPos, Stress> forDimension = stressByDimension.computeIfAbsent(
            world.field_73011_w.getDimension(), key -> new HashMap<>());
        Stress stress = forDimension.get(blockPos);
        if (stress == null) {
            stress = new Stress();
            // Set only on creation, so the first roll comes ROLL_INTERVAL_TICKS after first
            // contact, and renewed contact does not delay rolls.
            stress.lastRollTick = currentTick;
            // The lookup may use a mutable position, but the stored key is the immutable form.
            forDimension.put(blockPos.func_185334_h(), stress);
        }
        stress.ratio = ratio;
        stress.expiryTick = currentTick + STRESS_MEMORY_TICKS;
        stress.waterCellPos = waterCellPos.func_185334_h();
        stress.fluid = fluid;
    }

    /**
     * Rolls every stressed block's break chance (linear from 0 at ratio 1 to
     * certain at {@code fragileCertainBreakRatio}). On a roll: the block
     * breaks or, on a miss, its water column is corrected. Expired or
     * no-longer-listed entries are dropped.
     */
    public static void processStressedBlocks(World world) {
        Map<BlockPos, Stress> forDimension = stressByDimension.get(world.field_73011_w.getDimension());
        if (forDimension == null || forDimension.isEmpty()) {
            return;
        }
        long currentTick = world.func_82737_E();
        // Clamped to at least 1. If it is exactly 1, any ratio of 1 or more breaks at once, and
        // lower ratios give (ratio - 1) / 0 = negative infinity, which never breaks.
        double certainRatio = Math.max(1.0, FiniteFluidLogic.fragileCertainBreakRatio);
        Iterator<Map.Entry<BlockPos, Stress>> iterator = forDimension.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Stress> stressEntry = iterator.next();
            BlockPos blockPos = stressEntry.getKey();
            Stress stress = stressEntry.getValue();
            // Expired entries, entries failing the world check and entries no longer listed are
            // dropped before any roll.
            if (currentTick > stress.expiryTick || !world.func_175667_e(blockPos)
                || !isListed(world.func_180495_p(blockPos))) {
                iterator.remove();
                continue;
            }
            boolean breaksNow = stress.ratio >= certainRatio;
            if (!breaksNow && currentTick - stress.lastRollTick >= ROLL_INTERVAL_TICKS) {
                stress.lastRollTick = currentTick;
                // Linear chance, e.g. ratio 1.5 with certain ratio 3 gives 0.5 / 2 = 0.25 per
                // roll; ratios of 1 or less never break on a roll.
                double breakChance = (stress.ratio - 1.0) / (certainRatio - 1.0);
                breaksNow = world.field_73012_v.nextDouble() < breakChance;
                if (!breaksNow) {
                    // A missed roll re-queues the last contacting water cell so its column is
                    // recomputed.
                    HydrostaticPressure.enqueue(world, stress.waterCellPos, stress.fluid);
                }
            }
            if (breaksNow) {
                // Removed through the iterator before breaking so the map stays consistent while
                // the loop continues.
                iterator.remove();
                world.func_175655_b(blockPos, true);
                // Queue an urgent pressure update at the freed position.
                HydrostaticPressure.enqueueUrgent(world, blockPos, stress.fluid);
            }
        }
    }

    public static void clearAll() {
        stressByDimension.clear();
    }

    public static void clearDimension(int dimensionId) {
        stressByDimension.remove(dimensionId);
    }
}
