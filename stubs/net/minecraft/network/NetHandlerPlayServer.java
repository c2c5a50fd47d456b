// Stand-in for Minecraft 1.12.2's net.minecraft.network.NetHandlerPlayServer, together with the parts
// of the player chunk map and entity tracker that feed it: the server's end of one client's
// connection (the integrated server's own client, as in a LAN game). It listens to the player's world
// and, at each flush (after every server tick), sends what the client must know, as copies: the chunks
// around the player (states and tile-entity update tags), the changed blocks with their tile entities'
// update packets (getUpdatePacket), the entities of registered types (spawn with all data parameters,
// then position and changed parameters, then removal), sounds heard near the player, the world time,
// the player's own position, look, sneaking and held item, and the packets the mods' channels queued
// for this player.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorldEventListener;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class NetHandlerPlayServer implements IWorldEventListener {
    /** Chunks sent in each direction around the player's chunk. */
    private static final int VIEW_RADIUS = 3;

    public final EntityPlayerMP player;
    private final NetHandlerPlayClient client;
    private final Set<Long> sentChunks = new HashSet<Long>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<BlockPos>();
    private final Map<Integer, Entity> trackedEntities = new HashMap<Integer, Entity>();

    public NetHandlerPlayServer(EntityPlayerMP player, NetHandlerPlayClient client) {
        this.player = player;
        this.client = client;
        player.field_70170_p.addEventListener(this);
    }

    private static long key(int chunkX, int chunkZ) {
        return (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
    }

    /** Sends everything that changed since the last flush (on the server thread). */
    public void flush() {
        World world = this.player.field_70170_p;
        long time = world.func_82737_E();
        // Sent at every flush; Minecraft sends the time once every 20 ticks.
        this.client.enqueue(() -> this.client.handleTimeUpdate(time));
        int playerChunkX = (int) Math.floor(this.player.field_70165_t) >> 4;
        int playerChunkZ = (int) Math.floor(this.player.field_70161_v) >> 4;
        // A fixed 7 by 7 chunk square around the player, where Minecraft uses the server's view
        // distance.
        for (int x = playerChunkX - VIEW_RADIUS; x <= playerChunkX + VIEW_RADIUS; x++) {
            for (int z = playerChunkZ - VIEW_RADIUS; z <= playerChunkZ + VIEW_RADIUS; z++) {
                // Keys are never removed, so chunks left behind are not unloaded on the client,
                // unlike Minecraft, which sends an unload when a chunk leaves the view.
                if (this.sentChunks.add(key(x, z))) {
                    this.sendChunk(world.getChunk(x, z));
                }
            }
        }
        // Unlike Minecraft, where this class handles the client's packets over a network
        // connection while the player chunk map, entity tracker and a world event handler send
        // updates, this stub listens to the world itself and queues calls directly on the client
        // handler.
        for (BlockPos pos : this.changedBlocks) {
            if (!this.sentChunks.contains(key(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4))) {
                continue;
            }
            IBlockState state = world.func_180495_p(pos);
            this.client.enqueue(() -> this.client.handleBlockChange(pos, state));
            TileEntity tileEntity = world.func_175625_s(pos);
            SPacketUpdateTileEntity packet = tileEntity == null ? null : tileEntity.func_189518_D_();
            if (packet != null) {
                this.client.enqueue(() -> this.client.handleUpdateTileEntity(packet));
            }
        }
        this.changedBlocks.clear();
        this.trackEntities(world);
        double x = this.player.field_70165_t;
        double y = this.player.field_70163_u;
        double z = this.player.field_70161_v;
        float yaw = this.player.rotationYaw;
        float pitch = this.player.rotationPitch;
        boolean sneaking = this.player.func_70093_af();
        ItemStack mainHand = this.player.func_184614_ca().func_77946_l();
        // Sent at every flush; Minecraft sends the player's own position and look only when the
        // server moves the player, as on teleport.
        this.client.enqueue(() -> this.client.handlePlayerState(x, y, z, yaw, pitch, sneaking, mainHand));
        for (SimpleNetworkWrapper channel : NetworkRegistry.INSTANCE.getChannels()) {
            for (SimpleNetworkWrapper.Packet packet : channel.takeOutbound()) {
                if (packet.target == this.player) {
                    String name = channel.getChannelName();
                    this.client.enqueue(() -> this.client.handleCustomPayload(name, packet.data));
                }
            }
        }
    }

    private void sendChunk(Chunk chunk) {
        IBlockState[][] sections = new IBlockState[16][];
        for (int i = 0; i < 16 * 4096; i++) {
            IBlockState state = chunk.func_186032_a(i & 15, i >> 8, i >> 4 & 15);
            if (state.func_177230_c() != Blocks.field_150350_a) {
                if (sections[i >> 12] == null) {
                    sections[i >> 12] = new IBlockState[4096];
                }
                sections[i >> 12][i & 4095] = state;
            }
        }
        List<NBTTagCompound> tileTags = new ArrayList<NBTTagCompound>();
        for (TileEntity tileEntity : chunk.getTileEntityMap().values()) {
            tileTags.add(tileEntity.func_189517_E_());
        }
        int chunkX = chunk.field_76635_g;
        int chunkZ = chunk.field_76647_h;
        this.client.enqueue(() -> this.client.handleChunkData(chunkX, chunkZ, sections, tileTags));
    }

    /** Entities of registered types within their tracking range: spawned, updated, removed. */
    private void trackEntities(World world) {
        Set<Integer> present = new HashSet<Integer>();
        for (Entity entity : new ArrayList<Entity>(world.loadedEntityList)) {
            EntityEntry entry = entryOf(entity);
            if (entity == this.player || entity.field_70128_L || entry == null
                    || Math.max(Math.abs(entity.field_70165_t - this.player.field_70165_t),
                    Math.abs(entity.field_70161_v - this.player.field_70161_v)) > entry.getTrackingRange()) {
                continue;
            }
            int id = entity.getEntityId();
            present.add(id);
            double x = entity.field_70165_t;
            double y = entity.field_70163_u;
            double z = entity.field_70161_v;
            float yaw = entity.rotationYaw;
            float pitch = entity.rotationPitch;
            List<EntityDataManager.DataEntry<?>> changed = entity.getDataManager().getDirty();
            if (this.trackedEntities.put(id, entity) == null) {
                List<EntityDataManager.DataEntry<?>> all = entity.getDataManager().getAll();
                Class<? extends Entity> type = entity.getClass();
                this.client.enqueue(() -> this.client.handleSpawnEntity(id, type, x, y, z, yaw, pitch, all));
            } else {
                // Sent for each tracked entity at every flush, where Minecraft's tracker sends
                // movement at each entity type's update interval.
                this.client.enqueue(() -> this.client.handleEntityUpdate(id, x, y, z, yaw, pitch, changed));
            }
        }
        Iterator<Integer> tracked = this.trackedEntities.keySet().iterator();
        while (tracked.hasNext()) {
            int id = tracked.next();
            if (!present.contains(id)) {
                tracked.remove();
                this.client.enqueue(() -> this.client.handleDestroyEntity(id));
            }
        }
    }

    @Nullable
    private static EntityEntry entryOf(Entity entity) {
        for (EntityEntry entry : ForgeRegistries.ENTITIES.getValues()) {
            if (entry.getEntityClass() == entity.getClass()) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public void notifyBlockUpdate(World world, BlockPos pos, IBlockState oldState, IBlockState newState, int flags) {
        this.changedBlocks.add(pos.func_185334_h());
    }

    @Override
    public void markBlockRangeForRenderUpdate(BlockPos rangeMin, BlockPos rangeMax) {
    }

    /** Heard within 16 blocks (16 times the volume when louder than 1), except by the player who made it. */
    @Override
    public void playSoundToAllNearExcept(@Nullable EntityPlayer except, SoundEvent sound, SoundCategory category,
            double x, double y, double z, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0D * volume : 16.0D;
        double dx = x - this.player.field_70165_t;
        double dy = y - this.player.field_70163_u;
        double dz = z - this.player.field_70161_v;
        if (except != this.player && dx * dx + dy * dy + dz * dz < range * range) {
            this.client.enqueue(() -> this.client.handleSoundEffect(sound, category, x, y, z, volume, pitch));
        }
    }

    @Override
    public void spawnParticle(EnumParticleTypes type, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed, int... parameters) {
    }
}
