// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandSummon: `/summon <entity> <x> <y> <z>`
// makes an entity of a registered type (by its registry name, e.g. minecraft:pig) and spawns it at the
// position; a whole-number x or z means the middle of that block, as for vanilla coordinates.
package net.minecraft.command;

import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class CommandSummon extends CommandBase {

    @Override
    public String func_71517_b() {
        return "summon";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.summon.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 4) {
            throw new WrongUsageException("commands.summon.usage");
        }
        EntityEntry entry = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(args[0]));
        if (entry == null) {
            throw new CommandException("commands.summon.failed");
        }
        double x = coordinate(args[1], true);
        double y = coordinate(args[2], false);
        double z = coordinate(args[3], true);
        World world = sender.func_130014_f_();
        Entity entity;
        try {
            entity = entry.getEntityClass().getConstructor(World.class).newInstance(world);
        } catch (ReflectiveOperationException e) {
            throw new CommandException("commands.summon.failed");
        }
        entity.setPositionAndRotation(x, y, z, 0.0F, 0.0F);
        world.func_72838_d(entity);
        sender.func_145747_a(new TextComponentTranslation("commands.summon.success"));
    }

    private static double coordinate(String input, boolean centred) throws NumberInvalidException {
        try {
            return Double.parseDouble(input) + (centred && !input.contains(".") ? 0.5D : 0.0D);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
    }
}
