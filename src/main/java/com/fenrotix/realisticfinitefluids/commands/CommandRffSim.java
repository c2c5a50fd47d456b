package com.fenrotix.realisticfinitefluids.commands;

import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.Random;

import net.minecraft.block.Block;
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
 * COMANDO DE DEPURACIÓN DE LA SIMULACIÓN. Uso:
 *
 * <pre>
 *   /rffsim &lt;radio&gt; &lt;pasos&gt; [apply|dry] [semilla] [radioDespertar]
 * </pre>
 *
 * Copia una caja alrededor del jugador a una grilla, corre hasta {@code pasos} pasos de
 * simulación con lista de activos y orden aleatorio, y reporta:
 *
 * <ul>
 *   <li>Masa antes/después, diferencia y unidades tomadas de océanos (deben coincidir).</li>
 *   <li>Movimientos totales, huecos sin rellenar, celdas llenas.</li>
 *   <li>Tiempo de fotografía vs. tiempo de simulación.</li>
 *   <li>Si no se asentó: qué celdas seguían activas.</li>
 * </ul>
 *
 * <p>Usa el líquido RFF más cercano al jugador en un radio de 6 bloques (requiere que
 * haya uno). Si {@code apply} aparece como tercer argumento, escribe el resultado de
 * vuelta al mundo. El último argumento es el RADIO DE DESPERTAR (1-4, por defecto 2).</p>
 */
public class CommandRffSim extends CommandBase {

    private static final int DEFAULT_WAKE_RADIUS = 2;

    @Override
    public String func_71517_b() {
        return "rffsim";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/rffsim <radio 4-32> <pasos 1-2000> [apply|dry] [semilla] [radioDespertar 1-4]";
    }

    @Override
    public int func_82362_a() {
        return 2; // Nivel 2 = operadores.
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        int radius = func_175764_a(args[0], 4, 32);
        int maxSteps = func_175764_a(args[1], 1, 2000);
        boolean apply = (args.length > 2) && args[2].equalsIgnoreCase("apply");
        long seed = (args.length > 3) ? func_175766_b(args[3]) : System.nanoTime();
        int wakeRadius = (args.length > 4) ? func_175764_a(args[4], 1, 4) : DEFAULT_WAKE_RADIUS;

        EntityPlayerMP player = CommandBase.func_71521_c(sender);
        World world = player.field_70170_p;
        BlockPos center = player.func_180425_c();

        NewFluidType fluid = findNearbyLiquid(world, center, 6);
        if (fluid == null) {
            sender.func_145747_a(new TextComponentString("No hay ning\u00fan l\u00edquido RFF a menos de 6 bloques."));
            return;
        }

        // Caja alrededor del jugador, acotada a la altura del mundo.
        BlockPos min = new BlockPos(center.func_177958_n() - radius,
                Math.max(0, center.func_177956_o() - radius),
                center.func_177952_p() - radius);
        BlockPos max = new BlockPos(center.func_177958_n() + radius,
                Math.min(world.func_72800_K() - 1, center.func_177956_o() + radius),
                center.func_177952_p() + radius);

        // Foto del mundo.
        long t0 = System.nanoTime();
        SimulationSystem.ArrayFluidGrid grid = SimulationSystem.ArrayFluidGrid.snapshot(world, min, max, fluid, seed);
        long photoMs = (System.nanoTime() - t0) / 1_000_000L;

        long massBefore = grid.totalFluidLevels();
        int oceanCells = grid.countCells(SimulationSystem.ArrayFluidGrid.CATEGORY_OCEAN);

        // Simulación con lista de activos y barrido aleatorio.
        Random random = new Random(seed);
        int[] active = grid.fluidCellIndices();
        int steps = 0;
        int totalMoves = 0;
        long cellVisits = 0L;
        long equivalentFullSweepCost = 0L;
        int swept = 0; // movimientos que SOLO la red de seguridad encontró
        long t1 = System.nanoTime();
        for (int step = 1; step <= maxSteps && active.length > 0; step++) {
            shuffle(active, random);
            cellVisits += active.length;
            equivalentFullSweepCost += grid.getFluidCellCount(); // lo que habría costado un barrido completo
            for (int cell : active) {
                if (tryMoveCell(grid, fluid, cell)) {
                    totalMoves++;
                }
            }
            steps = step;
            active = grid.collectNextActiveCells(wakeRadius);

            // RED DE SEGURIDAD: si la lista se vació pero un barrido completo AÚN
            // encuentra movimientos, se rescatan y se cuentan.
            if (active.length == 0) {
                int[] rescue = grid.fluidCellIndices();
                shuffle(rescue, random);
                cellVisits += rescue.length;
                int found = 0;
                for (int cell : rescue) {
                    if (tryMoveCell(grid, fluid, cell)) {
                        found++;
                    }
                }
                if (found > 0) {
                    swept += found;
                    totalMoves += found;
                    active = grid.collectNextActiveCells(wakeRadius);
                }
            }
        }
        boolean settled = active.length == 0;
        long simNs = System.nanoTime() - t1;

        // Barrido COMPLETO ahora: mide el trabajo que la lista de activos DEJÓ
        // pendiente. Debe dar 0 — si no, la lista omitió movimientos.
        int fullSweepMoves = 0;
        if (settled) {
            int[] all = grid.fluidCellIndices();
            shuffle(all, random);
            for (int cell : all) {
                if (tryMoveCell(grid, fluid, cell)) {
                    fullSweepMoves++;
                }
            }
        }

        long massAfter = grid.totalFluidLevels();
        long massDelta = massAfter - massBefore;

        send(sender, "== /rffsim: " + fluid.name + ", caja " + (2 * radius + 1) + "x"
                + (max.func_177956_o() - min.func_177956_o() + 1) + "x" + (2 * radius + 1)
                + " (" + grid.getCellCount() + " celdas), semilla " + seed
                + ", radio de despertar " + wakeRadius + " ==");
        send(sender, "Foto: " + photoMs + " ms. Simulaci\u00f3n: "
                + String.format("%.3f", simNs / 1_000_000.0) + " ms en " + steps + " pasos.");
        if (equivalentFullSweepCost > 0L) {
            double saved = 100.0 * (1.0 - (double) cellVisits / equivalentFullSweepCost);
            send(sender, "Visitas de celda: " + cellVisits + " (un barrido completo por paso habr\u00eda sido "
                    + equivalentFullSweepCost + "; ahorro " + String.format("%.0f", saved) + "%).");
        }
        if (cellVisits > 0L) {
            send(sender, "Costo: " + String.format("%.0f", simNs / (double) cellVisits)
                    + " ns por celda visitada"
                    + (totalMoves > 0 ? ", " + String.format("%.2f", simNs / 1000.0 / totalMoves)
                            + " \u00b5s por movimiento." : "."));
        }
        send(sender, settled ? "El fluido se asent\u00f3 tras " + steps + " pasos."
                : "NO se asent\u00f3 en " + maxSteps + " pasos (\u00bfvaiv\u00e9n infinito, o una fuente que sigue alimentando?).");
        send(sender, "Red de seguridad: rescat\u00f3 " + swept + " movimientos que la lista de activas no vio.");
        if (!settled) {
            StringBuilder names = new StringBuilder("Celdas que segu\u00edan activas: ");
            for (int i = 0; i < Math.min(6, active.length); i++) {
                BlockPos p = grid.posOf(active[i]);
                names.append("(").append(p.func_177958_n()).append(", ").append(p.func_177956_o()).append(", ").append(p.func_177952_p())
                        .append(") nivel ").append(grid.getConceptualLevel(p)).append("   ");
            }
            send(sender, names.toString());
        }
        if (!settled) {
            send(sender, "Verificaci\u00f3n de la lista de activos omitida (no se asent\u00f3).");
        } else if (fullSweepMoves == 0) {
            send(sender, "Verificaci\u00f3n de la lista de activos: OK (un barrido completo no encontr\u00f3 nada que mover).");
        } else {
            send(sender, "FALLO: un barrido completo encontr\u00f3 " + fullSweepMoves
                    + " movimientos que la lista de activos no vio. Prueba con un radio de despertar mayor (\u00faltimo argumento).");
        }
        send(sender, "Movimientos: " + totalMoves + ". Huecos sin rellenar: " + grid.holesUnfilled
                + ". Celdas llenas: " + grid.cellsFull + ".");
        send(sender, "Masa: " + massBefore + " -> " + massAfter + " (diferencia " + massDelta
                + "). Celdas oce\u00e1nicas: " + oceanCells + ".");
        send(sender, "Unidades nuevas tomadas de oc\u00e9anos: " + grid.oceanUnitsTaken + ".");
        if (massDelta == grid.oceanUnitsTaken) {
            send(sender, "OK: la masa se conserv\u00f3 exactamente (descontando lo que aport\u00f3 el oc\u00e9ano).");
        } else {
            send(sender, "FALLO: la masa cambi\u00f3 en " + massDelta + " pero los oc\u00e9anos solo aportaron "
                    + grid.oceanUnitsTaken + ".");
        }
        if (grid.rejectedWrites > 0 || grid.invalidWrites > 0) {
            send(sender, "AVISO: escrituras rechazadas = " + grid.rejectedWrites
                    + ", niveles inv\u00e1lidos = " + grid.invalidWrites + " (deber\u00edan ser 0).");
        }

        if (apply) {
            long t2 = System.nanoTime();
            int written = grid.applyToWorld(world);
            send(sender, "Aplicado al mundo: " + written + " celdas escritas en "
                    + String.format("%.2f", (System.nanoTime() - t2) / 1_000_000.0) + " ms.");
            // Verificación de cierre: volver a fotografiar el mundo y contar masa.
            SimulationSystem.ArrayFluidGrid reread = SimulationSystem.ArrayFluidGrid.snapshot(world, min, max, fluid, seed);
            long massWorld = reread.totalFluidLevels();
            send(sender, "Verificaci\u00f3n del apply: masa en el mundo " + massWorld
                    + " vs simulaci\u00f3n " + massAfter
                    + (massWorld == massAfter ? " -> OK." : " -> NO COINCIDE."));
        }
    }

    /**
     * Líquido RFF (no gaseoso) más cercano al centro dentro del radio dado, o null si
     * no hay ninguno. También lo usa {@code /rffregion}.
     */
    public static NewFluidType findNearbyLiquid(World world, BlockPos center, int radius) {
        NewFluidType best = null;
        double bestDistanceSq = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.func_177982_a(dx, dy, dz);
                    double distanceSq = pos.func_177951_i(center);
                    if (distanceSq >= bestDistanceSq) {
                        continue;
                    }
                    Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
                    if (!(block instanceof IRealisticFiniteFluid)) {
                        continue;
                    }
                    int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
                    if (fluidIndex < 0) {
                        continue;
                    }
                    NewFluidType type = FiniteFluidLogic.liquids.get(fluidIndex);
                    if (type == null || !(type.flowingBlock instanceof IRealisticFiniteFluid)) {
                        continue;
                    }
                    if (((IRealisticFiniteFluid) type.flowingBlock).getFluid().isGaseous()) {
                        continue; // gases no son líquidos
                    }
                    best = type;
                    bestDistanceSq = distanceSq;
                }
            }
        }
        return best;
    }

    private static void shuffle(int[] a, Random rng) {
        for (int i = a.length - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    /** Intenta mover una celda del fluido que no sea océano; true si se movió. */
    private static boolean tryMoveCell(SimulationSystem.ArrayFluidGrid grid, NewFluidType fluid, int index) {
        BlockPos pos = grid.posOf(index);
        if (!grid.isSameFluid(pos, fluid) || grid.isOcean(pos, fluid)) {
            return false;
        }
        return FiniteFluidLogic.FiniteFluidsLogic.tryLiquidMove(grid, fluid, pos, grid.getConceptualLevel(pos));
    }

    private static void send(ICommandSender sender, String message) {
        sender.func_145747_a(new TextComponentString(message));
    }
}
