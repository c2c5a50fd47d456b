// Stand-in for Minecraft 1.12.2's net.minecraft.client.network.NetHandlerPlayClient: the client's
// end of the connection to the (integrated) server. The server side queues packets here (each a
// task holding copied data); the client thread applies them in order: chunk data, block changes,
// tile-entity update packets (onDataPacket), entity spawns, moves, data parameters and removals,
// sounds, the world time, the player's own state, and the mods' channel packets (run through the
// channel's client handler).
package net.minecraft.client.network;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class NetHandlerPlayClient {

    private final Minecraft mc;
    private final NetworkManager netManager = new NetworkManager();
    private final ConcurrentLinkedQueue<Runnable> inbound = new ConcurrentLinkedQueue<Runnable>();

    public NetHandlerPlayClient(Minecraft mc) {
        this.mc = mc;
    }

    /** Called on the server thread: the packet waits until the client thread handles it. */
    public void enqueue(Runnable packet) {
        this.inbound.add(packet);
    }

    /** Handles, on the client thread, every packet that has arrived, oldest first. */
    public void processPackets() {
        Runnable packet;
        while ((packet = this.inbound.poll()) != null) {
            packet.run();
        }
    }

    private WorldClient world() {
        return this.mc.field_71441_e;
    }

    /** Joining: the client world of the player's dimension and the client player (same entity id). */
    public void handleJoinGame(int playerEntityId, int dimension) {
        WorldProvider provider = new WorldProvider();
        provider.setDimension(dimension);
        WorldClient world = new WorldClient(provider);
        EntityPlayerSP player = new EntityPlayerSP(world, "Player");
        player.setEntityId(playerEntityId);
        this.mc.loadWorld(world, player);
    }

    /** A chunk: its sections' states (null for an empty section) and its tile entities' update tags. */
    public void handleChunkData(int chunkX, int chunkZ, IBlockState[][] sections, List<NBTTagCompound> tileTags) {
        Chunk chunk = this.world().func_72863_F().func_73158_c(chunkX, chunkZ);
        for (int section = 0; section < sections.length; section++) {
            if (sections[section] == null) {
                continue;
            }
            for (int i = 0; i < 4096; i++) {
                IBlockState state = sections[section][i];
                if (state != null) {
                    chunk.func_177436_a(new BlockPos((chunkX << 4) + (i & 15), (section << 4) + (i >> 8),
                            (chunkZ << 4) + (i >> 4 & 15)), state);
                }
            }
        }
        for (NBTTagCompound tag : tileTags) {
            TileEntity tileEntity = this.world().func_175625_s(
                    new BlockPos(tag.func_74762_e("x"), tag.func_74762_e("y"), tag.func_74762_e("z")));
            if (tileEntity != null) {
                tileEntity.handleUpdateTag(tag);
            }
        }
        this.world().func_175704_b(new BlockPos(chunkX << 4, 0, chunkZ << 4),
                new BlockPos((chunkX << 4) + 15, 255, (chunkZ << 4) + 15));
    }

    public void handleBlockChange(BlockPos pos, IBlockState state) {
        this.world().func_180501_a(pos, state, 3);
    }

    public void handleUpdateTileEntity(SPacketUpdateTileEntity packet) {
        TileEntity tileEntity = this.world().func_175625_s(packet.func_179823_a());
        if (tileEntity != null) {
            tileEntity.onDataPacket(this.netManager, packet);
        }
    }

    /** A new entity of a registered type: built from its class, placed, its data parameters set. */
    public void handleSpawnEntity(int entityId, Class<? extends Entity> type, double x, double y, double z,
            float yaw, float pitch, List<EntityDataManager.DataEntry<?>> data) {
        Entity entity;
        try {
            entity = type.getConstructor(net.minecraft.world.World.class).newInstance(this.world());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create entity " + type.getName() + " on the client", e);
        }
        entity.setEntityId(entityId);
        entity.setPositionAndRotation(x, y, z, yaw, pitch);
        entity.field_70142_S = x;
        entity.field_70137_T = y;
        entity.field_70136_U = z;
        setData(entity, data);
        this.world().func_72838_d(entity);
    }

    public void handleEntityUpdate(int entityId, double x, double y, double z, float yaw, float pitch,
            List<EntityDataManager.DataEntry<?>> data) {
        Entity entity = this.findEntity(entityId);
        if (entity != null) {
            entity.setPositionAndRotation(x, y, z, yaw, pitch);
            setData(entity, data);
        }
    }

    public void handleDestroyEntity(int entityId) {
        Entity entity = this.findEntity(entityId);
        if (entity != null) {
            this.world().removeEntity(entity);
        }
    }

    private Entity findEntity(int entityId) {
        for (Entity entity : this.world().loadedEntityList) {
            if (entity.getEntityId() == entityId) {
                return entity;
            }
        }
        return null;
    }

    private static void setData(Entity entity, List<EntityDataManager.DataEntry<?>> data) {
        for (EntityDataManager.DataEntry<?> entry : data) {
            setEntry(entity.getDataManager(), entry);
        }
    }

    private static <T> void setEntry(EntityDataManager manager, EntityDataManager.DataEntry<T> entry) {
        manager.func_187227_b(entry.getKey(), entry.getValue());
    }

    public void handleSoundEffect(SoundEvent sound, SoundCategory category, double x, double y, double z,
            float volume, float pitch) {
        this.mc.func_147118_V().func_147682_a(new PositionedSoundRecord(sound, category, volume, pitch,
                (float) x, (float) y, (float) z));
    }

    public void handleTimeUpdate(long totalWorldTime) {
        this.world().setTotalWorldTime(totalWorldTime);
    }

    /** The player's own state as the server has it: position, look, sneaking and held item. */
    public void handlePlayerState(double x, double y, double z, float yaw, float pitch, boolean sneaking,
            ItemStack mainHand) {
        Entity player = this.mc.field_71439_g;
        player.field_70142_S = player.field_70165_t;
        player.field_70137_T = player.field_70163_u;
        player.field_70136_U = player.field_70161_v;
        player.setPositionAndRotation(x, y, z, yaw, pitch);
        player.setSneaking(sneaking);
        this.mc.field_71439_g.func_184611_a(net.minecraft.util.EnumHand.MAIN_HAND, mainHand);
    }

    /** A packet on a mod's channel: decoded and handled by the channel's client handler. */
    public void handleCustomPayload(String channel, byte[] data) {
        NetworkRegistry.INSTANCE.getChannel(channel).receive(data, Side.CLIENT);
    }
}
