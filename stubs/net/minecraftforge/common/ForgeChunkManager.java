// Stand-in for Forge 1.12.2's net.minecraftforge.common.ForgeChunkManager: chunk-loading tickets. A
// mod that registered a loading callback may request tickets for a world and force chunks through
// them (at most MAX_CHUNKS_PER_TICKET each, the oldest giving way); the world keeps every chunk that
// some ticket forces loaded. A saved world keeps its tickets (mod, type and mod data) in
// forcedchunks.dat; when it loads again each mod's callback gets its tickets back, with no chunks
// forced yet, and the chunks it forces then are loaded. Tickets of a mod without a callback are dropped.
package net.minecraftforge.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;

public class ForgeChunkManager {
    public static final int MAX_CHUNKS_PER_TICKET = 25;

    private static final Map<String, LoadingCallback> CALLBACKS = new java.util.HashMap<String, LoadingCallback>();
    private static final Map<World, List<Ticket>> TICKETS = new IdentityHashMap<World, List<Ticket>>();

    private ForgeChunkManager() {
    }

    public enum Type {
        NORMAL,
        ENTITY
    }

    /** Receives, when a world loads, the tickets its mod held when the world was saved. */
    public interface LoadingCallback {
        void ticketsLoaded(List<Ticket> tickets, World world);
    }

    public static class Ticket {
        private final String modId;
        private final Type type;
        private final World world;
        private final NBTTagCompound modData = new NBTTagCompound();
        private final LinkedHashSet<ChunkPos> requestedChunks = new LinkedHashSet<ChunkPos>();
        private final int maxDepth;

        Ticket(String modId, Type type, World world) {
            this.modId = modId;
            this.type = type;
            this.world = world;
            this.maxDepth = MAX_CHUNKS_PER_TICKET;
        }

        public String getModId() {
            return modId;
        }

        public Type getType() {
            return type;
        }

        public World getWorld() {
            return world;
        }

        /** Free data the mod stores with the ticket. */
        public NBTTagCompound getModData() {
            return modData;
        }

        public ImmutableSet<ChunkPos> getChunkList() {
            return ImmutableSet.copyOf(requestedChunks);
        }

        public int getMaxChunkListDepth() {
            return maxDepth;
        }
    }

    public static synchronized void setForcedChunkLoadingCallback(Object mod, LoadingCallback callback) {
        CALLBACKS.put(modIdOf(mod), callback);
    }

    /** The mod's loading callback (for the world stand-in), or null when it registered none. */
    @Nullable
    public static synchronized LoadingCallback getLoadingCallback(String modId) {
        return CALLBACKS.get(modId);
    }

    /** A new ticket for the world; null when the mod registered no loading callback. */
    @Nullable
    public static synchronized Ticket requestTicket(Object mod, World world, Type type) {
        String modId = modIdOf(mod);
        if (!CALLBACKS.containsKey(modId)) {
            return null;
        }
        Ticket ticket = new Ticket(modId, type, world);
        List<Ticket> tickets = TICKETS.get(world);
        if (tickets == null) {
            tickets = new ArrayList<Ticket>();
            TICKETS.put(world, tickets);
        }
        tickets.add(ticket);
        return ticket;
    }

    public static synchronized void releaseTicket(Ticket ticket) {
        List<Ticket> tickets = TICKETS.get(ticket.world);
        if (tickets != null) {
            tickets.remove(ticket);
        }
        ticket.requestedChunks.clear();
    }

    /** Forces the chunk through the ticket; a full ticket drops its oldest chunk first. */
    public static synchronized void forceChunk(Ticket ticket, ChunkPos chunk) {
        if (ticket.requestedChunks.contains(chunk)) {
            return;
        }
        if (ticket.requestedChunks.size() >= ticket.maxDepth) {
            ticket.requestedChunks.remove(ticket.requestedChunks.iterator().next());
        }
        ticket.requestedChunks.add(chunk);
    }

    public static synchronized void unforceChunk(Ticket ticket, ChunkPos chunk) {
        ticket.requestedChunks.remove(chunk);
    }

    /** The tickets held in the world (for the stand-in's console). */
    public static synchronized List<Ticket> getTickets(World world) {
        List<Ticket> tickets = TICKETS.get(world);
        return tickets == null ? new ArrayList<Ticket>() : new ArrayList<Ticket>(tickets);
    }

    /** Every chunk of the world that a ticket forces, with the tickets forcing it. */
    public static synchronized ImmutableSetMultimap<ChunkPos, Ticket> getPersistentChunksFor(World world) {
        ImmutableSetMultimap.Builder<ChunkPos, Ticket> builder = ImmutableSetMultimap.builder();
        List<Ticket> tickets = TICKETS.get(world);
        if (tickets != null) {
            for (Ticket ticket : tickets) {
                for (ChunkPos chunk : ticket.requestedChunks) {
                    builder.put(chunk, ticket);
                }
            }
        }
        return builder.build();
    }

    /** Writes the world's tickets to forcedchunks.dat in its save folder. */
    public static synchronized void saveWorld(WorldServer world) throws IOException {
        NBTTagList list = new NBTTagList();
        List<Ticket> tickets = TICKETS.get(world);
        if (tickets != null) {
            for (Ticket ticket : tickets) {
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74778_a("Owner", ticket.modId);
                tag.func_74778_a("Type", ticket.type.name());
                tag.func_74782_a("ModData", ticket.modData.copy());
                list.func_74742_a(tag);
            }
        }
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("Tickets", list);
        CompressedStreamTools.safeWriteCompressed(root, new File(world.getSaveFolder(), "forcedchunks.dat"));
    }

    /**
     * Reads the world's saved tickets and hands each mod its own through its loading callback, then
     * loads every chunk the tickets force.
     */
    public static void loadWorld(WorldServer world) throws IOException {
        File file = world.getSaveFolder() == null ? null : new File(world.getSaveFolder(), "forcedchunks.dat");
        if (file == null || !file.isFile()) {
            return;
        }
        Map<String, List<Ticket>> byMod = new LinkedHashMap<String, List<Ticket>>();
        NBTTagList list = CompressedStreamTools.readCompressed(file).func_150295_c("Tickets", 10);
        synchronized (ForgeChunkManager.class) {
            for (int i = 0; i < list.func_74745_c(); i++) {
                NBTTagCompound tag = list.func_150305_b(i);
                String modId = tag.func_74779_i("Owner");
                if (!CALLBACKS.containsKey(modId)) {
                    continue;
                }
                Ticket ticket = new Ticket(modId, Type.valueOf(tag.func_74779_i("Type")), world);
                ticket.modData.merge(tag.func_74775_l("ModData"));
                List<Ticket> tickets = TICKETS.get(world);
                if (tickets == null) {
                    tickets = new ArrayList<Ticket>();
                    TICKETS.put(world, tickets);
                }
                tickets.add(ticket);
                List<Ticket> modTickets = byMod.get(modId);
                if (modTickets == null) {
                    modTickets = new ArrayList<Ticket>();
                    byMod.put(modId, modTickets);
                }
                modTickets.add(ticket);
            }
        }
        for (Map.Entry<String, List<Ticket>> entry : byMod.entrySet()) {
            getLoadingCallback(entry.getKey()).ticketsLoaded(new ArrayList<Ticket>(entry.getValue()), world);
        }
        for (ChunkPos chunk : getPersistentChunksFor(world).keySet()) {
            world.getChunk(chunk.field_77276_a, chunk.field_77275_b);
        }
    }

    private static String modIdOf(Object mod) {
        Mod annotation = mod.getClass().getAnnotation(Mod.class);
        if (annotation == null) {
            throw new IllegalArgumentException(mod + " is not a mod object");
        }
        return annotation.modid();
    }
}
