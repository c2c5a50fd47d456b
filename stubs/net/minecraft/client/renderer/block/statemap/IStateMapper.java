// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.statemap.IStateMapper: maps
// every state of a block to its model location.
package net.minecraft.client.renderer.block.statemap;

import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;

public interface IStateMapper {

    Map<IBlockState, ModelResourceLocation> func_178130_a(Block blockIn);
}
