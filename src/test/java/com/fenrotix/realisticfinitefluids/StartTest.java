package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import com.google.common.io.ByteStreams;

import net.minecraftforge.fml.common.asm.transformers.SideTransformer;

/** Issue 3: the mod loads on the dedicated server with its mixins, registries and commands. */
public class StartTest {
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.start();
    }

    /** /stop fires server stopping and ends the process with exit code 0. */
    @AfterClass
    public static void stopServer() throws IOException, InterruptedException {
        try {
            server.command("/stop", "Stopping the server");
            assertEquals(0, server.stop());
            server.printed("[Server] Stopped");
        } finally {
            server.close();
        }
    }

    /** A1, A2, A6, A4: mixins applied to vanilla water, the mod's content and commands registered. */
    @Test
    public void serverStartsWithMixinsAndRegistries() throws IOException {
        String summary = server.printed("[Server] The mods registered");
        assertTrue(summary, summary.matches(".* [1-9]\\d* blocks, [1-9]\\d* items, 6 tile entities, 1 entities, 13 sounds, 1 commands"));
        // Water in a stone basin, so that it stays while the server ticks.
        server.command("/fill 9 69 9 11 71 11 minecraft:stone", "27 blocks filled");
        server.command("/setblock 10 70 10 minecraft:water", "Block placed");
        server.send("/inspect 10 70 10");
        server.expect("Block at 10 70 10: minecraft:water[");
        // Vanilla water is an IFluidBlock only through the mod's mixin.
        server.expect("  fluid: water, filled ");
        server.command("setblock 12 70 12 realisticfinitefluids:fluid_pipe_iron_thin", "Block placed");
        server.send("inspect 12 70 12");
        server.expect("Block at 12 70 12: realisticfinitefluids:fluid_pipe_iron_thin[");
        server.expect("id:\"realisticfinitefluids:fluid_pipe\"");
    }

    /** B1: /rffkillswitch answers from the mod's lang file; a number out of range is refused. */
    @Test
    public void killswitchCommand() throws IOException {
        server.command("/rffkillswitch 30", "Ocean killswitch active for 30 seconds");
        server.command("/rffkillswitch 0", "0 is too small, it must be at least 1");
        server.command("/rffkillswitch 3601", "3601 is too big, it must be at most 3600");
        server.command("/setblock 1 2", "Usage: /setblock <x> <y> <z> <block> [meta]");
    }

    /** Issue 13: with IC2, Traveler's Backpack and AE2 reported present, their mixin configs load and the server starts. */
    @Test
    public void serverStartsWithTheCompatModsPresent() throws IOException, InterruptedException {
        try (TestServer withMods = TestServer.startWithMods("ic2,travelersbackpack,appliedenergistics2")) {
            withMods.command("/stop", "Stopping the server");
            assertEquals(0, withMods.stop());
        }
    }

    /** FML's side rule: client-only classes stay unloaded on the server and their members are stripped. */
    @Test
    public void clientOnlyCodeIsLeftOutOnTheServer() throws IOException {
        List<String> output = server.output();
        assertTrue(output.toString(), output.contains("[FML] Event bus subscriber com.fenrotix.realisticfinitefluids.util.handler.TileEntityHandler"));
        assertFalse(output.toString(), output.toString().contains("FluidClientEventHandler"));

        SideTransformer transformer = new SideTransformer();
        String client = "com.fenrotix.realisticfinitefluids.events.FluidClientEventHandler";
        try {
            transformer.transform(client, client, bytes(client));
            fail("a @SideOnly(CLIENT) class was accepted on the server");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("invalid side SERVER"));
        }
        String pipe = "com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe";
        assertTrue(hasMethod(bytes(pipe), "func_180655_c"));
        assertFalse(hasMethod(transformer.transform(pipe, pipe, bytes(pipe)), "func_180655_c"));
        assertTrue(hasMethod(transformer.transform(pipe, pipe, bytes(pipe)), "func_180650_b"));
    }

    private static byte[] bytes(String className) throws IOException {
        try (InputStream in = StartTest.class.getResourceAsStream("/" + className.replace('.', '/') + ".class")) {
            return ByteStreams.toByteArray(in);
        }
    }

    private static boolean hasMethod(byte[] classBytes, String name) {
        ClassNode node = new ClassNode();
        new ClassReader(classBytes).accept(node, ClassReader.SKIP_CODE);
        for (MethodNode method : node.methods) {
            if (method.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
