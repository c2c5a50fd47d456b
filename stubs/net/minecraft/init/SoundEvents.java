// Stand-in for Minecraft 1.12.2's net.minecraft.init.SoundEvents: the vanilla sound events the mod plays,
// each named by its sound id.
package net.minecraft.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

public class SoundEvents {
    private static final List<SoundEvent> ALL = new ArrayList<SoundEvent>();

    /** anvil use (pipe repaired) */
    public static final SoundEvent field_187698_i = register("block.anvil.use");
    /** bucket emptied (sponge releases water) */
    public static final SoundEvent field_187624_K = register("item.bucket.empty");
    /** fire extinguished (fluids mixing) */
    public static final SoundEvent field_187646_bt = register("block.fire.extinguish");
    /** burning entity put out */
    public static final SoundEvent field_187541_bC = register("entity.generic.extinguish_fire");
    /** glass break */
    public static final SoundEvent field_187561_bM = register("block.glass.break");
    /** glass hit */
    public static final SoundEvent field_187565_bO = register("block.glass.hit");
    /** iron trapdoor close */
    public static final SoundEvent field_187614_cJ = register("block.iron_trapdoor.close");
    /** iron trapdoor open */
    public static final SoundEvent field_187617_cK = register("block.iron_trapdoor.open");
    /** lava ambient */
    public static final SoundEvent field_187656_cX = register("block.lava.ambient");
    /** lava pop */
    public static final SoundEvent field_187662_cZ = register("block.lava.pop");
    /** lever click */
    public static final SoundEvent field_187750_dc = register("block.lever.click");
    /** stone button click */
    public static final SoundEvent field_187839_fV = register("block.stone_button.click_on");
    /** water ambient (flowing water) */
    public static final SoundEvent field_187917_gq = register("block.water.ambient");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        SoundEvent event = new SoundEvent(new ResourceLocation("minecraft", name));
        event.setRegistryName("minecraft", name);
        ALL.add(event);
        return event;
    }

    /** Every sound event above (for the registries). */
    public static List<SoundEvent> all() {
        return Collections.unmodifiableList(ALL);
    }
}
