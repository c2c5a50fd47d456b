// Stand-in for Minecraft 1.12.2's net.minecraft.client.particle.Particle: a client-side particle
// with position, motion, age, size, colour and texture as plain fields. Each update it ages, falls
// by its gravity, moves and slows down; a colliding particle does not move into block collision
// boxes (other than those it already overlaps), and one stopped while falling is on the ground.
// Nothing is drawn.
package net.minecraft.client.particle;

import java.util.Random;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Particle {

    protected World field_187122_b;
    protected double field_187123_c;
    protected double field_187124_d;
    protected double field_187125_e;
    protected double field_187126_f;
    protected double field_187127_g;
    protected double field_187128_h;
    protected double field_187129_i;
    protected double field_187130_j;
    protected double field_187131_k;
    protected boolean field_187132_l;
    protected boolean field_190017_n = true;
    protected boolean isExpired;
    protected float width = 0.6F;
    protected float height = 1.8F;
    protected Random field_187136_p = new Random();
    protected int particleTextureIndexX;
    protected int particleTextureIndexY;
    protected int field_70546_d;
    /** Lifetime in ticks; subclasses set their own. */
    protected int field_70547_e = 20;
    protected float field_70544_f = 1.0F;
    protected float field_70545_g;
    protected float field_70552_h = 1.0F;
    protected float field_70553_i = 1.0F;
    protected float field_70551_j = 1.0F;
    protected TextureAtlasSprite particleTexture;

    protected Particle(World worldIn, double posXIn, double posYIn, double posZIn) {
        this.field_187122_b = worldIn;
        this.func_187115_a(0.2F, 0.2F);
        this.field_187126_f = posXIn;
        this.field_187127_g = posYIn;
        this.field_187128_h = posZIn;
        this.field_187123_c = posXIn;
        this.field_187124_d = posYIn;
        this.field_187125_e = posZIn;
    }

    public Particle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn,
            double ySpeedIn, double zSpeedIn) {
        this(worldIn, xCoordIn, yCoordIn, zCoordIn);
        this.field_187129_i = xSpeedIn;
        this.field_187130_j = ySpeedIn;
        this.field_187131_k = zSpeedIn;
    }

    /** One tick: remember the position, age (expiring past the lifetime), fall, move and slow down. */
    public void func_189213_a() {
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_187112_i();
        }
        this.field_187130_j -= 0.04D * this.field_70545_g;
        this.func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
        this.field_187129_i *= 0.98D;
        this.field_187130_j *= 0.98D;
        this.field_187131_k *= 0.98D;
        if (this.field_187132_l) {
            this.field_187129_i *= 0.7D;
            this.field_187131_k *= 0.7D;
        }
    }

    /**
     * Moves by the given amounts, one axis at a time, the vertical one first. When the particle
     * collides, an axis whose move would put its box into a block's collision box is not moved and
     * its motion stops; being stopped while moving down puts it on the ground.
     */
    public void func_187110_a(double x, double y, double z) {
        boolean landed = false;
        if (y != 0.0D) {
            if (this.field_190017_n && this.collides(0.0D, y, 0.0D)) {
                landed = y < 0.0D;
                this.field_187130_j = 0.0D;
            } else {
                this.field_187127_g += y;
            }
        }
        if (x != 0.0D) {
            if (this.field_190017_n && this.collides(x, 0.0D, 0.0D)) {
                this.field_187129_i = 0.0D;
            } else {
                this.field_187126_f += x;
            }
        }
        if (z != 0.0D) {
            if (this.field_190017_n && this.collides(0.0D, 0.0D, z)) {
                this.field_187131_k = 0.0D;
            } else {
                this.field_187128_h += z;
            }
        }
        this.field_187132_l = landed;
    }

    /**
     * Whether the particle's box, moved by the offset, meets a block collision box that it does not
     * already overlap (a box it starts in does not stop it).
     */
    private boolean collides(double dx, double dy, double dz) {
        double halfWidth = this.width / 2.0D;
        AxisAlignedBB here = new AxisAlignedBB(this.field_187126_f - halfWidth, this.field_187127_g,
                this.field_187128_h - halfWidth, this.field_187126_f + halfWidth, this.field_187127_g + this.height,
                this.field_187128_h + halfWidth);
        AxisAlignedBB box = here.offset(dx, dy, dz);
        for (AxisAlignedBB other : this.field_187122_b.getCollisionBoxes(box)) {
            if (other.func_72326_a(box) && !other.func_72326_a(here)) {
                return true;
            }
        }
        return false;
    }

    public void func_187115_a(float particleWidth, float particleHeight) {
        this.width = particleWidth;
        this.height = particleHeight;
    }

    public void func_187112_i() {
        this.isExpired = true;
    }

    public boolean func_187113_k() {
        return !this.isExpired;
    }

    public void func_70536_a(int particleTextureIndex) {
        this.particleTextureIndexX = particleTextureIndex % 16;
        this.particleTextureIndexY = particleTextureIndex / 16;
    }

    public void func_187117_a(TextureAtlasSprite texture) {
        this.particleTexture = texture;
    }

    public void func_70538_b(float particleRedIn, float particleGreenIn, float particleBlueIn) {
        this.field_70552_h = particleRedIn;
        this.field_70553_i = particleGreenIn;
        this.field_70551_j = particleBlueIn;
    }

    /** 0: particle sheet, 1: block atlas. */
    public int func_70537_b() {
        return 0;
    }

    /** The packed block and sky light at the particle's block, or 0 when that block is not loaded. */
    public int func_189214_a(float partialTick) {
        BlockPos pos = new BlockPos(this.field_187126_f, this.field_187127_g, this.field_187128_h);
        return this.field_187122_b.func_175667_e(pos) ? this.field_187122_b.func_175626_b(pos, 0) : 0;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", Pos (" + this.field_187126_f + "," + this.field_187127_g + ","
                + this.field_187128_h + "), RGB (" + this.field_70552_h + "," + this.field_70553_i + ","
                + this.field_70551_j + "), Age " + this.field_70546_d;
    }
}
