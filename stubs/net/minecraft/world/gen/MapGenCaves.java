// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.MapGenCaves (with Forge's digBlock hook): the
// cave carver. Every third chunk on each axis (the chunk at 0, 0 among them) starts one or two
// tunnels: a seeded walk of round cross-section that turns and climbs a little at random. Every cell
// a tunnel passes through goes through digBlock, which turns carvable ground (rock, dirt, and sand or
// gravel not holding up water) into air.
package net.minecraft.world.gen;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

public class MapGenCaves extends MapGenBase {
    /** Tunnels start in the chunks whose coordinates are both multiples of this. */
    private static final int SPACING = 3;

    public MapGenCaves(long seed) {
        super(seed);
    }

    @Override
    protected void recursiveGenerate(World worldIn, int sourceX, int sourceZ, int x, int z, ChunkPrimer primer) {
        if (Math.floorMod(sourceX, SPACING) != 0 || Math.floorMod(sourceZ, SPACING) != 0) {
            return;
        }
        int tunnels = 1 + this.rand.nextInt(2);
        for (int i = 0; i < tunnels; i++) {
            double posX = sourceX * 16 + this.rand.nextInt(16) + 0.5D;
            double posY = 36 + this.rand.nextInt(18) + 0.5D;
            double posZ = sourceZ * 16 + this.rand.nextInt(16) + 0.5D;
            double yaw = this.rand.nextDouble() * Math.PI * 2.0D;
            double radius = 1.5D + this.rand.nextDouble() * 1.5D;
            int length = 64 + this.rand.nextInt(48);
            double turn = 0.0D;
            double pitch = 0.0D;
            for (int step = 0; step < length; step++) {
                posX += Math.cos(yaw) * Math.cos(pitch);
                posY += Math.sin(pitch);
                posZ += Math.sin(yaw) * Math.cos(pitch);
                turn = turn * 0.75D + (this.rand.nextDouble() - 0.5D) * 0.2D;
                yaw += turn;
                // A slight upward lean, so some tunnels reach the ground's surface or the sea floor.
                pitch = Math.max(-0.6D, Math.min(0.6D, pitch * 0.8D + (this.rand.nextDouble() - 0.4D) * 0.2D));
                if (posY < 8.0D) {
                    pitch = Math.abs(pitch);
                }
                this.carve(primer, x, z, posX, posY, posZ, radius, radius * 0.75D);
            }
        }
    }

    /**
     * Digs the cells of chunk x, z inside the ellipsoid around (centerX, centerY, centerZ), each column
     * from the top down. foundTop tells digBlock whether the column's dug span opened to air above.
     */
    private void carve(ChunkPrimer primer, int x, int z, double centerX, double centerY, double centerZ,
                       double horizontal, double vertical) {
        int minX = Math.max(MathHelper.func_76128_c(centerX - horizontal) - x * 16, 0);
        int maxX = Math.min(MathHelper.func_76128_c(centerX + horizontal) - x * 16, 15);
        int minZ = Math.max(MathHelper.func_76128_c(centerZ - horizontal) - z * 16, 0);
        int maxZ = Math.min(MathHelper.func_76128_c(centerZ + horizontal) - z * 16, 15);
        int minY = Math.max(MathHelper.func_76128_c(centerY - vertical), 1);
        int maxY = Math.min(MathHelper.func_76128_c(centerY + vertical), 250);
        for (int localX = minX; localX <= maxX; localX++) {
            double dx = (x * 16 + localX + 0.5D - centerX) / horizontal;
            for (int localZ = minZ; localZ <= maxZ; localZ++) {
                double dz = (z * 16 + localZ + 0.5D - centerZ) / horizontal;
                if (dx * dx + dz * dz >= 1.0D) {
                    continue;
                }
                boolean first = true;
                boolean foundTop = false;
                for (int y = maxY; y >= minY; y--) {
                    double dy = (y + 0.5D - centerY) / vertical;
                    if (dx * dx + dy * dy + dz * dz >= 1.0D) {
                        continue;
                    }
                    IBlockState state = primer.func_177856_a(localX, y, localZ);
                    IBlockState up = primer.func_177856_a(localX, y + 1, localZ);
                    if (first) {
                        foundTop = up.func_177230_c() == Blocks.field_150350_a;
                        first = false;
                    }
                    this.digBlock(primer, localX, y, localZ, x, z, foundTop, state, up);
                }
            }
        }
    }

    /** Carves one cell of the primer (local x, y, z of chunk chunkX, chunkZ). */
    protected void digBlock(ChunkPrimer data, int x, int y, int z, int chunkX, int chunkZ, boolean foundTop,
                            IBlockState state, IBlockState up) {
        if (this.canReplaceBlock(state, up)) {
            data.func_177855_a(x, y, z, Blocks.field_150350_a.func_176223_P());
        }
    }

    protected boolean canReplaceBlock(IBlockState state, IBlockState up) {
        Material material = state.func_185904_a();
        if (material == Material.field_151576_e || material == Material.field_151578_c) {
            return true;
        }
        return material == Material.field_151595_p && up.func_185904_a() != Material.field_151586_h;
    }
}
