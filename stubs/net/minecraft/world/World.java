// Stand-in for Minecraft 1.12.2's net.minecraft.world.World (with the Forge additions the mod uses): a
// dimension's blocks, tile entities and entities. Blocks live in the chunks of its chunk provider;
// setting a state notifies neighbours when asked (flag 1) and keeps tile entities in step; tile
// entities and entities are listed for ticking. The world clock, rain strength and a Random are kept
// here. Block changes, render-range marks, sounds and particles go to the world's event listeners
// (level events to none); scheduled block updates are the server world's.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import git.jbredwards.fluidlogged_api.mod.FluidloggedHooks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ITickable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

public abstract class World implements IBlockAccess {
    private static final int HEIGHT = 256;
    /** How fast flowing fluid pushes an entity (per tick, along the summed flow direction). */
    private static final double FLOW_PUSH = 0.014D;

    /** isRemote: true for a client's copy of a world. */
    public final boolean field_72995_K;
    /** provider */
    public final WorldProvider field_73011_w;
    /** rand */
    public Random field_73012_v = new Random();
    protected IChunkProvider chunkProvider;
    public final List<Entity> loadedEntityList = new ArrayList<Entity>();
    public final List<EntityPlayer> playerEntities = new ArrayList<EntityPlayer>();
    public final List<TileEntity> loadedTileEntityList = new ArrayList<TileEntity>();
    public final List<TileEntity> tickableTileEntities = new ArrayList<TileEntity>();
    protected final List<IWorldEventListener> eventListeners = new ArrayList<IWorldEventListener>();
    private long totalWorldTime;
    private float prevRainStrength;
    private float rainStrength;

    protected World(WorldProvider provider, boolean client) {
        this.field_73011_w = provider;
        this.field_72995_K = client;
        provider.setWorld(this);
    }

    /** The chunk provider this world keeps its chunks in (set by the subclass's constructor). */
    protected abstract IChunkProvider createChunkProvider();

    /** The server that runs this world; none for a client world. */
    @Nullable
    public MinecraftServer getMinecraftServer() {
        return null;
    }

    // ---- chunks and heights ------------------------------------------------------------------

    /** getChunkProvider */
    public IChunkProvider func_72863_F() {
        return this.chunkProvider;
    }

    public Chunk getChunk(int chunkX, int chunkZ) {
        return this.chunkProvider.func_186025_d(chunkX, chunkZ);
    }

    public Chunk getChunk(BlockPos pos) {
        return this.getChunk(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    /** getHeight: the build height. */
    public int func_72800_K() {
        return HEIGHT;
    }

    /** isOutsideBuildHeight */
    public boolean func_189509_E(BlockPos pos) {
        return pos.func_177956_o() < 0 || pos.func_177956_o() >= HEIGHT;
    }

    /** isBlockLoaded: whether the chunk holding pos is loaded. */
    public boolean func_175667_e(BlockPos pos) {
        return this.chunkProvider.func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) != null;
    }

    public void markChunkDirty(BlockPos pos) {
        if (this.func_175667_e(pos)) {
            this.getChunk(pos).markDirty();
        }
    }

    // ---- blocks ------------------------------------------------------------------------------

    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        if (this.func_189509_E(pos)) {
            return Blocks.field_150350_a.func_176223_P();
        }
        return this.getChunk(pos).getBlockState(pos);
    }

    /**
     * setBlockState with flags: 1 notifies the neighbours, 2 sends the change to clients (see
     * notifyBlockUpdate). Returns false when the position is outside the world or nothing changed.
     */
    public boolean func_180501_a(BlockPos pos, IBlockState newState, int flags) {
        if (this.func_189509_E(pos)) {
            return false;
        }
        BlockPos immutable = pos.func_185334_h();
        Chunk chunk = this.getChunk(immutable);
        IBlockState oldState = chunk.func_177436_a(immutable, newState);
        if (oldState == null) {
            return false;
        }
        IBlockState current = this.func_180495_p(immutable);
        if (oldState.func_177230_c() != current.func_177230_c()) {
            FluidloggedHooks.hostReplaced(this, immutable, current);
        }
        if ((flags & 2) != 0) {
            this.func_184138_a(immutable, oldState, current, flags);
        }
        if ((flags & 1) != 0) {
            this.func_175685_c(immutable, current.func_177230_c(), true);
        }
        return true;
    }

    /** setBlockState: notifies neighbours and clients. */
    public boolean func_175656_a(BlockPos pos, IBlockState state) {
        return this.func_180501_a(pos, state, 3);
    }

    /** setBlockToAir */
    public boolean func_175698_g(BlockPos pos) {
        return this.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
    }

    /** destroyBlock: replaces the block with air (level event 2001), dropping its items if asked. */
    public boolean func_175655_b(BlockPos pos, boolean dropBlock) {
        IBlockState state = this.func_180495_p(pos);
        Block block = state.func_177230_c();
        if (block == Blocks.field_150350_a) {
            return false;
        }
        this.func_175718_b(2001, pos, Block.getStateId(state));
        if (dropBlock && !this.field_72995_K) {
            NonNullList<ItemStack> drops = NonNullList.create();
            block.getDrops(drops, this, pos, state, 0);
            for (ItemStack drop : drops) {
                Block.func_180635_a(this, pos, drop);
            }
        }
        return this.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
    }

    public void addEventListener(IWorldEventListener listener) {
        this.eventListeners.add(listener);
    }

    /** notifyBlockUpdate: tells the listeners (clients, renderers) that the state at pos changed. */
    public void func_184138_a(BlockPos pos, IBlockState oldState, IBlockState newState, int flags) {
        for (IWorldEventListener listener : this.eventListeners) {
            listener.notifyBlockUpdate(this, pos, oldState, newState, flags);
        }
    }

    /** markBlockRangeForRenderUpdate: tells the listeners (renderers) to redraw the range. */
    public void func_175704_b(BlockPos rangeMin, BlockPos rangeMax) {
        for (IWorldEventListener listener : this.eventListeners) {
            listener.markBlockRangeForRenderUpdate(rangeMin, rangeMax);
        }
    }

    /** notifyNeighborsOfStateChange: each of the six neighbours hears that blockType at pos changed. */
    public void func_175685_c(BlockPos pos, Block blockType, boolean updateObservers) {
        // Forge tells the event bus first; a cancelled notification reaches no neighbour.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, this.func_180495_p(pos),
                EnumSet.allOf(EnumFacing.class), updateObservers))) {
            return;
        }
        for (EnumFacing facing : EnumFacing.field_82609_l) {
            this.func_190524_a(pos.func_177972_a(facing), blockType, pos);
        }
    }

    /** neighborChanged: the block at pos hears that blockIn at fromPos changed (so does a fluid it holds, with Fluidlogged API). */
    public void func_190524_a(BlockPos pos, Block blockIn, BlockPos fromPos) {
        if (this.field_72995_K || this.func_189509_E(pos)) {
            return;
        }
        IBlockState state = this.func_180495_p(pos);
        state.func_177230_c().func_189540_a(state, this, pos, blockIn, fromPos);
        FluidloggedHooks.neighborChanged(this, pos, blockIn, fromPos);
    }

    /** scheduleUpdate: only a server world keeps scheduled updates. */
    public void func_175684_a(BlockPos pos, Block blockIn, int delay) {
    }

    /** isUpdateScheduled: only a server world keeps scheduled updates. */
    public boolean func_184145_b(BlockPos pos, Block blockType) {
        return false;
    }

    /** Every block collision box (from the blocks' own collision shapes) that intersects the box. */
    public List<AxisAlignedBB> getCollisionBoxes(AxisAlignedBB box) {
        List<AxisAlignedBB> boxes = new ArrayList<AxisAlignedBB>();
        int minX = MathHelper.func_76128_c(box.field_72340_a);
        int maxX = MathHelper.func_76128_c(box.field_72336_d);
        int minY = Math.max(0, MathHelper.func_76128_c(box.field_72338_b));
        int maxY = Math.min(HEIGHT - 1, MathHelper.func_76128_c(box.field_72337_e));
        int minZ = MathHelper.func_76128_c(box.field_72339_c);
        int maxZ = MathHelper.func_76128_c(box.field_72334_f);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.func_181079_c(x, y, z);
                    if (!this.func_175667_e(pos)) {
                        continue;
                    }
                    IBlockState state = this.func_180495_p(pos);
                    AxisAlignedBB blockBox = state.func_177230_c().func_180646_a(state, this, pos);
                    if (blockBox != null) {
                        AxisAlignedBB placed = blockBox.func_186670_a(pos);
                        if (placed.func_72326_a(box)) {
                            boxes.add(placed);
                        }
                    }
                }
            }
        }
        return boxes;
    }

    /**
     * handleMaterialAcceleration: whether any block of the material touches the box (a block that
     * answers isEntityInsideMaterial for the box's top decides for itself). Each such
     * block may add its flow to a push vector (Block.modifyAcceleration); the summed direction
     * pushes the entity when water pushes it.
     */
    public boolean func_72918_a(AxisAlignedBB box, Material material, Entity entity) {
        int minX = MathHelper.func_76128_c(box.field_72340_a);
        int maxX = MathHelper.func_76128_c(box.field_72336_d);
        int minY = MathHelper.func_76128_c(box.field_72338_b);
        int maxY = MathHelper.func_76128_c(box.field_72337_e);
        int minZ = MathHelper.func_76128_c(box.field_72339_c);
        int maxZ = MathHelper.func_76128_c(box.field_72334_f);
        boolean found = false;
        Vec3d push = Vec3d.field_186680_a;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.func_181079_c(x, y, z);
                    if (this.func_189509_E(pos) || !this.func_175667_e(pos)) {
                        continue;
                    }
                    IBlockState state = this.func_180495_p(pos);
                    // As Forge does, the block answers first; null leaves the material test in charge.
                    Boolean inside = state.func_177230_c().isEntityInsideMaterial(this, pos, state, entity,
                            box.field_72337_e, material, false);
                    if (inside == null ? state.func_185904_a() == material : inside) {
                        found = true;
                        push = state.func_177230_c().func_176197_a(this, pos.func_185334_h(), entity, push);
                    }
                }
            }
        }
        if (found && entity.func_96092_aw() && push.func_72433_c() > 0.0D) {
            Vec3d direction = push.func_72432_b();
            entity.field_70159_w += direction.field_72450_a * FLOW_PUSH;
            entity.field_70181_x += direction.field_72448_b * FLOW_PUSH;
            entity.field_70179_y += direction.field_72449_c * FLOW_PUSH;
        }
        return found;
    }

    // ---- light, sky, weather, power ----------------------------------------------------------

    /** getBiome */
    public Biome func_180494_b(BlockPos pos) {
        return this.field_73011_w.getBiomeForCoords(pos);
    }

    /**
     * canSeeSky: pos is at or above the column's height map, i.e. no block at pos or above it
     * stops light (light opacity above 0).
     */
    public boolean func_175678_i(BlockPos pos) {
        if (this.func_189509_E(pos)) {
            return pos.func_177956_o() >= HEIGHT;
        }
        Chunk chunk = this.getChunk(pos);
        int top = chunk.func_76625_h() + 15;
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int y = pos.func_177956_o(); y <= top; y++) {
            cell.func_181079_c(pos.func_177958_n(), y, pos.func_177952_p());
            IBlockState state = chunk.getBlockState(cell);
            if (state.func_177230_c().getLightOpacity(state, this, cell) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * getCombinedLight: sky light is full where the sky is visible and none elsewhere (the
     * stand-in has no light spreading); block light is the block's own light or minBlockLight.
     */
    @Override
    public int func_175626_b(BlockPos pos, int minBlockLight) {
        int sky = this.func_175678_i(pos) ? 15 : 0;
        int block = minBlockLight;
        if (!this.func_189509_E(pos)) {
            IBlockState state = this.func_180495_p(pos);
            block = Math.max(block, state.func_177230_c().getLightValue(state, this, pos));
        }
        return sky << 20 | block << 4;
    }

    /** getRainStrength: interpolated between the last two ticks. */
    public float func_72867_j(float partialTicks) {
        return this.prevRainStrength + (this.rainStrength - this.prevRainStrength) * partialTicks;
    }

    public void setRainStrength(float strength) {
        this.prevRainStrength = strength;
        this.rainStrength = strength;
    }

    /** isRaining */
    public boolean func_72896_J() {
        return this.func_72867_j(1.0F) > 0.2F;
    }

    /** isRainingAt: raining and open to the sky there. */
    public boolean func_175727_C(BlockPos pos) {
        return this.func_72896_J() && this.func_175678_i(pos);
    }

    @Override
    public int func_175627_a(BlockPos pos, EnumFacing direction) {
        IBlockState state = this.func_180495_p(pos);
        return state.func_177230_c().getStrongPower(state, this, pos, direction);
    }

    /**
     * isBlockPowered: a neighbour sends power toward pos: its weak power, or, when it is a normal
     * (solid, non-powering) cube, the strong power that reaches it from its own neighbours.
     */
    public boolean func_175640_z(BlockPos pos) {
        for (EnumFacing facing : EnumFacing.field_82609_l) {
            BlockPos neighbour = pos.func_177972_a(facing);
            IBlockState state = this.func_180495_p(neighbour);
            if (state.isNormalCube()) {
                for (EnumFacing side : EnumFacing.field_82609_l) {
                    if (this.func_175627_a(neighbour.func_177972_a(side), side) > 0) {
                        return true;
                    }
                }
            } else if (state.func_185911_a(this, neighbour, facing) > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- time --------------------------------------------------------------------------------

    /** getTotalWorldTime: ticks since the world was created. */
    public long func_82737_E() {
        return this.totalWorldTime;
    }

    public void setTotalWorldTime(long time) {
        this.totalWorldTime = time;
    }

    // ---- tile entities -----------------------------------------------------------------------

    @Override
    @Nullable
    public TileEntity func_175625_s(BlockPos pos) {
        if (this.func_189509_E(pos) || this.field_72995_K && !this.func_175667_e(pos)) {
            // Outside the world, or a client asking about a chunk it has not received.
            return null;
        }
        return this.getChunk(pos).func_177424_a(pos, Chunk.EnumCreateEntityType.IMMEDIATE);
    }

    /** setTileEntity: binds the tile entity to this world at pos and lists it for ticking. */
    public void setTileEntity(BlockPos pos, @Nullable TileEntity tileEntity) {
        if (tileEntity == null || this.func_189509_E(pos)) {
            return;
        }
        BlockPos immutable = pos.func_185334_h();
        TileEntity old = this.getChunk(immutable).getTileEntityMap().get(immutable);
        if (old != null && old != tileEntity) {
            this.removeTileEntity(immutable);
        }
        tileEntity.setWorld(this);
        tileEntity.setPos(immutable);
        tileEntity.func_145829_t();
        this.getChunk(immutable).addTileEntity(immutable, tileEntity);
        if (!this.loadedTileEntityList.contains(tileEntity)) {
            this.loadedTileEntityList.add(tileEntity);
            if (tileEntity instanceof ITickable) {
                this.tickableTileEntities.add(tileEntity);
            }
            tileEntity.onLoad();
        }
    }

    /** removeTileEntity: invalidates it and takes it out of the chunk and the lists. */
    public void removeTileEntity(BlockPos pos) {
        if (this.func_189509_E(pos)) {
            return;
        }
        TileEntity removed = this.getChunk(pos).removeTileEntity(pos);
        if (removed != null) {
            this.loadedTileEntityList.remove(removed);
            this.tickableTileEntities.remove(removed);
        }
    }

    /** Ticks every tickable tile entity whose chunk is loaded; drops invalidated ones. */
    public void updateTileEntities() {
        for (TileEntity tileEntity : new ArrayList<TileEntity>(this.tickableTileEntities)) {
            if (tileEntity.func_145837_r()) {
                this.tickableTileEntities.remove(tileEntity);
                this.loadedTileEntityList.remove(tileEntity);
            } else if (this.func_175667_e(tileEntity.func_174877_v())) {
                ((ITickable) tileEntity).func_73660_a();
            }
        }
    }

    // ---- entities ----------------------------------------------------------------------------

    /** spawnEntity: adds the entity to this world. */
    public boolean func_72838_d(Entity entity) {
        if (this.loadedEntityList.contains(entity)) {
            return false;
        }
        entity.field_70170_p = this;
        entity.field_71093_bK = this.field_73011_w.getDimension();
        this.loadedEntityList.add(entity);
        if (entity instanceof EntityPlayer) {
            this.playerEntities.add((EntityPlayer) entity);
        }
        entity.onAddedToWorld();
        return true;
    }

    /** removeEntity: marks it dead; the next entity update takes it out. */
    public void removeEntity(Entity entity) {
        entity.func_70106_y();
    }

    /** Updates every live entity once (remembering last-tick positions first); removes dead ones. */
    public void updateEntities() {
        for (Entity entity : new ArrayList<Entity>(this.loadedEntityList)) {
            if (!entity.field_70128_L) {
                entity.field_70142_S = entity.field_70165_t;
                entity.field_70137_T = entity.field_70163_u;
                entity.field_70136_U = entity.field_70161_v;
                entity.func_70071_h_();
            }
        }
        Iterator<Entity> iterator = this.loadedEntityList.iterator();
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            if (entity.field_70128_L) {
                iterator.remove();
                this.playerEntities.remove(entity);
                entity.onRemovedFromWorld();
            }
        }
    }

    /** getEntitiesWithinAABBExcludingEntity */
    public List<Entity> func_72839_b(@Nullable Entity excluded, AxisAlignedBB box) {
        List<Entity> found = new ArrayList<Entity>();
        for (Entity entity : this.loadedEntityList) {
            if (entity != excluded && entity.func_174813_aQ().func_72326_a(box)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** getEntitiesWithinAABB */
    public <T extends Entity> List<T> func_72872_a(Class<? extends T> type, AxisAlignedBB box) {
        List<T> found = new ArrayList<T>();
        for (Entity entity : this.loadedEntityList) {
            if (type.isInstance(entity) && entity.func_174813_aQ().func_72326_a(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /**
     * getClosestPlayer: the nearest player within distance (any distance when negative). With
     * spectator true only players a mob could target count (neither spectating nor creative);
     * otherwise every player not spectating.
     */
    @Nullable
    public EntityPlayer func_184137_a(double x, double y, double z, double distance, boolean spectator) {
        EntityPlayer closest = null;
        double closestSq = -1.0D;
        for (EntityPlayer player : this.playerEntities) {
            if (player.func_175149_v() || spectator && player.func_184812_l_()) {
                continue;
            }
            double dx = player.field_70165_t - x;
            double dy = player.field_70163_u - y;
            double dz = player.field_70161_v - z;
            double distSq = dx * dx + dy * dy + dz * dz;
            if ((distance < 0.0D || distSq < distance * distance) && (closestSq < 0.0D || distSq < closestSq)) {
                closest = player;
                closestSq = distSq;
            }
        }
        return closest;
    }

    // ---- sounds, particles, events ------------------------------------------------------------

    /** playSound at the centre of a block. */
    public void func_184133_a(@Nullable EntityPlayer player, BlockPos pos, SoundEvent sound, SoundCategory category,
                              float volume, float pitch) {
        this.func_184148_a(player, pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D,
                sound, category, volume, pitch);
    }

    /** playSound for everyone near (except the player who caused it). */
    public void func_184148_a(@Nullable EntityPlayer player, double x, double y, double z, SoundEvent sound,
                              SoundCategory category, float volume, float pitch) {
        for (IWorldEventListener listener : this.eventListeners) {
            listener.playSoundToAllNearExcept(player, sound, category, x, y, z, volume, pitch);
        }
    }

    /** playSound on this client only. */
    public void func_184134_a(double x, double y, double z, SoundEvent sound, SoundCategory category,
                              float volume, float pitch, boolean distanceDelay) {
    }

    /** spawnParticle */
    public void func_175688_a(EnumParticleTypes particleType, double x, double y, double z,
                              double xSpeed, double ySpeed, double zSpeed, int... parameters) {
        for (IWorldEventListener listener : this.eventListeners) {
            listener.spawnParticle(particleType, x, y, z, xSpeed, ySpeed, zSpeed, parameters);
        }
    }

    /** playEvent: a level event (sound and particles chosen by type) at pos. */
    public void func_175718_b(int type, BlockPos pos, int data) {
    }
}
