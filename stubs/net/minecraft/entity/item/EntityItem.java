// Stand-in for Minecraft 1.12.2's net.minecraft.entity.item.EntityItem: a dropped item stack lying or
// falling in the world. A player touching it picks it up once its pickup delay is over.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

public class EntityItem extends Entity {
    private ItemStack item = ItemStack.field_190927_a;
    private int pickupDelay;

    public EntityItem(World world) {
        super(world);
        this.func_70105_a(0.25F, 0.25F);
    }

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        this(world);
        this.func_70107_b(x, y, z);
        this.item = stack;
    }

    @Override
    protected void func_70088_a() {
    }

    /** getItem */
    public ItemStack func_92059_d() {
        return this.item;
    }

    /** setItem */
    public void func_92058_a(ItemStack stack) {
        this.item = stack;
    }

    /** setDefaultPickupDelay */
    public void func_174869_p() {
        this.pickupDelay = 10;
    }

    public int getPickupDelay() {
        return this.pickupDelay;
    }

    /** Falls under gravity (less in water) until it rests on a block. */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        this.field_70181_x -= this.func_70090_H() ? 0.01D : 0.04D;
        this.move(this.field_70159_w, this.field_70181_x, this.field_70179_y);
        double drag = this.field_70122_E ? 0.5D : 0.98D;
        this.field_70159_w *= drag;
        this.field_70181_x *= 0.98D;
        this.field_70179_y *= drag;
        if (this.item.func_190926_b()) {
            this.func_70106_y();
        }
    }

    /**
     * onCollideWithPlayer: the stack goes into the player's empty main hand (the selected hotbar
     * slot), else into its inventory; the entity is gone once nothing is left.
     */
    public void func_70100_b_(EntityPlayer player) {
        if (this.field_70170_p.field_72995_K || this.pickupDelay > 0) {
            return;
        }
        if (player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()) {
            player.func_184611_a(EnumHand.MAIN_HAND, this.item.func_77979_a(this.item.getCount()));
        } else {
            player.addToInventory(this.item);
        }
        if (this.item.func_190926_b()) {
            this.func_70106_y();
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.pickupDelay = compound.func_74762_e("PickupDelay");
        if (compound.func_74764_b("Item")) {
            this.item = new ItemStack(compound.func_74775_l("Item"));
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("PickupDelay", this.pickupDelay);
        if (!this.item.func_190926_b()) {
            compound.func_74782_a("Item", this.item.func_77955_b(new NBTTagCompound()));
        }
    }
}
