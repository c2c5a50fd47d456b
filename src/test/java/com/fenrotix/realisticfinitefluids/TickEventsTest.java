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
 * Issue 5: what the server tick and the world, block, bucket and piston events drive (the mod's
 * FluidEventHandler). One server; its config file turns on logDebug (the debug commands), lists
 * gold blocks as fragile and sets a small per-tick budget (maxCalc 100), so every scene below also
 * depends on the budget being reset each tick. Scenes are built in the air inside stone walls.
 */
public class TickEventsTest {
    private static final String CONFIG = String.join("\n",
            "general {",
            "    fluidlogic {",
            "        S:fragileBlockList <",
            "            minecraft:gold_block=1",
            "         >",
            "    }",
            "    misclogic {",
            "        B:logDebug=true",
            "    }",
            "    performance {",
            "        I:maxCalc=100",
            "    }",
            "}",
            "");
    private static final Pattern FILLED = Pattern.compile("filled (\\d+(?:\\.\\d+)?)%");
    private static final Pattern HEALTH = Pattern.compile("entity: EntityPig.*, health (\\d+(?:\\.\\d+)?)");

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.startIn(TestServer.configuredDir(CONFIG));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
    }

    /** F1: water poured into one arm of a U-shaped channel rises in the other arm until both level out. */
    @Test
    public void pressureLevelsAUShapedChannel() throws IOException {
        run("/fill -31 99 -31 -25 108 -29 minecraft:stone");
        run("/fill -30 100 -30 -26 100 -30 minecraft:air");
        run("/fill -30 101 -30 -30 108 -30 minecraft:air");
        run("/fill -26 101 -30 -26 108 -30 minecraft:air");
        run("/fill -30 100 -30 -26 100 -30 minecraft:water 7");
        run("/fill -30 101 -30 -30 104 -30 minecraft:water 7");
        server.command("/tick 300", "Ran 300 ticks");
        // 72 levels: the bottom (40) and about 16 in each arm, within minimumHeadDifference (2).
        int left = levels(-30, 101, -30) + levels(-30, 102, -30) + levels(-30, 103, -30) + levels(-30, 104, -30);
        int right = levels(-26, 101, -30) + levels(-26, 102, -30) + levels(-26, 103, -30) + levels(-26, 104, -30);
        assertEquals(32, left + right);
        assertTrue(left + " against " + right, Math.abs(left - right) <= 2);
    }

    /**
     * F5: a player breaks the wall at the foot of a settled water column (BreakEvent, an urgent
     * pressure seed): a jet sprays out at once and lands its water further on, over dry ground.
     */
    @Test
    public void breakingATankWallStartsAJet() throws IOException {
        run("/fill -31 99 -21 -29 108 -19 minecraft:stone");
        run("/fill -30 100 -20 -30 108 -20 minecraft:air");
        run("/fill -28 99 -22 -18 99 -18 minecraft:stone");
        run("/fill -30 100 -20 -30 106 -20 minecraft:water 7");
        server.command("/tick 20", "Ran 20 ticks");
        server.command("/break -29 100 -20", "Broke minecraft:stone at -29 100 -20");
        server.command("/tick 2", "Ran 2 ticks");
        assertTrue(inspect(-29, 100, -20).toString().contains("entity: EntityFluidJet"));
        server.command("/tick 6", "Ran 6 ticks");
        assertEquals(0, levels(-28, 100, -20));
        assertTrue(levels(-26, 100, -20) + levels(-25, 100, -20) + levels(-24, 100, -20) > 0);
    }

    /** F5: a jet under more than 16 blocks of head hurts a living entity in its way (rff.deltaP). */
    @Test
    public void aJetHurtsALivingEntity() throws IOException {
        run("/fill -31 99 -11 -27 124 -9 minecraft:stone");
        run("/fill -30 100 -10 -30 124 -10 minecraft:air");
        run("/fill -29 100 -10 -28 101 -10 minecraft:air");
        run("/summon minecraft:pig -28 100 -10");
        run("/fill -30 100 -10 -30 121 -10 minecraft:water 7");
        float health = 20.0F;
        for (int round = 0; round < 10 && health == 20.0F; round++) {
            server.command("/tick 10", "Ran 10 ticks");
            List<String> lines = inspect(-28, 100, -10);
            lines.addAll(inspect(-28, 101, -10));
            for (String line : lines) {
                Matcher matcher = HEALTH.matcher(line);
                if (matcher.find()) {
                    health = Math.min(health, Float.parseFloat(matcher.group(1)));
                }
            }
        }
        assertTrue("the pig's health: " + health, health < 20.0F);
    }

    /** F2: a listed fragile block (gold, resistance 1) in the wall of a 7-block column breaks. */
    @Test
    public void aFragileBlockBreaksUnderPressure() throws IOException {
        run("/fill -31 99 -1 -28 108 1 minecraft:stone");
        run("/fill -30 100 0 -30 108 0 minecraft:air");
        run("/setblock -29 100 0 minecraft:gold_block");
        run("/setblock -28 100 0 minecraft:air");
        run("/fill -30 100 0 -30 106 0 minecraft:water 7");
        server.command("/tick 20", "Ran 20 ticks");
        List<String> lines = inspect(-29, 100, 0);
        assertTrue(lines.toString(), !lines.get(0).contains("gold_block"));
    }

    /**
     * F3: a pipe filled from a water column is replaced by stone; its water is spilled into the
     * closed pocket beside it, which nothing else can reach.
     */
    @Test
    public void aRemovedPipeSpillsItsWater() throws IOException {
        run("/fill -31 99 9 -27 108 11 minecraft:stone");
        run("/fill -30 100 10 -30 107 10 minecraft:air");
        run("/setblock -28 100 10 minecraft:air");
        run("/setblock -29 100 10 realisticfinitefluids:fluid_pipe_iron_thin");
        run("/clear");
        run("/give realisticfinitefluids:fluid_wrench");
        run("/tp -29 101 12");
        server.command("/use -29 100 10 west", "West face opened");
        run("/fill -30 100 10 -30 106 10 minecraft:water 7");
        server.command("/tick 40", "Ran 40 ticks");
        assertTrue(inspect(-29, 100, 10).toString().contains("FluidIndex:0,Level:8"));
        run("/setblock -29 100 10 minecraft:stone");
        server.command("/tick 2", "Ran 2 ticks");
        assertEquals(8, levels(-28, 100, 10));
    }

    /** B1: the ocean killswitch stops an ocean cell from giving water until it has counted down. */
    @Test
    public void theKillswitchCountsDownAndEnds() throws IOException {
        run("/fill -31 99 19 -27 101 21 minecraft:stone");
        run("/fill -30 100 20 -28 100 20 minecraft:air");
        server.command("/rffkillswitch 5", "Ocean killswitch active for 5 seconds");
        run("/setblock -30 100 20 minecraft:water 8");
        server.command("/tick 20", "Ran 20 ticks");
        assertEquals(0, levels(-29, 100, 20));
        server.command("/tick 90", "Ran 90 ticks");
        run("/setblock -28 100 20 minecraft:water 8");
        server.command("/tick 20", "Ran 20 ticks");
        assertTrue(levels(-29, 100, 20) > 0);
    }

    /**
     * E9 (fluidDisplacement is on by default): a piston pushed into a full water cell, and a block
     * placed by the player into another, each leave their 8 levels beside them.
     */
    @Test
    public void pistonsAndPlacedBlocksDisplaceWater() throws IOException {
        run("/fill -1 99 -33 5 101 -27 minecraft:stone");
        run("/fill 0 100 -32 4 100 -28 minecraft:air");
        run("/setblock 1 100 -30 minecraft:piston 5");
        run("/setblock 2 100 -30 minecraft:water 7");
        run("/setblock 0 100 -30 minecraft:redstone_block");
        assertTrue(inspect(2, 100, -30).get(0).contains("minecraft:piston_head"));
        server.command("/tick 1", "Ran 1 ticks");
        int total = 0;
        for (int x = 0; x <= 4; x++) {
            for (int z = -32; z <= -28; z++) {
                total += levels(x, 100, z);
            }
        }
        assertEquals(8, total);

        run("/fill 9 99 -31 13 101 -29 minecraft:stone");
        run("/fill 10 100 -30 12 100 -30 minecraft:air");
        run("/setblock 11 100 -30 minecraft:water 7");
        run("/clear");
        run("/give minecraft:stone");
        run("/tp 11 102 -30 0 90");
        server.command("/use 11 99 -30 up", "onItemUse SUCCESS");
        server.command("/tick 1", "Ran 1 ticks");
        assertEquals(8, levels(10, 100, -30) + levels(12, 100, -30));
    }

    /**
     * A vanilla water bucket places 8 levels; an empty bucket takes the 3 levels of a thin cell and
     * becomes a partial bucket of 375 mB.
     */
    @Test
    public void vanillaBucketsPlaceAndTakeLevels() throws IOException {
        run("/fill 19 99 -32 23 101 -28 minecraft:stone");
        run("/fill 20 100 -31 22 101 -29 minecraft:air");
        run("/clear");
        run("/give minecraft:water_bucket");
        run("/tp 21 102 -30 0 90");
        server.command("/useitem", "Player holds 1xminecraft:bucket@0");
        assertEquals(8, levels(21, 100, -30));

        run("/fill 20 100 -31 22 101 -29 minecraft:air");
        run("/setblock 21 100 -30 minecraft:water 2");
        server.command("/useitem", "Player holds 1xrealisticfinitefluids:partial_bucket@0{Fluid:{Amount:375,FluidName:\"water\"}}");
        assertEquals(0, levels(21, 100, -30));
    }

    /**
     * F4: a busy slab of water becomes an automatic region; /rffregion turns automatic regions off
     * and stops all. A manual region (run as the player) then moves falling water, is listed with
     * its steps and moves, shows its boxes, and stops.
     */
    @Test
    public void simulationRegions() throws IOException {
        run("/fill 8 99 8 31 102 31 minecraft:stone");
        run("/fill 9 100 9 30 102 30 minecraft:air");
        run("/fill 12 100 12 27 101 27 minecraft:water 7");
        // The busy slab is promoted to an automatic region after some ticks.
        for (int round = 0; round < 30 && !String.join("\n", server.output()).contains("creada (autom"); round++) {
            server.command("/tick 20", "Ran 20 ticks");
        }
        server.printed("creada (autom");
        run("/tp 20 103 20");
        assertTrue(server.command("/execute Player ~ ~ ~ rffregion list", "water dim 0 caja").contains("celdas activas"));
        server.command("/execute Player ~ ~ ~ rffregion auto off", "ticas: apagadas");
        server.command("/execute Player ~ ~ ~ rffregion stopall", "1 regiones detenidas.");
        run("/fill 9 100 9 30 102 30 minecraft:air");

        run("/fill 36 99 -20 46 99 -10 minecraft:stone");
        run("/tp 41 106 -15");
        run("/fill 40 103 -16 42 105 -14 minecraft:water 7");
        server.command("/execute Player ~ ~ ~ rffregion start 6", "n de water creada (radio 6).");
        server.command("/tick 30", "Ran 30 ticks");
        String region = server.command("/execute Player ~ ~ ~ rffregion list", " pasos, ");
        assertTrue(region, region.matches(".* [1-9]\\d* pasos, [1-9]\\d* movimientos, .*"));
        server.command("/execute Player ~ ~ ~ rffregion show", "Vista de regiones ACTIVADA.");
        server.command("/execute Player ~ ~ ~ rffregion stop", "n detenida");
        server.command("/execute Player ~ ~ ~ rffregion stop", "dentro de ninguna regi");
        server.command("/execute Player ~ ~ ~ rffregion stopall", "0 regiones detenidas.");
        server.command("/rffregion list", "This command needs a player");
    }

    /** B4: /rffstats measures ticks once switched on. */
    @Test
    public void statsMeasureTicks() throws IOException {
        server.command("/rffstats on", "ACTIVADA (datos reiniciados).");
        server.command("/tick 20", "Ran 20 ticks");
        String report = server.command("/rffstats top 3", "== /rffstats (ACTIVO, ");
        Matcher ticks = Pattern.compile("ACTIVO, (\\d+) ticks medidos").matcher(report);
        assertTrue(report, ticks.find() && Integer.parseInt(ticks.group(1)) >= 20);
        server.command("/rffstats off", "n apagada.");
        server.command("/rffstats top 0", "0 is too small, it must be at least 1");
    }

    /** Runs a console command and waits until it has answered (an /inspect without arguments follows it). */
    private static void run(String command) throws IOException {
        server.send(command);
        server.send("/inspect");
        server.expect("Usage: /inspect");
    }

    /** The lines /inspect answers for the cell: the block first, then its indented details. */
    private static List<String> inspect(int x, int y, int z) throws IOException {
        String head = "Block at " + x + " " + y + " " + z + ": ";
        server.send("/inspect " + x + " " + y + " " + z);
        server.send("/inspect");
        server.expect("Usage: /inspect");
        List<String> output = server.output();
        int start = output.size() - 1;
        while (!output.get(start).startsWith(head)) {
            start--;
        }
        List<String> lines = new ArrayList<String>();
        lines.add(output.get(start));
        for (int i = start + 1; i < output.size() && !output.get(i).contains("Usage: /inspect"); i++) {
            if (output.get(i).startsWith("  ")) {
                lines.add(output.get(i));
            }
        }
        return lines;
    }

    /** The water levels (eighths) in the cell, from how full /inspect says it is. */
    private static int levels(int x, int y, int z) throws IOException {
        for (String line : inspect(x, y, z)) {
            Matcher matcher = FILLED.matcher(line);
            if (line.contains("fluid: water") && matcher.find()) {
                return Math.round(Float.parseFloat(matcher.group(1)) / 12.5F);
            }
        }
        return 0;
    }
}
