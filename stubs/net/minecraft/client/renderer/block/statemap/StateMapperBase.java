// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.statemap.StateMapperBase: a
// state mapper that asks its subclass for the model location of each valid state of the block.
package net.minecraft.client.renderer.block.statemap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;

public abstract class StateMapperBase implements IStateMapper {

    protected Map<IBlockState, ModelResourceLocation> field_178133_b = new LinkedHashMap<IBlockState, ModelResourceLocation>();

    @Override
    public Map<IBlockState, ModelResourceLocation> func_178130_a(Block blockIn) {
        for (IBlockState state : blockIn.func_176194_O().getValidStates()) {
            this.field_178133_b.put(state, this.func_178132_a(state));
        }
        return this.field_178133_b;
    }

    protected abstract ModelResourceLocation func_178132_a(IBlockState state);
}
