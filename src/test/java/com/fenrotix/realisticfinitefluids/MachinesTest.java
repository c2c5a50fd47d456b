package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 6: pipes, pumps, grates, the purge valve, the wrench, pump upgrades and the partial bucket,
 * used by the logged-in player through the console verbs, on one server. Its config lets an empty
 * hand toggle faces and cuts the pipes' pressure limits to a hundredth, so that iron pipes fail
 * under a few blocks of water (creative pipes have no limits). Each test builds in its own place.
 */
public class MachinesTest {
    private static final String CONFIG = String.join("\n",
            "general {",
            "    misclogic {",
            "        B:handCanToggleFaces=true",
            "    }",
            "    pressure {",
            "        D:pipePressureLimitMultiplier=0.01",
            "    }",
            "}",
            "");
    private static final String WRENCH = "realisticfinitefluids:fluid_wrench";
    private static final String PIPE = "realisticfinitefluids:fluid_pipe_creative_normal";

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
     * C1, C2: a placed pipe opens its face toward the block it was placed against (and the
     * neighbour pipe's face back); the wrench toggles the face its 3x3 zone picks (an edge band
     * picks a side face); with handCanToggleFaces an empty hand toggles the clicked face, or the
     * opposite one while sneaking.
     */
    @Test
    public void pipeFacesFollowPlacementWrenchAndHand() throws IOException {
        run("/fill -22 69 -22 -14 69 -18 minecraft:stone", "blocks filled");
        hold(PIPE + " 2");
        run("/use -20 69 -20 up", "Player holds");
        run("/use -20 70 -20 east", "Player holds nothing");
        has(inspect(-19, 70, -20), "actual state: " + PIPE + "[burst=0,collapsed=false,down=false,"
                + "east=false,north=false,south=false,up=false,west=true]");
        hold(WRENCH);
        has(run("/use -20 70 -20 up 0.1 1.0 0.5", "Player holds"), "[Player] West face opened");
        has(run("/use -20 70 -20 east", "Player holds"), "[Player] East face closed");
        run("/clear", "Cleared");
        has(run("/use -20 70 -20 north", "Player holds"), "[Player] North face opened");
        has(run("/use -20 70 -20 north sneak", "Player holds"), "[Player] South face opened");
        has(inspect(-20, 70, -20), "actual state: " + PIPE + "[burst=0,collapsed=false,down=true,"
                + "east=false,north=true,south=true,up=false,west=true]");
        has(inspect(-19, 70, -20), "west=false]");
    }

    /**
     * C9, C4: a T1 pump in the wall of a pool runs only on redstone power (a redstone block); the
     * wrench raises its head and, sneaking, lowers it; it lifts the water up a pipe line whose end,
     * opened downward with the wrench, pours it into a basin beyond the wall.
     */
    @Test
    public void poweredPumpLiftsWaterThroughAPipeLine() throws IOException {
        run("/fill 0 69 0 9 70 6 minecraft:stone", "blocks filled");
        run("/fill 0 71 0 5 71 6 minecraft:stone", "blocks filled");
        run("/fill 1 70 1 4 71 5 minecraft:water 7", "blocks filled");
        run("/fill 6 70 1 8 70 5 minecraft:air", "blocks filled");
        run("/setblock 5 70 3 realisticfinitefluids:fluid_pump_t1 1", "Block placed");
        run("/setblock 5 71 3 minecraft:air", "Block placed");
        hold(PIPE + " 3");
        run("/use 5 70 3 up", "Player holds");
        run("/use 5 71 3 up", "Player holds");
        run("/use 5 72 3 east", "Player holds");
        hold(WRENCH);
        has(run("/use 6 72 3 down", "Player holds"), "[Player] Down face opened");
        has(run("/use 5 70 3 north", "Player holds"), "[Player] Head: 5/16 blocks (no redstone)");
        run("/tick 40", "Ran ");
        has(inspect(5, 71, 3), "FluidIndex:-1,Level:0");
        run("/setblock 5 70 4 minecraft:redstone_block", "Block placed");
        String lowered = run("/use 5 70 3 north sneak", "Player holds");
        assertTrue(lowered, lowered.matches("(?s).*\\[Player] Head: 4( \\(effective \\d+\\))?/16 blocks \\(running\\).*"));
        waitFor(6, 70, 3, "fluid: water");
    }

    /**
     * C8, C4: water above a grate falls through it into the pipe below while the grate's down face
     * is open; with that face closed by the wrench it stays above.
     */
    @Test
    public void grateLetsWaterIntoAPipeThroughOpenFacesOnly() throws IOException {
        run("/fill 19 69 19 23 73 21 minecraft:stone", "blocks filled");
        run("/setblock 20 70 20 " + PIPE, "Block placed");
        run("/setblock 22 70 20 " + PIPE, "Block placed");
        run("/setblock 20 71 20 realisticfinitefluids:fluid_grate", "Block placed");
        run("/setblock 22 71 20 realisticfinitefluids:fluid_grate", "Block placed");
        hold(WRENCH);
        run("/use 20 70 20 up", "Player holds");
        run("/use 22 70 20 up", "Player holds");
        has(run("/use 22 71 20 down", "Player holds"), "[Player] Down face closed");
        run("/setblock 20 72 20 minecraft:water 7", "Block placed");
        run("/setblock 22 72 20 minecraft:water 7", "Block placed");
        run("/tick 40", "Ran ");
        has(inspect(20, 70, 20), "FluidIndex:0,Level:8");
        has(inspect(20, 72, 20), "20 72 20: minecraft:air\n");
        has(inspect(22, 70, 20), "FluidIndex:-1,Level:0");
        has(inspect(22, 72, 20), "filled 100.0%");
    }

    /**
     * C4, C3, C5: iron pipes under three blocks of water burst through their one free face; a burst
     * pipe is not mended by the wrench but by its repair item (the first of repairItemsIron that
     * exists: the ore name ingotIron), which is used up; broken, a burst pipe drops a damaged pipe.
     */
    @Test
    public void burstPipeIsRepairedWithItsItemAndBreaksIntoADamagedPipe() throws IOException {
        pool(10);
        run("/setblock 5 70 12 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        run("/setblock 5 70 14 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        hold(WRENCH);
        run("/use 5 70 12 west", "Player holds");
        run("/use 5 70 14 west", "Player holds");
        waitFor(5, 70, 12, "BurstFace:5,CollapsedFaces:0b,Damage:1b");
        waitFor(5, 70, 14, "BurstFace:5,CollapsedFaces:0b,Damage:1b");
        has(run("/use 5 70 12 west", "Player holds"), "[Player] Repairing needs: Iron Ingot");
        hold("minecraft:iron_ingot 2");
        String repaired = run("/use 5 70 12 west", "Player holds");
        has(repaired, "[Player] Pipe repaired");
        ends(repaired, "Player holds 1xminecraft:iron_ingot@0");
        has(run("/break 5 70 14", "Player holds"), "  drop: 1xrealisticfinitefluids:damaged_pipe@0\n");
    }

    /** C5: a broken pipe that holds water spills it into its cell (and drops itself, undamaged). */
    @Test
    public void brokenPipeSpillsItsContents() throws IOException {
        pool(20);
        run("/setblock 5 70 23 " + PIPE, "Block placed");
        run("/setblock 6 70 23 " + PIPE, "Block placed");
        hold(WRENCH);
        run("/use 5 70 23 west", "Player holds");
        run("/use 5 70 23 east", "Player holds");
        run("/tick 40", "Ran ");
        has(run("/use 6 70 23 west", "Player holds"), "[Player] West face closed");
        has(inspect(6, 70, 23), "FluidIndex:0,Level:8");
        has(run("/break 6 70 23", "Player holds"), "  drop: 1x" + PIPE + "@0\n");
        run("/tick 1", "Ran ");
        has(inspect(6, 70, 23), "filled 100.0%");
    }

    /**
     * C4: an iron pipe on a pump's intake that dips into a pool is under suction once the pump
     * runs, and collapses; a collapsed pipe cannot be repaired.
     */
    @Test
    public void suctionCollapsesAnIronIntakePipe() throws IOException {
        run("/fill 20 69 10 28 69 16 minecraft:stone", "blocks filled");
        run("/fill 20 70 10 25 71 16 minecraft:stone", "blocks filled");
        run("/fill 21 70 11 24 71 15 minecraft:water 7", "blocks filled");
        run("/setblock 25 73 13 realisticfinitefluids:fluid_pump_t1 1", "Block placed");
        run("/setblock 25 73 14 minecraft:redstone_block", "Block placed");
        run("/setblock 24 73 13 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        run("/setblock 24 72 13 realisticfinitefluids:fluid_pipe_iron_normal", "Block placed");
        hold(WRENCH);
        run("/use 24 73 13 east", "Player holds");
        run("/use 24 73 13 down", "Player holds");
        run("/use 24 72 13 down", "Player holds");
        waitFor(24, 73, 13, "collapsed=true");
        has(run("/use 24 73 13 up", "Player holds"), "[Player] The pipe has collapsed and must be replaced");
    }

    /**
     * C13: a pipe line full of water, cut off from its pool, is emptied through the purge valve's
     * outlet once the valve is opened by hand; while it is closed the line stays full.
     */
    @Test
    public void purgeValveEmptiesAPipeLine() throws IOException {
        run("/fill 20 69 0 31 70 6 minecraft:stone", "blocks filled");
        run("/fill 20 71 0 25 72 6 minecraft:stone", "blocks filled");
        run("/fill 21 70 1 24 72 5 minecraft:water 7", "blocks filled");
        run("/fill 29 70 1 30 70 5 minecraft:air", "blocks filled");
        run("/setblock 28 70 3 realisticfinitefluids:purge_valve 5", "Block placed");
        for (int x = 25; x <= 27; x++) {
            run("/setblock " + x + " 70 3 " + PIPE, "Block placed");
        }
        hold(WRENCH);
        run("/use 25 70 3 west", "Player holds");
        for (int x = 25; x <= 27; x++) {
            run("/use " + x + " 70 3 east", "Player holds");
        }
        run("/tick 60", "Ran ");
        has(run("/use 25 70 3 west", "Player holds"), "[Player] West face closed");
        run("/tick 20", "Ran ");
        has(inspect(27, 70, 3), "FluidIndex:0,Level:8");
        run("/clear", "Cleared");
        run("/use 28 70 3 up", "Player holds");
        for (int x = 27; x >= 25; x--) {
            waitFor(x, 70, 3, "FluidIndex:-1,Level:0");
        }
        has(inspect(29, 70, 3), "fluid: water");
    }

    /** Issue 14: placed by a player one block above it, the valve faces that player's eyes: its outlet points down. */
    @Test
    public void purgeValveFacesThePlacersEyes() throws IOException {
        run("/fill 60 69 60 62 69 62 minecraft:stone", "blocks filled");
        run("/tp 61 71 60", "Teleported");
        hold("realisticfinitefluids:purge_valve");
        run("/use 61 69 61 up", "Player holds nothing");
        has(inspect(61, 70, 61), ",facing=down,");
    }

    /**
     * D2, C11: upgrades go into a pump (one of each kind); the chunk loader holds a Forge ticket for
     * the pump's chunk; sneaking with an empty hand takes them out again, muffler first, and the
     * ticket is released.
     */
    @Test
    public void upgradesAreInstalledAndRemoved() throws IOException {
        run("/setblock 40 70 40 realisticfinitefluids:fluid_pump_t1 1", "Block placed");
        hold("realisticfinitefluids:pump_upgrade_chunk_loader");
        has(run("/use 40 70 40 up", "Player holds"), "[Player] Installed: Pump Upgrade: Chunk Loader");
        hold("realisticfinitefluids:pump_upgrade_muffler 2");
        has(run("/use 40 70 40 up", "Player holds"), "[Player] Installed: Pump Upgrade: Muffler");
        has(run("/use 40 70 40 up", "Player holds"), "[Player] This upgrade is already installed");
        run("/tick 2", "Ran ");
        server.send("/tickets");
        server.expect("realisticfinitefluids NORMAL {PumpPos:10999813898280L} forces [[2, 2]]");
        run("/clear", "Cleared");
        ends(run("/use 40 70 40 up sneak", "Player holds"), "Player holds 1xrealisticfinitefluids:pump_upgrade_muffler@0");
        run("/clear", "Cleared");
        ends(run("/use 40 70 40 up sneak", "Player holds"), "Player holds 1xrealisticfinitefluids:pump_upgrade_chunk_loader@0");
        has(inspect(40, 70, 40), "ChunkLoaderUpgrade:0b,Energy:0,HeadBlocks:4,MufflerUpgrade:0b");
        run("/tick 2", "Ran ");
        server.command("/tickets", "Chunk tickets: 0");
    }

    /** C11: the chunk loader forces the chunks its pipes run through, not one that only borders a pipe. */
    @Test
    public void chunkLoaderForcesOnlyChunksWithItsPipes() throws IOException {
        run("/setblock 47 70 40 realisticfinitefluids:fluid_pump_t1 1", "Block placed");
        hold(PIPE);
        run("/use 47 70 40 up", "Player holds");
        hold("realisticfinitefluids:pump_upgrade_chunk_loader");
        run("/use 47 70 40 east", "Player holds");
        run("/tick 2", "Ran ");
        has(run("/tickets", "PumpPos:12923959246888L"), "{PumpPos:12923959246888L} forces [[2, 2]]");
        run("/clear", "Cleared");
        run("/use 47 70 40 east sneak", "Player holds");
        run("/tick 2", "Ran ");
    }

    /**
     * C10, G2: a powered T2 pump does nothing without energy; Forge Energy offered through its
     * capability (by another mod's cable) is taken up to its input rate, and the pump then lifts
     * water and spends energy.
     */
    @Test
    public void energyOfferedThroughTheCapabilityRunsAT2Pump() throws IOException {
        run("/fill -20 69 0 -11 69 6 minecraft:stone", "blocks filled");
        run("/fill -20 70 0 -14 71 6 minecraft:stone", "blocks filled");
        run("/fill -19 70 1 -16 71 5 minecraft:water 7", "blocks filled");
        run("/setblock -15 70 3 realisticfinitefluids:fluid_pump_t2 1", "Block placed");
        run("/setblock -15 71 3 minecraft:air", "Block placed");
        run("/setblock -15 70 4 minecraft:redstone_block", "Block placed");
        hold(PIPE + " 3");
        for (int y = 70; y <= 72; y++) {
            run("/use -15 " + y + " 3 up", "Player holds");
        }
        run("/tick 60", "Ran ");
        has(inspect(-15, 71, 3), "FluidIndex:-1,Level:0");
        server.command("/energy -15 70 3 5000 east", "Accepted 1000 of 5000 FE, now storing 1000 of 100000 FE");
        server.command("/energy -15 70 3 5000", "Accepted 1000 of 5000 FE");
        waitFor(-15, 73, 3, "FluidIndex:0,");
        hold(WRENCH);
        String status = run("/use -15 70 3 north", "Player holds");
        Matcher energy = Pattern.compile("\\| Energy: (\\d+)/100000 FE").matcher(status);
        assertTrue(status, energy.find() && Integer.parseInt(energy.group(1)) < 2000);
    }

    /** C10, G2: a T2 pump that draws from an ocean cell into its output pipe spends energy on it too. */
    @Test
    public void aT2PumpSpendsEnergyOnOceanWater() throws IOException {
        run("/fill -30 69 0 -26 70 4 minecraft:stone", "blocks filled");
        run("/setblock -29 70 2 minecraft:water 8", "Block placed");
        run("/setblock -28 70 2 realisticfinitefluids:fluid_pump_t2 1", "Block placed");
        run("/setblock -28 70 3 minecraft:redstone_block", "Block placed");
        hold(PIPE);
        run("/use -28 70 2 up", "Player holds");
        server.command("/energy -28 70 2 1000", "Accepted 1000 of 1000 FE");
        run("/tick 20", "Ran ");
        has(inspect(-28, 71, 2), "FluidIndex:0,");
        hold(WRENCH);
        String status = run("/use -28 70 2 north", "Player holds");
        Matcher energy = Pattern.compile("\\| Energy: (\\d+)/100000 FE").matcher(status);
        assertTrue(status, energy.find() && Integer.parseInt(energy.group(1)) < 1000);
    }

    /**
     * C11, G2, D1, G6: an advanced pump placed by the player gets its panel toward the player, the
     * intake opposite and the output up; the wrench cycles a face's role; the panel's buttons switch
     * it and set the head; redstone dust adds an emergency charge; a partial bucket of oil (taken
     * with a bucket) and oil offered through its fluid capability fill its fuel tank, water is
     * refused; a battery goes in, charges it, and comes out again with a sneaking empty hand.
     */
    @Test
    public void advancedPumpRolesPanelEnergyFuelAndBattery() throws IOException {
        run("/fill -20 69 10 -10 71 16 minecraft:stone", "blocks filled");
        run("/setblock -18 71 13 standinfluids:oil 4", "Block placed");
        run("/tp -14 72 13 90 0", "Teleported");
        hold("realisticfinitefluids:advanced_fluid_pump");
        ends(run("/use -15 71 13 up", "Player holds"), "Player holds nothing");
        has(inspect(-15, 72, 13), "[battery=false,down=none,east=panel,north=none,panel_twist=1,"
                + "south=none,up=output,west=intake]");
        hold(WRENCH);
        has(run("/use -15 72 13 up", "Player holds"), "[Player] Up face: None");
        has(run("/use -15 72 13 up", "Player holds"), "[Player] Up face: Intake");
        has(inspect(-15, 72, 13), "east=panel,north=none,panel_twist=1,south=none,up=intake,west=none]");
        run("/clear", "Cleared");
        has(run("/use -15 72 13 east 1.0 0.4 0.275", "Player holds"), "[Player] On | head 4/128 | energy 0/1000000 FE | fuel 0 mB");
        has(run("/use -15 72 13 east 1.0 0.4 0.48", "Player holds"), "[Player] On | head 5/128");
        has(run("/use -15 72 13 east sneak 1.0 0.4 0.7", "Player holds"), "[Player] On | head 0/128");
        hold("minecraft:redstone");
        has(run("/use -15 72 13 east", "Player holds"), "| energy 4000/1000000 FE");
        hold("minecraft:bucket");
        run("/tp -18 73 13 0 90", "Teleported");
        has(run("/useitem", "Player holds"), "partial_bucket@0{Fluid:{Amount:625,FluidName:\"oil\"}}");
        ends(run("/use -15 72 13 up", "Player holds"), "Player holds 1xminecraft:bucket@0");
        server.command("/fluidhandler -15 72 13 fill oil 1000", "Filled 1000 mB of oil");
        server.command("/fluidhandler -15 72 13 fill water 1000", "Filled 0 mB of water");
        has(inspect(-15, 72, 13), "Fuel:{Amount:1625,FluidName:\"oil\"}");
        hold("standintech:battery");
        run("/use -15 72 13 up", "Player holds");
        run("/tick 10", "Ran ");
        has(inspect(-15, 72, 13), "battery=true");
        run("/clear", "Cleared");
        Matcher battery = Pattern.compile("Player holds 1xstandintech:battery@0\\{Energy:(\\d+)}$")
                .matcher(run("/use -15 72 13 up sneak", "Player holds"));
        assertTrue(battery.find() && Integer.parseInt(battery.group(1)) < 100000);
    }

    /**
     * C12: the creative pump needs no energy or fuel: switched on at its panel it fills itself up
     * and lifts water from a pool into the pipe on its output.
     */
    @Test
    public void creativePumpRunsWithoutEnergy() throws IOException {
        run("/fill -20 69 20 -11 69 26 minecraft:stone", "blocks filled");
        run("/fill -20 70 20 -14 71 26 minecraft:stone", "blocks filled");
        run("/fill -19 70 21 -16 71 25 minecraft:water 7", "blocks filled");
        run("/setblock -15 70 23 minecraft:air", "Block placed");
        run("/setblock -15 71 23 minecraft:air", "Block placed");
        run("/tp -12 70 23 90 0", "Teleported");
        hold("realisticfinitefluids:creative_fluid_pump");
        run("/use -15 69 23 up", "Player holds");
        hold(PIPE);
        run("/use -15 70 23 up", "Player holds");
        run("/clear", "Cleared");
        has(run("/use -15 70 23 east 1.0 0.4 0.275", "Player holds"), "[Player] On | head 4/256");
        waitFor(-15, 71, 23, "FluidIndex:0,Level:8");
        has(run("/use -15 70 23 east 1.0 0.4 0.275", "Player holds"), "energy 1000000/1000000 FE");
    }

    /**
     * C9, C12, F5: two pumps draw from ocean cells into jets side by side, one up and one east; each
     * keeps its one jet, as a jet of another direction beside an outlet is neither joined nor dropped.
     */
    @Test
    public void pumpJetsSideBySideKeepOneJetEach() throws IOException {
        run("/fill 56 69 57 64 72 65 minecraft:stone", "blocks filled");
        run("/fill 56 71 57 64 75 65 minecraft:air", "blocks filled");
        run("/fill 56 71 62 64 71 65 minecraft:stone", "blocks filled");
        run("/setblock 59 70 60 minecraft:water 8", "Block placed");
        run("/setblock 60 70 60 realisticfinitefluids:fluid_pump_t1 1", "Block placed");
        run("/setblock 60 70 61 minecraft:redstone_block", "Block placed");
        run("/setblock 59 71 62 minecraft:water 8", "Block placed");
        run("/tp 59 71 59 0 0", "Teleported");
        hold("realisticfinitefluids:creative_fluid_pump");
        run("/use 59 70 61 up", "Player holds");
        hold(WRENCH);
        run("/use 59 71 61 up", "Player holds");
        run("/use 59 71 61 east", "Player holds");
        has(run("/use 59 71 61 east", "Player holds"), "[Player] East face: Output");
        has(run("/use 59 71 61 south", "Player holds"), "[Player] South face: Intake");
        run("/clear", "Cleared");
        has(run("/use 59 71 61 north 0.275 0.4 0.0", "Player holds"), "[Player] On");
        run("/tick 45", "Ran ");
        String jets = inspect(60, 71, 60) + inspect(60, 71, 61);
        assertEquals(jets, 2, jets.split("entity: EntityFluidJet").length - 1);
    }

    /**
     * D1: an empty bucket takes the three levels of a puddle and becomes a partial bucket; the
     * partial bucket takes three more from another puddle, and sneaking puts all six back into the
     * first cell, leaving an empty bucket.
     */
    @Test
    public void partialBucketTakesLevelsAndPutsThemBack() throws IOException {
        run("/fill 30 69 30 34 71 32 minecraft:stone", "blocks filled");
        run("/setblock 31 71 31 minecraft:water 2", "Block placed");
        run("/setblock 33 71 31 minecraft:water 2", "Block placed");
        hold("minecraft:bucket");
        run("/tp 31 73 31 0 90", "Teleported");
        ends(run("/useitem", "Player holds"), "partial_bucket@0{Fluid:{Amount:375,FluidName:\"water\"}}");
        run("/tp 33 73 31 0 90", "Teleported");
        ends(run("/useitem", "Player holds"), "partial_bucket@0{Fluid:{Amount:750,FluidName:\"water\"}}");
        has(inspect(33, 71, 31), "33 71 31: minecraft:air\n");
        run("/tp 31 73 31 0 90", "Teleported");
        ends(run("/useitem sneak", "Player holds"), "Player holds 1xminecraft:bucket@0");
        has(inspect(31, 71, 31), "filled 75.0%");
    }

    /**
     * C6: pigs fall through fire onto two pipes: the one standing in water (beside it, not above)
     * breaks the fall and puts the fire out; the dry one does neither.
     */
    @Test
    public void waterAroundAPipeBreaksAFallAndPutsOutFire() throws IOException {
        run("/fill 40 69 20 48 69 24 minecraft:stone", "blocks filled");
        run("/fill 40 70 20 44 70 24 minecraft:stone", "blocks filled");
        run("/fill 41 70 21 43 70 23 minecraft:water 7", "blocks filled");
        for (int x = 42; x <= 46; x += 4) {
            run("/setblock " + x + " 70 22 " + PIPE, "Block placed");
            run("/setblock " + x + " 74 22 minecraft:fire", "Block placed");
            run("/summon minecraft:pig " + x + " 77 22", "summoned");
        }
        run("/tick 30", "Ran ");
        has(inspect(42, 70, 22), "y=70.6875, z=22.5], health 20.0\n");
        String dry = inspect(46, 70, 22);
        assertTrue(dry, dry.contains("y=70.6875, z=22.5], health 1") && dry.contains(", burning\n"));
    }

    /** D4: a damaged pipe smelts into four nuggets of its material (from the ore dictionary). */
    @Test
    public void damagedPipesSmeltIntoNuggets() throws IOException {
        server.command("/smelt realisticfinitefluids:damaged_pipe 0", "into 4xminecraft:iron_nugget@0 (0.1 xp)");
        server.command("/smelt realisticfinitefluids:damaged_pipe 1", "into 4xstandintech:bronze_nugget@0 (0.1 xp)");
        server.command("/smelt realisticfinitefluids:damaged_pipe 2", "into 4xstandintech:steel_nugget@0 (0.1 xp)");
        server.command("/smelt realisticfinitefluids:damaged_pipe 3", "Nothing smelts from");
    }

    /**
     * A pool three blocks deep (x 1 to 4, z0 + 1 to z0 + 5) in stone, its east wall at x 5, and a
     * basin one block deep beyond it (x 6 to 7) that keeps what leaks out.
     */
    private static void pool(int z0) throws IOException {
        run("/fill 0 69 " + z0 + " 8 70 " + (z0 + 6) + " minecraft:stone", "blocks filled");
        run("/fill 0 71 " + z0 + " 5 72 " + (z0 + 6) + " minecraft:stone", "blocks filled");
        run("/fill 1 70 " + (z0 + 1) + " 4 72 " + (z0 + 5) + " minecraft:water 7", "blocks filled");
        run("/fill 6 70 " + (z0 + 1) + " 7 70 " + (z0 + 5) + " minecraft:air", "blocks filled");
    }

    /** Empties the player's hands and inventory and gives it the item (into the hand). */
    private static void hold(String item) throws IOException {
        run("/clear", "Cleared");
        run("/give " + item, "Player holds");
    }

    /** Sends a line and returns what the server printed from then on, up to the line with the end text. */
    private static String run(String line, String end) throws IOException {
        int from = server.output().size();
        return printedSince(from, server.command(line, end));
    }

    /** Everything /inspect shows of the cell (a following unknown command marks the end). */
    private static String inspect(int x, int y, int z) throws IOException {
        int from = server.output().size();
        server.send("/inspect " + x + " " + y + " " + z);
        return printedSince(from, server.command("/end-of-inspect", "Unknown command"));
    }

    /** Lets the world run, 100 ticks at a time, until /inspect of the cell shows the text (at most 1000 ticks). */
    private static void waitFor(int x, int y, int z, String text) throws IOException {
        for (int round = 0; round < 10 && !inspect(x, y, z).contains(text); round++) {
            run("/tick 100", "Ran ");
        }
        has(inspect(x, y, z), text);
    }

    private static void has(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    private static void ends(String text, String end) {
        assertTrue(text, text.endsWith(end));
    }

    private static String printedSince(int from, String last) {
        List<String> printed = server.output();
        return String.join("\n", printed.subList(from, printed.lastIndexOf(last) + 1));
    }
}
