package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 4: finite water, lava and Forge fluids (the stand-in mod's "oil", a BlockFluidFinite
 * liquid, and "steam", a BlockFluidClassic gas) on one server whose config file turns on logDebug
 * and lists oil in infiniteModdedFluids. Every scene is built in the air inside stone walls.
 */
public class CoreLogicTest {
    private static final String CONFIG = String.join("\n",
            "general {",
            "    misclogic {",
            "        S:infiniteModdedFluids <",
            "            oil",
            "         >",
            "        B:logDebug=true",
            "    }",
            "}",
            "");
    private static final Pattern STATE = Pattern.compile("Block at \\S+ \\S+ \\S+: (\\S+?)(?:\\[level=(\\d+)])?$");

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startIn(TestServer.configuredDir(CONFIG));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
    }

    /**
     * The settings come from the file: with logDebug the debug commands join /rffkillswitch (a
     * server without the file registers 1 command).
     */
    @Test
    public void settingsAreReadFromTheConfigFile() {
        String summary = server.printed("[Server] The mods registered");
        assertTrue(summary, summary.endsWith(" 5 commands"));
    }

    /**
     * E2, B2: a block of water poured into a basin falls, spreads out level by level and settles
     * into still water holding the same 8 levels; /rffaudit around the player counts them.
     */
    @Test
    public void pouredWaterSpreadsKeepsItsTotalAndSettles() throws IOException {
        basin(0, 70, 0, 4);
        server.command("/setblock 3 73 3 minecraft:flowing_water 7", "Block placed");
        server.command("/tick 200", "Ran 200 ticks");
        List<String> cells = cells(1, 71, 1, 5, 72, 5);
        assertEquals(cells.toString(), 8, levels(cells, "minecraft:water") + levels(cells, "minecraft:flowing_water"));
        assertEquals(cells.toString(), 0, levels(cells, "minecraft:flowing_water"));
        assertTrue(cells.toString(), count(cells, "minecraft:water") > 1);
        server.command("/tick 100", "Ran 100 ticks");
        assertEquals(cells, cells(1, 71, 1, 5, 72, 5));

        server.command("/tp 3 72 3", "Teleported");
        server.command("/execute Player ~ ~ ~ rffaudit 4", "[RFF] 8 levels en " + count(cells, "minecraft:water") + " bloques (radio 4)");
    }

    /** B3: /rffsim copies the poured block around the player into an array grid and moves it there. */
    @Test
    public void rffsimSettlesACopyAndKeepsItsMass() throws IOException {
        basin(10, 70, 0, 4);
        server.command("/tp 13 72 3", "Teleported");
        server.command("/setblock 13 73 3 minecraft:water 7", "Block placed");
        server.send("/execute Player ~ ~ ~ rffsim 4 200 dry 7");
        server.expect("== /rffsim: water");
        server.expect("El fluido se asent");
        server.expect("OK (un barrido completo no encontr");
        Matcher moves = Pattern.compile("Movimientos: (\\d+)\\.").matcher(server.expect("Movimientos: "));
        assertTrue(moves.find());
        assertTrue(moves.group(), Integer.parseInt(moves.group(1)) > 0);
        server.expect("Masa: 8 -> 8 (diferencia 0)");
        server.expect("OK: la masa se conserv");
    }

    /**
     * E2, E1: lava poured onto a full layer of water turns into obsidian (both 5 or more levels);
     * placed lava sets the burnable block beside it on fire.
     */
    @Test
    public void lavaOnWaterGivesObsidianAndSetsFire() throws IOException {
        basin(20, 70, 0, 4);
        server.command("/fill 21 71 1 25 71 5 minecraft:water 7", "25 blocks filled");
        server.command("/setblock 24 72 3 minecraft:planks", "Block placed");
        server.command("/setblock 23 72 3 minecraft:flowing_lava 7", "Block placed");
        server.command("/inspect 24 72 3", "Block at 24 72 3: minecraft:fire");
        server.command("/tick 40", "Ran 40 ticks");
        server.command("/inspect 23 72 3", "Block at 23 72 3: minecraft:obsidian");
        server.command("/inspect 23 71 3", "Block at 23 71 3: minecraft:water[level=7]");
    }

    /**
     * E1: an ocean cell in a basin wall gives into the basin and stays an ocean; while
     * /rffkillswitch counts down a new ocean cell gives nothing, and afterwards a neighbour change
     * wakes it.
     */
    @Test
    public void oceanGivesWithoutEmptyingButNotDuringTheKillswitch() throws IOException {
        basin(0, 70, 10, 4);
        server.command("/setblock 0 71 13 minecraft:water 8", "Block placed");
        server.command("/tick 100", "Ran 100 ticks");
        server.command("/inspect 0 71 13", "Block at 0 71 13: minecraft:water[level=8]");
        assertTrue(levels(cells(1, 71, 11, 5, 71, 15), "water") > 0);

        basin(10, 70, 10, 4);
        server.command("/rffkillswitch 2", "Ocean killswitch active for 2 seconds");
        server.command("/setblock 10 71 13 minecraft:water 8", "Block placed");
        server.command("/tick 20", "Ran 20 ticks");
        server.command("/inspect 10 71 13", "Block at 10 71 13: minecraft:water[level=8]");
        assertEquals(0, levels(cells(11, 71, 11, 15, 71, 15), "water"));
        // After the countdown a change beside the ocean cell wakes it.
        server.command("/tick 40", "Ran 40 ticks");
        server.command("/setblock 10 71 12 minecraft:air", "Block placed");
        server.command("/tick 20", "Ran 20 ticks");
        server.command("/inspect 10 71 13", "Block at 10 71 13: minecraft:water[level=8]");
        assertTrue(levels(cells(11, 71, 11, 15, 71, 15), "water") > 0);
    }

    /**
     * E3: the Forge fluids are finite too: oil (a BlockFluidFinite) poured into a basin spreads and
     * keeps its 7 levels; steam (a BlockFluidClassic gas) rises under a ceiling, spreads and keeps
     * its 8 levels.
     */
    @Test
    public void forgeFluidsAreFinite() throws IOException {
        basin(20, 70, 10, 4);
        server.command("/setblock 23 73 13 standinfluids:oil 6", "Block placed");
        basin(30, 70, 10, 5);
        server.command("/fill 31 76 11 35 76 15 minecraft:stone", "25 blocks filled");
        server.command("/setblock 33 72 13 standinfluids:steam 7", "Block placed");
        server.command("/tick 300", "Ran 300 ticks");
        List<String> oil = cells(21, 71, 11, 25, 72, 15);
        assertEquals(oil.toString(), 7, levels(oil, "standinfluids:oil"));
        assertTrue(oil.toString(), count(oil, "standinfluids:oil") > 1);
        List<String> steam = cells(31, 71, 11, 35, 75, 15);
        assertEquals(steam.toString(), 8, levels(steam, "standinfluids:steam"));
        assertEquals(steam.toString(), 8, levels(cells(31, 75, 11, 35, 75, 15), "standinfluids:steam"));
        assertTrue(steam.toString(), count(steam, "standinfluids:steam") > 1);
    }

    /** Issue 14: steam set under water in a closed shaft rises through it (the cells trade places). */
    @Test
    public void aGasUnderALiquidRises() throws IOException {
        server.command("/fill 50 70 0 52 74 2 minecraft:stone", "45 blocks filled");
        server.command("/setblock 51 71 1 standinfluids:steam 7", "Block placed");
        server.command("/fill 51 72 1 51 73 1 minecraft:water 7", "2 blocks filled");
        server.command("/tick 100", "Ran 100 ticks");
        assertEquals("[minecraft:water 7, minecraft:water 7, standinfluids:steam 7]", cells(51, 71, 1, 51, 73, 1).toString());
    }

    /**
     * E1, E3: random ticks of still cells. A full cell between two rows of ocean cells becomes
     * ocean for water and for oil (listed as infinite), not for steam; the last level of water
     * evaporates in the desert, and a full water cell freezes in the cold.
     */
    @Test
    public void randomTicksMakeOceansEvaporateAndFreeze() throws IOException {
        oceanRows(0, 20, "minecraft:water", 7);
        oceanRows(16, 20, "standinfluids:oil", 7);
        // The lid goes on first: the server ticks between commands, and steam rises at once.
        server.command("/fill 32 72 20 47 72 34 minecraft:stone", "blocks filled");
        oceanRows(32, 20, "standinfluids:steam", 7);
        server.command("/fill 2000 70 0 2015 71 15 minecraft:stone", "512 blocks filled");
        server.command("/fill 2001 71 1 2014 71 14 minecraft:water 0", "196 blocks filled");
        server.command("/fill -2015 70 0 -2000 71 15 minecraft:stone", "512 blocks filled");
        server.command("/fill -2014 71 1 -2001 71 14 minecraft:water 7", "196 blocks filled");
        server.command("/tick 300", "Ran 300 ticks");

        assertTrue(count(fullRows(0, 20), "minecraft:water", 8) > 0);
        assertTrue(count(fullRows(16, 20), "standinfluids:oil", 8) > 0);
        List<String> steam = fullRows(32, 20);
        assertEquals(steam.toString(), 0, count(steam, "standinfluids:steam", 8));
        assertEquals(steam.toString(), steam.size(), count(steam, "standinfluids:steam", 7));

        List<String> desert = cells(2001, 71, 6, 2014, 71, 8);
        assertTrue(desert.toString(), count(desert, "minecraft:air") > 0);
        assertEquals(desert.toString(), 42, count(desert, "minecraft:air") + count(desert, "minecraft:water", 0));
        List<String> cold = cells(-2014, 71, 6, -2001, 71, 8);
        assertTrue(cold.toString(), count(cold, "minecraft:ice") > 0);
        assertEquals(cold.toString(), 42, count(cold, "minecraft:ice") + count(cold, "minecraft:water", 7));
    }

    /**
     * G3: a pump of another mod fills and drains fluid blocks through Forge's fluid handler: one
     * level is 125 mB; a block takes only its own fluid.
     */
    @Test
    public void fluidBlocksAreFilledAndDrainedByLevels() throws IOException {
        server.command("/fill 40 70 0 42 72 2 minecraft:stone", "27 blocks filled");
        server.command("/setblock 41 71 1 minecraft:water 0", "Block placed");
        server.command("/fluidhandler 41 71 1 drain 1000", "Drained 125 mB of water");
        server.command("/inspect 41 71 1", "Block at 41 71 1: minecraft:air");

        server.command("/setblock 41 71 1 standinfluids:oil 2", "Block placed");
        server.command("/fluidhandler 41 71 1 fill water 250", "Filled 0 mB of water");
        server.command("/fluidhandler 41 71 1 fill oil 250", "Filled 250 mB of oil");
        server.command("/inspect 41 71 1", "Block at 41 71 1: standinfluids:oil[level=4]");
        server.expect("  fluid: oil, filled 62.5%");
        server.command("/fluidhandler 41 71 1 drain 1000", "Drained 625 mB of oil");
        server.command("/inspect 41 71 1", "Block at 41 71 1: minecraft:air");
    }

    /** A stone basin: a floor at y, walls up to y + height, the 5x5 inside from x+1, z+1 left empty. */
    private static void basin(int x, int y, int z, int height) throws IOException {
        server.command(String.format("/fill %d %d %d %d %d %d minecraft:stone", x, y, z, x + 6, y + height, z + 6), "blocks filled");
        server.command(String.format("/fill %d %d %d %d %d %d minecraft:air", x + 1, y + 1, z + 1, x + 5, y + height, z + 6 - 1), "blocks filled");
    }

    /**
     * A 14x13 pool at y 71 on a stone floor inside stone walls: rows of ocean cells (level 8)
     * alternating with rows of full cells (level 7), so that each full cell has ocean on two sides.
     */
    private static void oceanRows(int x, int z, String block, int full) throws IOException {
        server.command(String.format("/fill %d 70 %d %d 71 %d minecraft:stone", x, z, x + 15, z + 14), "blocks filled");
        server.command(String.format("/fill %d 71 %d %d 71 %d %s 8", x + 1, z + 1, x + 14, z + 13, block), "blocks filled");
        for (int row = z + 2; row <= z + 12; row += 2) {
            server.command(String.format("/fill %d 71 %d %d 71 %d %s %d", x + 1, row, x + 14, row, block, full), "blocks filled");
        }
    }

    /** The cells of three of the full rows of an ocean-row pool. */
    private static List<String> fullRows(int x, int z) throws IOException {
        List<String> cells = new ArrayList<String>();
        for (int row = z + 4; row <= z + 8; row += 2) {
            cells.addAll(cells(x + 1, 71, row, x + 14, 71, row));
        }
        return cells;
    }

    /** "block" or "block level" of every cell in the box, as /inspect shows them. */
    private static List<String> cells(int x1, int y1, int z1, int x2, int y2, int z2) throws IOException {
        List<String> cells = new ArrayList<String>();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    String at = x + " " + y + " " + z;
                    Matcher state = STATE.matcher(server.command("/inspect " + at, "Block at " + at + ":"));
                    assertTrue(state.find());
                    cells.add(state.group(2) == null ? state.group(1) : state.group(1) + " " + state.group(2));
                }
            }
        }
        return cells;
    }

    /** Conceptual levels (LEVEL + 1) held by the cells whose block id ends with the name. */
    private static int levels(List<String> cells, String block) {
        int levels = 0;
        for (String cell : cells) {
            String[] parts = cell.split(" ");
            if (parts.length == 2 && parts[0].endsWith(block)) {
                levels += Integer.parseInt(parts[1]) + 1;
            }
        }
        return levels;
    }

    private static int count(List<String> cells, String block) {
        int count = 0;
        for (String cell : cells) {
            if (cell.split(" ")[0].equals(block)) {
                count++;
            }
        }
        return count;
    }

    private static int count(List<String> cells, String block, int level) {
        return (int) cells.stream().filter(cell -> cell.equals(block + " " + level)).count();
    }
}
