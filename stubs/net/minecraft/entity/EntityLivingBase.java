// Stand-in for Minecraft 1.12.2's net.minecraft.entity.EntityLivingBase: an entity with health, two
// hands holding item stacks, and its own movement. Each tick onLivingUpdate lets it decide its input,
// handles jumping (in water: swimming up) and travel moves it, with water drag when it is in water and
// gravity otherwise.
package net.minecraft.entity;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;

public abstract class EntityLivingBase extends Entity {
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.field_190927_a;
    private ItemStack offHand = ItemStack.field_190927_a;
    /** Movement input, set by whoever controls the entity. */
    public float moveStrafing;
    public float moveVertical;
    public float moveForward;
    public boolean isJumping;

    public EntityLivingBase(World world) {
        super(world);
    }

    @Override
    protected void func_70088_a() {
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, health);
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    /** getHeldItem */
    public ItemStack func_184586_b(EnumHand hand) {
        return hand == EnumHand.MAIN_HAND ? this.mainHand : this.offHand;
    }

    /** setHeldItem */
    public void func_184611_a(EnumHand hand, ItemStack stack) {
        if (hand == EnumHand.MAIN_HAND) {
            this.mainHand = stack;
        } else {
            this.offHand = stack;
        }
    }

    /** getHeldItemMainhand */
    public ItemStack func_184614_ca() {
        return this.func_184586_b(EnumHand.MAIN_HAND);
    }

    /** attackEntityFrom: takes the damage from health; at zero health the entity dies. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (this.field_70128_L || this.health <= 0.0F || amount <= 0.0F) {
            return false;
        }
        this.setHealth(this.health - amount);
        if (this.health <= 0.0F) {
            this.func_70106_y();
        }
        return true;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.func_70636_d();
    }

    /** onLivingUpdate: what the entity decides (server side), jumping (swimming up in water), then travel. */
    public void func_70636_d() {
        if (!this.field_70170_p.field_72995_K) {
            this.func_70626_be();
        }
        if (this.isJumping) {
            if (this.func_70090_H()) {
                this.field_70181_x += 0.04D;
            } else if (this.field_70122_E) {
                this.field_70181_x = 0.42D;
            }
        }
        this.func_191986_a(this.moveStrafing, this.moveVertical, this.moveForward);
    }

    /** updateEntityActionState: sets the movement input; a plain living entity decides nothing. */
    protected void func_70626_be() {
    }

    /** travel: input along the yaw, drag (stronger in water), gravity (weaker in water), then the move. */
    public void func_191986_a(float strafe, float vertical, float forward) {
        boolean water = this.func_70090_H();
        float speed = water ? 0.02F : 0.1F;
        float yawRadians = this.rotationYaw * (float) Math.PI / 180.0F;
        float sin = MathHelper.func_76126_a(yawRadians);
        float cos = MathHelper.func_76134_b(yawRadians);
        this.field_70159_w += (strafe * cos - forward * sin) * speed;
        this.field_70179_y += (forward * cos + strafe * sin) * speed;
        this.field_70181_x += vertical * speed;
        this.move(this.field_70159_w, this.field_70181_x, this.field_70179_y);
        double drag = water ? 0.8D : 0.91D;
        this.field_70159_w *= drag;
        this.field_70181_x = (this.field_70181_x - (water ? 0.02D : 0.08D)) * (water ? 0.8D : 0.98D);
        this.field_70179_y *= drag;
    }

    /** fall: one point of damage per block fallen past the third, times the multiplier. */
    @Override
    public void func_180430_e(float distance, float damageMultiplier) {
        int damage = MathHelper.ceil((distance - 3.0F) * damageMultiplier);
        if (damage > 0) {
            this.func_70097_a(DamageSource.field_76379_h, (float) damage);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        if (compound.func_74764_b("Health")) {
            this.health = (float) compound.func_74769_h("Health");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74780_a("Health", this.health);
    }
}
