// Stand-in for Minecraft 1.12.2's net.minecraft.entity.Entity (with the Forge additions the mod uses):
// a thing in a world with a position, motion, size and bounding box, a data-parameter table, fire
// and water state, and NBT save/load around the subclass's own data. The world moves it through
// onUpdate each tick; water movement asks the world whether the box touches water.
package net.minecraft.entity;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.ICommandSender;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;

public abstract class Entity implements ICommandSender {
    private static final AtomicInteger NEXT_ENTITY_ID = new AtomicInteger();

    private int entityId = NEXT_ENTITY_ID.incrementAndGet();
    protected UUID entityUniqueID;

    /** world */
    public World field_70170_p;
    /** posX, posY, posZ */
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    /** prevPosX, prevPosY, prevPosZ: the position at the start of the tick. */
    public double field_70169_q;
    public double field_70167_r;
    public double field_70166_s;
    /** lastTickPosX, lastTickPosY, lastTickPosZ: set by the world before each update. */
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    /** motionX, motionY, motionZ */
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float rotationYaw;
    public float rotationPitch;
    /** width, height */
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    /** isDead */
    public boolean field_70128_L;
    /** noClip */
    public boolean field_70145_X;
    /** rand */
    protected Random field_70146_Z = new Random();
    /** ignoreFrustumCheck */
    public boolean field_70158_ak;
    /** ticksExisted */
    public int field_70173_aa;
    /** isImmuneToFire */
    protected boolean field_70178_ae;
    /** dataManager */
    protected EntityDataManager field_70180_af;
    /** fallDistance */
    public float field_70143_R;
    /** dimension */
    public int field_71093_bK;
    /** onGround */
    public boolean field_70122_E;
    protected boolean inWater;
    private int fire;
    private boolean sneaking;
    private AxisAlignedBB boundingBox = new AxisAlignedBB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);

    public Entity(World world) {
        this.field_70170_p = world;
        this.entityUniqueID = new UUID(this.field_70146_Z.nextLong(), this.field_70146_Z.nextLong());
        if (world != null) {
            this.field_71093_bK = world.field_73011_w.getDimension();
        }
        this.func_70107_b(0.0D, 0.0D, 0.0D);
        this.field_70180_af = new EntityDataManager(this);
        this.func_70088_a();
    }

    /** entityInit: registers the subclass's data parameters. */
    protected abstract void func_70088_a();

    /** readEntityFromNBT */
    protected abstract void func_70037_a(NBTTagCompound compound);

    /** writeEntityToNBT */
    protected abstract void func_70014_b(NBTTagCompound compound);

    public int getEntityId() {
        return this.entityId;
    }

    public void setEntityId(int id) {
        this.entityId = id;
    }

    /** getUniqueID */
    public UUID func_110124_au() {
        return this.entityUniqueID;
    }

    public EntityDataManager getDataManager() {
        return this.field_70180_af;
    }

    /** setSize: width and height, keeping the box's centre and bottom. */
    protected void func_70105_a(float width, float height) {
        this.field_70130_N = width;
        this.field_70131_O = height;
        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    /** setPosition: moves the entity and rebuilds its box around it. */
    public void func_70107_b(double x, double y, double z) {
        this.field_70165_t = x;
        this.field_70163_u = y;
        this.field_70161_v = z;
        double half = this.field_70130_N / 2.0D;
        this.boundingBox = new AxisAlignedBB(x - half, y, z - half, x + half, y + this.field_70131_O, z + half);
    }

    /** setPositionAndRotation */
    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
        this.rotationYaw = yaw;
        this.rotationPitch = pitch;
        this.field_70169_q = x;
        this.field_70167_r = y;
        this.field_70166_s = z;
        this.func_70107_b(x, y, z);
    }

    /** getEntityBoundingBox */
    public AxisAlignedBB func_174813_aQ() {
        return this.boundingBox;
    }

    public void setEntityBoundingBox(AxisAlignedBB box) {
        this.boundingBox = box;
    }

    /** getEyeHeight: eyes sit at 85% of the entity's height. */
    public float func_70047_e() {
        return this.field_70131_O * 0.85F;
    }

    /** getPosition: the block cell holding the entity's feet. */
    public BlockPos func_180425_c() {
        return new BlockPos(this.field_70165_t, this.field_70163_u + 0.5D, this.field_70161_v);
    }

    /** getHorizontalFacing: the horizontal direction of the entity's yaw. */
    public EnumFacing func_174811_aO() {
        return EnumFacing.func_176731_b(MathHelper.func_76128_c(this.rotationYaw * 4.0F / 360.0F + 0.5D) & 3);
    }

    /** onUpdate */
    public void func_70071_h_() {
        this.onEntityUpdate();
    }

    /** The common per-tick work: remember the position, water contact, burning, age. */
    public void onEntityUpdate() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;
        this.func_70072_I();
        if (this.fire > 0) {
            this.fire--;
        }
        if (this.field_70163_u < -64.0D) {
            this.func_70106_y();
        }
        this.field_70173_aa++;
    }

    /**
     * handleWaterMovement: asks the world whether the entity's box (shrunk by a hair) touches
     * water, which also lets flowing water push the entity. Being in water ends a fall and puts
     * out fire.
     */
    public boolean func_70072_I() {
        AxisAlignedBB box = this.func_174813_aQ();
        AxisAlignedBB inner = new AxisAlignedBB(box.field_72340_a + 0.001D, box.field_72338_b + 0.001D,
                box.field_72339_c + 0.001D, box.field_72336_d - 0.001D, box.field_72337_e - 0.001D,
                box.field_72334_f - 0.001D);
        if (this.field_70170_p.func_72918_a(inner, Material.field_151586_h, this)) {
            this.field_70143_R = 0.0F;
            this.inWater = true;
            this.func_70066_B();
        } else {
            this.inWater = false;
        }
        return this.inWater;
    }

    /** isInWater: the result of the last water check. */
    public boolean func_70090_H() {
        return this.inWater;
    }

    /** isPushedByWater */
    public boolean func_96092_aw() {
        return true;
    }

    /**
     * Moves by the given offset, one axis at a time (up or down first, then x, then z): each axis's
     * offset is cut short where the box would run into a block's collision box, and motion along an
     * axis that was cut stops. Coming down onto a block lands the entity: the block under its feet
     * hears of the fall (onFallenUpon, whose default is the entity's fall damage). Afterwards every
     * block the box is in hears that the entity touches it. Entities with noClip move freely.
     */
    public void move(double dx, double dy, double dz) {
        if (this.field_70145_X) {
            this.func_70107_b(this.field_70165_t + dx, this.field_70163_u + dy, this.field_70161_v + dz);
            return;
        }
        AxisAlignedBB box = this.func_174813_aQ();
        List<AxisAlignedBB> boxes = this.field_70170_p.getCollisionBoxes(box.func_111270_a(box.offset(dx, dy, dz)));
        double movedY = dy;
        for (AxisAlignedBB other : boxes) {
            movedY = clip(movedY, box.field_72338_b, box.field_72337_e, other.field_72338_b, other.field_72337_e,
                    overlaps(box.field_72340_a, box.field_72336_d, other.field_72340_a, other.field_72336_d)
                            && overlaps(box.field_72339_c, box.field_72334_f, other.field_72339_c, other.field_72334_f));
        }
        box = box.offset(0.0D, movedY, 0.0D);
        double movedX = dx;
        for (AxisAlignedBB other : boxes) {
            movedX = clip(movedX, box.field_72340_a, box.field_72336_d, other.field_72340_a, other.field_72336_d,
                    overlaps(box.field_72338_b, box.field_72337_e, other.field_72338_b, other.field_72337_e)
                            && overlaps(box.field_72339_c, box.field_72334_f, other.field_72339_c, other.field_72334_f));
        }
        box = box.offset(movedX, 0.0D, 0.0D);
        double movedZ = dz;
        for (AxisAlignedBB other : boxes) {
            movedZ = clip(movedZ, box.field_72339_c, box.field_72334_f, other.field_72339_c, other.field_72334_f,
                    overlaps(box.field_72340_a, box.field_72336_d, other.field_72340_a, other.field_72336_d)
                            && overlaps(box.field_72338_b, box.field_72337_e, other.field_72338_b, other.field_72337_e));
        }
        this.func_70107_b(this.field_70165_t + movedX, this.field_70163_u + movedY, this.field_70161_v + movedZ);
        if (movedX != dx) {
            this.field_70159_w = 0.0D;
        }
        if (movedY != dy) {
            this.field_70181_x = 0.0D;
        }
        if (movedZ != dz) {
            this.field_70179_y = 0.0D;
        }
        boolean landed = dy < 0.0D && movedY != dy;
        if (landed) {
            if (this.field_70143_R > 0.0F) {
                BlockPos below = new BlockPos(this.field_70165_t, this.field_70163_u - 0.2D, this.field_70161_v);
                this.field_70170_p.func_180495_p(below).func_177230_c().func_180658_a(this.field_70170_p, below, this,
                        this.field_70143_R);
            }
            this.field_70143_R = 0.0F;
        } else if (movedY < 0.0D) {
            this.field_70143_R -= (float) movedY;
        }
        this.field_70122_E = landed;
        this.func_145775_I();
    }

    /** Whether the spans min1..max1 and min2..max2 overlap (touching is not overlapping). */
    private static boolean overlaps(double min1, double max1, double min2, double max2) {
        return min1 < max2 && max1 > min2;
    }

    /**
     * The offset along one axis that a box spanning min..max may move before it meets a box spanning
     * otherMin..otherMax on that axis (only when the two overlap on the other two axes).
     */
    private static double clip(double offset, double min, double max, double otherMin, double otherMax, boolean inLine) {
        if (!inLine) {
            return offset;
        }
        if (offset > 0.0D && otherMin >= max) {
            return Math.min(offset, otherMin - max);
        }
        if (offset < 0.0D && otherMax <= min) {
            return Math.max(offset, otherMax - min);
        }
        return offset;
    }

    /** doBlockCollisions: each loaded block the box (shrunk by a hair) is in hears that the entity touches it. */
    protected void func_145775_I() {
        AxisAlignedBB box = this.func_174813_aQ();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = MathHelper.func_76128_c(box.field_72340_a + 0.001D); x <= MathHelper.func_76128_c(box.field_72336_d - 0.001D); x++) {
            for (int y = MathHelper.func_76128_c(box.field_72338_b + 0.001D); y <= MathHelper.func_76128_c(box.field_72337_e - 0.001D); y++) {
                for (int z = MathHelper.func_76128_c(box.field_72339_c + 0.001D); z <= MathHelper.func_76128_c(box.field_72334_f - 0.001D); z++) {
                    pos.func_181079_c(x, y, z);
                    if (this.field_70170_p.func_189509_E(pos) || !this.field_70170_p.func_175667_e(pos)) {
                        continue;
                    }
                    IBlockState state = this.field_70170_p.func_180495_p(pos);
                    state.func_177230_c().func_180634_a(this.field_70170_p, pos.func_185334_h(), state, this);
                }
            }
        }
    }

    /** fall: what landing after falling this far does; a plain entity takes nothing from it. */
    public void func_180430_e(float distance, float damageMultiplier) {
    }

    /** setFire: burns for the given number of seconds (unless immune to fire). */
    public void func_70015_d(int seconds) {
        if (!this.field_70178_ae) {
            this.fire = Math.max(this.fire, seconds * 20);
        }
    }

    /** extinguish */
    public void func_70066_B() {
        this.fire = 0;
    }

    /** isBurning */
    public boolean func_70027_ad() {
        return !this.field_70178_ae && this.fire > 0;
    }

    /** attackEntityFrom: a plain entity takes no damage. */
    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    /** isSneaking */
    public boolean func_70093_af() {
        return this.sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** setDead */
    public void func_70106_y() {
        this.field_70128_L = true;
    }

    /** canBeCollidedWith */
    public boolean func_70067_L() {
        return false;
    }

    /** canBePushed */
    public boolean func_70104_M() {
        return false;
    }

    /** doesEntityNotTriggerPressurePlate */
    public boolean func_180427_aV() {
        return false;
    }

    /** ignoreItemEntityData */
    public boolean func_145773_az() {
        return false;
    }

    /** getSoundCategory */
    public SoundCategory func_184176_by() {
        return SoundCategory.NEUTRAL;
    }

    /** isInRangeToRenderDist: within 64 average box edges. */
    public boolean func_70112_a(double distanceSquared) {
        AxisAlignedBB box = this.func_174813_aQ();
        double edge = ((box.field_72336_d - box.field_72340_a) + (box.field_72337_e - box.field_72338_b)
                + (box.field_72334_f - box.field_72339_c)) / 3.0D;
        if (Double.isNaN(edge) || edge <= 0.0D) {
            edge = 1.0D;
        }
        edge *= 64.0D;
        return distanceSquared < edge * edge;
    }

    /** Which render pass draws this entity: the first. */
    public boolean shouldRenderInPass(int pass) {
        return pass == 0;
    }

    /** Called by the world when it adds the entity. */
    public void onAddedToWorld() {
    }

    /** Called by the world when it removes the entity. */
    public void onRemovedFromWorld() {
    }

    /** Saves the position, motion, rotation, state and id, then the subclass's data. */
    public NBTTagCompound writeToNBT(NBTTagCompound compound) {
        compound.func_74780_a("PosX", this.field_70165_t);
        compound.func_74780_a("PosY", this.field_70163_u);
        compound.func_74780_a("PosZ", this.field_70161_v);
        compound.func_74780_a("MotionX", this.field_70159_w);
        compound.func_74780_a("MotionY", this.field_70181_x);
        compound.func_74780_a("MotionZ", this.field_70179_y);
        compound.func_74780_a("Yaw", this.rotationYaw);
        compound.func_74780_a("Pitch", this.rotationPitch);
        compound.func_74780_a("FallDistance", this.field_70143_R);
        compound.func_74768_a("Fire", this.fire);
        compound.func_74757_a("OnGround", this.field_70122_E);
        compound.func_74768_a("Dimension", this.field_71093_bK);
        compound.func_74772_a("UUIDMost", this.entityUniqueID.getMostSignificantBits());
        compound.func_74772_a("UUIDLeast", this.entityUniqueID.getLeastSignificantBits());
        this.func_70014_b(compound);
        return compound;
    }

    /** Loads what {@link #writeToNBT} saved. */
    public void readFromNBT(NBTTagCompound compound) {
        this.field_70159_w = compound.func_74769_h("MotionX");
        this.field_70181_x = compound.func_74769_h("MotionY");
        this.field_70179_y = compound.func_74769_h("MotionZ");
        this.rotationYaw = (float) compound.func_74769_h("Yaw");
        this.rotationPitch = (float) compound.func_74769_h("Pitch");
        this.field_70143_R = (float) compound.func_74769_h("FallDistance");
        this.fire = compound.func_74762_e("Fire");
        this.field_70122_E = compound.func_74767_n("OnGround");
        this.field_71093_bK = compound.func_74762_e("Dimension");
        if (compound.func_74764_b("UUIDMost")) {
            this.entityUniqueID = new UUID(compound.func_74763_f("UUIDMost"), compound.func_74763_f("UUIDLeast"));
        }
        double x = compound.func_74769_h("PosX");
        double y = compound.func_74769_h("PosY");
        double z = compound.func_74769_h("PosZ");
        this.setPositionAndRotation(x, y, z, this.rotationYaw, this.rotationPitch);
        this.field_70142_S = x;
        this.field_70137_T = y;
        this.field_70136_U = z;
        this.func_70037_a(compound);
    }

    @Override
    public String func_70005_c_() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return false;
    }

    @Override
    public World func_130014_f_() {
        return this.field_70170_p;
    }

    @Override
    @Nullable
    public MinecraftServer func_184102_h() {
        return this.field_70170_p.getMinecraftServer();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.entityId + ", x=" + this.field_70165_t
                + ", y=" + this.field_70163_u + ", z=" + this.field_70161_v + "]";
    }
}
