package com.fenrotix.realisticfinitefluids.commands;

import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

/**
 * COMANDO DE USUARIO para las regiones de simulación:
 *
 * <pre>
 *   /rffregion start [radio]   → crea una región con el líquido RFF más cercano
 *   /rffregion stop            → detiene la región en la que estás parado
 *   /rffregion stopall         → detiene todas las regiones
 *   /rffregion list            → describe cada región
 *   /rffregion auto [on|off]   → enciende/apaga las regiones automáticas o consulta su estado
 *   /rffregion show            → alterna la vista de regiones
 * </pre>
 */
public class CommandRffRegion extends CommandBase {

    @Override
    public String func_71517_b() {
        return "rffregion";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/rffregion start [radio 4-" + FiniteFluidLogic.maximumHalfSize
                + "] | stop | stopall | list | auto [on|off] | show";
    }

    @Override
    public int func_82362_a() {
        return 2; // Nivel 2 = operadores.
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        EntityPlayerMP player = CommandBase.func_71521_c(sender);
        World world = player.field_70170_p;
        BlockPos playerPos = player.func_180425_c();

        switch (args[0].toLowerCase()) {
            case "start": {
                // Radio 8 por defecto.
                int radius = (args.length > 1)
                        ? CommandBase.func_175764_a(args[1], 4, FiniteFluidLogic.maximumHalfSize) : 8;

                // Debe haber un líquido RFF a menos de 6 bloques del jugador.
                NewFluidType fluid = CommandRffSim.findNearbyLiquid(world, playerPos, 6);
                if (fluid == null) {
                    send(sender, "No hay ning\u00fan l\u00edquido RFF a menos de 6 bloques.");
                    return;
                }

                String error = SimulationSystem.FluidRegionManager.start(world, playerPos, radius, fluid);
                send(sender, error != null ? error
                        : "Regi\u00f3n de " + fluid.name + " creada (radio " + radius + ").");
                return;
            }
            case "stop":
                send(sender, SimulationSystem.FluidRegionManager.stopAt(world, playerPos)
                        ? "Regi\u00f3n detenida: la zona volvi\u00f3 a la l\u00f3gica normal."
                        : "No est\u00e1s dentro de ninguna regi\u00f3n.");
                return;
            case "stopall":
                send(sender, SimulationSystem.FluidRegionManager.stopAll() + " regiones detenidas.");
                return;
            case "list":
                for (String line : SimulationSystem.FluidRegionManager.describeAll()) {
                    send(sender, line);
                }
                return;
            case "auto":
                // Sin segundo argumento solo se consulta el estado.
                if (args.length > 1) {
                    FiniteFluidLogic.enableSimulation = args[1].equalsIgnoreCase("on");
                }
                send(sender, "Regiones autom\u00e1ticas: "
                        + (FiniteFluidLogic.enableSimulation ? "ACTIVAS" : "apagadas"));
                return;
            case "show": {
                // Alterna y responde el estado resultante.
                boolean on = SimulationSystem.FluidRegionManager.toggleDebugView(player);
                send(sender, on ? "Vista de regiones ACTIVADA." : "Vista de regiones desactivada.");
                return;
            }
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    private static void send(ICommandSender sender, String message) {
        sender.func_145747_a(new TextComponentString(message));
    }
}
