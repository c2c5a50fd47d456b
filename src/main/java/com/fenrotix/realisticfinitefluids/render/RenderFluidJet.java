/*
 * Draws a fluid jet entity each frame as translucent geometry in the block texture atlas. The
 * render check skips the jet until it reports itself visible. The draw method reads the
 * client-side shape and fluid, sets up blending, depth and lightmap state, and opens one quad
 * buffer. It fills that buffer with the tube body and, for fountains, the cap bands, then draws
 * once and undoes the state changes. drawBody, drawFountainCap and drawRevolutionBand all emit
 * vertices through addVertex, in the position, texture, colour order the buffer's format expects.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client renderer for {@link EntityFluidJet} actors. Draws the fluid stream as
 * a tinted, translucent tube along the jet's curve points, plus a revolved cap
 * and falling curtain for fountains.
 */
@SideOnly(Side.CLIENT)
public class RenderFluidJet extends Render<EntityFluidJet> {

    private static final float START_ALPHA = 0.85f;
    private static final float END_FADE = 0.5f;
    private static final double END_SPREAD = 0.6; // envelope widens 60% toward tail
    private static final int TUBE_SIDES = 8;
    private static final int CAP_SIDES = 16;
    private static final int CAP_STEPS = 6;
    private static final double CAP_BULGE = 0.25;
    private static final double CAP_RIM_DROP = 0.6;
    private static final float CAP_ALPHA = 0.7f;
    private static final float CURTAIN_END_ALPHA = 0.15f;
    private static final double CURTAIN_SPREAD = 1.15;

    public RenderFluidJet(RenderManager renderManager) {
        super(renderManager);
        // Zero means no ground shadow is drawn under the jet.
        this.field_76989_e = 0.0f;
    }

    @Override
    public boolean func_177071_a(
                                EntityFluidJet jet,
                                ICamera camera,
                                double camX,
                                double camY,
                                double camZ) {
        // Only run the vanilla frustum test once the jet is visible.
        return jet.isJetVisible()
                && super.func_177071_a(jet, camera, camX, camY, camZ);
    }

    @Override
    public void func_76986_a(EntityFluidJet entity, double x, double y, double z, float entityYaw, float partialTicks) {
        EntityFluidJet.JetShape shape = entity.getClientShape();
        // A segment needs two points. This check also keeps drawBody's n - 1 divisor from being
        // zero.
        if (shape == null || shape.points.size() < 2) {
            return;
        }
        Fluid fluid = FluidRegistry.getFluid(entity.getFluidName());
        // The flowing texture name is required because the sprite lookup below converts it with
        // toString.
        if (fluid == null || fluid.getFlowing() == null) {
            return;
        }

        TextureAtlasSprite sprite = Minecraft.func_71410_x()
            .func_147117_R()
            .func_110572_b(fluid.getFlowing().toString());
        // Fluid tint sampled at the entity's position.
        int rgb = JetParticles.getFluidColor(entity.field_70170_p, new BlockPos(entity), fluid);
        // Splits the packed 0xRRGGBB colour into 0..1 floats. For example, 0x3F76E4 gives R =
        // 63/255 ≈ 0.247, G ≈ 0.463 and B ≈ 0.894.
        float tintR = ((rgb >> 16) & 0xFF) / 255.0f;
        float tintG = ((rgb >> 8) & 0xFF) / 255.0f;
        float tintB = (rgb & 0xFF) / 255.0f;
        // Luminous fluids are drawn full-bright.
        boolean luminous = fluid.getLuminosity() > 0;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        func_110776_a(TextureMap.field_110575_b);
        GlStateManager.func_179147_l();
        // Colour uses standard alpha blending. The alpha channel takes the source alpha and
        // ignores what is already in the framebuffer.
        GlStateManager.func_187428_a(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ZERO);
        // Culling is off so the tube's inner and outer walls both show through the translucent
        // surface. Lighting is off so the vertex colours are used as given.
        GlStateManager.func_179129_p();
        GlStateManager.func_179140_f();
        // Test depth but don't write it.
        GlStateManager.func_179132_a(false);
        if (luminous) {
            OpenGlHelper.func_77475_a(
                OpenGlHelper.field_77476_b,
                240.0f,
                240.0f);
        }

        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();
        buf.func_181668_a(7, DefaultVertexFormats.field_181709_i); // 7 = GL_QUADS
        // Fountains pass zero spread, so the stem keeps its base width all the way up to the cap.
        drawBody(buf, entity, shape.points, sprite, tintR, tintG, tintB, shape.isFountain ? 0.0 : END_SPREAD);
        if (shape.isFountain) {
            drawFountainCap(buf, entity, shape, sprite, tintR, tintG, tintB);
        }
        // Body and cap share the single buffer begun above, so one draw call submits both.
        tess.func_78381_a();

        // State is restored in reverse order of setup. The final pop also undoes the translation
        // to the entity.
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179145_e();
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    /**
     * Tube along the curve points with {@link #TUBE_SIDES} sides. The radius
     * grows linearly along the curve by {@code spread}, and alpha fades from
     * {@link #START_ALPHA} by up to {@link #END_FADE} toward the tail.
     */
    private void drawBody(BufferBuilder buf, EntityFluidJet entity, List<Vec3d> points, TextureAtlasSprite sprite,
            float r, float g, float b, double spread) {
        final int n = points.size();
        final double baseSide = entity.getJetHalfWidthSide();
        final double baseUp = entity.getJetHalfWidthUp();
        // pass 1: scaled side/up basis per point
        Vec3d[] sideBasis = new Vec3d[n];
        Vec3d[] upBasis = new Vec3d[n];

        // The tangent is a central difference between neighbouring points. The first and last
        // points fall back to a one-sided difference because the indices are clamped.
        for (int i = 0; i < n; i++) {
            Vec3d prev = points.get(Math.max(0, i - 1));
            Vec3d next = points.get(Math.min(n - 1, i + 1));
            Vec3d tangent = next.func_178788_d(prev);
            // A near-zero squared length means the neighbouring points coincide, and normalising
            // them would give NaN.
            if (tangent.func_72430_b(tangent) < 1.0e-6) {
                tangent = new Vec3d(0.0, -1.0, 0.0); // degenerate tangent: assume straight down
            }
            tangent = tangent.func_72432_b();
            // Pick a reference that is not near-parallel to the tangent so
            // side/up stay well-conditioned everywhere.
            Vec3d ref = Math.abs(tangent.field_72448_b) > 0.99 ? new Vec3d(1, 0, 0) : new Vec3d(0, 1, 0);
            // Crossing with a non-parallel reference, then crossing again, gives an orthonormal
            // side/up frame perpendicular to the tangent.
            Vec3d side = tangent.func_72431_c(ref).func_72432_b();
            Vec3d up = side.func_72431_c(tangent).func_72432_b();
            // The widening factor grows linearly along the curve. With n = 5 and spread 0.6, point
            // 2 gets 1.3 and the last point gets 1.6.
            double m = 1.0 + (i / (double) (n - 1)) * spread;
            sideBasis[i] = side.func_186678_a(baseSide * m);
            upBasis[i] = up.func_186678_a(baseUp * m);
        }

        // Each segment maps the sprite's v range from 0 to TUBE_SIDES pixels along the stream.
        float v0 = sprite.func_94207_b(0.0);
        float v1 = sprite.func_94207_b(TUBE_SIDES);

        // pass 2: one quad per side per segment
        for (int i = 0; i < n - 1; i++) {
            // Ring centres relative to the entity position.
            Vec3d c0 = points.get(i).func_178786_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
            Vec3d c1 = points.get(i + 1).func_178786_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
            // Alpha falls linearly from START_ALPHA. With n = 5, the first ring is 0.85 and the
            // last is 0.85 × 0.5 = 0.425.
            float alpha0 = START_ALPHA * (1.0f - END_FADE * (i / (float) (n - 1)));
            float alpha1 = START_ALPHA * (1.0f - END_FADE * ((i + 1) / (float) (n - 1)));

            // At s = 7, s + 1 gives an angle of 2π, which lands on the s = 0 point and closes the
            // ring.
            for (int s = 0; s < TUBE_SIDES; s++) {
                Vec3d a0 = ringPoint(c0, sideBasis[i], upBasis[i], s);
                Vec3d b0 = ringPoint(c0, sideBasis[i], upBasis[i], s + 1);
                Vec3d a1 = ringPoint(c1, sideBasis[i + 1], upBasis[i + 1], s);
                Vec3d b1 = ringPoint(c1, sideBasis[i + 1], upBasis[i + 1], s + 1);
                // The full 16-pixel width is wrapped once around the tube, so each of the 8 sides
                // gets 2 pixels.
                float u0 = sprite.func_94214_a(16.0 * s / TUBE_SIDES);
                float u1 = sprite.func_94214_a(16.0 * (s + 1) / TUBE_SIDES);
                // The four corners go around the quad in order: current ring, current ring, next
                // ring, next ring. With culling off, only this outline order matters, not the
                // facing.
                addVertex(buf, a0, u0, v0, r, g, b, alpha0);
                addVertex(buf, b0, u1, v0, r, g, b, alpha0);
                addVertex(buf, b1, u1, v1, r, g, b, alpha1);
                addVertex(buf, a1, u0, v1, r, g, b, alpha1);
            }
        }
    }

    /**
     * The side and up offsets are already scaled by the half-widths, so the cross-section is an
     * ellipse rather than a circle.
     */
    private static Vec3d ringPoint(Vec3d centre, Vec3d sideOff, Vec3d upOff, int s) {
        double angle = 2.0 * Math.PI * s / TUBE_SIDES;
        return centre.func_178787_e(sideOff.func_186678_a(Math.cos(angle)))
                .func_178787_e(upOff.func_186678_a(Math.sin(angle)));
    }

    /**
     * Fountain cap: revolved bands from the stem radius at the apex out to the
     * cap radius, bulging up then dropping toward the rim, followed by a
     * fading curtain down to the fall height when that lies below the rim.
     */
    private void drawFountainCap(BufferBuilder buf, EntityFluidJet entity, EntityFluidJet.JetShape shape,
            TextureAtlasSprite sprite, float r, float g, float b) {
        // Heights are relative to the entity because the matrix is translated there. The cap is
        // revolved around the vertical axis through the entity's origin.
        double riseY = shape.apexY - entity.field_70163_u;
        double capRadius = shape.capRadius;
        double topW = entity.getJetHalfWidth();
        // The bulge scales with cap radius but is capped at the rim drop. A radius of 1.0 gives
        // 0.25, while a radius of 4.0 gives 1.0, which is clamped to 0.6.
        double bulge = Math.min(CAP_RIM_DROP, CAP_BULGE * capRadius);

        double prevR = topW;
        double prevY = riseY;
        for (int k = 1; k <= CAP_STEPS; k++) {
            double t = k / (double) CAP_STEPS;
            double ringR = topW + (capRadius - topW) * t;
            // A sine hump minus a quadratic drop. At t = 0.5 the height is riseY + bulge − 0.15,
            // and at t = 1 it is riseY − 0.6 because sin π = 0.
            double y = riseY + bulge * Math.sin(Math.PI * t) - CAP_RIM_DROP * t * t;
            drawRevolutionBand(buf, sprite, prevR, prevY, ringR, y, CAP_ALPHA, CAP_ALPHA, r, g, b);
            prevR = ringR;
            prevY = y;
        }

        // The 0.1 offset lifts the curtain's lower edge slightly above the fall height.
        double fallY = shape.capFallY - entity.field_70163_u + 0.1;
        // The curtain is drawn only when the fall height lies below the last rim ring, so it never
        // runs upward.
        if (fallY < prevY) {
            // The curtain's base ring is 15% wider than the rim.
            double fallR = prevR * CURTAIN_SPREAD;
            drawRevolutionBand(buf, sprite, prevR, prevY, fallR, fallY, CAP_ALPHA, CURTAIN_END_ALPHA, r, g, b);
        }
    }

    /** One revolved frustum band (also the curtain when the radii differ). */
    private static void drawRevolutionBand(BufferBuilder buf, TextureAtlasSprite sprite, double rTop, double yTop,
            double rBot, double yBot, float aTop, float aBot, float r, float g, float b) {
        // Every band uses the same 8-pixel v span, whatever its height.
        float vT = sprite.func_94207_b(0.0);
        float vB = sprite.func_94207_b(8.0);
        for (int s = 0; s < CAP_SIDES; s++) {
            double a0 = 2.0 * Math.PI * s / CAP_SIDES;
            double a1 = 2.0 * Math.PI * (s + 1) / CAP_SIDES;
            float u0 = sprite.func_94214_a(16.0 * s / CAP_SIDES);
            float u1 = sprite.func_94214_a(16.0 * (s + 1) / CAP_SIDES);
            addVertex(buf, new Vec3d(Math.cos(a0) * rTop, yTop, Math.sin(a0) * rTop), u0, vT, r, g, b, aTop);
            addVertex(buf, new Vec3d(Math.cos(a1) * rTop, yTop, Math.sin(a1) * rTop), u1, vT, r, g, b, aTop);
            addVertex(buf, new Vec3d(Math.cos(a1) * rBot, yBot, Math.sin(a1) * rBot), u1, vB, r, g, b, aBot);
            addVertex(buf, new Vec3d(Math.cos(a0) * rBot, yBot, Math.sin(a0) * rBot), u0, vB, r, g, b, aBot);
        }
    }

    /**
     * The calls must follow the position, texture, colour order of the vertex format begun in the
     * draw method, then end the vertex.
     */
    private static void addVertex(BufferBuilder buf, Vec3d p, float u, float v, float r, float g, float b, float a) {
        buf.func_181662_b(p.field_72450_a, p.field_72448_b, p.field_72449_c)
                .func_187315_a(u, v)
                .func_181666_a(r, g, b, a)
                .func_181675_d();
    }

    /**
     * Returns the same block atlas the draw method binds, since every sprite used comes from it.
     */
    @Override
    @Nullable
    protected ResourceLocation func_110775_a(EntityFluidJet entity) {
        return TextureMap.field_110575_b;
    }
}
