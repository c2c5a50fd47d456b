// Stand-in for Forge 1.12.2's net.minecraftforge.client.ClientCommandHandler: the commands the client
// runs itself; every other console line goes to the integrated server (as chat commands do). Before
// a client command runs, the client waits until the server has run the lines sent before it and
// then ticks once, so it sees their results. These stand-in verbs show what a player sees:
//   /look <x> <y> <z>   turn to look at that point (a whole number means the middle of the block);
//   /look <yaw> <pitch> turn to that look (the client tells the server, as a player turning does);
//                       both answer with the block looked at (with Hwyla installed, then its
//                       tooltip body, one "Hwyla: " line each);
//   /frame              draw a frame and print its summary;
//   /drawn <x> <y> <z>  draw a frame and print the quads and special-renderer draws of that block;
//   /drawn              the same for the render-world-last draws, texts and entities;
//   /tooltip            the held item's tooltip (its name, its item's lines and the tooltip event's).
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mcp.mobius.waila.Waila;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.ItemStack;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public class ClientCommandHandler {

    private final Minecraft mc;
    private final IntegratedServer server;
    private final Thread serverThread;

    public ClientCommandHandler(Minecraft mc, IntegratedServer server, Thread serverThread) {
        this.mc = mc;
        this.server = server;
        this.serverThread = serverThread;
    }

    /** Waits for the server to run the lines sent so far, then ticks the client once (which draws a frame). */
    public void sync() throws Exception {
        while (!this.server.commandsDone() && this.serverThread.isAlive()) {
            Thread.sleep(5L);
        }
        this.mc.runTick();
    }

    public void execute(String line) throws Exception {
        String[] parts = (line.trim().startsWith("/") ? line.trim().substring(1) : line.trim()).split(" +");
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        List<String> answer = new ArrayList<String>();
        switch (parts[0]) {
            case "look":
                this.sync();
                if (!this.look(args)) {
                    answer.add("Usage: /look <x> <y> <z> | /look <yaw> <pitch>");
                    break;
                }
                this.sync();
                RayTraceResult hit = this.mc.field_71476_x;
                answer.add(hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK ? "Looking at nothing"
                        : "Looking at " + pos(hit.func_178782_a()) + " face " + hit.field_178784_b + String.format(Locale.ROOT,
                        " (hit at %.3f %.3f %.3f)", hit.field_72307_f.field_72450_a, hit.field_72307_f.field_72448_b,
                        hit.field_72307_f.field_72449_c));
                for (String tooltipLine : Waila.tooltip(this.mc)) {
                    answer.add("Hwyla: " + tooltipLine);
                }
                break;
            case "frame":
                this.sync();
                answer.addAll(this.mc.getEntityRenderer().getLastFrame().summary());
                break;
            case "drawn":
                if (args.length != 0 && (args.length != 3 || !String.join(" ", args).matches("-?\\d+ -?\\d+ -?\\d+"))) {
                    answer.add("Usage: /drawn [<x> <y> <z>]");
                    break;
                }
                this.sync();
                if (args.length == 3) {
                    BlockPos pos = new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                    answer.addAll(this.mc.getEntityRenderer().getLastFrame().drawnAt(pos, this.mc.renderGlobal.getDrawnQuads(pos)));
                } else {
                    answer.addAll(this.mc.getEntityRenderer().getLastFrame().drawnElsewhere());
                }
                break;
            case "tooltip":
                this.sync();
                answer.add("Tooltip: " + String.join(" | ", this.tooltip(this.mc.field_71439_g.func_184614_ca())));
                break;
            default:
                this.server.func_71331_a(line, this.server);
                return;
        }
        for (String text : answer) {
            System.out.println("[Client] " + text);
        }
    }

    /** Turns the player: the server gets the new look (a teleport to where the player stands). */
    private boolean look(String[] args) {
        EntityPlayerSP player = this.mc.field_71439_g;
        float yaw;
        float pitch;
        try {
            if (args.length == 2) {
                yaw = Float.parseFloat(args[0]);
                pitch = Float.parseFloat(args[1]);
            } else if (args.length == 3) {
                double dx = coordinate(args[0]) - player.field_70165_t;
                double dy = coordinate(args[1]) - (player.field_70163_u + player.func_70047_e());
                double dz = coordinate(args[2]) - player.field_70161_v;
                yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        this.server.func_71331_a(String.format(Locale.ROOT, "/tp %.5f %.5f %.5f %.5f %.5f", player.field_70165_t,
                player.field_70163_u, player.field_70161_v, yaw, pitch), this.server);
        return true;
    }

    private static double coordinate(String text) {
        return Double.parseDouble(text) + (text.contains(".") ? 0.0D : 0.5D);
    }

    private List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<String>();
        if (stack.func_190926_b()) {
            return lines;
        }
        ITooltipFlag flag = () -> false;
        lines.add(stack.func_82833_r());
        stack.func_77973_b().func_77624_a(stack, this.mc.field_71441_e, lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, this.mc.field_71439_g, lines, flag));
        return lines;
    }

    private static String pos(BlockPos pos) {
        return pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p();
    }
}
