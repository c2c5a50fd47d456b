/*
 * Seals generated water and lava once per chunk by replacing air cells and unsupported falling
 * blocks that touch it with a plug state. trySealAround checks the 3x3 chunks around a given chunk
 * and, for each loaded one that is not yet sealed and whose own, west, north and north-west
 * neighbors are populated, runs sealChunk and then records the chunk in SealedChunkTracker.
 * sealChunk first classifies every scanned cell into a per-thread byte buffer, then plugs cells
 * that touch enclosable fluid beside them, across the chunk border, or directly above. The tracker
 * keeps sealed chunk keys per dimension in memory, writes a flag into chunk save data and restores
 * it on load, so a saved chunk is not sealed again after it reloads.
 */
package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFalling;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.event.world.ChunkDataEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Once per chunk after world generation, replaces air cells and unsupported
 * falling blocks that touch generated water or lava with a solid plug block.
 */
public final class OceanSealer {

    /**
     * When true, isSealFluid counts lava as well as water.
     */
    private static final boolean INCLUDE_LAVA = true;
    /**
     * When false, the scan stops 15 blocks above the chunk's func_76625_h value, capped at 255.
     */
    private static final boolean SCAN_ALL_HEIGHTS = true;
    private static final boolean DEBUG_LOG = false;
    private static final int END_DIMENSION_ID = 1;

    // Per-cell classification used by the scan.
    private static final byte KIND_SOLID = 0;
    private static final byte KIND_AIR = 1;
    private static final byte KIND_FLUID = 2;
    // A falling block with air, fluid or another vanishing cell below it.
    private static final byte KIND_VANISHING = 3;

    /**
     * A cell's buffer index is y * 256 + z * 16 + x; for example x=3, y=64, z=2 gives 16384 + 32 +
     * 3 = 16419.
     */
    private static final int WORLD_HEIGHT = 256;
    private static final int LAYER_SIZE = 16 * 16;

    private static final boolean DEOBFUSCATED_ENVIRONMENT =
        Boolean.TRUE.equals(Launch.blackboard.get("fml.deobfuscatedEnvironment"));

    /**
     * Index 0..3 is west (-X), east (+X), north (-Z), south (+Z), the same order as edgeChunks in
     * sealChunk.
     */
    private static final int[] HORIZONTAL_OFFSET_X = { -1, 1, 0, 0 };
    private static final int[] HORIZONTAL_OFFSET_Z = { 0, 0, -1, 1 };

    /**
     * One 65,536-byte buffer per thread, reused for every chunk; classifyCells overwrites each
     * scanned cell before anything reads it.
     */
    private static final ThreadLocal<byte[]> SCRATCH_CELL_KINDS =
        ThreadLocal.withInitial(() -> new byte[LAYER_SIZE * WORLD_HEIGHT]);

    private OceanSealer() {}

    /** Attempts to seal the trapped water in any unsealed, populated chunks near the given chunk. */
    public static void trySealAround(World world, Chunk centerChunk) {
        // The dimension with id 1 is never sealed.
        if (!isDimensionEnabled(world)) {
            return;
        }

        // A chunk east, south or south-east of the center may only become finished once the center
        // is populated, so every call checks the whole 3x3 block.
        for (int offsetChunkX = -1; offsetChunkX <= 1; offsetChunkX++) {
            for (int offsetChunkZ = -1; offsetChunkZ <= 1; offsetChunkZ++) {
                Chunk candidate = getLoadedChunk(world, centerChunk.field_76635_g + offsetChunkX,
                    centerChunk.field_76647_h + offsetChunkZ);
                // Skipped candidates are not marked, so a later call can seal them once they are
                // loaded and finished.
                if (candidate == null
                        || SealedChunkTracker.isSealed(candidate)
                        || !isFinishedByWorldGen(world, candidate)) {
                    continue;
                }
                // The chunk is marked only after sealChunk returns, so a mark always follows the
                // plugging it stands for.
                sealChunk(world, candidate);
                SealedChunkTracker.markSealed(candidate);
            }
        }
    }

    private static boolean isDimensionEnabled(World world) {
        return world.field_73011_w.getDimension() != END_DIMENSION_ID;
    }

    // A chunk counts as finished once it and its west, north and north-west
    // neighbors are populated.
    private static boolean isFinishedByWorldGen(World world, Chunk chunk) {
        return chunk.func_177419_t()
            && isPopulated(world, chunk.field_76635_g - 1, chunk.field_76647_h)
            && isPopulated(world, chunk.field_76635_g, chunk.field_76647_h - 1)
            && isPopulated(world, chunk.field_76635_g - 1, chunk.field_76647_h - 1);
    }

    private static boolean isPopulated(World world, int chunkX, int chunkZ) {
        Chunk neighbor = getLoadedChunk(world, chunkX, chunkZ);
        return neighbor != null && neighbor.func_177419_t();
    }

    private static Chunk getLoadedChunk(World world, int chunkX, int chunkZ) {
        return world.func_72863_F().func_186026_b(chunkX, chunkZ);
    }

    private static IBlockState selectPlugState(World world) {
        if (DEOBFUSCATED_ENVIRONMENT) {
            return Blocks.field_150340_R.func_176223_P();
        }
        // Dimension -1 gets its own plug state; every other dimension shares the default.
        switch (world.field_73011_w.getDimension()) {
            case -1:
                return Blocks.field_150424_aL.func_176223_P();
            default:
                return Blocks.field_150348_b.func_176223_P();
        }
    }

    private static void sealChunk(World world, Chunk chunk) {
        long startNanos = DEBUG_LOG ? System.nanoTime() : 0L;
        int plugCount = 0;

        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        // Rounding example: scanTopY 255 gives ((15 + 1) << 4) = 256; scanTopY 79 gives (4 + 1) *
        // 16 = 80.
        int scanTopY = SCAN_ALL_HEIGHTS
            ? WORLD_HEIGHT - 1
            : Math.min(chunk.func_76625_h() + 15, WORLD_HEIGHT - 1);
        // Round up to whole sections so classification covers every section
        // the scan reads.
        int scannedHeight = ((scanTopY >> 4) + 1) << 4;

        byte[] cellKinds = SCRATCH_CELL_KINDS.get();
        // Classification must finish before plugging, because the plug test reads cells above and
        // beside each cell, not only cells already visited.
        classifyCells(sections, scannedHeight, cellKinds);

        // Adjacent loaded chunks in the fixed west/east/north/south order used
        // by HORIZONTAL_OFFSET_*, so neighbors and grid axes share one index.
        Chunk[] edgeChunks = new Chunk[] {
            getLoadedChunk(world, chunk.field_76635_g - 1, chunk.field_76647_h),
            getLoadedChunk(world, chunk.field_76635_g + 1, chunk.field_76647_h),
            getLoadedChunk(world, chunk.field_76635_g, chunk.field_76647_h - 1),
            getLoadedChunk(world, chunk.field_76635_g, chunk.field_76647_h + 1),
        };

        IBlockState plugState = selectPlugState(world);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minBlockX = chunk.field_76635_g << 4;
        int minBlockZ = chunk.field_76647_h << 4;

        // Plugs go into the chunk only and cellKinds keeps the original kinds, so a new plug never
        // makes a neighbor count as solid and plugging does not cascade within one pass.
        for (int blockY = 0; blockY <= scanTopY; blockY++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int localX = 0; localX < 16; localX++) {
                    int index = blockY * LAYER_SIZE + localZ * 16 + localX;
                    byte kind = cellKinds[index];
                    if (kind != KIND_AIR && kind != KIND_VANISHING) {
                        continue;
                    }
                    // Plug only cells with enclosable fluid beside or directly above them.
                    if (!touchesEnclosableFluid(cellKinds, localX, blockY, localZ,
                                                scannedHeight, edgeChunks)) {
                        continue;
                    }
                    chunk.func_177436_a(pos.func_181079_c(minBlockX + localX, blockY, minBlockZ + localZ),
                        plugState);
                    plugCount++;
                }
            }
        }
    }

    // Classifies every cell of the scanned sections. Missing or empty sections
    // are filled with KIND_AIR so a reused scratch buffer cannot leak the
    // previous chunk's classification.
    private static void classifyCells(ExtendedBlockStorage[] sections, int scannedHeight, byte[] cellKinds) {
        // Sections run bottom-up and cells by rising localY, so the cell below is always
        // classified before isUnsupported reads it.
        for (int sectionIndex = 0; sectionIndex < scannedHeight >> 4; sectionIndex++) {
            int baseY = sectionIndex << 4;
            ExtendedBlockStorage section = sections[sectionIndex];
            if (section == null || section.func_76663_a()) {
                // Byte range runs from baseY * 256 up to (baseY + 16) * 256; for section 2 that is
                // 8192 up to, but not including, 12288.
                Arrays.fill(cellKinds, baseY << 8, (baseY + 16) << 8, KIND_AIR);
                continue;
            }
            for (int localY = 0; localY < 16; localY++) {
                int blockY = baseY + localY;
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        int index = blockY * LAYER_SIZE + localZ * 16 + localX;
                        IBlockState state = section.func_177485_a(localX, localY, localZ);
                        Block block = state.func_177230_c();
                        byte kind;
                        // Air is tested first and seal fluid second, so a fluid cell is never
                        // classified as vanishing.
                        if (block == Blocks.field_150350_a) {
                            kind = KIND_AIR;
                        } else if (isSealFluid(state)) {
                            kind = KIND_FLUID;
                        } else if (block instanceof BlockFalling && isUnsupported(cellKinds, index, blockY)) {
                            kind = KIND_VANISHING;
                        } else {
                            kind = KIND_SOLID;
                        }
                        cellKinds[index] = kind;
                    }
                }
            }
        }
    }

    // True when the cell below holds air, fluid or another vanishing block,
    // so a falling block here would drop out. The bottom layer is always supported.
    private static boolean isUnsupported(byte[] cellKinds, int index, int blockY) {
        if (blockY == 0) {
            return false;
        }
        byte belowKind = cellKinds[index - LAYER_SIZE];
        return belowKind == KIND_AIR || belowKind == KIND_FLUID || belowKind == KIND_VANISHING;
    }

    private static boolean touchesEnclosableFluid(byte[] cellKinds, int localX, int blockY, int localZ,
            int scannedHeight, Chunk[] edgeChunks) {
        for (int direction = 0; direction < HORIZONTAL_OFFSET_X.length; direction++) {
            int neighborX = localX + HORIZONTAL_OFFSET_X[direction];
            int neighborZ = localZ + HORIZONTAL_OFFSET_Z[direction];
            // Inside the chunk the classified buffer is used; outside it, the adjacent chunk's
            // live block state only has to be seal fluid, with no enclosure test.
            if (neighborX >= 0 && neighborX < 16 && neighborZ >= 0 && neighborZ < 16) {
                if (isEnclosableFluid(cellKinds, neighborX, blockY, neighborZ)) {
                    return true;
                }
                continue;
            }
            Chunk edgeChunk = edgeChunks[direction];
            // The & 15 turns -1 into 15 and 16 into 0, giving the local coordinate in the adjacent
            // chunk; an unloaded neighbor never matches.
            if (edgeChunk != null && isSealFluid(edgeChunk.func_186032_a(neighborX & 15, blockY, neighborZ & 15))) {
                return true;
            }
        }
        // Fluid directly above counts but fluid below does not, and nothing above the scanned
        // height is read.
        return blockY + 1 < scannedHeight
            && isEnclosableFluid(cellKinds, localX, blockY + 1, localZ);
    }

    private static boolean isEnclosableFluid(byte[] cellKinds, int localX, int blockY, int localZ) {
        int index = blockY * LAYER_SIZE + localZ * 16 + localX;
        if (cellKinds[index] != KIND_FLUID) {
            return false;
        }
        // Fluid on the chunk border always counts; interior fluid needs a
        // fluid neighbor beside or below it.
        boolean onChunkEdge = localX == 0 || localX == 15 || localZ == 0 || localZ == 15;
        // Fluid on the border may continue into the next chunk, so it needs no check of its
        // neighbors.
        if (onChunkEdge) {
            return true;
        }
        // Offsets of 1 step along X, 16 along Z and LAYER_SIZE downward; interior X and Z lie in
        // 1..14, so every index stays inside the layer. A lone interior fluid cell with no fluid
        // beside or below it is not enclosable.
        return cellKinds[index - 1] == KIND_FLUID
            || cellKinds[index + 1] == KIND_FLUID
            || cellKinds[index - 16] == KIND_FLUID
            || cellKinds[index + 16] == KIND_FLUID
            || blockY > 0 && cellKinds[index - LAYER_SIZE] == KIND_FLUID;
    }

    private static boolean isSealFluid(IBlockState state) {
        Material material = state.func_185904_a();
        // Matches by material, so any block with either material counts, not one block type.
        return material == Material.field_151586_h || INCLUDE_LAVA && material == Material.field_151587_i;
    }

    /**
     * True when any seal fluid lies in a loaded block within the cubic
     * neighborhood of the given radius centered on {@code origin}.
     *
     * @param sampleStep grid step in blocks between sampled positions.
     */
    public static boolean isNearSealFluid(World world, BlockPos origin, int radius, int sampleStep) {
        // Offsets step from -radius by sampleStep, which must be positive: radius 8 with step 4
        // samples -8, -4, 0, 4, 8 on each axis (125 positions), while step 3 samples -8 to 7 and
        // never reaches +8.
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();
        for (int offsetX = -radius; offsetX <= radius; offsetX += sampleStep) {
            for (int offsetY = -radius; offsetY <= radius; offsetY += sampleStep) {
                for (int offsetZ = -radius; offsetZ <= radius; offsetZ += sampleStep) {
                    checkPos.func_181079_c(origin.func_177958_n() + offsetX,
                        origin.func_177956_o() + offsetY, origin.func_177952_p() + offsetZ);
                    // Unloaded positions are skipped, and the search returns on the first fluid
                    // found.
                    if (world.func_175667_e(checkPos)
                            && isSealFluid(RealisticFiniteFluidFunctions.getBlockState(world, checkPos))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static class SealedChunkTracker {
        /**
         * Stored as a boolean in chunk data; a chunk whose data lacks the tag reads as unsealed.
         */
        private static final String SEALED_TAG = "sealedV2";
        /**
         * Concurrent map and sets allow reads and adds from more than one thread without outside
         * locking.
         */
        private static final Map<Integer, Set<Long>> SEALED_CHUNKS_BY_DIMENSION = new ConcurrentHashMap<>();

        public static boolean isSealed(Chunk chunk) {
            // Chunks are keyed per dimension by a long computed from chunk X and Z.
            return getSealedChunks(chunk.func_177412_p())
                .contains(ChunkPos.func_77272_a(chunk.field_76635_g, chunk.field_76647_h));
        }

        public static void markSealed(Chunk chunk) {
            getSealedChunks(chunk.func_177412_p())
                .add(ChunkPos.func_77272_a(chunk.field_76635_g, chunk.field_76647_h));
        }

        private static Set<Long> getSealedChunks(World world) {
            return SEALED_CHUNKS_BY_DIMENSION
                .computeIfAbsent(world.field_73011_w.getDimension(), dimension -> ConcurrentHashMap.newKeySet());
        }

        @SubscribeEvent
        public void onChunkLoad(ChunkDataEvent.Load event) {
            // Loading only adds marks and never removes one.
            if (event.getData().func_74767_n(SEALED_TAG)) {
                markSealed(event.getChunk());
            }
        }

        @SubscribeEvent
        public void onChunkSave(ChunkDataEvent.Save event) {
            // Only true is written; an unsealed chunk gets no tag at all.
            if (isSealed(event.getChunk())) {
                event.getData().func_74757_a(SEALED_TAG, true);
            }
        }

        @SubscribeEvent
        public void onWorldUnload(WorldEvent.Unload event) {
            // Forgets the dimension's marks; they return from saved chunk data as chunks load
            // again. A client world's unload leaves the server's marks alone.
            if (!event.getWorld().field_72995_K) {
                SEALED_CHUNKS_BY_DIMENSION.remove(event.getWorld().field_73011_w.getDimension());
            }
        }
    }
}
