// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.color.BlockColors: the registry of
// block colour handlers. A block without a handler gets -1 (white, no tint). The game's own
// registrations are reduced to the water blocks, which take the biome water colour.
package net.minecraft.client.renderer.color;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.biome.BiomeColorHelper;

public class BlockColors {

    private final Map<Block, IBlockColor> blockColorMap = new IdentityHashMap<Block, IBlockColor>();

    /** A registry holding the game's own handlers (here: water). */
    public static BlockColors init() {
        BlockColors blockColors = new BlockColors();
        blockColors.func_186722_a(new IBlockColor() {
            @Override
            public int func_186720_a(IBlockState state, @Nullable IBlockAccess worldIn, @Nullable BlockPos pos, int tintIndex) {
                return worldIn != null && pos != null ? BiomeColorHelper.func_180288_c(worldIn, pos) : -1;
            }
        }, Blocks.field_150355_j, Blocks.field_150358_i);
        return blockColors;
    }

    public int func_186724_a(IBlockState state, @Nullable IBlockAccess blockAccess, @Nullable BlockPos pos, int renderPass) {
        IBlockColor blockColor = this.blockColorMap.get(state.func_177230_c());
        return blockColor == null ? -1 : blockColor.func_186720_a(state, blockAccess, pos, renderPass);
    }

    public void func_186722_a(IBlockColor blockColor, Block... blocksIn) {
        for (Block block : blocksIn) {
            this.blockColorMap.put(block, blockColor);
        }
    }
}
