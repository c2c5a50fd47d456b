// Stand-in for Minecraft 1.12.2's net.minecraft.command.ServerCommandManager (with its CommandHandler):
// the server's commands by name. It runs a typed line ("/name args", the slash optional) for a sender
// and answers errors as vanilla does: an unknown name, a missing permission, a wrong usage ("Usage:"
// and the command's usage text) or another CommandException (its translated message). The vanilla
// commands here are /setblock, /fill, /stop, /give, /tp, /clear and /execute, plus the stand-in's
// console verbs /tick, /inspect, /fluidhandler, /energy, /smelt, and the player's /use, /useitem and
// /break; /summon spawns an entity.
// It holds the few vanilla language keys these need (and the names of the vanilla items).
package net.minecraft.command;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.translation.LanguageMap;

public class ServerCommandManager {
    private static final String VANILLA_KEYS = String.join("\n",
            "commands.generic.usage=Usage: %s",
            "commands.generic.notFound=Unknown command",
            "commands.generic.permission=No permission for this command",
            "commands.generic.exception=The command failed with an error (see the log)",
            "commands.generic.num.invalid=%s is not a number",
            "commands.generic.num.tooSmall=%s is too small, it must be at least %s",
            "commands.generic.num.tooBig=%s is too big, it must be at most %s",
            "commands.generic.player.unspecified=This command needs a player",
            "commands.give.block.notFound=Unknown block %s",
            "commands.setblock.usage=/setblock <x> <y> <z> <block> [meta]",
            "commands.setblock.success=Block placed",
            "commands.setblock.noChange=The block is already there",
            "commands.setblock.outOfWorld=Outside the world",
            "commands.fill.usage=/fill <x1> <y1> <z1> <x2> <y2> <z2> <block> [meta]",
            "commands.fill.success=%s blocks filled",
            "commands.fill.failed=No blocks changed",
            "commands.fill.tooManyBlocks=Too many blocks: %s (at most %s)",
            "commands.stop.usage=/stop",
            "commands.stop.start=Stopping the server",
            "commands.tick.usage=/tick <count>",
            "commands.tick.success=Ran %s ticks (world time %s)",
            "commands.inspect.usage=/inspect <x> <y> <z>",
            "commands.summon.usage=/summon <entity> <x> <y> <z>",
            "commands.summon.success=Object successfully summoned",
            "commands.summon.failed=Unable to summon object",
            "commands.give.usage=/give [Player] <item> [count] [meta]",
            "commands.give.item.notFound=There is no such item with name %s",
            "commands.give.success=Given %s * %s to %s",
            "commands.tp.usage=/tp <x> <y> <z> [yaw pitch]",
            "commands.tp.success.coordinates=Teleported %s to %s, %s, %s",
            "commands.use.usage=/use <x> <y> <z> <face> [sneak] [hitX hitY hitZ]",
            "commands.useitem.usage=/useitem [sneak]",
            "commands.break.usage=/break <x> <y> <z>",
            "commands.clear.usage=/clear",
            "commands.clear.success=Cleared the inventory of %s, removing %s items",
            "item.bucket.name=Bucket",
            "item.water_bucket.name=Water Bucket",
            "item.lava_bucket.name=Lava Bucket",
            "item.redstone.name=Redstone",
            "item.iron_ingot.name=Iron Ingot",
            "item.iron_nugget.name=Iron Nugget",
            "tile.water.name=Water",
            "tile.lava.name=Lava");

    static {
        // These fixed English texts go into the translation table here, where vanilla reads them
        // from its language files.
        LanguageMap.inject(new ByteArrayInputStream(VANILLA_KEYS.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Keyed by command name only; vanilla's command map also holds each command's aliases.
     */
    private final Map<String, ICommand> commands = new TreeMap<String, ICommand>();

    public ServerCommandManager() {
        this.registerCommand(new CommandSetBlock());
        this.registerCommand(new CommandFill());
        this.registerCommand(new CommandStop());
        this.registerCommand(new CommandTick());
        this.registerCommand(new CommandInspect());
        this.registerCommand(new CommandSummon());
        this.registerCommand(new CommandGive());
        this.registerCommand(new CommandTp());
        this.registerCommand(new CommandUse());
        this.registerCommand(new CommandUseItem());
        this.registerCommand(new CommandBreak());
        this.registerCommand(new CommandClearInventory());
        this.registerCommand(new CommandEnergy());
        this.registerCommand(new CommandSmelt());
        this.registerCommand(new CommandFluidHandler());
        this.registerCommand(new CommandExecute());
        this.registerCommand(new CommandSaveAll());
        this.registerCommand(new CommandTickets());
    }

    public ICommand registerCommand(ICommand command) {
        this.commands.put(command.func_71517_b(), command);
        return command;
    }

    /** getCommands: by name. */
    public Map<String, ICommand> func_71555_a() {
        return this.commands;
    }

    /** executeCommand: runs a typed line; 1 when the command ran without error, else 0. */
    public int func_71556_a(ICommandSender sender, String rawCommand) {
        String line = rawCommand.trim();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        // Runs of spaces count as one separator, while vanilla splits on each single space.
        String[] parts = line.split(" +");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        ICommand command = this.commands.get(parts[0]);
        MinecraftServer server = sender.func_184102_h();
        if (command == null) {
            error(sender, new TextComponentTranslation("commands.generic.notFound"));
        } else if (!command.func_184882_a(server, sender)) {
            error(sender, new TextComponentTranslation("commands.generic.permission"));
        } else {
            try {
                // Runs once and returns 1; vanilla expands player selectors such as @a, runs once
                // per match and returns that count.
                command.func_184881_a(server, sender, args);
                return 1;
            } catch (WrongUsageException e) {
                error(sender, new TextComponentTranslation("commands.generic.usage",
                        new TextComponentTranslation(e.getMessage(), e.func_74844_a())));
            } catch (CommandException e) {
                error(sender, new TextComponentTranslation(e.getMessage(), e.func_74844_a()));
            } catch (RuntimeException e) {
                error(sender, new TextComponentTranslation("commands.generic.exception"));
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static void error(ICommandSender sender, ITextComponent message) {
        message.func_150256_b().func_150238_a(TextFormatting.RED);
        sender.func_145747_a(message);
    }
}
