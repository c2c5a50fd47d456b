// Stand-in for Minecraft 1.12.2's net.minecraft.client.main.Main (run through the stand-in Launch,
// side CLIENT): makes the client on this thread (the client thread) and runs it; the world folder of
// its integrated server is the first argument (default "world"). The process exits with the
// integrated server's exit code when it stops.
package net.minecraft.client.main;

import java.io.File;

import net.minecraft.client.Minecraft;

public class Main {

    public static void main(String[] args) throws Exception {
        Thread.currentThread().setName("Client thread");
        int exitCode = new Minecraft().run(new File(args.length > 0 ? args[0] : "world"));
        System.exit(exitCode);
    }
}
