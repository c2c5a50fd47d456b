package com.fenrotix.realisticfinitefluids.mixin.earlymixins.basefluidsmixins;

import com.fenrotix.realisticfinitefluids.compat.FluidCompat;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockFluidRenderer;
import net.minecraft.client.renderer.BlockRendererDispatcher;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vanilla water and lava keep the LIQUID render type, so the game hands them to its own fluid
 * renderer, which reads only the metadata. They are drawn here instead through the finite fluid
 * model baked for their fluid, with their extended state (corner heights, colour, flow).
 */
@Mixin(BlockFluidRenderer.class)
public abstract class MixinBlockFluidRenderer {

    @Inject(method = "func_178270_a", remap = false, at = @At("HEAD"), cancellable = true)
    private void rff$renderThroughFiniteFluidModel(IBlockAccess world, IBlockState state, BlockPos pos, BufferBuilder buffer,
                                                   CallbackInfoReturnable<Boolean> cir) {
        BlockRendererDispatcher dispatcher = Minecraft.func_71410_x().func_175602_ab();
        IBakedModel model = dispatcher.func_175023_a().func_178126_b()
                .func_174953_a(FluidCompat.fluidModelLocation(((IRealisticFiniteFluid) state.func_177230_c()).getFluid()));
        IBlockState extended = state.func_177230_c().getExtendedState(state, world, pos);
        cir.setReturnValue(dispatcher.func_175019_b().func_178267_a(world, model, extended, pos, buffer, true));
    }
}
