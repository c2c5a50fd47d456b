/*
 * While the local player aims at a configurable block face with the fluid wrench in the main hand,
 * onRenderWorldLast draws a translucent green tint over the aimed-at zone and a dark grid over
 * that face, both drawn relative to the player's interpolated position. The zone comes from
 * WrenchFaceSelector.getZone, and every vertex is placed through WrenchFaceSelector.pointOnFace in
 * face (u, v) coordinates. onClientTick separately keeps ItemFluidWrench.localPlayerHoldsWrench
 * current each tick.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.features.WrenchFaceSelector;
import com.fenrotix.realisticfinitefluids.items.ItemFluidWrench;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Draws the hovered zone tint and a 3x3 grid on the face of the block
 * you are looking at while holding the fluid wrench.
 */
@Mod.EventBusSubscriber(modid = "realisticfinitefluids", value = Side.CLIENT)
public final class WrenchOverlayRenderer {

    // Outward offsets of the zone tint and the grid lines from the face plane.
    private static final double ZONE_OUTWARD_OFFSET = 0.002;
    /**
     * Lines sit slightly farther out than the tint, so they draw over it instead of fighting it
     * for depth.
     */
    private static final double LINE_OUTWARD_OFFSET = 0.003;
    private static final double GRID_LINE_THICKNESS = 1.0 / 32.0;

    private WrenchOverlayRenderer() {
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        RayTraceResult hit = mc.field_71476_x;
        // Only block hits with a known side can be mapped to a face zone; misses and entity hits
        // draw nothing.
        if (hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK || hit.field_178784_b == null) return;
        EntityPlayer player = mc.field_71439_g;
        if (player == null || !ItemFluidWrench.isWrench(player.func_184614_ca())) return;

        World world = player.field_70170_p;
        BlockPos pos = hit.func_178782_a();
        IBlockState state = world.func_180495_p(pos);
        if (!WrenchFaceSelector.isFaceConfigurable(state.func_177230_c())) return;

        AxisAlignedBB blockBox = Block.field_185505_j;
        EnumFacing face = hit.field_178784_b;
        // Subtracting the block position gives the hit point inside the block, roughly 0..1 per
        // axis, which getZone expects.
        double hitLocalX = hit.field_72307_f.field_72450_a - pos.func_177958_n();
        double hitLocalY = hit.field_72307_f.field_72448_b - pos.func_177956_o();
        double hitLocalZ = hit.field_72307_f.field_72449_c - pos.func_177952_p();
        int[] zone = WrenchFaceSelector.getZone(face, blockBox, hitLocalX, hitLocalY, hitLocalZ);

        float partialTicks = event.getPartialTicks();
        // Blends the previous-tick and current positions by partial ticks so the overlay stays
        // fixed to the block while the player moves between ticks.
        double eyeX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double eyeY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double eyeZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;

        // Every state change below is undone in reverse order after drawing, ending with the
        // matrix pop; an early return between them would leave the GL state altered.
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(pos.func_177958_n() - eyeX, pos.func_177956_o() - eyeY, pos.func_177952_p() - eyeZ);
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        // Depth writes are off so the translucent overlay does not hide anything drawn after it.
        GlStateManager.func_179132_a(false);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        // Hovered zone tint.
        double u0 = zoneStart(zone[0]), u1 = zoneEnd(zone[0]);
        double v0 = zoneStart(zone[1]), v1 = zoneEnd(zone[1]);
        // Mode 7 is GL_QUADS, so each four addVertex calls make one quad.
        buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
        addVertex(buffer, face, blockBox, ZONE_OUTWARD_OFFSET, u0, v0, 0.2f, 1.0f, 0.2f, 0.4f);
        addVertex(buffer, face, blockBox, ZONE_OUTWARD_OFFSET, u1, v0, 0.2f, 1.0f, 0.2f, 0.4f);
        addVertex(buffer, face, blockBox, ZONE_OUTWARD_OFFSET, u1, v1, 0.2f, 1.0f, 0.2f, 0.4f);
        addVertex(buffer, face, blockBox, ZONE_OUTWARD_OFFSET, u0, v1, 0.2f, 1.0f, 0.2f, 0.4f);
        tessellator.func_78381_a();

        // Grid lines at the quarter cuts.
        double splitA = 0.25, splitB = 0.75;
        // Converts the line thickness from block units into a fraction of the face. For a face one
        // block wide, half thickness is 1/64, so the strip at 0.25 spans about 0.234 to 0.266. The
        // 1e-6 floor avoids dividing by zero for a flat box.
        double halfThicknessU = (GRID_LINE_THICKNESS * 0.5) / Math.max(1.0e-6, faceSizeU(face, blockBox));
        double halfThicknessV = (GRID_LINE_THICKNESS * 0.5) / Math.max(1.0e-6, faceSizeV(face, blockBox));
        buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
        // All four strips go into one batch, drawn by the single draw call after the loop.
        for (double split : new double[] { splitA, splitB }) {
            // Vertical strip at u = split.
            addStrip(buffer, face, blockBox, split - halfThicknessU, 0.0, split + halfThicknessU, 1.0);
            // Horizontal strip at v = split.
            addStrip(buffer, face, blockBox, 0.0, split - halfThicknessV, 1.0, split + halfThicknessV);
        }
        tessellator.func_78381_a();

        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    /**
     * Negative index maps to the band 0..0.25, zero to 0.25..0.75 and positive to 0.75..1, so the
     * middle cell is twice as wide as the edge cells and matches the grid cuts.
     */
    private static double zoneStart(int index) {
        return index < 0 ? 0.0 : (index == 0 ? 0.25 : 0.75);
    }

    private static double zoneEnd(int index) {
        return index < 0 ? 0.25 : (index == 0 ? 0.75 : 1.0);
    }

    private static void addVertex(BufferBuilder buffer, EnumFacing face, AxisAlignedBB box,
            double outward, double u, double v, float r, float g, float b, float a) {
        double[] point = WrenchFaceSelector.pointOnFace(face, box, u, v, outward);
        // The buffer must take position then color for each vertex, matching the format passed
        // when each batch begins.
        buffer.func_181662_b(point[0], point[1], point[2]).func_181666_a(r, g, b, a).func_181675_d();
    }

    private static void addStrip(BufferBuilder buffer, EnumFacing face, AxisAlignedBB box,
            double u0, double v0, double u1, double v1) {
        // Grid lines are opaque near-black, unlike the 40% alpha tint.
        float r = 0.1f, g = 0.1f, b = 0.1f, a = 1.0f;
        addVertex(buffer, face, box, LINE_OUTWARD_OFFSET, u0, v0, r, g, b, a);
        addVertex(buffer, face, box, LINE_OUTWARD_OFFSET, u1, v0, r, g, b, a);
        addVertex(buffer, face, box, LINE_OUTWARD_OFFSET, u1, v1, r, g, b, a);
        addVertex(buffer, face, box, LINE_OUTWARD_OFFSET, u0, v1, r, g, b, a);
    }

    /**
     * On east and west faces U runs along z; on all other faces it runs along x.
     */
    private static double faceSizeU(EnumFacing face, AxisAlignedBB box) {
        return face.func_176740_k() == EnumFacing.Axis.X ? (box.field_72334_f - box.field_72339_c)
                : (box.field_72336_d - box.field_72340_a);
    }

    /**
     * On up and down faces V runs along z; on all other faces it runs along y.
     */
    private static double faceSizeV(EnumFacing face, AxisAlignedBB box) {
        return face.func_176740_k() == EnumFacing.Axis.Y ? (box.field_72334_f - box.field_72339_c)
                : (box.field_72337_e - box.field_72338_b);
    }

    /**
     * Refresh the cached "local player is holding the wrench" flag at the end of each client tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only, and sets the flag to false whenever there is
        // no player.
        if (event.phase != TickEvent.Phase.END) return;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        ItemFluidWrench.localPlayerHoldsWrench = player != null && ItemFluidWrench.isWrench(player.func_184614_ca());
    }
}
