// Stand-in console verb (no vanilla counterpart) for what a furnace shows when an item is put in it:
// `/smelt <item> [meta]` looks the item up in the smelting recipes the mods added (the first whose
// input has the same item and metadata, or any metadata for a wildcard input) and answers what comes
// out, or that nothing smelts from it.
package net.minecraft.command;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.translation.LanguageMap;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.oredict.OreDictionary;

public class CommandSmelt extends CommandBase {
    static {
        LanguageMap.inject(new ByteArrayInputStream(String.join("\n",
                "commands.smelt.usage=/smelt <item> [meta]",
                "commands.smelt.result=A furnace turns %s into %s (%s xp)",
                "commands.smelt.nothing=Nothing smelts from %s").getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String func_71517_b() {
        return "smelt";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.smelt.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1 && args.length != 2) {
            throw new WrongUsageException("commands.smelt.usage");
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(args[0]));
        if (item == null) {
            throw new CommandException("commands.give.item.notFound", args[0]);
        }
        ItemStack input = new ItemStack(item, 1, args.length == 2 ? func_175764_a(args[1], 0, Short.MAX_VALUE) : 0);
        for (GameRegistry.SmeltingRecipe recipe : GameRegistry.getSmeltingRecipes()) {
            if (OreDictionary.itemMatches(recipe.input, input, false)) {
                sender.func_145747_a(new TextComponentTranslation("commands.smelt.result", input, recipe.output,
                        recipe.experience));
                return;
            }
        }
        sender.func_145747_a(new TextComponentTranslation("commands.smelt.nothing", input));
    }
}
