// Stand-in for Minecraft 1.12.2's net.minecraft.client.Minecraft: the client singleton. It holds the
// client world and player, what the player looks at, the settings, and the client systems of this
// stand-in (textures and atlas, entity render manager, block colours, sounds, particles, font),
// plus the integrated server. Tasks scheduled from another thread wait in a queue until the client
// thread runs them; tasks scheduled on the client thread run at once.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.color.BlockColors;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.RayTraceResult;

public class Minecraft {

    private static Minecraft instance;

    public WorldClient field_71441_e;
    public EntityPlayerSP field_71439_g;
    @Nullable
    public RayTraceResult field_71476_x;
    public GameSettings field_71474_y;
    public FontRenderer field_71466_p;
    public ParticleManager field_71452_i;

    private final TextureManager textureManager;
    private final TextureMap textureMapBlocks;
    private final RenderManager renderManager;
    private final BlockColors blockColors;
    private final SoundHandler soundHandler;
    private Entity renderViewEntity;
    private MinecraftServer integratedServer;
    private final Thread thread;
    private final Queue<FutureTask<?>> scheduledTasks = new ArrayDeque<FutureTask<?>>();

    /** Creates the client; the thread that creates it is the client thread. */
    public Minecraft() {
        instance = this;
        this.thread = Thread.currentThread();
        this.field_71474_y = new GameSettings();
        this.field_71466_p = new FontRenderer();
        this.field_71452_i = new ParticleManager();
        this.textureManager = new TextureManager();
        this.textureMapBlocks = new TextureMap();
        this.renderManager = new RenderManager(this.textureManager);
        this.blockColors = BlockColors.init();
        this.soundHandler = new SoundHandler();
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public TextureManager func_110434_K() {
        return this.textureManager;
    }

    public TextureMap func_147117_R() {
        return this.textureMapBlocks;
    }

    public RenderManager func_175598_ae() {
        return this.renderManager;
    }

    public BlockColors func_184125_al() {
        return this.blockColors;
    }

    public SoundHandler func_147118_V() {
        return this.soundHandler;
    }

    /** The entity the camera follows (normally the player). */
    public Entity func_175606_aa() {
        return this.renderViewEntity;
    }

    public void func_175607_a(Entity viewingEntity) {
        this.renderViewEntity = viewingEntity;
    }

    /** The server running inside this client, or null when there is none. */
    @Nullable
    public MinecraftServer func_71401_C() {
        return this.integratedServer;
    }

    public void setIntegratedServer(@Nullable MinecraftServer server) {
        this.integratedServer = server;
    }

    public boolean func_152345_ab() {
        return Thread.currentThread() == this.thread;
    }

    public ListenableFuture<Object> func_152344_a(Runnable runnableToSchedule) {
        Callable<Object> callable = Executors.callable(runnableToSchedule);
        if (this.func_152345_ab()) {
            try {
                return Futures.immediateFuture(callable.call());
            } catch (Exception exception) {
                return Futures.immediateFailedFuture(exception);
            }
        }
        ListenableFutureTask<Object> task = ListenableFutureTask.create(callable);
        synchronized (this.scheduledTasks) {
            this.scheduledTasks.add(task);
        }
        return task;
    }

    /** Runs, on the calling (client) thread, every task scheduled so far, oldest first. */
    public void runScheduledTasks() {
        while (true) {
            FutureTask<?> task;
            synchronized (this.scheduledTasks) {
                task = this.scheduledTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
