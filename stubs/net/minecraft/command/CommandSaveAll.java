// Stand-in for Minecraft 1.12.2's /save-all command: every loaded world writes its level data, chunks
// and chunk tickets to its save folder.
package net.minecraft.command;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.translation.LanguageMap;
import net.minecraft.world.WorldServer;

public class CommandSaveAll extends CommandBase {
    static {
        LanguageMap.inject(new ByteArrayInputStream(String.join("\n",
                "commands.save.usage=/save-all",
                "commands.save.start=Saving...",
                "commands.save.success=Saved the world",
                "commands.save.failed=Saving failed: %s").getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String func_71517_b() {
        return "save-all";
    }

    @Override
    public int func_82362_a() {
        return 4;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.save.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        sender.func_145747_a(new TextComponentTranslation("commands.save.start"));
        try {
            // Player data is not saved and a flush argument is ignored, while vanilla saves all
            // player data first and flushes chunk writes when given flush.
            for (WorldServer world : server.field_71305_c) {
                world.saveAllChunks();
            }
        } catch (IOException e) {
            throw new CommandException("commands.save.failed", e.getMessage());
        }
        sender.func_145747_a(new TextComponentTranslation("commands.save.success"));
    }
}
