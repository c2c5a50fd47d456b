// Stand-in for Minecraft 1.12.2's net.minecraft.world.IWorldEventListener: what a world tells its
// listeners (on a server the tracker that sends changes to clients, on a client the world renderer):
// a block changed, a range needs redrawing, a sound or a particle.
package net.minecraft.world;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;

public interface IWorldEventListener {

    void notifyBlockUpdate(World world, BlockPos pos, IBlockState oldState, IBlockState newState, int flags);

    void markBlockRangeForRenderUpdate(BlockPos rangeMin, BlockPos rangeMax);

    void playSoundToAllNearExcept(@Nullable EntityPlayer player, SoundEvent sound, SoundCategory category,
            double x, double y, double z, float volume, float pitch);

    void spawnParticle(EnumParticleTypes type, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed, int... parameters);
}
