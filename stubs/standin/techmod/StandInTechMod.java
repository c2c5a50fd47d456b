// Stand-in for another installed tech mod, as a player of this mod would have one: it adds bronze and
// steel nuggets under the ore names "nuggetBronze" and "nuggetSteel" (Forge itself lists only the
// vanilla iron nugget), and a battery item that holds Forge Energy (a new one comes charged; what it
// holds is kept in the stack's NBT under "Energy").
package standin.techmod;

import javax.annotation.Nullable;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.energy.CapabilityEnergy;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.oredict.OreDictionary;

/**
 * preInit subscribes this instance to the event bus, so the item registry event reaches
 * registerItems and the two nuggets and battery get registered; init then files the nuggets under
 * their ore names. Each battery stack gets a BatteryStorage as its capability provider. It starts
 * from the stack's "Energy" tag, or full at 100000 FE when there is none. It writes its energy
 * back to that tag after every non-simulated receive or extract, so a later provider built for the
 * same stack resumes from the stored amount.
 */
@Mod(modid = StandInTechMod.MODID, name = "Stand-in tech parts", version = "1.0")
public class StandInTechMod {
    public static final String MODID = "standintech";
    public static final int BATTERY_CAPACITY = 100000;

    public static final Item BRONZE_NUGGET = named(new Item(), "bronze_nugget");
    public static final Item STEEL_NUGGET = named(new Item(), "steel_nugget");
    public static final Item BATTERY = named(new Battery(), "battery");

    private static Item named(Item item, String name) {
        item.setRegistryName(MODID, name);
        item.func_77655_b(MODID + "." + name);
        return item;
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(BRONZE_NUGGET);
        event.getRegistry().register(STEEL_NUGGET);
        event.getRegistry().register(BATTERY);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        OreDictionary.registerOre("nuggetBronze", BRONZE_NUGGET);
        OreDictionary.registerOre("nuggetSteel", STEEL_NUGGET);
    }

    /** One battery per stack; it gives and takes up to 10000 FE per call. */
    public static class Battery extends Item {
        public Battery() {
            this.func_77625_d(1);
        }

        @Override
        public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable NBTTagCompound nbt) {
            return new BatteryStorage(stack);
        }
    }

    private static class BatteryStorage extends EnergyStorage implements ICapabilityProvider {
        private final ItemStack stack;

        BatteryStorage(ItemStack stack) {
            super(BATTERY_CAPACITY, 10000, 10000, stack.hasTagCompound() && stack.getTagCompound().func_74764_b("Energy")
                    ? stack.getTagCompound().func_74762_e("Energy") : BATTERY_CAPACITY);
            this.stack = stack;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return this.save(super.receiveEnergy(maxReceive, simulate), simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return this.save(super.extractEnergy(maxExtract, simulate), simulate);
        }

        private int save(int moved, boolean simulate) {
            if (!simulate) {
                if (!this.stack.hasTagCompound()) {
                    this.stack.setTagCompound(new NBTTagCompound());
                }
                this.stack.getTagCompound().func_74768_a("Energy", this.energy);
            }
            return moved;
        }

        @Override
        public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
            return capability == CapabilityEnergy.ENERGY;
        }

        @Nullable
        @Override
        public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
            return capability == CapabilityEnergy.ENERGY ? CapabilityEnergy.ENERGY.cast(this) : null;
        }
    }
}
