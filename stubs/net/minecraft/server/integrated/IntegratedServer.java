// Stand-in for Minecraft 1.12.2's net.minecraft.server.integrated.IntegratedServer: the server a client
// runs in its own process. In this stand-in it starts, ticks and runs commands exactly as the
// dedicated server does (same world folder handling, logged-in player "Player", commands), on its
// own "Server thread"; it reads no console of its own (the client forwards the lines it does not
// handle) and does not end the process. Its player's connection to the client is flushed after
// every tick and after every command, so the client sees each command's result.
package net.minecraft.server.integrated;

import java.io.File;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.dedicated.DedicatedServer;

public class IntegratedServer extends DedicatedServer {

    private final NetHandlerPlayClient client;
    private NetHandlerPlayServer connection;
    private volatile int commandsForwarded;
    private volatile int commandsRun;
    private volatile int flushes;

    public IntegratedServer(File worldDir, NetHandlerPlayClient client) {
        super(worldDir);
        this.client = client;
    }

    /** Starts the server on its own thread. */
    public Thread startServerThread() {
        Thread thread = new Thread(this::run, "Server thread");
        thread.start();
        return thread;
    }

    public int getExitCode() {
        return this.exitCode;
    }

    @Override
    protected void startConsole() {
    }

    @Override
    public synchronized void func_71331_a(String input, ICommandSender sender) {
        this.commandsForwarded++;
        super.func_71331_a(input, sender);
    }

    /** Whether every forwarded command has run and its result was sent to the client. */
    public boolean commandsDone() {
        return this.commandsRun >= this.commandsForwarded;
    }

    /** How many times the connection was flushed: each flush sends complete changes. */
    public int getFlushes() {
        return this.flushes;
    }

    @Override
    protected void runCommand(String line) {
        try {
            super.runCommand(line);
            this.flushConnection();
        } finally {
            this.commandsRun++;
        }
    }

    @Override
    public void func_71217_p() {
        super.func_71217_p();
        this.flushConnection();
    }

    /** The player "Player" joins through the client's connection at the first flush after it logged in. */
    private void flushConnection() {
        if (this.connection == null) {
            for (EntityPlayerMP player : this.func_184103_al().getPlayers()) {
                if ("Player".equals(player.func_70005_c_())) {
                    this.connection = new NetHandlerPlayServer(player, this.client);
                    int entityId = player.getEntityId();
                    int dimension = player.field_71093_bK;
                    this.client.enqueue(() -> this.client.handleJoinGame(entityId, dimension));
                }
            }
        }
        if (this.connection != null) {
            this.connection.flush();
            this.flushes++;
        }
    }
}
