package com.fenrotix.realisticfinitefluids;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The dedicated server as a user starts it (the README's command, through Launch with the mixin
 * connector), in its own process and a fresh temporary working directory. Tests type console lines
 * with {@link #send} and wait for answers with {@link #expect}; {@link #close} ends the process.
 */
public final class TestServer implements AutoCloseable {
    private static final long TIMEOUT_SECONDS = 60;

    private final File dir;
    private final Process process;
    private final Writer stdin;
    private final LinkedBlockingQueue<String> unread = new LinkedBlockingQueue<String>();
    private final List<String> output = new ArrayList<String>();
    private final Thread reader;

    private TestServer(File dir, Process process) {
        this.dir = dir;
        this.process = process;
        this.stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        this.reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (output) {
                        output.add(line);
                    }
                    unread.add(line);
                }
            } catch (IOException ignored) {
                // the process ended
            }
        }, "test server output");
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the server (extra arguments go to its main) and waits until it is ready for commands. */
    public static TestServer start(String... args) throws IOException {
        return startIn(Files.createTempDirectory("rff-server").toFile(), args);
    }

    /** A fresh working directory holding this text as config/realisticfinitefluids.cfg. */
    public static File configuredDir(String config) throws IOException {
        File dir = Files.createTempDirectory("rff-server").toFile();
        File file = new File(dir, "config/realisticfinitefluids.cfg");
        if (!file.getParentFile().mkdirs()) throw new IOException("cannot create " + file.getParent());
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** Starts the server in the given working directory (for example again, after a stop). */
    public static TestServer startIn(File dir, String... args) throws IOException {
        return launch(dir, "", "SERVER", "net.minecraft.server.dedicated.DedicatedServer", "[Server] Done", args);
    }

    /** Starts the server with these optional mods installed (comma-separated mod ids, as bin/server's RFF_MODS). */
    public static TestServer startWithMods(String mods, String... args) throws IOException {
        return launch(Files.createTempDirectory("rff-server").toFile(), mods, "SERVER",
                "net.minecraft.server.dedicated.DedicatedServer", "[Server] Done", args);
    }

    /** Starts the client (bin/client, with its integrated server) in the directory, with these optional mods. */
    public static TestServer startClientIn(File dir, String mods, String... args) throws IOException {
        return launch(dir, mods, "CLIENT", "net.minecraft.client.main.Main", "[Client] Done", args);
    }

    private static TestServer launch(File dir, String mods, String side, String main, String ready, String... args)
            throws IOException {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dorg.apache.logging.log4j.simplelog.StatusLogger.level=OFF",
                "-cp", System.getProperty("java.class.path"),
                "-Dfml.side=" + side,
                "-Dmixin.connectors=com.fenrotix.realisticfinitefluids.mixin.RealisticFiniteFluidsMixinConnector",
                "-Drff.mods=" + mods,
                "-Drff.paused=" + "SERVER".equals(side),
                "net.minecraft.launchwrapper.Launch", "--main", main));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        TestServer server = new TestServer(dir, process);
        server.expect(ready);
        return server;
    }

    /** The server's working directory. */
    public File dir() {
        return dir;
    }

    /** Types a line at the server console. */
    public void send(String line) throws IOException {
        stdin.write(line + "\n");
        stdin.flush();
    }

    /**
     * Waits for the next output line that contains the text and returns it; the lines before it
     * are passed over. Fails (with the output so far) on timeout or when the server exits first.
     */
    public String expect(String text) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
        try {
            while (System.nanoTime() < deadline) {
                String line = unread.poll(100, TimeUnit.MILLISECONDS);
                if (line != null && line.contains(text)) {
                    return line;
                }
                if (line == null && !reader.isAlive() && unread.isEmpty()) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        fail("No line with \"" + text + "\" from the server. Output:\n" + String.join("\n", output()));
        return null;
    }

    /** Sends a command and returns the first answer line that contains the text. */
    public String command(String line, String text) throws IOException {
        send(line);
        return expect(text);
    }

    /** The first line printed so far that contains the text (fails when there is none). */
    public String printed(String text) {
        for (String line : output()) {
            if (line.contains(text)) {
                return line;
            }
        }
        fail("The server printed no line with \"" + text + "\". Output:\n" + String.join("\n", output()));
        return null;
    }

    /** Every line the server has printed so far. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<String>(output);
        }
    }

    /** Closes the console (the server stops) and returns the exit code. */
    public int stop() throws IOException, InterruptedException {
        stdin.close();
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            fail("The server did not stop. Output:\n" + String.join("\n", output()));
        }
        return process.exitValue();
    }

    /** Kills the process if it still runs and deletes the working directory. */
    @Override
    public void close() throws IOException {
        process.destroyForcibly();
        try {
            process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
    }
}
