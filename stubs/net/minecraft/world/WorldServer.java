// Stand-in for Minecraft 1.12.2's net.minecraft.world.WorldServer: the server's copy of a dimension. Its
// chunks come from a ChunkProviderServer (with the provider's generator, if any). It keeps the
// scheduled block updates: each is due at a world time, and tickUpdates runs the due ones in order
// (time, then priority, then scheduling order) for blocks that are still there. Random ticks go to
// three random cells of every non-empty 16x16x16 section of every loaded chunk each tick. Sounds
// played in it are logged to the console, one line each. Given a save
// folder, it reads its saved chunks from there and the world time from level.dat, and saveAllChunks
// writes level.dat, every loaded chunk (with its scheduled updates) and the chunk-loading tickets back.
package net.minecraft.world;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import git.jbredwards.fluidlogged_api.mod.FluidloggedHooks;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.AnvilChunkLoader;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.common.ForgeChunkManager;

public class WorldServer extends World {
    private static final int RANDOM_TICKS_PER_SECTION = 3;

    private final MinecraftServer server;
    private final TreeSet<ScheduledUpdate> pendingUpdates = new TreeSet<ScheduledUpdate>();
    private final Set<ScheduledUpdate> pendingUpdateSet = new HashSet<ScheduledUpdate>();
    private long nextUpdateNumber;
    private File saveFolder;

    public WorldServer(MinecraftServer server, WorldProvider provider) {
        super(provider, false);
        this.server = server;
        this.chunkProvider = this.createChunkProvider();
    }

    @Override
    protected IChunkProvider createChunkProvider() {
        return new ChunkProviderServer(this, this.field_73011_w.createChunkGenerator());
    }

    /** Keeps the world in the folder: saved chunks are read from it, and its level.dat gives the time. */
    public void setSaveFolder(File folder) throws IOException {
        this.saveFolder = folder;
        this.getChunkProvider().setChunkLoader(new AnvilChunkLoader(folder));
        File levelFile = new File(folder, "level.dat");
        if (levelFile.isFile()) {
            this.setTotalWorldTime(CompressedStreamTools.readCompressed(levelFile).func_74775_l("Data").func_74763_f("Time"));
        }
    }

    /** The folder the world is saved in, or null when it is not saved. */
    public File getSaveFolder() {
        return this.saveFolder;
    }

    /** saveAllChunks: writes level.dat (the world time), every loaded chunk and the chunk tickets. */
    public void saveAllChunks() throws IOException {
        if (this.saveFolder == null) {
            return;
        }
        this.saveFolder.mkdirs();
        NBTTagCompound data = new NBTTagCompound();
        data.func_74772_a("Time", this.func_82737_E());
        NBTTagCompound level = new NBTTagCompound();
        level.func_74782_a("Data", data);
        CompressedStreamTools.safeWriteCompressed(level, new File(this.saveFolder, "level.dat"));
        this.getChunkProvider().saveChunks();
        ForgeChunkManager.saveWorld(this);
    }

    public ChunkProviderServer getChunkProvider() {
        return (ChunkProviderServer) this.chunkProvider;
    }

    @Override
    public MinecraftServer getMinecraftServer() {
        return this.server;
    }

    @Override
    public void func_175684_a(BlockPos pos, Block blockIn, int delay) {
        this.scheduleBlockUpdate(pos, blockIn, delay, 0);
    }

    /** Schedules an update of blockIn at pos after delay ticks; a pending one for the same pair stays. */
    public void scheduleBlockUpdate(BlockPos pos, Block blockIn, int delay, int priority) {
        ScheduledUpdate update = new ScheduledUpdate(pos.func_185334_h(), blockIn,
                this.func_82737_E() + delay, priority, this.nextUpdateNumber++);
        if (this.pendingUpdateSet.add(update)) {
            this.pendingUpdates.add(update);
        }
    }

    @Override
    public boolean func_184145_b(BlockPos pos, Block blockType) {
        return this.pendingUpdateSet.contains(new ScheduledUpdate(pos, blockType, 0L, 0, 0L));
    }

    /**
     * The scheduled updates inside the chunk, as a chunk saves them ("TileTicks"): block id i, x, y,
     * z, ticks still to wait t, priority p.
     */
    public NBTTagList writeScheduledUpdates(Chunk chunk) {
        NBTTagList list = new NBTTagList();
        for (ScheduledUpdate update : this.pendingUpdates) {
            if (update.pos.func_177958_n() >> 4 == chunk.field_76635_g && update.pos.func_177952_p() >> 4 == chunk.field_76647_h) {
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74768_a("i", Block.func_149682_b(update.block));
                tag.func_74768_a("x", update.pos.func_177958_n());
                tag.func_74768_a("y", update.pos.func_177956_o());
                tag.func_74768_a("z", update.pos.func_177952_p());
                tag.func_74768_a("t", (int) (update.scheduledTime - this.func_82737_E()));
                tag.func_74768_a("p", update.priority);
                list.func_74742_a(tag);
            }
        }
        return list;
    }

    /** Schedules again the updates a chunk saved (see writeScheduledUpdates). */
    public void readScheduledUpdates(NBTTagList list) {
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            Block block = Block.func_149729_e(tag.func_74762_e("i"));
            if (block != null) {
                this.scheduleBlockUpdate(new BlockPos(tag.func_74762_e("x"), tag.func_74762_e("y"), tag.func_74762_e("z")),
                        block, tag.func_74762_e("t"), tag.func_74762_e("p"));
            }
        }
    }

    /** playSound: the console logs it as one line; the listeners (clients' connections) get it too. */
    @Override
    public void func_184148_a(@Nullable EntityPlayer player, double x, double y, double z, SoundEvent sound,
                              SoundCategory category, float volume, float pitch) {
        System.out.println(String.format(Locale.ROOT, "[Sound] %s at %.1f %.1f %.1f (%s, volume %.2f, pitch %.2f)",
                sound, x, y, z, category, volume, pitch));
        super.func_184148_a(player, x, y, z, sound, category, volume, pitch);
    }

    /** The number of scheduled updates waiting. */
    public int getPendingUpdateCount() {
        return this.pendingUpdates.size();
    }

    /**
     * One world tick: the clock advances, due scheduled updates run, random ticks run, then
     * entities and tickable tile entities update.
     */
    public void tick() {
        this.setTotalWorldTime(this.func_82737_E() + 1L);
        this.tickUpdates();
        this.updateBlocks();
        this.updateEntities();
        this.updateTileEntities();
    }

    /**
     * Runs the scheduled updates that are due (time at or before the world time): each calls the
     * block's updateTick if that block is still at its position and the chunk is loaded (with
     * Fluidlogged API, also if it is the fluid a host block there holds).
     */
    public void tickUpdates() {
        List<ScheduledUpdate> due = new ArrayList<ScheduledUpdate>();
        Iterator<ScheduledUpdate> iterator = this.pendingUpdates.iterator();
        while (iterator.hasNext()) {
            ScheduledUpdate update = iterator.next();
            if (update.scheduledTime > this.func_82737_E()) {
                break;
            }
            iterator.remove();
            this.pendingUpdateSet.remove(update);
            due.add(update);
        }
        for (ScheduledUpdate update : due) {
            if (this.func_175667_e(update.pos)) {
                IBlockState state = this.func_180495_p(update.pos);
                if (state.func_177230_c() == update.block) {
                    update.block.func_180650_b(this, update.pos, state, this.field_73012_v);
                } else {
                    FluidloggedHooks.scheduledUpdate(this, update.pos, update.block, this.field_73012_v);
                }
            }
        }
    }

    /**
     * updateBlocks: random ticks. In each non-empty section of each loaded chunk, three random cells
     * are picked; a block there that ticks randomly gets its randomTick.
     */
    public void updateBlocks() {
        for (Chunk chunk : new ArrayList<Chunk>(this.getChunkProvider().getLoadedChunks())) {
            for (ExtendedBlockStorage section : chunk.func_76587_i()) {
                if (section == Chunk.field_186036_a || section.func_76663_a()) {
                    continue;
                }
                for (int i = 0; i < RANDOM_TICKS_PER_SECTION; i++) {
                    int x = this.field_73012_v.nextInt(16);
                    int y = this.field_73012_v.nextInt(16);
                    int z = this.field_73012_v.nextInt(16);
                    IBlockState state = section.func_177485_a(x, y, z);
                    Block block = state.func_177230_c();
                    if (block.getTickRandomly()) {
                        BlockPos pos = new BlockPos(chunk.field_76635_g * 16 + x, section.getYLocation() + y,
                                chunk.field_76647_h * 16 + z);
                        block.func_180645_a(this, pos, state, this.field_73012_v);
                    }
                }
            }
        }
    }

    /** One scheduled update; equal (for "already scheduled") when position and block match. */
    private static final class ScheduledUpdate implements Comparable<ScheduledUpdate> {
        final BlockPos pos;
        final Block block;
        final long scheduledTime;
        final int priority;
        final long number;

        ScheduledUpdate(BlockPos pos, Block block, long scheduledTime, int priority, long number) {
            this.pos = pos;
            this.block = block;
            this.scheduledTime = scheduledTime;
            this.priority = priority;
            this.number = number;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ScheduledUpdate)) {
                return false;
            }
            ScheduledUpdate that = (ScheduledUpdate) other;
            return this.pos.equals(that.pos) && this.block == that.block;
        }

        @Override
        public int hashCode() {
            return this.pos.hashCode() * 31 + System.identityHashCode(this.block);
        }

        @Override
        public int compareTo(ScheduledUpdate other) {
            if (this.scheduledTime != other.scheduledTime) {
                return this.scheduledTime < other.scheduledTime ? -1 : 1;
            }
            if (this.priority != other.priority) {
                return this.priority - other.priority;
            }
            return Long.compare(this.number, other.number);
        }
    }
}
