// Stand-in for Minecraft 1.12.2's net.minecraft.block.state.BlockPistonStructureHelper: works out which
// blocks a piston move would shift and which it would break. A push takes the line of blocks in front
// of the piston up to the first air; blocks whose material breaks on push end the line and are broken;
// immovable blocks (piston material, unbreakable blocks, blocks with a tile entity) stop the move; more
// than 12 blocks stop it too. A retraction pulls the single block two cells in front.
package net.minecraft.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockPistonStructureHelper {
    private static final int PUSH_LIMIT = 12;

    private final World world;
    private final BlockPos pistonPos;
    private final BlockPos blockToMove;
    private final EnumFacing moveDirection;
    private final boolean extending;
    private final List<BlockPos> toMove = new ArrayList<BlockPos>();
    private final List<BlockPos> toDestroy = new ArrayList<BlockPos>();

    public BlockPistonStructureHelper(World world, BlockPos pistonPos, EnumFacing pistonFacing, boolean extending) {
        this.world = world;
        this.pistonPos = pistonPos;
        this.extending = extending;
        if (extending) {
            this.moveDirection = pistonFacing;
            this.blockToMove = pistonPos.func_177972_a(pistonFacing);
        } else {
            this.moveDirection = pistonFacing.func_176734_d();
            this.blockToMove = pistonPos.offset(pistonFacing, 2);
        }
    }

    /** canMove: fills the move and destroy lists; false when the move is blocked */
    public boolean func_177253_a() {
        this.toMove.clear();
        this.toDestroy.clear();
        BlockPos pos = this.blockToMove;
        while (true) {
            if (pos.equals(this.pistonPos)) return !this.extending || this.toMove.isEmpty();
            if (pos.func_177956_o() < 0 || pos.func_177956_o() >= 256) return false;
            IBlockState state = this.world.func_180495_p(pos);
            Material material = state.func_185904_a();
            if (material == Material.field_151579_a) return true;
            if (material.isDestroyedByPush()) {
                if (this.extending) this.toDestroy.add(pos);
                return true;
            }
            if (material.isImmovable() || state.func_177230_c().hasTileEntity(state)
                    || state.func_177230_c().getBlockHardness(state, this.world, pos) < 0.0F) {
                return !this.extending && this.toMove.isEmpty();
            }
            this.toMove.add(pos);
            if (this.toMove.size() > PUSH_LIMIT) return false;
            if (!this.extending) return true;
            pos = pos.func_177972_a(this.moveDirection);
        }
    }

    /** The blocks that move, nearest to the piston first. */
    public List<BlockPos> getBlocksToMove() {
        return this.toMove;
    }

    /** getBlocksToDestroy */
    public List<BlockPos> func_177252_d() {
        return this.toDestroy;
    }

    public EnumFacing getMoveDirection() {
        return this.moveDirection;
    }
}
