package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 7: the vanilla blocks and entities the mixins change. Most scenes run on one server with the
 * default config (sponges CONNECTED, bubble columns on, no barriers); a second server has the
 * HEAVY ocean barrier, AREA sponges and bubble columns off, a third the LIGHT barrier. Scenes are
 * built in the air inside stone walls, apart from the generated terrain the barriers change.
 */
public class VanillaMixinsTest {
    private static final Pattern WATER = Pattern.compile("Block at \\S+ \\S+ \\S+: minecraft:(?:flowing_)?water\\[level=(\\d+)]");
    private static final Pattern PIG = Pattern.compile("entity: EntityPig\\[\\d+, x=(\\S+), y=(\\S+), z=(\\S+)]");

    private static TestServer server;
    private static TestServer heavy;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        server.close();
        if (heavy != null) {
            heavy.close();
        }
    }

    /** The server whose config turns on the HEAVY barrier and AREA sponges and turns off bubble columns. */
    private static TestServer heavy() throws IOException {
        if (heavy == null) {
            heavy = startWith("barrier {", "S:oceanBarrierMode=HEAVY", "}", "bubblecolumns {",
                    "B:enableBubbleColumns=false", "}", "misclogic {", "S:spongeAbsorbMethod=AREA", "}");
        }
        return heavy;
    }

    /**
     * C14: a dry sponge next to finite water takes its levels (CONNECTED: only water joined to the
     * sponge; AREA: any water in range, even behind a wall), an empty-hand click releases 8 of them
     * toward the clicked face, and the broken sponge drops an item that keeps the rest.
     */
    @Test
    public void spongeAbsorbsReleasesAndKeepsLevels() throws IOException {
        for (TestServer s : new TestServer[] {server, heavy()}) {
            s.command("/fill 20 99 0 30 101 10 minecraft:stone", "363 blocks filled");
            s.command("/fill 20 101 0 30 101 10 minecraft:air", "121 blocks filled");
            s.command("/fill 23 100 2 24 100 2 minecraft:water 7", "2 blocks filled");
            s.command("/setblock 22 100 4 minecraft:water 7", "Block placed");
            s.command("/setblock 22 100 2 minecraft:sponge", "Block placed");
            s.command("/tick 2", "Ran 2 ticks");
        }
        assertEquals("{StoredLevels:16,", storedLevels(server, 22, 100, 2));
        server.command("/inspect 23 100 2", "Block at 23 100 2: minecraft:air");
        server.command("/inspect 22 100 4", "Block at 22 100 4: minecraft:water[level=7]");
        assertEquals("{StoredLevels:24,", storedLevels(heavy, 22, 100, 2));
        heavy.command("/inspect 22 100 4", "Block at 22 100 4: minecraft:air");

        server.command("/use 22 100 2 up", "MAIN_HAND onBlockActivated true");
        assertEquals("{StoredLevels:8,", storedLevels(server, 22, 100, 2));
        server.command("/inspect 22 101 2", "Block at 22 101 2: minecraft:flowing_water[level=7]");
        server.command("/break 22 100 2", "Broke minecraft:sponge[wet=true]");
        server.expect("drop: 1xminecraft:sponge@1{BlockEntityTag:{StoredLevels:8}}");
        server.command("/tp 22 100 2", "Teleported");
        server.command("/tick 20", "Ran 20 ticks");
        server.command("/use 28 100 8 up", "MAIN_HAND onItemUse SUCCESS");
        server.expect("Player holds nothing");
        assertEquals("{StoredLevels:8,", storedLevels(server, 28, 101, 8));
    }

    /**
     * C14: a wet sponge loses a level every 200 ticks beside heat (magma) and every 600 ticks in a
     * warm biome under the open sky (the desert far east), and turns dry when empty; a roofed one
     * in the desert keeps its water.
     */
    @Test
    public void spongeDriesNearHeatAndInTheSun() throws IOException {
        server.command("/fill 32 99 5 36 101 7 minecraft:stone", "45 blocks filled");
        server.command("/fill 33 101 6 35 101 6 minecraft:air", "3 blocks filled");
        server.command("/setblock 33 100 6 minecraft:magma", "Block placed");
        server.command("/setblock 35 100 6 minecraft:water 0", "Block placed");
        server.command("/setblock 34 100 6 minecraft:sponge", "Block placed");
        server.command("/fill 2004 99 5 2006 100 5 minecraft:stone", "6 blocks filled");
        server.command("/setblock 2005 100 5 minecraft:water 0", "Block placed");
        server.command("/setblock 2004 100 5 minecraft:sponge", "Block placed");
        server.command("/fill 2010 99 5 2012 100 5 minecraft:stone", "6 blocks filled");
        server.command("/setblock 2011 102 5 minecraft:stone", "Block placed");
        server.command("/setblock 2011 100 5 minecraft:water 0", "Block placed");
        server.command("/setblock 2011 101 5 minecraft:sponge", "Block placed");
        server.command("/tick 2", "Ran 2 ticks");
        server.command("/inspect 34 100 6", "Block at 34 100 6: minecraft:sponge[wet=true]");
        server.command("/inspect 2004 100 5", "Block at 2004 100 5: minecraft:sponge[wet=true]");

        server.command("/tick 420", "Ran 420 ticks");
        server.command("/inspect 34 100 6", "Block at 34 100 6: minecraft:sponge[wet=false]");
        server.command("/inspect 2004 100 5", "Block at 2004 100 5: minecraft:sponge[wet=true]");
        server.command("/tick 830", "Ran 830 ticks");
        server.command("/inspect 2004 100 5", "Block at 2004 100 5: minecraft:sponge[wet=false]");
        server.command("/inspect 2011 101 5", "Block at 2011 101 5: minecraft:sponge[wet=true]");
        assertEquals("{StoredLevels:1,", server.expect("tile entity: ").replaceAll(".*tile entity: (\\{StoredLevels:\\d+,).*", "$1"));
    }

    /** E7: dry farmland around a 32-level pool hydrates from it, drinking its finite levels. */
    @Test
    public void farmlandDrinksFiniteWater() throws IOException {
        server.command("/fill 16 99 -15 27 99 -4 minecraft:stone", "144 blocks filled");
        server.command("/fill 17 100 -14 26 100 -5 minecraft:farmland", "100 blocks filled");
        server.command("/fill 21 100 -10 22 100 -9 minecraft:water 7", "4 blocks filled");
        server.command("/tick 200", "Ran 200 ticks");
        int levels = levels(server, 21, 100, -10, 22, 100, -9);
        assertTrue(String.valueOf(levels), levels < 32);
    }

    /**
     * E8: with bubble columns on, magma under a pool keeps the water above it; the other server,
     * with them off, has vanilla magma, which boils it away.
     */
    @Test
    public void magmaKeepsTheWaterAboveItWithBubbleColumns() throws IOException {
        for (TestServer s : new TestServer[] {server, heavy()}) {
            s.command("/fill -31 98 17 -20 100 28 minecraft:stone", "432 blocks filled");
            s.command("/fill -30 99 18 -21 99 27 minecraft:magma", "100 blocks filled");
            s.command("/fill -30 100 18 -21 100 27 minecraft:water 7", "100 blocks filled");
            s.command("/tick 300", "Ran 300 ticks");
        }
        assertEquals(800, levels(server, -30, 100, 18, -21, 100, 27));
        int boiled = levels(heavy, -30, 100, 18, -21, 100, 27);
        assertTrue(String.valueOf(boiled), boiled < 800);
    }

    /**
     * E5: a pig on a grass path (its feet at 15/16 of the block) whose box reaches over a water
     * cell is in water only when that cell is filled above its feet: beside 6 levels it stays put,
     * beside 8 levels it is in water and, as a mob does there, jumps. A pig in steam (a gas whose
     * block the mixins give the water material) is not in water either.
     */
    @Test
    public void waterActsOnlyInsideRealFluid() throws IOException {
        server.command("/fill 9 99 3 12 101 8 minecraft:stone", "72 blocks filled");
        server.command("/fill 10 101 4 11 101 7 minecraft:air", "8 blocks filled");
        server.command("/setblock 10 100 4 minecraft:grass_path", "Block placed");
        server.command("/setblock 10 100 7 minecraft:grass_path", "Block placed");
        server.command("/setblock 11 100 4 minecraft:air", "Block placed");
        server.command("/setblock 11 100 7 minecraft:air", "Block placed");
        server.command("/summon minecraft:pig 10.6 100.9375 4.5", "Object successfully summoned");
        server.command("/summon minecraft:pig 10.6 100.9375 7.5", "Object successfully summoned");
        server.command("/fill 13 99 3 14 101 5 minecraft:stone", "18 blocks filled");
        server.command("/setblock 13 100 4 minecraft:air", "Block placed");
        server.command("/summon minecraft:pig 13 100 4", "Object successfully summoned");
        server.command("/tick 3", "Ran 3 ticks");
        server.command("/setblock 11 100 4 minecraft:water 5", "Block placed");
        server.command("/setblock 11 100 7 minecraft:water 7", "Block placed");
        server.command("/setblock 13 100 4 standinfluids:steam", "Block placed");
        server.command("/tick 3", "Ran 3 ticks");
        assertEquals(100.9375, pig(server, 10, 100, 4, 10, 103, 4)[1], 1e-9);
        assertEquals(100.0, pig(server, 13, 100, 4, 13, 100, 4)[1], 1e-9);
        double y = pig(server, 10, 100, 7, 10, 103, 7)[1];
        assertTrue(String.valueOf(y), y > 101.3);
    }

    /**
     * E6: a pig standing in a puddle (2 levels, under half its height) jumps as on land, while one
     * in deep water swims up slowly.
     */
    @Test
    public void puddleIsNotSwimming() throws IOException {
        server.command("/fill 5 99 0 9 101 2 minecraft:stone", "45 blocks filled");
        server.command("/fill 6 100 1 6 101 1 minecraft:air", "2 blocks filled");
        server.command("/fill 8 100 1 8 101 1 minecraft:air", "2 blocks filled");
        server.command("/summon minecraft:pig 6 100 1", "Object successfully summoned");
        server.command("/summon minecraft:pig 8 100 1", "Object successfully summoned");
        server.command("/tick 3", "Ran 3 ticks");
        server.command("/setblock 6 100 1 minecraft:water 1", "Block placed");
        server.command("/fill 8 100 1 8 101 1 minecraft:water 7", "2 blocks filled");
        server.command("/tick 3", "Ran 3 ticks");
        double puddle = pig(server, 6, 100, 1, 6, 103, 1)[1];
        assertTrue(String.valueOf(puddle), puddle > 100.7);
        double deep = pig(server, 8, 100, 1, 8, 103, 1)[1];
        assertTrue(String.valueOf(deep), deep > 100.0 && deep < 100.5);
    }

    /**
     * Issue 16: the world asks each block whether the entity is inside. A pig in a ring of oil (a
     * water-material Forge fluid) around a pipe, its box reaching into the pipe's cell: at 6 levels
     * the oil cell says its fill line is below the pig's top, but the pipe says its feet are under
     * the surface, so it is in the oil and swims up; at 1 level both say no and it stays put.
     */
    @Test
    public void blocksSayWhetherAnEntityIsInside() throws IOException {
        for (int x = 30; x <= 36; x += 6) {
            server.command("/fill " + x + " 99 30 " + (x + 4) + " 101 34 minecraft:stone", "75 blocks filled");
            server.command("/fill " + (x + 1) + " 101 31 " + (x + 3) + " 101 33 minecraft:air", "9 blocks filled");
            server.command("/fill " + (x + 1) + " 100 31 " + (x + 3) + " 100 33 standinfluids:oil " + (x == 30 ? 5 : 0), "9 blocks filled");
            server.command("/setblock " + (x + 2) + " 100 32 realisticfinitefluids:fluid_pipe_creative_normal", "Block placed");
            server.command("/summon minecraft:pig " + (x + 1.6) + " 100 32.5", "Object successfully summoned");
        }
        server.command("/tick 5", "Ran 5 ticks");
        double inside = pig(server, 31, 100, 32, 31, 103, 32)[1];
        assertTrue(String.valueOf(inside), inside > 100.05 && inside < 100.5);
        assertEquals(100.0, pig(server, 37, 100, 32, 37, 103, 32)[1], 1e-9);
    }

    /** Water poured at one end of a channel flows along it and pushes a pig standing there downstream. */
    @Test
    public void flowingWaterPushesEntities() throws IOException {
        server.command("/fill 0 99 9 14 101 11 minecraft:stone", "135 blocks filled");
        server.command("/fill 1 100 10 13 101 10 minecraft:air", "26 blocks filled");
        server.command("/summon minecraft:pig 5 100 10", "Object successfully summoned");
        server.command("/tick 3", "Ran 3 ticks");
        server.command("/fill 1 100 10 2 101 10 minecraft:water 7", "4 blocks filled");
        server.command("/tick 50", "Ran 50 ticks");
        double x = pig(server, 3, 100, 10, 12, 102, 10)[0];
        assertTrue(String.valueOf(x), x > 5.7);
    }

    /**
     * Issue 21: oil (BlockFluidFinite) and steam (BlockFluidClassic) stepping down one level a
     * cell are still, as no cell can give; on a server, where no cell is ever rendered, a pig
     * standing in either is not pushed along the steps.
     */
    @Test
    public void stillForgeFluidsDoNotPush() throws IOException {
        for (int z = 41; z <= 45; z += 4) {
            server.command("/fill 40 99 " + (z - 1) + " 46 101 " + (z + 1) + " minecraft:stone", "63 blocks filled");
            server.command("/fill 41 100 " + z + " 45 100 " + z + " minecraft:air", "5 blocks filled");
            for (int x = 41; x <= 45; x++) {
                server.command("/setblock " + x + " 100 " + z + (z == 41 ? " standinfluids:oil " : " standinfluids:steam ") + (48 - x), "Block placed");
            }
            server.command("/summon minecraft:pig 42.5 100 " + z + ".5", "Object successfully summoned");
        }
        server.command("/tick 40", "Ran 40 ticks");
        assertEquals(42.5, pig(server, 41, 100, 41, 45, 101, 41)[0], 1e-9);
        assertEquals(42.5, pig(server, 41, 100, 45, 45, 101, 45)[0], 1e-9);
    }

    /**
     * E11: the default barrier mode (FULL) leaves the generated terrain as the generator made it;
     * HEAVY and LIGHT seal a cave under the sea floor and cancel a gravel vein beside the sea; only
     * HEAVY also plugs an unsupported sand block beside the sea (the sealer that runs once per
     * generated chunk).
     */
    @Test
    public void barrierModesSealGeneratedLeaks() throws IOException {
        String[] cells = {"9 55 1", "-5 55 0", "-13 58 5"};
        String[][] expected = {
            {"minecraft:air", "minecraft:gravel", "minecraft:sand"},
            {"minecraft:stone", "minecraft:stone", "minecraft:stone"},
            {"minecraft:stone", "minecraft:stone", "minecraft:sand"}};
        try (TestServer light = startWith("barrier {", "S:oceanBarrierMode=LIGHT", "}")) {
            TestServer[] servers = {server, heavy(), light};
            for (int i = 0; i < servers.length; i++) {
                for (int j = 0; j < cells.length; j++) {
                    String line = servers[i].command("/inspect " + cells[j], "Block at " + cells[j] + ":");
                    assertTrue(line, line.endsWith(": " + expected[i][j]));
                }
            }
        }
    }

    /**
     * E11: with HEAVY, a chunk is sealed once, when generation around it finishes: an air cell dug
     * beside lava in an already sealed chunk stays open when new chunks generate next to it, while
     * the same hole in a chunk those new chunks finish is plugged with stone.
     */
    @Test
    public void heavyBarrierSealsEachChunkOnce() throws IOException {
        TestServer s = heavy();
        s.command("/fill 18 99 19 23 101 21 minecraft:stone", "54 blocks filled");
        s.command("/fill 20 100 20 21 100 20 minecraft:lava 7", "2 blocks filled");
        s.command("/fill 38 99 19 43 101 21 minecraft:stone", "54 blocks filled");
        s.command("/fill 40 100 20 41 100 20 minecraft:lava 7", "2 blocks filled");
        s.command("/setblock 19 100 20 minecraft:air", "Block placed");
        s.command("/setblock 39 100 20 minecraft:air", "Block placed");
        for (int z = 8; z <= 40; z += 16) {
            s.command("/inspect 56 100 " + z, "Block at 56 100 " + z + ":");
        }
        s.command("/inspect 19 100 20", "Block at 19 100 20: minecraft:air");
        s.command("/inspect 39 100 20", "Block at 39 100 20: minecraft:stone");
    }

    private static TestServer startWith(String... generalLines) throws IOException {
        return TestServer.startIn(TestServer.configuredDir("general {\n" + String.join("\n", generalLines) + "\n}\n"));
    }

    /** "{StoredLevels:N," from the sponge tile entity's data at the position. */
    private static String storedLevels(TestServer s, int x, int y, int z) throws IOException {
        s.command("/inspect " + x + " " + y + " " + z, "Block at " + x + " " + y + " " + z + ": minecraft:sponge");
        return s.expect("tile entity: ").replaceAll(".*tile entity: (\\{StoredLevels:\\d+,).*", "$1");
    }

    /** The lines /inspect prints for every cell of the box. */
    private static List<String> inspect(TestServer s, int x1, int y1, int z1, int x2, int y2, int z2) throws IOException {
        int start = s.output().size();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    s.send("/inspect " + x + " " + y + " " + z);
                }
            }
        }
        s.command("/inspect " + x2 + " 255 " + z2, "Block at " + x2 + " 255 " + z2 + ":");
        List<String> lines = s.output();
        return lines.subList(start, lines.size());
    }

    /** Water levels (LEVEL + 1) in the box. */
    private static int levels(TestServer s, int x1, int y1, int z1, int x2, int y2, int z2) throws IOException {
        int levels = 0;
        for (String line : inspect(s, x1, y1, z1, x2, y2, z2)) {
            Matcher water = WATER.matcher(line);
            if (water.find()) {
                levels += Integer.parseInt(water.group(1)) + 1;
            }
        }
        return levels;
    }

    /** The position (x, y, z) of the pig whose box touches the box of cells. */
    private static double[] pig(TestServer s, int x1, int y1, int z1, int x2, int y2, int z2) throws IOException {
        for (String line : inspect(s, x1, y1, z1, x2, y2, z2)) {
            Matcher pig = PIG.matcher(line);
            if (pig.find()) {
                return new double[] {Double.parseDouble(pig.group(1)), Double.parseDouble(pig.group(2)),
                        Double.parseDouble(pig.group(3))};
            }
        }
        throw new AssertionError("no pig in the box");
    }
}
