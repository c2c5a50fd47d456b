package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.events.FluidEventHandler;

import net.minecraft.block.BlockPistonBase;
import net.minecraft.block.state.BlockPistonStructureHelper;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockPistonBase.class)
public abstract class MixinBlockPistonBase {

    @Inject(
            method = "func_176319_a",
            at = @At("HEAD"),
            remap = false,
            require = 1
    )
    private void rffQueueFluidsBeforePush(
            World worldIn,
            BlockPos pos,
            EnumFacing direction,
            boolean extending,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Displacement is queued on the server only.
        if (worldIn.field_72995_K) {
            return;
        }

        // Only extension is pre-scanned here. Cells in front of the piston are queued by the event
        // hook below.
        if (!extending) {
            return;
        }

        // Helper encapsulates vanilla push rules:
        // - piston anchor blocks are not movable
        // - > 12 block push limit fails
        BlockPistonStructureHelper structureHelper = new BlockPistonStructureHelper(worldIn, pos, direction, extending);

        // If the push cannot happen, nothing is queued, so a blocked piston displaces no fluid.
        if (!structureHelper.func_177253_a()) {
            return;
        }

        // Queue each block the push will destroy for fluid displacement
        for (BlockPos destroyedPos : structureHelper.func_177252_d()) {
            // Runs at HEAD, before vanilla removes these blocks, so their fluid is still in the
            // world when queued.
            FluidEventHandler.FluidDisplacement.queueFromWorld(worldIn, destroyedPos);
        }
    }

    @Inject(
            // Queue the fluid in front of the piston before vanilla handles the event
            method = "func_189539_a",
            at = @At("HEAD"),
            remap = false,
            require = 1
    )
    private void rffQueueFluidInHead(
            IBlockState state,
            World worldIn,
            BlockPos pos,
            int id,
            int param,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (worldIn.field_72995_K) {
            return;
        }

        // only handle piston action events 1 and 2
        if (id != 1 && id != 2) {
            return;
        }

        // pos is the piston itself. The single cell in front along its facing is queued before
        // vanilla handles events 1 and 2.
        EnumFacing facing = state.func_177229_b(BlockPistonBase.field_176387_N);

        // cell directly in front of the piston
        BlockPos frontPos = pos.func_177972_a(facing);

        FluidEventHandler.FluidDisplacement.queueFromWorld(worldIn, frontPos);
    }
}
