package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 10: the other mods' side, in one client (its integrated server runs the commands) with
 * Hwyla, Fluidlogged API and Weather2 installed. Its config cuts the pipes' pressure limits to
 * 2.8 %, so that three blocks of water burst an iron pipe but only stress a steel one (88 % of its
 * limit, above the warning fraction). Each test builds in its own place.
 */
public class CompatTest {
    private static final String CONFIG = String.join("\n",
            "general {",
            "    pressure {",
            "        D:pipePressureLimitMultiplier=0.028",
            "    }",
            "}",
            "");
    private static final String GRATE = "realisticfinitefluids:fluid_grate";

    private static TestServer client;

    @BeforeClass
    public static void startClient() throws IOException {
        client = TestServer.startClientIn(TestServer.configuredDir(CONFIG), "waila,fluidlogged_api,weather2");
    }

    @AfterClass
    public static void stopClient() throws IOException {
        client.close();
    }

    /**
     * G1: Hwyla finds the plugin by its annotation and runs the sponge provider's register named in
     * the IMC message; looking at a block shows what the server's providers sent: a burst iron pipe,
     * a stressed steel pipe with its level, a pump switched off with its head, a closed valve (from
     * the client's block) and the levels a sponge soaked up.
     */
    @Test
    public void hwylaShowsTheServersDataForPipesPumpValveAndSponge() throws IOException {
        client.printed("[Hwyla] Loaded plugin com.fenrotix.realisticfinitefluids.compat.RFFWailaPlugin");
        client.printed("[Hwyla] Registered com.fenrotix.realisticfinitefluids.compat.HwylaSpongeProvider.register (IMC)");
        pool(10);
        pool(22);
        client.command("/setblock 5 70 12 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        client.command("/setblock 5 70 24 realisticfinitefluids:fluid_pipe_steel_normal", "Block placed");
        client.command("/setblock 5 72 13 minecraft:sponge", "Block placed");
        client.command("/setblock 8 70 17 realisticfinitefluids:fluid_pump_t1 1", "Block placed");
        client.command("/setblock 6 70 18 realisticfinitefluids:purge_valve", "Block placed");
        client.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
        client.command("/use 5 70 12 west", "Player holds");
        client.command("/use 5 70 24 west", "Player holds");
        client.command("/tick 20", "Ran ");
        assertEquals("[Water: 8/8 levels, Pressure stress: 88%]", tooltip(8.5, 24.5, 5, 70, 24).toString());
        client.command("/tick 200", "Ran ");

        String iron = String.join(", ", tooltip(8.5, 12.5, 5, 70, 12));
        assertTrue(iron, iron.matches("Burst, Water: \\d/8 levels(, Pressure stress: \\d+%)?"));
        String pump = String.join(", ", tooltip(8.5, 15.5, 8, 70, 17));
        assertTrue(pump, pump.matches("Off, Head: \\d+/16"));
        assertEquals("[Closed]", tooltip(6.5, 15.5, 6, 70, 18).toString());
        String sponge = String.join(", ", tooltip(8.5, 13.5, 5, 72, 13));
        assertTrue(sponge, sponge.matches("Water: [1-9]\\d*/64 levels"));
    }

    /** A pool three blocks deep in a stone basin whose floor reaches four blocks east of it. */
    private static void pool(int z0) throws IOException {
        client.command("/fill 0 69 " + z0 + " 9 69 " + (z0 + 6) + " minecraft:stone", "blocks filled");
        client.command("/fill 0 70 " + z0 + " 5 72 " + (z0 + 6) + " minecraft:stone", "blocks filled");
        client.command("/fill 1 70 " + (z0 + 1) + " 4 72 " + (z0 + 5) + " minecraft:water 7", "blocks filled");
    }

    /**
     * G4: with Fluidlogged API a grate holds the water that comes in through its open top face; with
     * its bottom face closed the water stays in it, and once that face is opened it falls through.
     */
    @Test
    public void grateHoldsAndPassesWaterThroughItsOpenFacesWithFluidloggedApi() throws IOException {
        client.command("/fill 20 81 4 22 85 6 minecraft:stone", "blocks filled");
        client.command("/setblock 21 82 5 minecraft:air", "Block placed");
        client.command("/setblock 21 85 5 minecraft:air", "Block placed");
        client.command("/setblock 21 83 5 " + GRATE, "Block placed");
        client.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
        client.command("/use 21 83 5 down", "Down face closed");
        client.command("/setblock 21 84 5 minecraft:water 7", "Block placed");
        client.command("/tick 60", "Ran ");
        assertTrue(inspect(21, 84, 5).startsWith("Block at 21 84 5: minecraft:air"));
        assertTrue(inspect(21, 83, 5).contains("  fluidlogged: minecraft:water[level=7]"));
        assertTrue(inspect(21, 82, 5).startsWith("Block at 21 82 5: minecraft:air"));

        client.command("/use 21 83 5 down", "Down face opened");
        client.command("/tick 60", "Ran ");
        assertFalse(inspect(21, 83, 5).contains("fluidlogged:"));
        assertTrue(inspect(21, 82, 5).contains("  fluid: water, filled 100.0%"));
    }

    /** Issue 14: a broken grate leaves the water it held in its cell as a plain water block, and no entry. */
    @Test
    public void brokenGrateLeavesItsWaterInTheCell() throws IOException {
        client.command("/fill 30 81 4 32 84 6 minecraft:stone", "blocks filled");
        client.command("/setblock 31 82 5 " + GRATE, "Block placed");
        client.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
        client.command("/use 31 82 5 down", "Down face closed");
        client.command("/setblock 31 83 5 minecraft:water 7", "Block placed");
        client.command("/tick 60", "Ran ");
        assertTrue(inspect(31, 82, 5).contains("  fluidlogged: minecraft:water[level=7]"));
        client.command("/break 31 82 5", "Player holds");
        client.command("/tick 60", "Ran ");
        String cell = inspect(31, 82, 5);
        assertTrue(cell, cell.startsWith("Block at 31 82 5: minecraft:water[level=7]") && !cell.contains("fluidlogged:"));
    }

    /**
     * G5: with Weather2 installed a gas at the top of the world, walled in but open to the sky,
     * drifts to the side its wind blows to: west with the wind at 90 degrees, east at 270.
     */
    @Test
    public void gasDriftsWithWeather2Wind() throws IOException {
        int[] west = drift(90, 3);
        assertTrue(west[0] + " west, " + west[1] + " east", west[0] > 0 && west[1] == 0);
        int[] east = drift(270, 30);
        assertTrue(east[0] + " west, " + east[1] + " east", east[0] == 0 && east[1] > 0);
    }

    /**
     * Steam cells west and east of the middle of a walled 9x9 square at the top of the world, after
     * a while in this wind.
     */
    private static int[] drift(int angle, int z0) throws IOException {
        client.command("/wind " + angle + " 1", "Weather2 wind: angle " + angle + ".0 degrees, speed 1.00");
        client.command("/fill 3 254 " + z0 + " 13 255 " + (z0 + 10) + " minecraft:stone", "blocks filled");
        client.command("/fill 4 254 " + (z0 + 1) + " 12 255 " + (z0 + 9) + " minecraft:air", "blocks filled");
        client.command("/setblock 8 250 " + (z0 + 5) + " standinfluids:steam 7", "Block placed");
        client.command("/tick 100", "Ran ");
        int west = 0;
        int east = 0;
        for (int x = 4; x <= 12; x++) {
            for (int z = z0 + 1; z <= z0 + 9; z++) {
                if (client.command("/inspect " + x + " 255 " + z, "Block at ").contains("standinfluids:steam")) {
                    west += x < 8 ? 1 : 0;
                    east += x > 8 ? 1 : 0;
                }
            }
        }
        return new int[] {west, east};
    }

    /** The tooltip body Hwyla shows to the player standing at x, 70, z and looking at the block. */
    private static List<String> tooltip(double standX, double standZ, int x, int y, int z) throws IOException {
        client.command("/tp " + standX + " 70 " + standZ, "Teleported");
        client.command("/frame", String.format(Locale.ROOT, "camera at (%.3f, 70.000, %.3f)", standX, standZ));
        int from = client.output().size();
        client.command("/look " + x + " " + y + " " + z, "Looking at " + x + " " + y + " " + z + " ");
        client.command("/frame", "camera at");
        List<String> lines = new ArrayList<String>();
        List<String> output = client.output();
        for (String line : output.subList(from, output.size())) {
            if (line.startsWith("[Client] Hwyla: ")) {
                lines.add(line.substring("[Client] Hwyla: ".length()));
            }
        }
        return lines;
    }

    /** What /inspect shows of the cell (up to the usage line of a bare /inspect sent after it). */
    private static String inspect(int x, int y, int z) throws IOException {
        int from = client.output().size();
        client.command("/inspect " + x + " " + y + " " + z, "Block at " + x + " " + y + " " + z + ":");
        client.command("/inspect", "/inspect <x> <y> <z>");
        List<String> printed = client.output();
        return String.join("\n", printed.subList(from, printed.size())).replaceFirst("(?s)^.*?(Block at )", "$1");
    }
}
