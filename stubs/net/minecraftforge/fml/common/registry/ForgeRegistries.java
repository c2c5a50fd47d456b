// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.registry.ForgeRegistries: the game's
// registries. The vanilla blocks, items and sounds (and the pig, the stand-in's one vanilla entity)
// are in them from the start, as after bootstrap.
package net.minecraftforge.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.entity.passive.EntityPig;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<Block>(Block.class);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<Item>(Item.class);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<SoundEvent>(SoundEvent.class);
    public static final IForgeRegistry<EntityEntry> ENTITIES = new ForgeRegistry<EntityEntry>(EntityEntry.class);

    static {
        for (Block block : Blocks.all()) {
            BLOCKS.register(block);
        }
        for (Item item : Items.all()) {
            ITEMS.register(item);
        }
        for (SoundEvent sound : SoundEvents.all()) {
            SOUND_EVENTS.register(sound);
        }
        ENTITIES.register(EntityEntryBuilder.create().entity(EntityPig.class)
                .id(new ResourceLocation("minecraft", "pig"), 90).name("Pig").build());
    }

    private ForgeRegistries() {
    }
}
