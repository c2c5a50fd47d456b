/*
 * Turns the vanilla sponge into a block with a TileEntitySponge that absorbs, stores and releases
 * finite fluid levels when spongeUseFiniteLogic is on. Placement sets a pending absorption check
 * on the tile entity and schedules a tick. A neighbor change absorbs at once if the neighbor is a
 * finite fluid. The tick runs the pending check once any blocking period has passed, then advances
 * drying. An empty main-hand click releases stored water, and harvesting a sponge that holds
 * levels drops an item carrying them in BlockEntityTag.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntitySponge;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockSponge;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.stats.StatList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockSponge.class)
public abstract class MixinBlockSponge extends Block {

    protected MixinBlockSponge() {
        super(Material.field_151583_m);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void init(CallbackInfo info) {
        // Runs at the end of every sponge constructor, before any config is checked; the config is
        // tested later inside each callback instead.
        this.func_149675_a(true);
    }

    @Override
    @Unique
    public boolean hasTileEntity(IBlockState state) {
        // Every sponge state reports a tile entity regardless of state or config, so a
        // TileEntitySponge exists even with the finite option off.
        return true;
    }

    @Unique
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileEntitySponge();
    }

    @Inject(
            method = "func_176213_c",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void onBlockAdded(World world, BlockPos pos, IBlockState state, CallbackInfo ci) {
        if (!FiniteFluidLogic.spongeUseFiniteLogic) {
            return;
        }

        TileEntity tileEntity = world.func_175625_s(pos);
        if (tileEntity instanceof TileEntitySponge) {
            ((TileEntitySponge) tileEntity).requestAbsorptionCheck();
        }

        // Absorption is deferred to a tick scheduled one tick ahead instead of running during
        // placement, and the cancel skips the rest of the vanilla method.
        world.func_175684_a(pos, this, 1);
        ci.cancel();
    }

    @Inject(
            method = "func_189540_a",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void neighborChanged(
            IBlockState state,
            World world,
            BlockPos pos,
            Block neighborBlock,
            BlockPos neighborPos,
            CallbackInfo ci
    ) {
        if (!FiniteFluidLogic.spongeUseFiniteLogic) {
            return;
        }

        // Absorption is attempted only when the changed neighbor is a finite fluid block, read
        // through RealisticFiniteFluidFunctions.
        if (RealisticFiniteFluidFunctions.getBlock(world, neighborPos, null) instanceof IRealisticFiniteFluid) {
            FluidWorldInteractions.SpongeAbsorption.tryAbsorb(world, pos);
        }

        // A wet sponge reschedules itself one tick ahead so drying keeps advancing while it holds
        // water.
        if (FluidWorldInteractions.SpongeAbsorption.isWet(state)) {
            world.func_175684_a(pos, this, 1);
        }

        ci.cancel();
    }

    @Unique
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        if (!FiniteFluidLogic.spongeUseFiniteLogic || world.field_72995_K) {
            return;
        }

        TileEntity tileEntity = world.func_175625_s(pos);
        if (!(tileEntity instanceof TileEntitySponge)) {
            return;
        }

        TileEntitySponge sponge = (TileEntitySponge) tileEntity;
        // While a check is pending but absorption is still blocked, the tick is rescheduled one
        // tick past the remaining time, for example 5 blocked ticks schedules in 6. Otherwise the
        // request is consumed before tryAbsorb so that it is handled only once.
        if (sponge.isAbsorptionCheckPending()) {
            long remainingBlockedTicks = sponge.getAbsorptionBlockedRemainingTicks();
            if (remainingBlockedTicks > 0L) {
                world.func_175684_a(pos, this, (int) remainingBlockedTicks + 1);
            } else {
                sponge.consumeAbsorptionCheckRequest();
                FluidWorldInteractions.SpongeAbsorption.tryAbsorb(world, pos);
            }
        }
        // Drying advances on every server tick that reaches this point, whether or not absorption
        // ran.
        FluidWorldInteractions.SpongeAbsorption.updateDrying(world, pos, sponge);
    }

    @Unique
    public boolean func_180639_a(
            World world,
            BlockPos pos,
            IBlockState state,
            EntityPlayer player,
            EnumHand hand,
            EnumFacing facing,
            float hitX,
            float hitY,
            float hitZ
    ) {
        if (!FiniteFluidLogic.spongeUseFiniteLogic) {
            return false;
        }

        // Only an empty main hand interacts. The client returns the state's field_176313_a value
        // without touching storage, while the server result comes from releaseWater.
        if (hand == EnumHand.MAIN_HAND && player.func_184586_b(hand).func_190926_b()) {
            if (world.field_72995_K) {
                return state.func_177229_b(BlockSponge.field_176313_a);
            }

            return FluidWorldInteractions.SpongeAbsorption.releaseWater(world, pos, facing);
        }

        return false;
    }

    @Override
    @Unique
    public void func_180657_a(
            World world,
            EntityPlayer player,
            BlockPos pos,
            IBlockState state,
            @Nullable TileEntity tileEntity,
            ItemStack tool
    ) {
        // Preserve stored finite water across harvest/breaking by baking it into item NBT.
        if (FiniteFluidLogic.spongeUseFiniteLogic
                && tileEntity instanceof TileEntitySponge
                && ((TileEntitySponge) tileEntity).getStoredConceptualLevels() > 0) {
            // This branch replaces the Block harvest, so it applies the stat increment and the
            // 0.005 exhaustion itself before dropping its own stack.
            player.func_71029_a(StatList.func_188055_a(this));
            player.func_71020_j(0.005F);

            // Item metadata is 1 when field_176313_a is true and 0 otherwise. A sponge holding 5
            // levels drops with StoredLevels 5 under BlockEntityTag.
            ItemStack spongeStack = new ItemStack(Blocks.field_150360_v, 1, state.func_177229_b(BlockSponge.field_176313_a) ? 1 : 0);
            NBTTagCompound blockEntityTag = new NBTTagCompound();
            blockEntityTag.func_74768_a("StoredLevels", ((TileEntitySponge) tileEntity).getStoredConceptualLevels());
            spongeStack.func_77983_a("BlockEntityTag", blockEntityTag);

            // Drop the sponge carrying its stored levels.
            this.func_180635_a(world, pos, spongeStack);
            return;
        }

        // Empty sponges, other tile entities and the disabled option all fall through to the
        // normal Block harvest.
        super.func_180657_a(world, player, pos, state, tileEntity, tool);
    }
}
