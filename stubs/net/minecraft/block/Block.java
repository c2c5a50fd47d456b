// Stand-in for Minecraft 1.12.2's net.minecraft.block.Block (with the Forge additions the mod uses):
// a block type with its material, state container, default state, and the default behaviour of
// every block callback. World-engine behaviour (ticks, drops, light) has the simplest body; the
// world stand-in calls these hooks.
package net.minecraft.block;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.StatList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.Mirror;
import net.minecraft.util.NonNullList;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

/**
 * Defines a block type: the constructor builds the state container through the overridable
 * func_180661_e, takes its default state, and sets the full-block, light-opacity and translucency
 * flags from that state and the material. The setters return this so they can be chained. Unlike
 * Minecraft, which takes numeric ids from its block registry, this stub numbers blocks itself in
 * two static maps, in the order blocks are first registered or asked for.
 */
public class Block extends IForgeRegistryEntry.Impl<Block> {
    /** FULL_BLOCK_AABB */
    public static final AxisAlignedBB field_185505_j = new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
    public static final AxisAlignedBB NULL_AABB = null;

    // Numeric block ids (as used in chunk data and world events), assigned in registration order.
    private static final Map<Integer, Block> BLOCK_BY_ID = new HashMap<Integer, Block>();
    private static final Map<Block, Integer> ID_BY_BLOCK = new IdentityHashMap<Block, Integer>();
    private static int nextId = 0;

    /** material */
    protected final Material field_149764_J;
    protected final MapColor blockMapColor;
    /** blockState */
    protected final BlockStateContainer field_176227_L;
    private IBlockState defaultBlockState;
    protected boolean fullBlock;
    protected int lightOpacity;
    protected boolean translucent;
    protected int lightValue;
    protected float blockHardness;
    protected float blockResistance;
    protected boolean needsRandomTick;
    protected SoundType blockSoundType = SoundType.STONE;
    public float slipperiness = 0.6F;
    private String translationKey = "tile.null";
    private CreativeTabs displayOnCreativeTab;

    public Block(Material material, MapColor mapColor) {
        this.field_149764_J = material;
        this.blockMapColor = mapColor;
        this.field_176227_L = this.func_180661_e();
        this.func_180632_j(this.field_176227_L.func_177621_b());
        this.fullBlock = this.func_176223_P().func_185914_p();
        this.lightOpacity = this.fullBlock ? 255 : 0;
        this.translucent = !material.blocksLight();
    }

    public Block(Material material) {
        this(material, material.getMaterialMapColor());
    }

    // ---- numeric ids ----

    /** Gives the block the next free numeric id (no-op when it has one). */
    public static synchronized int registerId(Block block) {
        Integer id = ID_BY_BLOCK.get(block);
        if (id != null) return id.intValue();
        while (BLOCK_BY_ID.containsKey(nextId)) nextId++;
        ID_BY_BLOCK.put(block, nextId);
        BLOCK_BY_ID.put(nextId, block);
        return nextId++;
    }

    /** getIdFromBlock (a block without an id gets the next free one) */
    public static int func_149682_b(Block block) {
        return registerId(block);
    }

    /** getBlockById: null when no block has the id */
    @Nullable
    public static synchronized Block func_149729_e(int id) {
        // An unknown id gives null in this stub, unlike Minecraft, whose defaulted registry
        // returns air.
        return BLOCK_BY_ID.get(id);
    }

    /** A state as one number: block id times 16 plus metadata. */
    public static int getStateId(IBlockState state) {
        // Minecraft's getStateId adds the metadata shifted left by 12 to the id, so the numbers
        // differ: block id 3 with meta 2 gives 50 here and 8195 in Minecraft.
        Block block = state.func_177230_c();
        return func_149682_b(block) << 4 | block.func_176201_c(state) & 15;
    }

    @Nullable
    public static IBlockState getStateById(int id) {
        Block block = func_149729_e(id >> 4);
        return block == null ? null : block.func_176203_a(id & 15);
    }

    // ---- construction-time setters ----

    /** setDefaultState */
    protected final void func_180632_j(IBlockState state) {
        this.defaultBlockState = state;
    }

    /** getDefaultState */
    public final IBlockState func_176223_P() {
        return this.defaultBlockState;
    }

    /** getBlockState: the state container */
    public BlockStateContainer func_176194_O() {
        return this.field_176227_L;
    }

    /** createBlockState: a container without properties */
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this);
    }

    /** setHardness (resistance is raised to at least five times the hardness) */
    public Block func_149711_c(float hardness) {
        this.blockHardness = hardness;
        if (this.blockResistance < hardness * 5.0F) {
            this.blockResistance = hardness * 5.0F;
        }
        return this;
    }

    /** setResistance */
    public Block func_149752_b(float resistance) {
        this.blockResistance = resistance * 3.0F;
        return this;
    }

    public Block setBlockUnbreakable() {
        this.func_149711_c(-1.0F);
        return this;
    }

    /** setLightOpacity */
    public Block func_149713_g(int opacity) {
        this.lightOpacity = opacity;
        return this;
    }

    /** setLightLevel (0..1 of full light 15) */
    public Block func_149715_a(float value) {
        this.lightValue = (int) (15.0F * value);
        return this;
    }

    /** setTickRandomly */
    public Block func_149675_a(boolean shouldTick) {
        this.needsRandomTick = shouldTick;
        return this;
    }

    /** setSoundType */
    public Block func_149672_a(SoundType sound) {
        this.blockSoundType = sound;
        return this;
    }

    /** setTranslationKey */
    public Block func_149663_c(String key) {
        this.translationKey = "tile." + key;
        return this;
    }

    /** setCreativeTab */
    public Block func_149647_a(CreativeTabs tab) {
        this.displayOnCreativeTab = tab;
        return this;
    }

    // ---- plain getters ----

    public boolean getTickRandomly() {
        return this.needsRandomTick;
    }

    public float getBlockHardness(IBlockState state, World world, BlockPos pos) {
        return this.blockHardness;
    }

    /**
     * The block's resistance to explosions. The last parameter is the explosion (Forge types it as
     * net.minecraft.world.Explosion, which has no stand-in yet; callers pass null).
     */
    public float getExplosionResistance(World world, BlockPos pos, @Nullable Entity exploder, @Nullable Object explosion) {
        return this.blockResistance / 5.0F;
    }

    public SoundType getSoundType() {
        return this.blockSoundType;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    public String getLocalizedName() {
        return I18n.func_74838_a(this.translationKey + ".name");
    }

    @Nullable
    public CreativeTabs getCreativeTab() {
        return this.displayOnCreativeTab;
    }

    public Material getMaterial(IBlockState state) {
        return this.field_149764_J;
    }

    public MapColor getMapColor(IBlockState state, IBlockAccess world, BlockPos pos) {
        return this.blockMapColor;
    }

    public boolean isFullBlock(IBlockState state) {
        return this.fullBlock;
    }

    public boolean isTranslucent(IBlockState state) {
        return this.translucent;
    }

    public boolean isTopSolid(IBlockState state) {
        return state.func_185904_a().isOpaque() && state.isFullCube();
    }

    public boolean isNormalCube(IBlockState state) {
        return state.func_185904_a().isOpaque() && state.isFullCube() && !state.canProvidePower();
    }

    /** isOpaqueCube */
    public boolean func_149662_c(IBlockState state) {
        // Minecraft returns true here for every block, while this stub answers from the material's
        // opacity.
        return this.field_149764_J.isOpaque();
    }

    /** isFullCube */
    public boolean func_149686_d(IBlockState state) {
        return true;
    }

    /** requiresUpdates */
    public boolean func_149698_L() {
        return true;
    }

    /** tickRate */
    public int func_149738_a(World world) {
        return 10;
    }

    /** getRenderType */
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.MODEL;
    }

    /** getRenderLayer */
    public BlockRenderLayer func_180664_k() {
        return BlockRenderLayer.SOLID;
    }

    /** Whether this block hides the face of the neighbour that touches it (an opaque cube hides it). */
    public boolean doesSideBlockRendering(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing face) {
        return state.func_185914_p();
    }

    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        return this.func_180664_k() == layer;
    }

    // ---- metadata and states ----

    /** getStateFromMeta */
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P();
    }

    /** getMetaFromState: only blocks without properties have a default mapping */
    public int func_176201_c(IBlockState state) {
        if (!state.getPropertyKeys().isEmpty()) {
            throw new IllegalArgumentException(this + " does not map state " + state + " to metadata");
        }
        return 0;
    }

    /** getActualState */
    public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state;
    }

    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state;
    }

    /** withRotation */
    public IBlockState func_185499_a(IBlockState state, Rotation rotation) {
        return state;
    }

    /** withMirror */
    public IBlockState func_185471_a(IBlockState state, Mirror mirror) {
        return state;
    }

    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing facing, float hitX, float hitY,
                                            float hitZ, int meta, EntityLivingBase placer, EnumHand hand) {
        return this.func_176203_a(meta);
    }

    // ---- shapes ----

    /** getBoundingBox */
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return field_185505_j;
    }

    /** getCollisionBoundingBox */
    @Nullable
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state.func_185900_c(world, pos);
    }

    /** getSelectedBoundingBox */
    public AxisAlignedBB func_180640_a(IBlockState state, World world, BlockPos pos) {
        return state.func_185900_c(world, pos).func_186670_a(pos);
    }

    /** addCollisionBoxToList */
    public void func_185477_a(IBlockState state, World world, BlockPos pos, AxisAlignedBB entityBox,
                              List<AxisAlignedBB> collidingBoxes, @Nullable Entity entity, boolean isActualState) {
        func_185492_a(pos, entityBox, collidingBoxes, state.getCollisionBoundingBox(world, pos));
    }

    /** addCollisionBoxToList: adds the block-relative box, moved to pos, when it meets the entity box */
    protected static void func_185492_a(BlockPos pos, AxisAlignedBB entityBox, List<AxisAlignedBB> collidingBoxes,
                                        @Nullable AxisAlignedBB blockBox) {
        if (blockBox != null) {
            AxisAlignedBB box = blockBox.func_186670_a(pos);
            if (entityBox.func_72326_a(box)) {
                collidingBoxes.add(box);
            }
        }
    }

    /** collisionRayTrace */
    @Nullable
    public RayTraceResult func_180636_a(IBlockState state, World world, BlockPos pos, Vec3d start, Vec3d end) {
        return this.func_185503_a(pos, start, end, state.func_185900_c(world, pos));
    }

    /** rayTrace against a block-relative box at pos */
    @Nullable
    protected RayTraceResult func_185503_a(BlockPos pos, Vec3d start, Vec3d end, AxisAlignedBB boundingBox) {
        Vec3d localStart = start.func_178786_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        Vec3d localEnd = end.func_178786_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        RayTraceResult hit = boundingBox.calculateIntercept(localStart, localEnd);
        if (hit == null) return null;
        return new RayTraceResult(hit.field_72307_f.addVector(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()),
                hit.field_178784_b, pos);
    }

    /** canCollideCheck */
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        return true;
    }

    /** getBlockFaceShape */
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
        return BlockFaceShape.SOLID;
    }

    /** isReplaceable */
    public boolean func_176200_f(IBlockAccess world, BlockPos pos) {
        return this.field_149764_J.isReplaceable();
    }

    public boolean isAir(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state.func_185904_a() == Material.field_151579_a;
    }

    // ---- light and power ----

    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
        return this.lightValue;
    }

    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        return this.lightOpacity;
    }

    /** getPackedLightmapCoords */
    public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos) {
        // Minecraft also falls back to the block below for a slab whose packed value is 0, which
        // this stub does not do.
        return source.func_175626_b(pos, state.getLightValue(source, pos));
    }

    public boolean canProvidePower(IBlockState state) {
        return false;
    }

    public int getWeakPower(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return 0;
    }

    public int getStrongPower(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return 0;
    }

    public boolean shouldCheckWeakPower(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return state.isNormalCube();
    }

    // ---- tile entities ----

    public boolean hasTileEntity(IBlockState state) {
        // Forge answers true for a block implementing ITileEntityProvider and createTileEntity
        // builds its tile entity, while this stub always gives false and null.
        return false;
    }

    @Nullable
    public TileEntity createTileEntity(World world, IBlockState state) {
        return null;
    }

    // ---- world callbacks ----

    /** updateTick (scheduled tick) */
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
    }

    /** randomTick: a random tick runs the update tick */
    public void func_180645_a(World world, BlockPos pos, IBlockState state, Random random) {
        this.func_180650_b(world, pos, state, random);
    }

    /** randomDisplayTick (client effects) */
    public void func_180655_c(IBlockState state, World world, BlockPos pos, Random rand) {
    }

    /** onBlockAdded */
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
    }

    /** breakBlock */
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
    }

    /** neighborChanged */
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos) {
    }

    /** onBlockPlacedBy */
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
    }

    /** onBlockActivated */
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand,
                                 EnumFacing facing, float hitX, float hitY, float hitZ) {
        return false;
    }

    /** onEntityCollision */
    public void func_180634_a(World world, BlockPos pos, IBlockState state, Entity entity) {
    }

    /** onFallenUpon: the entity takes its normal fall damage */
    public void func_180658_a(World world, BlockPos pos, Entity entity, float fallDistance) {
        entity.func_180430_e(fallDistance, 1.0F);
    }

    /** modifyAcceleration */
    public Vec3d func_176197_a(World world, BlockPos pos, Entity entity, Vec3d motion) {
        return motion;
    }

    // ---- harvesting and drops ----

    /** harvestBlock: counts the stat, tires the player and drops the block's items */
    public void func_180657_a(World world, EntityPlayer player, BlockPos pos, IBlockState state,
                              @Nullable TileEntity tileEntity, ItemStack tool) {
        // Unlike Minecraft, the tool is ignored: there is no silk-touch drop, fortune is fixed at
        // 0, and the drops skip dropBlockAsItem and Forge's harvest-drops event.
        player.func_71029_a(StatList.func_188055_a(this));
        player.func_71020_j(0.005F);
        NonNullList<ItemStack> drops = NonNullList.create();
        this.getDrops(drops, world, pos, state, 0);
        for (ItemStack drop : drops) {
            func_180635_a(world, pos, drop);
        }
    }

    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        Random rand = world instanceof World ? ((World) world).field_73012_v : new Random();
        int count = this.quantityDropped(state, fortune, rand);
        // The item is chosen once for every stack, whereas Forge asks getItemDropped again for
        // each one.
        Item item = this.getItemDropped(state, rand, fortune);
        for (int i = 0; i < count; i++) {
            ItemStack stack = new ItemStack(item, 1, this.damageDropped(state));
            if (!stack.func_190926_b()) {
                drops.add(stack);
            }
        }
    }

    public Item getItemDropped(IBlockState state, Random rand, int fortune) {
        return Item.func_150898_a(this);
    }

    public int quantityDropped(IBlockState state, int fortune, Random random) {
        return 1;
    }

    public int damageDropped(IBlockState state) {
        return 0;
    }

    /** spawnAsEntity: drops the stack as an item entity in the middle of the block (server only) */
    public static void func_180635_a(World world, BlockPos pos, ItemStack stack) {
        // Minecraft also checks the doTileDrops game rule and places the item at a random point in
        // the middle half of the block, while this stub always uses the exact centre.
        if (!world.field_72995_K && !stack.func_190926_b()) {
            EntityItem entity = new EntityItem(world, pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D,
                    pos.func_177952_p() + 0.5D, stack);
            entity.func_174869_p();
            world.func_72838_d(entity);
        }
    }

    // ---- entities inside and the camera (Forge) ----

    @Nullable
    public Boolean isEntityInsideMaterial(IBlockAccess world, BlockPos pos, IBlockState state, Entity entity,
                                          double yToTest, Material material, boolean testingHead) {
        return null;
    }

    @Nullable
    public Boolean isAABBInsideMaterial(World world, BlockPos pos, AxisAlignedBB boundingBox, Material material) {
        return null;
    }

    @Nullable
    public Boolean isAABBInsideLiquid(World world, BlockPos pos, AxisAlignedBB boundingBox) {
        return null;
    }

    public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        return state;
    }

    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor,
                             float partialTicks) {
        // Forge's default gives its own fog colours for water and lava, while this stub always
        // returns the colour it is given.
        return originalColor;
    }

    @Override
    public String toString() {
        return "Block{" + this.getRegistryName() + "}";
    }
}
