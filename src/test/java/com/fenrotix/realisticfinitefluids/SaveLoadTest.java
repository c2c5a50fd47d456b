package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.chunk.NibbleArray;

/**
 * Issue 8: a world is set up, saved by /stop and started again (one stop and restart for every
 * test): the chunk data fixer, tile entity data, the sealed-chunk flag and pump chunk tickets.
 */
public class SaveLoadTest {
    private static final String MODID = "realisticfinitefluids";
    /** The tile entities set up before the stop, by position, as /inspect showed them then. */
    private static final Map<String, String> TILE_ENTITIES = new LinkedHashMap<String, String>();
    private static TestServer server;
    private static File chunks;

    @BeforeClass
    public static void saveAWorldAndStartItAgain() throws IOException, InterruptedException {
        TestServer first = TestServer.start();
        chunks = new File(first.dir(), "world/chunks");
        try {
            // Four fluid cells in a stone block, saved at once; their chunk 0,0 is copied to chunks
            // 20,20 (version 1, sealed) and 21,20 (version 2) with vanilla metadata in those cells.
            first.command("/fill 0 99 0 8 101 2 minecraft:stone", "blocks filled");
            first.command("/setblock 1 100 1 minecraft:water", "Block placed");
            first.command("/setblock 3 100 1 minecraft:flowing_water", "Block placed");
            first.command("/setblock 5 100 1 minecraft:lava", "Block placed");
            first.command("/setblock 7 100 1 standinfluids:steam", "Block placed");
            first.command("/save-all", "Saved the world");
            NBTTagCompound old = withVanillaLevels(CompressedStreamTools.readCompressed(new File(chunks, "c.0.0.dat")));
            assertEquals(2, old.func_74775_l("ForgeDataVersion").func_74762_e(MODID));
            old.func_74775_l("ForgeDataVersion").func_74768_a(MODID, 1);
            old.func_74757_a("sealedV2", true);
            CompressedStreamTools.safeWriteCompressed(old, new File(chunks, "c.20.20.dat"));
            NBTTagCompound current = withVanillaLevels(CompressedStreamTools.readCompressed(new File(chunks, "c.0.0.dat")));
            CompressedStreamTools.safeWriteCompressed(current, new File(chunks, "c.21.20.dat"));

            // Enclosed in stone: a full water cell over a grate over a pipe, and a sponge beside water.
            first.command("/fill 40 99 40 46 104 46 minecraft:stone", "blocks filled");
            first.command("/setblock 42 100 42 realisticfinitefluids:fluid_pipe_iron_thin", "Block placed");
            first.command("/setblock 42 101 42 realisticfinitefluids:fluid_grate", "Block placed");
            first.command("/setblock 42 102 42 minecraft:water 7", "Block placed");
            first.command("/fill 60 99 40 64 103 44 minecraft:stone", "blocks filled");
            first.command("/setblock 62 101 43 minecraft:water 7", "Block placed");
            first.command("/setblock 62 101 42 minecraft:sponge", "Block placed");

            // Two pumps with the chunk-loader upgrade; the first one's output pipe reaches chunk 13,12.
            first.command("/setblock 207 80 200 realisticfinitefluids:fluid_pump_t1", "Block placed");
            first.command("/setblock 207 81 200 realisticfinitefluids:fluid_pipe_iron_thin", "Block placed");
            first.command("/setblock 208 81 200 realisticfinitefluids:fluid_pipe_iron_thin", "Block placed");
            first.command("/setblock 232 80 200 realisticfinitefluids:fluid_pump_t1", "Block placed");
            first.command("/give realisticfinitefluids:pump_upgrade_chunk_loader", "Player holds");
            first.command("/use 207 80 200 up", "Installed");
            first.command("/give realisticfinitefluids:pump_upgrade_chunk_loader", "Player holds");
            first.command("/use 232 80 200 up", "Installed");
            first.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
            first.command("/use 42 100 42 up", "Up face opened");
            first.command("/use 42 101 42 north", "Player holds");
            first.command("/use 207 81 200 down", "Down face opened");
            first.command("/use 207 81 200 east", "East face opened");
            first.command("/tick 201", "Ran 201 ticks");
            first.send("/tickets");
            first.expect("Chunk tickets: 2");
            first.expect("forces [[12, 12], [13, 12]]");

            for (String pos : new String[] {"42 100 42", "42 101 42", "62 101 42", "207 80 200"}) {
                TILE_ENTITIES.put(pos, tileEntity(first, pos));
            }
            first.command("/stop", "Stopping the server");
            assertEquals(0, first.stop());
        } catch (IOException | RuntimeException | Error e) {
            first.close();
            throw e;
        }

        // The second pump's saved data loses the upgrade, as if it had been saved without it.
        File pumpChunk = new File(chunks, "c.14.12.dat");
        NBTTagCompound pumpData = CompressedStreamTools.readCompressed(pumpChunk);
        NBTTagList tileEntities = pumpData.func_74775_l("Level").func_150295_c("TileEntities", 10);
        assertEquals(1, tileEntities.func_74745_c());
        assertTrue(tileEntities.func_150305_b(0).func_74767_n("ChunkLoaderUpgrade"));
        tileEntities.func_150305_b(0).func_74757_a("ChunkLoaderUpgrade", false);
        CompressedStreamTools.safeWriteCompressed(pumpData, pumpChunk);

        server = TestServer.startIn(first.dir());
    }

    @AfterClass
    public static void stopServer() throws IOException, InterruptedException {
        if (server != null) {
            try {
                server.command("/stop", "Stopping the server");
                assertEquals(0, server.stop());
            } finally {
                server.close();
            }
        }
    }

    /**
     * A5 and the sealed-chunk flag: chunk data recorded with the mod's data version 1 and vanilla
     * fluid metadata loads with the mod's levels (water and lava sources 8, flow 3 to 4, the falling
     * bit dropped, a Forge BlockFluidClassic source 7); data already at version 2 loads unchanged.
     * The chunk's "sealedV2" flag is kept through a load and the next save.
     */
    @Test
    public void oldChunkDataIsRemappedAndTheSealedFlagKept() throws IOException {
        server.command("/inspect 321 100 321", "Block at 321 100 321: minecraft:water[level=8]");
        server.command("/inspect 323 100 321", "Block at 323 100 321: minecraft:flowing_water[level=4]");
        server.command("/inspect 325 100 321", "Block at 325 100 321: minecraft:lava[level=6]");
        server.command("/inspect 327 100 321", "Block at 327 100 321: standinfluids:steam[level=7]");
        server.command("/inspect 337 100 321", "Block at 337 100 321: minecraft:water[level=0]");
        server.command("/inspect 339 100 321", "Block at 339 100 321: minecraft:flowing_water[level=3]");

        server.command("/save-all", "Saved the world");
        NBTTagCompound sealed = CompressedStreamTools.readCompressed(new File(chunks, "c.20.20.dat"));
        assertTrue(sealed.toString(), sealed.func_74767_n("sealedV2"));
        assertEquals(2, sealed.func_74775_l("ForgeDataVersion").func_74762_e(MODID));
        assertFalse(CompressedStreamTools.readCompressed(new File(chunks, "c.21.20.dat")).func_74764_b("sealedV2"));
    }

    /** A pipe's fluid and open faces, a grate's faces, a sponge's levels and a pump's data survive. */
    @Test
    public void tileEntityDataSurvivesTheRestart() throws IOException {
        assertTrue(TILE_ENTITIES.get("42 100 42"), TILE_ENTITIES.get("42 100 42").contains("Level:8,OpenFaces:2b"));
        assertTrue(TILE_ENTITIES.get("42 101 42"), TILE_ENTITIES.get("42 101 42").contains("OpenFaces:59b"));
        assertTrue(TILE_ENTITIES.get("62 101 42"), TILE_ENTITIES.get("62 101 42").matches(".*StoredLevels:[1-9].*"));
        for (Map.Entry<String, String> saved : TILE_ENTITIES.entrySet()) {
            assertEquals(saved.getValue(), tileEntity(server, saved.getKey()));
        }
    }

    /**
     * A3: after the load the upgraded pump's ticket forces its own chunk and its pipe's chunk again;
     * the ticket of the pump saved without the upgrade is released.
     */
    @Test
    public void pumpTicketsComeBackOnlyWithTheUpgrade() throws IOException {
        server.command("/tick 1", "Ran 1 ticks");
        server.send("/tickets");
        server.expect("Chunk tickets: 1");
        server.expect("realisticfinitefluids NORMAL {PumpPos:56905095446728L} forces [[12, 12], [13, 12]]");
    }

    private static String tileEntity(TestServer on, String pos) throws IOException {
        on.send("/inspect " + pos);
        on.expect("Block at " + pos + ": ");
        return on.expect("  tile entity: ");
    }

    /** The chunk data with vanilla metadata in the four fluid cells and nothing bound to its old place. */
    private static NBTTagCompound withVanillaLevels(NBTTagCompound chunk) {
        NBTTagCompound level = chunk.func_74775_l("Level");
        level.removeTag("TileTicks");
        level.removeTag("TileEntities");
        level.removeTag("Entities");
        NBTTagList sections = level.func_150295_c("Sections", 10);
        for (int i = 0; i < sections.func_74745_c(); i++) {
            NBTTagCompound section = sections.func_150305_b(i);
            if (section.func_74771_c("Y") == 100 >> 4) {
                NibbleArray data = new NibbleArray(section.func_74770_j("Data"));
                data.func_76581_a(1, 100 & 15, 1, 0); // water source
                data.func_76581_a(3, 100 & 15, 1, 3); // flowing water, flow 3
                data.func_76581_a(5, 100 & 15, 1, 9); // falling lava (8) with flow 1
                data.func_76581_a(7, 100 & 15, 1, 0); // steam source
                section.func_74773_a("Data", data.func_177481_a());
            }
        }
        return chunk;
    }
}
