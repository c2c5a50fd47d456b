// Stand-in for Minecraft 1.12.2's net.minecraft.item.Item (with the Forge additions the mod uses): an
// item type with stack size, damage, translation key, creative tab and the default use callbacks.
package net.minecraft.item;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Item extends IForgeRegistryEntry.Impl<Item> {
    private static final Map<Block, Item> BLOCK_TO_ITEM = new IdentityHashMap<Block, Item>();

    protected int maxStackSize = 64;
    private int maxDamage;
    protected boolean hasSubtypes;
    private String translationKey = "item.null";
    private CreativeTabs tabToDisplayOn;

    public Item() {
    }

    /** Links a block to the item that places it (set when the ItemBlock is made). */
    protected static synchronized void registerItemBlock(Block block, Item item) {
        BLOCK_TO_ITEM.put(block, item);
    }

    /** getItemFromBlock: the block's item, or the air item when it has none */
    public static Item func_150898_a(Block block) {
        Item air = Items.AIR; // the vanilla block items exist once Items is initialised
        synchronized (Item.class) {
            Item item = BLOCK_TO_ITEM.get(block);
            return item == null ? air : item;
        }
    }

    /** setMaxStackSize */
    public Item func_77625_d(int maxStackSize) {
        this.maxStackSize = maxStackSize;
        return this;
    }

    /** setHasSubtypes */
    public Item func_77627_a(boolean hasSubtypes) {
        this.hasSubtypes = hasSubtypes;
        return this;
    }

    /** setMaxDamage */
    public Item func_77656_e(int maxDamage) {
        this.maxDamage = maxDamage;
        return this;
    }

    /** setTranslationKey */
    public Item func_77655_b(String key) {
        this.translationKey = "item." + key;
        return this;
    }

    /** setCreativeTab */
    public Item func_77637_a(@Nullable CreativeTabs tab) {
        this.tabToDisplayOn = tab;
        return this;
    }

    @Nullable
    public CreativeTabs getCreativeTab() {
        return this.tabToDisplayOn;
    }

    public int getItemStackLimit() {
        return this.maxStackSize;
    }

    public int getItemStackLimit(ItemStack stack) {
        return this.getItemStackLimit();
    }

    public int getMaxDamage() {
        return this.maxDamage;
    }

    public boolean isDamageable() {
        return this.maxDamage > 0 && !this.hasSubtypes;
    }

    public boolean getHasSubtypes() {
        return this.hasSubtypes;
    }

    /** The block metadata an item damage value places (only items with subtypes carry one). */
    public int getMetadata(int damage) {
        return 0;
    }

    /** getTranslationKey */
    public String func_77658_a() {
        return this.translationKey;
    }

    /** getTranslationKey for a stack */
    public String func_77667_c(ItemStack stack) {
        return this.func_77658_a();
    }

    /** getItemStackDisplayName: the translated name */
    public String func_77653_i(ItemStack stack) {
        return I18n.func_74838_a(this.func_77667_c(stack) + ".name").trim();
    }

    /** isInCreativeTab */
    protected boolean func_194125_a(CreativeTabs tab) {
        CreativeTabs own = this.getCreativeTab();
        return own != null && tab == own;
    }

    /** getSubItems: the stacks this item shows in a creative tab */
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        if (this.func_194125_a(tab)) {
            items.add(new ItemStack(this));
        }
    }

    /** addInformation: extra tooltip lines */
    public void func_77624_a(ItemStack stack, @Nullable World world, List<String> tooltip, ITooltipFlag flag) {
    }

    /** onItemRightClick: by default nothing happens */
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        return new ActionResult<ItemStack>(EnumActionResult.PASS, player.func_184586_b(hand));
    }

    /** Right-click on a block face (after the block itself had its turn). */
    public EnumActionResult onItemUse(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing,
                                      float hitX, float hitY, float hitZ) {
        return EnumActionResult.PASS;
    }

    /** Right-click on a block face, before the block is asked. */
    public EnumActionResult onItemUseFirst(EntityPlayer player, World world, BlockPos pos, EnumFacing side, float hitX,
                                           float hitY, float hitZ, EnumHand hand) {
        return EnumActionResult.PASS;
    }

    public boolean doesSneakBypassUse(ItemStack stack, IBlockAccess world, BlockPos pos, EntityPlayer player) {
        return false;
    }

    public boolean showDurabilityBar(ItemStack stack) {
        return stack.isItemDamaged();
    }

    @Nullable
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable NBTTagCompound nbt) {
        return null;
    }

    /**
     * rayTrace: the first block the player's look ray meets within reach (5 blocks from the eyes),
     * cell by cell along the ray; a cell counts when its block accepts the hit (canCollideCheck,
     * liquids only when useLiquids) and its box meets the ray. Null when nothing is hit.
     */
    @Nullable
    protected RayTraceResult func_77621_a(World world, EntityPlayer player, boolean useLiquids) {
        double yaw = Math.toRadians(player.rotationYaw);
        double pitch = Math.toRadians(player.rotationPitch);
        Vec3d start = new Vec3d(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
        Vec3d dir = new Vec3d(-Math.sin(yaw) * Math.cos(pitch) * 5.0D, -Math.sin(pitch) * 5.0D,
                Math.cos(yaw) * Math.cos(pitch) * 5.0D);
        Vec3d end = start.func_178787_e(dir);
        int[] cell = {MathHelper.func_76128_c(start.field_72450_a), MathHelper.func_76128_c(start.field_72448_b),
                MathHelper.func_76128_c(start.field_72449_c)};
        double[] from = {start.field_72450_a, start.field_72448_b, start.field_72449_c};
        double[] d = {dir.field_72450_a, dir.field_72448_b, dir.field_72449_c};
        double[] next = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            next[axis] = d[axis] > 0 ? (cell[axis] + 1 - from[axis]) / d[axis]
                    : d[axis] < 0 ? (cell[axis] - from[axis]) / d[axis] : Double.POSITIVE_INFINITY;
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            IBlockState state = world.func_180495_p(pos);
            if (state.func_177230_c().func_176209_a(state, useLiquids)) {
                RayTraceResult hit = state.collisionRayTrace(world, pos, start, end);
                if (hit != null) {
                    return hit;
                }
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0D) {
                return null;
            }
            cell[axis] += d[axis] > 0 ? 1 : -1;
            next[axis] += Math.abs(1.0D / d[axis]);
        }
    }

    @Override
    public String toString() {
        return "Item{" + this.getRegistryName() + "}";
    }
}
