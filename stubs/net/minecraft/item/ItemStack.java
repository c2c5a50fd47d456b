// Stand-in for Minecraft 1.12.2's net.minecraft.item.ItemStack (with Forge's capabilities): a count of
// an item with a damage/metadata value and an optional NBT tag; saved as {id, Count, Damage, tag}.
package net.minecraft.item;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.init.Items;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Computes emptiness afresh on each call from the item, count and the EMPTY instance, where
 * Minecraft keeps a cached empty flag that setCount refreshes.
 */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack field_190927_a = new ItemStack((Item) null);

    private final Item item;
    private int stackSize;
    private int itemDamage;
    private NBTTagCompound stackTagCompound;
    private NBTTagCompound capNBT;
    private ICapabilityProvider capabilities;
    private boolean capabilitiesInitialized;

    public ItemStack(Block block) {
        this(block, 1);
    }

    public ItemStack(Block block, int amount) {
        this(block, amount, 0);
    }

    public ItemStack(Block block, int amount, int meta) {
        this(Item.func_150898_a(block), amount, meta);
    }

    public ItemStack(@Nullable Item item) {
        this(item, 1);
    }

    public ItemStack(@Nullable Item item, int amount) {
        this(item, amount, 0);
    }

    public ItemStack(@Nullable Item item, int amount, int meta) {
        this(item, amount, meta, null);
    }

    public ItemStack(@Nullable Item item, int amount, int meta, @Nullable NBTTagCompound capNBT) {
        this.item = item;
        this.stackSize = amount;
        this.itemDamage = Math.max(0, meta);
        this.capNBT = capNBT;
    }

    /** Reads a stack saved by func_77955_b; an unknown item id gives an empty stack. */
    public ItemStack(NBTTagCompound compound) {
        String id = compound.func_74779_i("id");
        Item found = id.isEmpty() ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        this.item = found;
        this.stackSize = compound.func_74771_c("Count");
        this.itemDamage = Math.max(0, compound.getShort("Damage"));
        if (compound.func_150297_b("tag", 10)) {
            this.stackTagCompound = compound.func_74775_l("tag").copy();
        }
        if (compound.func_150297_b("ForgeCaps", 10)) {
            this.capNBT = compound.func_74775_l("ForgeCaps").copy();
        }
    }

    /** writeToNBT */
    public NBTTagCompound func_77955_b(NBTTagCompound compound) {
        ResourceLocation name = this.func_77973_b().getRegistryName();
        compound.func_74778_a("id", name == null ? "minecraft:air" : name.toString());
        compound.func_74774_a("Count", (byte) this.stackSize);
        compound.setShort("Damage", (short) this.itemDamage);
        if (this.stackTagCompound != null) {
            compound.func_74782_a("tag", this.stackTagCompound.copy());
        }
        if (this.capNBT != null) {
            compound.func_74782_a("ForgeCaps", this.capNBT.copy());
        }
        return compound;
    }

    /** isEmpty */
    public boolean func_190926_b() {
        return this == field_190927_a || this.item == null || this.item == Items.AIR || this.stackSize <= 0;
    }

    /** getItem: the air item for an empty stack */
    public Item func_77973_b() {
        return this.func_190926_b() ? Items.AIR : this.item;
    }

    public int getCount() {
        return this.func_190926_b() ? 0 : this.stackSize;
    }

    /** setCount */
    public void func_190920_e(int count) {
        this.stackSize = count;
    }

    public void grow(int amount) {
        this.func_190920_e(this.stackSize + amount);
    }

    /** shrink */
    public void func_190918_g(int amount) {
        this.grow(-amount);
    }

    /** splitStack: a copy with up to amount items, which are taken from this stack */
    public ItemStack func_77979_a(int amount) {
        int taken = Math.min(amount, this.stackSize);
        ItemStack split = this.func_77946_l();
        split.func_190920_e(taken);
        this.func_190918_g(taken);
        return split;
    }

    /** copy */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(this.item, this.stackSize, this.itemDamage,
                this.capNBT == null ? null : this.capNBT.copy());
        if (this.stackTagCompound != null) {
            copy.stackTagCompound = this.stackTagCompound.copy();
        }
        return copy;
    }

    /** getMetadata */
    public int func_77960_j() {
        // Returns the stored value directly; Forge's ItemStack asks the item for the metadata
        // instead.
        return this.itemDamage;
    }

    /**
     * Returns the stored value directly; Forge's ItemStack asks the item for its damage instead.
     */
    public int getItemDamage() {
        return this.itemDamage;
    }

    /** setItemDamage */
    public void func_77964_b(int meta) {
        this.itemDamage = Math.max(0, meta);
    }

    public boolean isItemDamaged() {
        // Ignores the "Unbreakable" tag, which in Minecraft makes a stack undamageable.
        return this.func_77973_b().isDamageable() && this.itemDamage > 0;
    }

    public int getMaxStackSize() {
        return this.func_77973_b().getItemStackLimit(this);
    }

    public boolean hasTagCompound() {
        return !this.func_190926_b() && this.stackTagCompound != null;
    }

    @Nullable
    public NBTTagCompound getTagCompound() {
        return this.stackTagCompound;
    }

    public void setTagCompound(@Nullable NBTTagCompound compound) {
        this.stackTagCompound = compound;
    }

    /** setTagInfo: stores a tag under the key in the stack's compound */
    public void func_77983_a(String key, NBTBase value) {
        if (this.stackTagCompound == null) {
            this.stackTagCompound = new NBTTagCompound();
        }
        this.stackTagCompound.func_74782_a(key, value);
    }

    /** getSubCompound: the compound under the key, or null */
    @Nullable
    public NBTTagCompound func_179543_a(String key) {
        return this.stackTagCompound != null && this.stackTagCompound.func_150297_b(key, 10)
                ? this.stackTagCompound.func_74775_l(key) : null;
    }

    /** getDisplayName: the custom name under display.Name, else the item's name */
    public String func_82833_r() {
        NBTTagCompound display = this.func_179543_a("display");
        if (display != null && display.func_150297_b("Name", 8)) {
            return display.func_74779_i("Name");
        }
        return this.func_77973_b().func_77653_i(this);
    }

    private ICapabilityProvider capabilities() {
        // Creates capabilities on the first capability query; Forge creates them when the stack is
        // constructed.
        if (!this.capabilitiesInitialized) {
            this.capabilitiesInitialized = true;
            if (!this.func_190926_b()) {
                this.capabilities = this.item.initCapabilities(this, this.capNBT);
            }
        }
        return this.capabilities;
    }

    public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
        ICapabilityProvider provider = this.capabilities();
        return provider != null && provider.hasCapability(capability, facing);
    }

    @Nullable
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        ICapabilityProvider provider = this.capabilities();
        return provider == null ? null : provider.getCapability(capability, facing);
    }

    public boolean isItemEqual(ItemStack other) {
        return !other.func_190926_b() && this.item == other.item && this.itemDamage == other.itemDamage;
    }

    public static boolean areItemStackTagsEqual(ItemStack a, ItemStack b) {
        if (a.func_190926_b() && b.func_190926_b()) return true;
        if (a.func_190926_b() || b.func_190926_b()) return false;
        return a.stackTagCompound == null ? b.stackTagCompound == null : a.stackTagCompound.equals(b.stackTagCompound);
    }

    /**
     * Does not compare capabilities, which Forge's version also checks.
     */
    public static boolean areItemStacksEqual(ItemStack a, ItemStack b) {
        if (a.func_190926_b() && b.func_190926_b()) return true;
        if (a.func_190926_b() || b.func_190926_b()) return false;
        return a.stackSize == b.stackSize && a.item == b.item && a.itemDamage == b.itemDamage
                && areItemStackTagsEqual(a, b);
    }

    @Override
    public String toString() {
        // Prints the registry name and the tag; Minecraft prints the translation key and no tag.
        return this.stackSize + "x" + this.func_77973_b().getRegistryName() + "@" + this.itemDamage
                + (this.stackTagCompound == null ? "" : this.stackTagCompound.toString());
    }
}
