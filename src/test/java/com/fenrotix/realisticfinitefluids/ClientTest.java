package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Issue 9: the client (bin/client, with its integrated server) draws and plays what the mod gives it.
 * One client for all tests, with logDebug and visualDebug on; each test builds in its own place.
 */
public class ClientTest {
    private static final String CONFIG = String.join("\n",
            "general {",
            "    misclogic {",
            "        B:logDebug=true",
            "        B:visualDebug=true",
            "    }",
            "}",
            "");
    private static final Pattern VERTEX = Pattern.compile("\\((-?[\\d.]+), (-?[\\d.]+), (-?[\\d.]+)\\)");

    private static TestServer client;

    @BeforeClass
    public static void startClient() throws IOException {
        client = TestServer.startClientIn(TestServer.configuredDir(CONFIG), "");
    }

    @AfterClass
    public static void stopClient() throws IOException, InterruptedException {
        try {
            client.command("/stop", "[Client] Stopped");
            assertEquals(0, client.stop());
        } finally {
            client.close();
        }
    }

    /** Sends /drawn (for a block when given its position) and returns the detail lines. */
    private static List<String> drawn(String... pos) throws IOException {
        String header = client.command(pos.length == 0 ? "/drawn" : "/drawn " + String.join(" ", pos),
                pos.length == 0 ? "[Client] World last:" : "[Client] Drawn at");
        // One detail line per quad, draw and text the header counts.
        Matcher counts = Pattern.compile("(\\d+) (quads|draws|special renderer draws|texts)\\b").matcher(header);
        int lines = 0;
        while (counts.find()) {
            lines += Integer.parseInt(counts.group(1));
        }
        List<String> detail = new ArrayList<String>();
        for (int i = 0; i < lines; i++) {
            detail.add(client.expect("[Client]   "));
        }
        return detail;
    }

    private static List<String> matching(List<String> lines, String text) {
        List<String> found = new ArrayList<String>();
        for (String line : lines) {
            if (line.contains(text)) {
                found.add(line);
            }
        }
        return found;
    }

    private static List<double[]> vertices(String line) {
        List<double[]> vertices = new ArrayList<double[]>();
        Matcher matcher = VERTEX.matcher(line.substring(line.indexOf(':', line.indexOf("tint"))));
        while (matcher.find()) {
            vertices.add(new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)),
                    Double.parseDouble(matcher.group(3))});
        }
        return vertices;
    }

    /**
     * A7, A8: every model location of the mod (blockstates, item models, the partial bucket's and the
     * fluids' locations) has a model; an item's metadata picks its damaged-pipe model; pipe models
     * are wrapped, their quads split between cutout (metal) and translucent (glass).
     */
    @Test
    public void modelsAndRenderersAreRegistered() throws IOException {
        assertTrue(client.printed("[Client] Models:").matches(".* [1-9]\\d* models in the registry.*"));
        for (String line : client.output()) {
            assertFalse(line, line.contains("Missing models in realisticfinitefluids") || line.contains("Exception loading model"));
        }
        client.command("/clear", "Cleared");
        client.command("/give realisticfinitefluids:damaged_pipe 1 2", "Player holds");
        client.send("/frame");
        assertTrue(client.expect("[Client]   held item:").endsWith(
                "1xrealisticfinitefluids:damaged_pipe@2 as realisticfinitefluids:damaged_pipe_steel#inventory (2 quads)"));
        client.command("/clear", "Cleared");

        client.command("/tp 20 75 20", "Teleported");
        client.command("/setblock 20 72 22 realisticfinitefluids:fluid_pipe_iron_thin", "Block placed");
        client.command("/setblock 22 72 22 realisticfinitefluids:fluid_pipe_glass_thin", "Block placed");
        List<String> iron = drawn("20", "72", "22");
        assertEquals(iron.toString(), 6, matching(iron, "cutout ").size());
        assertTrue(iron.toString(), iron.get(0).contains("sprite realisticfinitefluids:blocks/fluid_pipe tint -1"));
        List<String> glass = drawn("22", "72", "22");
        assertEquals(glass.toString(), 6, matching(glass, "translucent ").size());
        assertTrue(glass.toString(), glass.get(0).contains("sprite realisticfinitefluids:blocks/fluid_pipe_glass tint -1"));
    }

    /** Issue 15: an open pipe face draws an arm of the pipe's size out to the block's edge. */
    @Test
    public void openPipeFaceDrawsAnArm() throws IOException {
        client.command("/tp 80 75 2", "Teleported");
        client.command("/setblock 80 72 5 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        client.command("/clear", "Cleared");
        client.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
        client.command("/use 80 72 5 down", "Down face opened");
        List<String> quads = drawn("80", "72", "5");
        assertEquals(quads.toString(), 11, quads.size());
        double lowest = 1.0;
        for (String quad : quads) {
            for (double[] vertex : vertices(quad)) {
                lowest = Math.min(lowest, vertex[1]);
                // Printed to three places: 5/16 as 0.313, 11/16 as 0.688.
                assertTrue(quad, vertex[0] >= 0.312 && vertex[0] <= 0.688 && vertex[2] >= 0.312 && vertex[2] <= 0.688);
            }
        }
        assertEquals(0.0, lowest, 1e-6);
        client.command("/clear", "Cleared");
    }

    /**
     * H7: a partly filled Forge fluid block (in a one-block hole, so it stays) is drawn by the finite
     * fluid model: its surface at the height its level gives, with the cap just below it; the sides
     * against stone are not drawn.
     */
    @Test
    public void partlyFilledFluidIsDrawnAtItsLevel() throws IOException {
        client.command("/fill 30 70 0 34 72 4 minecraft:stone", "blocks filled");
        client.command("/fill 32 71 2 32 72 2 minecraft:air", "blocks filled");
        client.command("/setblock 32 71 2 standinfluids:oil 3", "Block placed");
        client.send("/inspect 32 71 2");
        client.expect("fluid: oil, filled 50.0%");
        client.command("/tp 32 74 -1", "Teleported");
        List<String> quads = drawn("32", "71", "2");
        assertEquals(quads.toString(), 2, quads.size());
        double[] heights = {0.5, 0.499};
        for (int i = 0; i < 2; i++) {
            assertTrue(quads.get(i), quads.get(i).contains((i == 0 ? "translucent up" : "translucent down")
                    + " sprite standinfluids:blocks/oil_"));
            for (double[] vertex : vertices(quads.get(i))) {
                assertEquals(quads.get(i), heights[i], vertex[1], 0.0005);
            }
        }
    }

    /** Issue 15: vanilla water (4 levels) and lava (6 levels) are drawn by the finite fluid model at their level. */
    @Test
    public void vanillaLiquidsAreDrawnAtTheirLevel() throws IOException {
        client.command("/fill 88 70 0 94 72 4 minecraft:stone", "blocks filled");
        client.command("/setblock 90 72 2 minecraft:air", "Block placed");
        client.command("/setblock 92 72 2 minecraft:air", "Block placed");
        client.command("/setblock 90 71 2 minecraft:water 3", "Block placed");
        client.command("/setblock 92 71 2 minecraft:lava 5", "Block placed");
        client.command("/tp 91 74 -1", "Teleported");
        String[][] liquids = {{"90", "water", "0.5"}, {"92", "lava", "0.75"}};
        for (String[] liquid : liquids) {
            List<String> quads = drawn(liquid[0], "71", "2");
            assertTrue(quads.toString(), quads.get(0).contains("translucent up sprite minecraft:blocks/" + liquid[1] + "_still"));
            for (double[] vertex : vertices(quads.get(0))) {
                assertEquals(quads.get(0), Double.parseDouble(liquid[2]), vertex[1], 0.0005);
            }
        }
    }

    /** E4: a camera above the fill line of a partly filled water block is in the block above. */
    @Test
    public void cameraAbovePartialFillSeesTheBlockAbove() throws IOException {
        client.command("/fill 40 70 0 44 74 4 minecraft:stone", "blocks filled");
        client.command("/fill 41 71 1 43 74 3 minecraft:air", "blocks filled");
        client.command("/fill 41 71 1 43 71 3 minecraft:water 7", "blocks filled");
        // Eyes at 72.62, the fill line of level 3 at 72.5.
        client.command("/fill 41 72 1 43 72 3 minecraft:water 3", "blocks filled");
        client.command("/tp 42 71 2", "Teleported");
        client.send("/frame");
        assertTrue(client.expect("[Client] Frame").contains(", in minecraft:air,"));
        client.command("/fill 41 72 1 43 72 3 minecraft:water 7", "blocks filled");
        client.send("/frame");
        assertTrue(client.expect("[Client] Frame").contains(", in minecraft:water[level=7],"));
    }

    /** Issue 15: under water the fog is the game's underwater fog, in lava its lava fog. */
    @Test
    public void fogUnderWaterAndLava() throws IOException {
        client.command("/fill 70 70 0 74 74 4 minecraft:stone", "blocks filled");
        client.command("/fill 71 71 1 71 73 1 minecraft:water 7", "blocks filled");
        client.command("/fill 73 71 3 73 73 3 minecraft:lava 7", "blocks filled");
        client.command("/tp 71 71 1", "Teleported");
        client.send("/frame");
        assertTrue(client.expect("[Client] Frame").endsWith(", fog (0.020, 0.020, 0.200)"));
        client.command("/tp 73 71 3", "Teleported");
        client.send("/frame");
        assertTrue(client.expect("[Client] Frame").endsWith(", fog (0.600, 0.100, 0.000)"));
    }

    /** H6: water pumped into a glass pipe reaches the client and is drawn inside the pipe, tinted. */
    @Test
    public void pipeHoldingWaterDrawsItsFluid() throws IOException {
        client.command("/fill 3 70 13 7 72 19 minecraft:stone", "blocks filled");
        client.command("/fill 4 71 16 6 72 18 minecraft:air", "blocks filled");
        client.command("/fill 4 71 16 6 71 18 minecraft:water 7", "blocks filled");
        client.command("/fill 5 71 15 5 72 15 minecraft:air", "blocks filled");
        client.command("/clear", "Cleared");
        client.command("/tp 5 73 12 0 0", "Teleported");
        client.command("/give realisticfinitefluids:fluid_pump_t1", "Player holds");
        client.command("/use 5 70 15 up", "Player holds");
        client.command("/give realisticfinitefluids:fluid_pipe_glass_normal", "Player holds");
        client.command("/use 5 71 15 up", "Player holds");
        client.command("/setblock 4 71 15 minecraft:redstone_block", "Block placed");
        client.command("/tick 40", "Ran 40 ticks");
        List<String> quads = drawn("5", "72", "15");
        List<String> surface = matching(quads, "translucent up sprite minecraft:blocks/water_still tint 1 colour");
        assertEquals(quads.toString(), 1, surface.size());
        double height = vertices(surface.get(0)).get(0)[1];
        // Above the channel floor (6 px), at most its roof (10 px).
        assertTrue(surface.get(0), height > 6 / 16.0 && height <= 10 / 16.0);
    }

    /**
     * Issue 15: drops from stressed pipes (glass pipes led out of the foot of a 19-block water
     * column, hanging in the air) fall from the pipe they start against instead of dying there.
     */
    @Test
    public void dropsFromStressedPipesFall() throws IOException {
        client.command("/fill 59 149 59 63 170 63 minecraft:stone", "blocks filled");
        client.command("/fill 55 150 61 67 150 61 realisticfinitefluids:fluid_pipe_glass_normal", "blocks filled");
        client.command("/fill 60 150 60 62 169 62 minecraft:water 7", "blocks filled");
        client.command("/clear", "Cleared");
        client.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
        client.command("/tp 61 140 54", "Teleported");
        // Each wall pipe opens toward the water, then the pipes outside are joined to it.
        for (int i = 0; i < 5; i++) {
            client.command("/use " + (i == 0 ? 59 : 60 - i) + " 150 61 " + (i == 0 ? "east" : "west"), "face opened");
            client.command("/use " + (i == 0 ? 63 : 62 + i) + " 150 61 " + (i == 0 ? "west" : "east"), "face opened");
        }
        client.command("/tick 100", "Ran 100 ticks");
        int drops = 0;
        for (int frame = 0; frame < 1000 && drops < 3; frame++) {
            client.send("/frame");
            Matcher live = Pattern.compile("ParticleFluidDrop=(\\d+)").matcher(client.expect("[Client]   particles:"));
            drops = live.find() ? Integer.parseInt(live.group(1)) : 0;
        }
        assertTrue(drops >= 3);
        client.command("/clear", "Cleared");
    }

    /** H5: the advanced pump's panel shows the head set with its button, right-aligned over dim eights. */
    @Test
    public void advancedPumpDisplaysTheSetHead() throws IOException {
        client.command("/fill 13 70 3 17 70 7 minecraft:stone", "blocks filled");
        client.command("/clear", "Cleared");
        client.command("/tp 15 71 2 0 0", "Teleported");
        client.command("/give realisticfinitefluids:advanced_fluid_pump", "Player holds");
        client.command("/use 15 70 5 up", "Player holds");
        // The head-up button, in the middle of its rect on the north panel.
        client.command("/use 15 71 5 north 0.51875 0.4 0", "Player holds");
        client.send("/inspect 15 71 5");
        client.expect("HeadBlocks:5");
        List<String> draws = matching(drawn("15", "71", "5"), "textures/blocks/advanced_pump_7seg.png");
        assertEquals(draws.toString(), 4, draws.size());
        assertEquals(draws.toString(), 3, matching(draws, "uv (0.3281, 0.5000) (0.3281, 1.0000)").size());
        assertEquals(draws.toString(), 1, matching(draws, "uv (0.0000, 0.5000) (0.0000, 1.0000)").size());
    }

    /** H4: a running pump loops its sound on the client; the muffler lowers it. */
    @Test
    public void pumpLoopSoundAndMuffler() throws IOException {
        client.command("/fill 23 70 3 27 70 7 minecraft:stone", "blocks filled");
        client.command("/clear", "Cleared");
        client.command("/tp 25 71 2 0 0", "Teleported");
        client.command("/give realisticfinitefluids:fluid_pump_t1", "Player holds");
        client.command("/use 25 70 5 up", "Player holds");
        client.command("/setblock 26 71 5 minecraft:redstone_block", "Block placed");
        client.command("/tick 10", "Ran 10 ticks");
        client.send("/frame");
        String sounds = client.expect("[Client]   particles:");
        assertTrue(sounds, sounds.contains("realisticfinitefluids:pump.dry (BLOCKS) at (25.5, 71.5, 5.5) volume 1.0 looping"));
        client.command("/give realisticfinitefluids:pump_upgrade_muffler", "Player holds");
        client.command("/use 25 71 5 north", "Installed");
        client.command("/tick 10", "Ran 10 ticks");
        client.send("/frame");
        sounds = client.expect("[Client]   particles:");
        assertTrue(sounds, sounds.contains("realisticfinitefluids:pump.dry (BLOCKS) at (25.5, 71.5, 5.5) volume 0.1 looping"));
        client.command("/clear", "Cleared");
    }

    /** D3: holding the wrench, the looked-at pipe face gets the hovered zone tint and the 3x3 grid. */
    @Test
    public void wrenchShowsTheZoneOverlay() throws IOException {
        client.command("/clear", "Cleared");
        client.command("/setblock 35 75 27 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        client.command("/tp 35 74 24", "Teleported");
        assertTrue(client.command("/look 35 75.5 27", "[Client] Looking at").contains("Looking at 35 75 27 face north"));
        assertTrue(matching(drawn(), "vertex colour (0.20, 1.00, 0.20, 0.40)").isEmpty());
        client.command("/give realisticfinitefluids:fluid_wrench", "Player holds");
        List<String> draws = drawn();
        List<String> zone = matching(draws, "vertex colour (0.20, 1.00, 0.20, 0.40)");
        assertEquals(draws.toString(), 1, zone.size());
        assertTrue(zone.get(0), zone.get(0).contains("4 vertices from (35.250, 75.250, 26.998) to (35.750, 75.750, 26.998)"));
        assertEquals(draws.toString(), 1, matching(draws, "16 vertices from (35.000, 75.000, 26.997) to (36.000, 76.000, 26.997)").size());
        client.command("/clear", "Cleared");
    }

    /**
     * H1: under visualDebug each fluid block near the player gets its level as a label, and the box
     * of a region shown by /rffregion show is drawn, filled and outlined (grown, if the region grew).
     */
    @Test
    public void debugLabelsAndRegionBoxes() throws IOException {
        client.command("/fill 0 70 30 10 74 40 minecraft:stone", "blocks filled");
        client.command("/fill 1 71 31 9 74 39 minecraft:air", "blocks filled");
        client.command("/fill 4 71 34 6 74 36 minecraft:water 7", "blocks filled");
        client.command("/tp 5 74 32", "Teleported");
        client.command("/execute Player ~ ~ ~ /rffregion show", "ACTIVADA");
        Matcher created = Pattern.compile("caja \\((-?\\d+), (-?\\d+), (-?\\d+)\\) a \\((-?\\d+), (-?\\d+), (-?\\d+)\\)")
                .matcher(client.command("/execute Player ~ ~ ~ /rffregion start 4", "Región creada (manual)"));
        assertTrue(created.find());
        // The boxes come with the region's next tick and go when it settles: look until they show.
        List<String> draws = drawn();
        for (int i = 0; i < 40 && matching(draws, "vertex colour (0.10, 0.90, 0.30, 0.15)").isEmpty(); i++) {
            draws = drawn();
        }
        assertFalse(draws.toString(), matching(draws, "  text '").isEmpty());
        for (String colour : new String[] {"vertex colour (0.10, 0.90, 0.30, 0.15)", "vertex colour (0.10, 1.00, 0.30, 0.80)"}) {
            List<String> box = matching(draws, colour);
            assertEquals(draws.toString(), 1, box.size());
            List<double[]> corners = new ArrayList<double[]>();
            Matcher vertex = VERTEX.matcher(box.get(0));
            while (vertex.find()) {
                corners.add(new double[] {Double.parseDouble(vertex.group(1)), Double.parseDouble(vertex.group(2)),
                        Double.parseDouble(vertex.group(3))});
            }
            for (int axis = 0; axis < 3; axis++) {
                assertTrue(box.get(0), corners.get(0)[axis] <= Integer.parseInt(created.group(axis + 1)));
                assertTrue(box.get(0), corners.get(1)[axis] >= Integer.parseInt(created.group(axis + 4)) + 1);
            }
        }
    }

    /** H2: the sponge item's tooltip shows its stored levels of its capacity. */
    @Test
    public void spongeTooltip() throws IOException {
        client.command("/clear", "Cleared");
        client.command("/give minecraft:sponge", "Player holds");
        assertTrue(client.command("/tooltip", "[Client] Tooltip:").endsWith("Water: 0/64 levels"));
        client.command("/clear", "Cleared");
    }

    /**
     * H3: at the first client tick the mod turns on Forge's off-thread terrain setup, so the first
     * frame's sections are rebuilt on the chunk batcher.
     */
    @Test
    public void terrainIsSetUpOffThread() {
        assertTrue(client.printed("[Client]   blocks:").endsWith("sections rebuilt on Chunk Batcher 0"));
    }
}
