package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-only particles for fluid jets: tinted drops of the fluid's own still texture,
 * and bubbles that rise through water and pop with a splash at the surface.
 * All spawns go through {@link #shouldSpawn}, which honours the particles video setting.
 */
@SideOnly(Side.CLIENT)
public final class JetParticles
{
    private JetParticles() {}

    /** 0 ALL, 1 DECREASED (1 in 3 spawns), 2 MINIMAL (none). */
    private static boolean shouldSpawn(World world)
    {
        int setting = Minecraft.func_71410_x().field_71474_y.field_74362_aa;
        if (setting >= 2) return false;
        // With DECREASED (1), nextInt(3) is 0 for one roll in three, so about a third of the
        // spawns go through.
        return setting == 0 || world.field_73012_v.nextInt(3) == 0;
    }

    /**
     * The fluid's tint: water takes the biome water colour, other fluids their own colour.
     */
    public static int getFluidColor(World world, BlockPos pos, Fluid fluid)
    {
        if (fluid == FluidRegistry.WATER)
            return BiomeColorHelper.func_180288_c(world, pos);
        return fluid.getColor();
    }

    /**
     * Y of the water surface above {@code startPos} (or the block below it): climbs at most
     * 32 water blocks and adds the top block's effective fluid height.
     * {@code Double.NaN} when neither position is water.
     */
    public static double findWaterSurfaceY(World world, BlockPos startPos)
    {
        BlockPos floor = startPos;
        // The start may be the air just above the surface, so the block below it is also accepted
        // as the water column.
        if (world.func_180495_p(floor).func_185904_a() != Material.field_151586_h)
        {
            floor = startPos.func_177977_b();
            if (world.func_180495_p(floor).func_185904_a() != Material.field_151586_h) return Double.NaN;
        }
        // This stops after 32 steps even if the water column goes higher, so the result can be
        // below the real surface.
        for (int safety = 0; safety < 32
                && world.func_180495_p(floor.func_177984_a()).func_185904_a() == Material.field_151586_h;
             ++safety) floor = floor.func_177984_a();
        IBlockState top = world.func_180495_p(floor);
        // For example, a top water block at y 64 with an effective height of 0.875 gives 64.875.
        return floor.func_177956_o() + RealisticFiniteFluidFunctions.getEffectiveFluidHeight(world, floor, top);
    }

    /** Spawns one fluid drop; no-op under the video-setting gate or for an unknown fluid. */
    public static void spawnFluidDrop(World world, double x, double y, double z,
                                      double motionX, double motionY, double motionZ, String fluidName)
    {
        if (!shouldSpawn(world)) return;
        Fluid fluid = FluidRegistry.getFluid(fluidName);
        // Without a still texture there is no sprite to draw, so the drop is skipped.
        if (fluid == null || fluid.getStill() == null) return;
        TextureAtlasSprite sprite = Minecraft.func_71410_x().func_147117_R()
                .func_110572_b(fluid.getStill().toString());
        // The tint is sampled at the block that contains the drop's spawn point.
        int color = getFluidColor(world, new BlockPos(x, y, z), fluid);
        // Luminous fluids give full-bright drops.
        boolean glows = fluid.getLuminosity() > 0;
        Minecraft.func_71410_x().field_71452_i.func_78873_a(
                new ParticleFluidDrop(world, x, y, z, motionX, motionY, motionZ, sprite, color, glows));
    }

    /** Spawns one surface-bubble; no-op under the video-setting gate. */
    public static void spawnSurfaceBubble(World world, double x, double y, double z, double surfaceY)
    {
        if (!shouldSpawn(world)) return;
        Minecraft.func_71410_x().field_71452_i.func_78873_a(
                new ParticleSurfaceBubble(world, x, y, z, surfaceY));
    }

    /**
     * A falling drop rendered with the fluid's still texture and tinted with its colour.
     * It dies when it lands on the ground.
     */
    public static class ParticleFluidDrop extends Particle
    {
        /** Whether the drop renders at full brightness. */
        private final boolean glows;

        ParticleFluidDrop(World world, double x, double y, double z,
                          double motionX, double motionY, double motionZ, TextureAtlasSprite sprite, int color, boolean glows)
        {
            super(world, x, y, z, 0.0, 0.0, 0.0);
            this.func_187117_a(sprite);
            // Only the RGB bytes are used and alpha is ignored. For example, 0x3F76E4 gives
            // 63/255, 118/255 and 228/255.
            this.func_70538_b((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F);
            this.field_187129_i = motionX;
            this.field_187130_j = motionY;
            this.field_187131_k = motionZ;
            this.field_70545_g = 1.0F;
            // The size is between 0.35 and 0.70.
            this.field_70544_f = 0.35F + this.field_187136_p.nextFloat() * 0.35F;
            // The drop lives for 20 to 34 ticks.
            this.field_70547_e = 20 + this.field_187136_p.nextInt(15);
            this.glows = glows;
        }

        public int func_70537_b() { return 1; } // layer 1: block texture atlas

        // Full brightness for glowing fluids.
        @Override
        public int func_189214_a(float partialTick)
        {
            // 0xF000F0 packs the maximum block light and sky light.
            return this.glows ? 0xF000F0 : super.func_189214_a(partialTick);
        }

        @Override
        public void func_189213_a()
        {
            super.func_189213_a();
            if (this.field_187132_l) this.func_187112_i();
        }
    }

    /**
     * A bubble that rises through water with a slight horizontal wobble and pops with a
     * {@code WATER_SPLASH} at {@code surfaceY}. It vanishes without a splash when it
     * leaves the water or runs out of age.
     */
    public static class ParticleSurfaceBubble extends Particle
    {
        private final double surfaceY;

        ParticleSurfaceBubble(World world, double x, double y, double z, double surfaceY)
        {
            super(world, x, y, z, 0.0, 0.0, 0.0);
            this.surfaceY = surfaceY;
            this.func_70536_a(32); // bubble texture index
            this.func_187115_a(0.02F, 0.02F);
            // The default size is scaled by a factor between 0.3 and 0.9.
            this.field_70544_f *= this.field_187136_p.nextFloat() * 0.6F + 0.3F;
            this.field_187129_i = (this.field_187136_p.nextDouble() - 0.5D) * 0.06D;
            // The bubble starts rising at 0.04 to 0.10 per tick.
            this.field_187130_j = 0.04D + this.field_187136_p.nextDouble() * 0.06D;
            this.field_187131_k = (this.field_187136_p.nextDouble() - 0.5D) * 0.06D;
            this.field_70547_e = 40; // lifetime limit
            // no block collision
            this.field_190017_n = false;
        }

        @Override
        public void func_189213_a()
        {
            // The previous position must be saved before moving so the render interpolates between
            // ticks.
            this.field_187123_c = this.field_187126_f;
            this.field_187124_d = this.field_187127_g;
            this.field_187125_e = this.field_187128_h;
            // Buoyancy is added before the damping below, so the upward speed settles instead of
            // growing without limit.
            this.field_187130_j += 0.012D;
            this.field_187129_i += (this.field_187136_p.nextDouble() - 0.5D) * 0.025D;
            this.field_187131_k += (this.field_187136_p.nextDouble() - 0.5D) * 0.025D;
            this.func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
            this.field_187129_i *= 0.85D;
            this.field_187130_j *= 0.9D;
            this.field_187131_k *= 0.85D;

            // If surfaceY is NaN this comparison is always false. The bubble then never splashes
            // and ends only by leaving the water or by age.
            if (this.field_187127_g >= this.surfaceY - 0.05D)
            {
                this.field_187122_b.func_175688_a(EnumParticleTypes.WATER_SPLASH,
                        this.field_187126_f, this.surfaceY, this.field_187128_h, 0.0D, 0.1D, 0.0D);
                this.func_187112_i();
                return;
            }
            // Left the water or ran out of age: vanish without a splash.
            if (this.field_187122_b.func_180495_p(
                    new BlockPos(this.field_187126_f, this.field_187127_g, this.field_187128_h))
                    .func_185904_a() != Material.field_151586_h || this.field_70547_e-- <= 0)
                this.func_187112_i();
        }
    }
}
