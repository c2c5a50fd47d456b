package com.fenrotix.realisticfinitefluids.commands;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;

/**
 * COMANDO KILLSWITCH DE OCÉANOS.
 *
 * <p>{@code /rffkillswitch [segundos]} — activa el killswitch de océanos durante
 * {@code segundos} (por defecto 60, máximo 3600).</p>
 */
public class CommandFluidKillswitch extends CommandBase {

    /** Tics restantes del killswitch de océanos. */
    public static int oceanKillswitchTicks = 0;

    @Override
    public String func_71517_b() {
        return "rffkillswitch";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.realisticfinitefluids.killswitch.usage";
    }

    @Override
    public int func_82362_a() {
        return 2; // Nivel 2 = operadores.
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // 60 segundos por defecto.
        int seconds = 60;
        if (args.length > 0) {
            seconds = CommandBase.func_175764_a(args[0], 1, 3600);
        }

        oceanKillswitchTicks = seconds * 20;

        TextComponentTranslation message = new TextComponentTranslation(
                "commands.realisticfinitefluids.killswitch.success", seconds);
        message.func_150256_b().func_150238_a(TextFormatting.YELLOW);
        sender.func_145747_a(message);
    }
}
