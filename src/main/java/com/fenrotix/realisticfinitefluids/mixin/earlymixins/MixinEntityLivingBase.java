/*
 * Makes living entities treat a puddle as dry for movement and jumping. Both redirected calls to
 * func_70090_H, in func_191986_a and func_70636_d, return false whenever
 * RealisticFiniteFluidFunctions.isOnlyStandingInPuddle reports true for the entity.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(EntityLivingBase.class)
public abstract class MixinEntityLivingBase {

    private static int rff$debugCount = 0;

    @Redirect(
        method = "func_191986_a",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/entity/EntityLivingBase;func_70090_H()Z"  // isInWater
        )
    )
    private boolean isInWaterForTravel(EntityLivingBase entity) {
        boolean inWater = entity.func_70090_H();
        boolean puddle = RealisticFiniteFluidFunctions.isOnlyStandingInPuddle(entity);

        // Both checks are evaluated on every call here, unlike the short-circuited form in
        // isInWaterForJump.
        return inWater && !puddle;
    }

    /**
     * With require set to 0 the mixin still applies if this call site is not found, and jump
     * handling then keeps the unmodified check.
     */
    @Redirect(
        method = "func_70636_d",
        remap = false,
        require = 0,  // Optional
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/entity/EntityLivingBase;func_70090_H()Z"
        )
    )
    private boolean isInWaterForJump(EntityLivingBase entity) {
        return entity.func_70090_H() && !RealisticFiniteFluidFunctions.isOnlyStandingInPuddle(entity);
    }
}
