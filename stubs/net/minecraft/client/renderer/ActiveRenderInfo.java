// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.ActiveRenderInfo: where the camera
// is. The viewpoint is the entity's interpolated eye position (there is no camera matrix offset
// here), and the state at the viewpoint is the block state there as the block reports it to a
// viewer. The mod's MixinActiveRenderInfo overwrites func_186703_a.
package net.minecraft.client.renderer;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class ActiveRenderInfo {

    /** The entity's eye position, interpolated between its last and current tick positions. */
    public static Vec3d func_178806_a(Entity entityIn, double partialTicks) {
        double x = entityIn.field_70142_S + (entityIn.field_70165_t - entityIn.field_70142_S) * partialTicks;
        double y = entityIn.field_70137_T + (entityIn.field_70163_u - entityIn.field_70137_T) * partialTicks;
        double z = entityIn.field_70136_U + (entityIn.field_70161_v - entityIn.field_70136_U) * partialTicks;
        return new Vec3d(x, y + entityIn.func_70047_e(), z);
    }

    public static IBlockState func_186703_a(World worldIn, Entity entityIn, float partialTicks) {
        Vec3d viewpoint = func_178806_a(entityIn, partialTicks);
        BlockPos viewpointPos = new BlockPos(viewpoint);
        IBlockState state = worldIn.func_180495_p(viewpointPos);
        return state.func_177230_c().getStateAtViewpoint(state, worldIn, viewpointPos, viewpoint);
    }
}
