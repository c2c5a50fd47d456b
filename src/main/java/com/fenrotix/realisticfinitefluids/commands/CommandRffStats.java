package com.fenrotix.realisticfinitefluids.commands;

import com.fenrotix.realisticfinitefluids.features.SimulationSystem;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;

/**
 * COMANDO DE MEDICIÓN de la actividad de los fluidos.
 *
 * <p>{@code /rffstats on} — reinicia los datos y activa la medición.
 *
 * <p>{@code /rffstats} — muestra el informe.
 *
 * <p>{@code /rffstats off} — apaga la medición.
 *
 * <p>{@code /rffstats reset} — reinicia los datos sin cambiar el estado on/off.
 *
 * <p>{@code /rffstats top N} — cuántos chunks mostrar (1-20, 5 por defecto).</p>
 */
public class CommandRffStats extends CommandBase {

    @Override
    public String func_71517_b() {
        return "rffstats";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/rffstats [on|off|reset|top <N>]";
    }

    @Override
    public int func_82362_a() {
        return 2; // Nivel 2 = operadores.
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        int topN = 5;

        if (args.length > 0) {
            switch (args[0].toLowerCase()) {
                case "on":
                    SimulationSystem.FluidActivityTracker.reset();
                    SimulationSystem.FluidActivityTracker.enabled = true;
                    sender.func_145747_a(new TextComponentString("Medici\u00f3n ACTIVADA (datos reiniciados)."));
                    return;
                case "off":
                    SimulationSystem.FluidActivityTracker.enabled = false;
                    sender.func_145747_a(new TextComponentString("Medici\u00f3n apagada."));
                    return;
                case "reset":
                    SimulationSystem.FluidActivityTracker.reset();
                    sender.func_145747_a(new TextComponentString("Datos reiniciados."));
                    return;
                case "top":
                    if (args.length > 1) {
                        topN = CommandBase.func_175764_a(args[1], 1, 20);
                    }
                    break;
                default:
                    throw new WrongUsageException(func_71518_a(sender));
            }
        }

        for (String line : SimulationSystem.FluidActivityTracker.buildReport(topN)) {
            sender.func_145747_a(new TextComponentString(line));
        }
    }
}
