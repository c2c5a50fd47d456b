// Stand-in for Minecraft 1.12.2's net.minecraft.entity.passive.EntityPig, as the plain mob the console
// can summon (`/summon minecraft:pig x y z`): a 0.9 block living entity whose only behaviour is the
// one every land mob has in water: while it is in water it keeps jumping, so it swims up and floats.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityPig extends EntityLivingBase {
    public EntityPig(World world) {
        super(world);
        this.func_70105_a(0.9F, 0.9F);
    }

    @Override
    protected void func_70626_be() {
        this.isJumping = this.func_70090_H();
    }
}
