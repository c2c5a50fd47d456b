// Stand-in for Minecraft 1.12.2's net.minecraft.entity.player.EntityPlayer: a living entity with a
// name (its offline id follows from the name), capabilities, statistics and exhaustion counters, the
// permission to edit blocks, and besides its hands a main inventory of 36 slots (kept as a list).
package net.minecraft.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.StatBase;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase {
    private final String name;
    /** capabilities */
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final Map<StatBase, Integer> stats = new HashMap<StatBase, Integer>();
    private float exhaustion;
    private final List<ItemStack> inventory = new ArrayList<ItemStack>();

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
        this.entityUniqueID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.func_70105_a(0.6F, 1.8F);
    }

    /** The stacks in the main inventory (not the hands), in the order they came. */
    public List<ItemStack> getInventory() {
        return this.inventory;
    }

    /**
     * Puts the stack into the main inventory: first onto equal stacks with room, then into a free
     * slot of the 36. What is left stays in the stack; true when all of it went in.
     */
    public boolean addToInventory(ItemStack stack) {
        for (ItemStack slot : this.inventory) {
            if (stack.func_190926_b()) {
                break;
            }
            if (slot.isItemEqual(stack) && ItemStack.areItemStackTagsEqual(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.func_190918_g(moved);
                }
            }
        }
        this.inventory.removeIf(ItemStack::func_190926_b);
        if (!stack.func_190926_b() && this.inventory.size() < 36) {
            this.inventory.add(stack.func_77979_a(stack.getCount()));
        }
        return stack.func_190926_b();
    }

    /** getEyeHeight: a standing player's eyes. */
    @Override
    public float func_70047_e() {
        return 1.62F;
    }

    /** isSpectator */
    public abstract boolean func_175149_v();

    /** isCreative */
    public abstract boolean func_184812_l_();

    /** isUser: whether this player is the one the local client controls. */
    public boolean func_175144_cb() {
        return false;
    }

    @Override
    public String func_70005_c_() {
        return this.name;
    }

    /** sendStatusMessage: a player with nowhere to show it drops it. */
    public void func_146105_b(ITextComponent component, boolean actionBar) {
    }

    /** canPlayerEdit: whether the player may change the block at pos from that side with that stack. */
    public boolean func_175151_a(BlockPos pos, EnumFacing facing, ItemStack stack) {
        return this.field_71075_bZ.allowEdit;
    }

    /** addStat: counts one more for the statistic. */
    public void func_71029_a(@Nullable StatBase stat) {
        if (stat != null) {
            Integer old = this.stats.get(stat);
            this.stats.put(stat, old == null ? 1 : old + 1);
        }
    }

    public int getStat(StatBase stat) {
        Integer value = this.stats.get(stat);
        return value == null ? 0 : value;
    }

    /** addExhaustion */
    public void func_71020_j(float amount) {
        if (!this.field_71075_bZ.field_75098_d) {
            this.exhaustion += amount;
        }
    }

    public float getExhaustion() {
        return this.exhaustion;
    }

    /** isPushedByWater: not while flying. */
    @Override
    public boolean func_96092_aw() {
        return !this.field_71075_bZ.isFlying;
    }

    @Override
    public SoundCategory func_184176_by() {
        return SoundCategory.PLAYERS;
    }
}
