/*
 * Operator command that scans a cube of blocks centred on the sending player and totals the fluid
 * levels held by RFF fluid blocks. Each position counts only if its block is an RFF fluid with a
 * volume from 0 to 7, and then adds volume + 1 levels. The level total, the counted block count
 * and the radius are sent back as one chat line.
 */
package com.fenrotix.realisticfinitefluids.commands;

import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.block.Block;
import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

/**
 * COMANDO DE AUDITORÍA: cuenta el nivel conceptual total de los bloques de fluido RFF
 * en un radio alrededor del jugador.
 */
public class CommandFluidAudit extends CommandBase {

    @Override
    public String func_71517_b() {
        return "rffaudit";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/rffaudit [radio]";
    }

    @Override
    public int func_82362_a() {
        return 2; // Nivel 2 = operadores.
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // A given radius must parse within 1 to 48, or the command fails with an error instead of
        // being clamped.
        int radius = 12;
        if (args.length > 0) {
            radius = CommandBase.func_175764_a(args[0], 1, 48);
        }

        EntityPlayerMP player = CommandBase.func_71521_c(sender);
        World world = player.field_70170_p;
        BlockPos center = player.func_180425_c();

        int levels = 0;
        int sources = 0;

        // The cube has side 2r + 1, so the default radius 12 visits 25³ = 15625 positions, and
        // radius 48 visits 912673.
        for (BlockPos pos : BlockPos.func_177980_a(
                center.func_177982_a(-radius, -radius, -radius),
                center.func_177982_a(radius, radius, radius))) {

            // Solo cuentan los bloques RFF.
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            if (!(block instanceof IRealisticFiniteFluid)) {
                continue;
            }

            // Solo cuentan los volúmenes 0-7; cada uno aporta volume + 1 niveles.
            int volume = RealisticFiniteFluidFunctions.getVolume(world, pos, null);
            if (volume < 0 || volume > 7) {
                continue;
            }
            // Three blocks at volumes 0, 3 and 7 give 1 + 4 + 8 = 13 levels.
            levels += volume + 1;
            sources++;
        }

        sender.func_145747_a(new TextComponentString("[RFF] " + levels + " levels en " + sources + " bloques (radio " + radius + ")"));
    }
}
