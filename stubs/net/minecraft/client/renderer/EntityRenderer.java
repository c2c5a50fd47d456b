// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.EntityRenderer: draws one frame from
// the camera entity (its interpolated position, which the render manager gets as the viewer position,
// and its look) and records what was drawn, since no pixels are drawn here: the block at the camera as
// the game sees it (ActiveRenderInfo) and the fog colour the block at the eyes gives (from white, as
// this stand-in has no sky); the terrain sections around the camera (see RenderGlobal); the tile
// entities that have a special renderer and the entities that have a renderer and are in range (each
// gets its position relative to the viewer; every place counts as in view: there is no view volume
// here); the render-world-last event; the live particles (counted by class); the playing sounds; and the held item's
// model. Draws are kept with their vertices put through the model-view matrix and moved back to world
// coordinates.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.client.renderer.vertex.VertexFormatElement;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.client.model.pipeline.LightUtil;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;

/**
 * renderWorld sets the render manager's viewer position and look before anything is drawn, then
 * points the Tessellator's recording at each tile entity's list, each entity's list and finally
 * the frame's world-last list in turn, clearing it in a finally block even when a renderer throws;
 * Frame's summary, drawnAt and drawnElsewhere only read what renderWorld stored.
 */
public class EntityRenderer {

    /**
     * Accepts every box, where the game tests entities against the view frustum, so no entity is
     * left out for being outside the view.
     */
    private static final ICamera EVERYWHERE = new ICamera() {
        @Override
        public boolean func_78546_a(AxisAlignedBB bb) {
            return true;
        }

        @Override
        public void func_78547_a(double xIn, double yIn, double zIn) {
        }
    };

    private final Minecraft mc;
    private int frames;
    private Frame lastFrame;

    /**
     * Takes only the Minecraft instance; the game's constructor also takes a resource manager.
     */
    public EntityRenderer(Minecraft mcIn) {
        this.mc = mcIn;
    }

    public Frame getLastFrame() {
        return this.lastFrame;
    }

    /** Draws one frame and keeps its record. */
    public Frame renderWorld(float partialTicks) throws Exception {
        WorldClient world = this.mc.field_71441_e;
        Entity view = this.mc.func_175606_aa();
        Frame frame = new Frame(++this.frames);
        frame.x = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * partialTicks;
        frame.y = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * partialTicks;
        frame.z = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * partialTicks;
        frame.yaw = view.rotationYaw;
        frame.pitch = view.rotationPitch;
        RenderManager renderManager = this.mc.func_175598_ae();
        renderManager.field_78730_l = frame.x;
        renderManager.field_78731_m = frame.y;
        renderManager.field_78728_n = frame.z;
        renderManager.field_78735_i = view.rotationYaw;
        renderManager.field_78732_j = view.rotationPitch;

        frame.cameraState = ActiveRenderInfo.func_186703_a(world, view, partialTicks);
        Vec3d eye = ActiveRenderInfo.func_178806_a(view, partialTicks);
        BlockPos eyePos = new BlockPos(eye);
        IBlockState eyeState = world.func_180495_p(eyePos);
        // The block's fog hook is given white here, while the game passes in the fog colour it has
        // already computed from the sky and biome.
        frame.fog = eyeState.func_177230_c().getFogColor(world, eyePos, eyeState, view, new Vec3d(1.0D, 1.0D, 1.0D), partialTicks);

        frame.sections = this.mc.renderGlobal.setupTerrain(eyePos);
        frame.sectionsRebuilt = this.mc.renderGlobal.getSectionsRebuilt();
        frame.rebuildThread = this.mc.renderGlobal.getRebuildThread();

        Tessellator tessellator = Tessellator.func_178181_a();
        double range = RenderGlobal.RENDER_RADIUS * 16.0D + 16.0D;
        try {
            for (TileEntity tileEntity : new ArrayList<TileEntity>(world.loadedTileEntityList)) {
                TileEntitySpecialRenderer<TileEntity> renderer = ClientRegistry.getSpecialRenderer(tileEntity);
                BlockPos pos = tileEntity.func_174877_v();
                if (renderer == null || Math.abs(pos.func_177958_n() - frame.x) > range
                        || Math.abs(pos.func_177956_o() - frame.y) > range || Math.abs(pos.func_177952_p() - frame.z) > range) {
                    continue;
                }
                List<Tessellator.Draw> draws = new ArrayList<Tessellator.Draw>();
                tessellator.setRecording(draws);
                renderer.func_192841_a(tileEntity, pos.func_177958_n() - frame.x, pos.func_177956_o() - frame.y,
                        pos.func_177952_p() - frame.z, partialTicks, -1, 1.0F);
                frame.tileEntityDraws.put(pos, draws);
            }
            for (Entity entity : new ArrayList<Entity>(world.loadedEntityList)) {
                Render<Entity> render = renderManager.func_78713_a(entity);
                // The view entity is skipped in every case here, while the game does draw it, for
                // example in third-person view.
                if (entity == view || render == null || !render.func_177071_a(entity, EVERYWHERE, frame.x, frame.y, frame.z)) {
                    continue;
                }
                List<Tessellator.Draw> draws = new ArrayList<Tessellator.Draw>();
                tessellator.setRecording(draws);
                double ex = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * partialTicks;
                double ey = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * partialTicks;
                double ez = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * partialTicks;
                render.func_76986_a(entity, ex - frame.x, ey - frame.y, ez - frame.z, entity.rotationYaw, partialTicks);
                frame.entityDraws.put(entity.toString(), draws);
            }
            this.mc.field_71466_p.clearDrawnTexts();
            tessellator.setRecording(frame.worldLastDraws);
            MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(this.mc.renderGlobal, partialTicks));
        } finally {
            tessellator.setRecording(null);
        }
        for (int i = 0; i < this.mc.field_71466_p.getDrawnTexts().size(); i++) {
            double[] at = this.mc.field_71466_p.getDrawnPositions().get(i);
            frame.texts.add("'" + this.mc.field_71466_p.getDrawnTexts().get(i) + "' at "
                    + point(at[0] + frame.x, at[1] + frame.y, at[2] + frame.z));
        }
        frame.particles = this.mc.field_71452_i.getParticles().size();
        for (Particle particle : this.mc.field_71452_i.getParticles()) {
            frame.particleKinds.merge(particle.getClass().getSimpleName(), 1, Integer::sum);
        }
        for (ISound sound : this.mc.func_147118_V().getPlayingSounds()) {
            frame.sounds.add(sound.toString());
        }
        frame.soundsStarted = this.mc.func_147118_V().getPlayCount();
        ItemStack held = this.mc.field_71439_g.func_184614_ca();
        if (!held.func_190926_b()) {
            ModelResourceLocation location = this.mc.getModelManager().getItemLocation(held);
            frame.heldItem = held + " as " + location + " ("
                    + (this.mc.getModelManager().getModelRegistry().func_82594_a(location) == null ? "missing model"
                    : this.mc.getModelManager().func_174953_a(location).func_188616_a(null, null, 0L).size() + " quads") + ")";
        }
        this.lastFrame = frame;
        return frame;
    }

    static String point(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", x, y, z);
    }

    /** What one frame drew. */
    public static final class Frame {
        public final int number;
        double x;
        double y;
        double z;
        float yaw;
        float pitch;
        IBlockState cameraState;
        Vec3d fog;
        List<RenderGlobal.Section> sections;
        int sectionsRebuilt;
        String rebuildThread;
        final Map<BlockPos, List<Tessellator.Draw>> tileEntityDraws = new LinkedHashMap<BlockPos, List<Tessellator.Draw>>();
        final Map<String, List<Tessellator.Draw>> entityDraws = new LinkedHashMap<String, List<Tessellator.Draw>>();
        final List<Tessellator.Draw> worldLastDraws = new ArrayList<Tessellator.Draw>();
        final List<String> texts = new ArrayList<String>();
        int particles;
        final Map<String, Integer> particleKinds = new TreeMap<String, Integer>();
        final List<String> sounds = new ArrayList<String>();
        int soundsStarted;
        String heldItem = "nothing";

        Frame(int number) {
            this.number = number;
        }

        /** The frame's summary lines. */
        public List<String> summary() {
            int blocks = 0;
            int missing = 0;
            int liquid = 0;
            int[] quads = new int[BlockRenderLayer.values().length];
            for (RenderGlobal.Section section : this.sections) {
                blocks += section.blocks.size();
                missing += section.missingModelBlocks;
                liquid += section.liquidBlocks;
                for (List<RenderGlobal.DrawnQuad> blockQuads : section.blocks.values()) {
                    for (RenderGlobal.DrawnQuad quad : blockQuads) {
                        quads[quad.layer.ordinal()]++;
                    }
                }
            }
            StringBuilder layers = new StringBuilder();
            for (BlockRenderLayer layer : BlockRenderLayer.values()) {
                layers.append(layers.length() > 0 ? ", " : "").append(layer.name().toLowerCase(Locale.ROOT))
                        .append(' ').append(quads[layer.ordinal()]);
            }
            List<String> lines = new ArrayList<String>();
            lines.add(String.format(Locale.ROOT, "Frame %d: camera at %s yaw %.1f pitch %.1f, in %s, fog (%.3f, %.3f, %.3f)",
                    this.number, point(this.x, this.y, this.z), this.yaw, this.pitch, this.cameraState,
                    this.fog.field_72450_a, this.fog.field_72448_b, this.fog.field_72449_c));
            lines.add("  blocks: " + blocks + " drawn (quads: " + layers + "), " + missing + " with the missing model, "
                    + liquid + " liquid blocks not drawn; " + this.sectionsRebuilt + " sections rebuilt"
                    + (this.sectionsRebuilt > 0 ? " on " + this.rebuildThread : ""));
            lines.add("  tile entities: " + this.tileEntityDraws.size() + " by special renderers (" + count(this.tileEntityDraws)
                    + " draws); entities: " + this.entityDraws.size() + " (" + count(this.entityDraws) + " draws); world last: "
                    + this.worldLastDraws.size() + " draws, " + this.texts.size() + " texts"
                    + (this.texts.isEmpty() ? "" : " (" + String.join(", ", this.texts.subList(0, Math.min(3, this.texts.size())))
                    + (this.texts.size() > 3 ? ", ..." : "") + ")"));
            lines.add("  particles: " + this.particles + " " + this.particleKinds + "; sounds: " + this.sounds.size() + " playing, "
                    + this.soundsStarted + " started " + this.sounds);
            lines.add("  held item: " + this.heldItem);
            return lines;
        }

        private static int count(Map<?, List<Tessellator.Draw>> draws) {
            int total = 0;
            for (List<Tessellator.Draw> list : draws.values()) {
                total += list.size();
            }
            return total;
        }

        /** What was drawn for the block at pos: its quads (block coordinates) and its special renderer's draws. */
        public List<String> drawnAt(BlockPos pos, List<RenderGlobal.DrawnQuad> quads) {
            List<String> lines = new ArrayList<String>();
            lines.add("Drawn at " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p() + ": "
                    + (quads == null ? 0 : quads.size()) + " quads, "
                    + (this.tileEntityDraws.containsKey(pos) ? this.tileEntityDraws.get(pos).size() : 0) + " special renderer draws");
            for (RenderGlobal.DrawnQuad drawn : quads == null ? new ArrayList<RenderGlobal.DrawnQuad>() : quads) {
                BakedQuad quad = drawn.quad;
                lines.add("  " + drawn.layer.name().toLowerCase(Locale.ROOT) + " " + quad.func_178210_d() + " sprite "
                        + quad.func_187508_a().func_94215_i() + " tint " + quad.func_178211_c()
                        + (drawn.color == -1 ? "" : String.format(" colour %06X", drawn.color & 0xFFFFFF)) + ": " + vertices(quad));
            }
            if (this.tileEntityDraws.containsKey(pos)) {
                lines.addAll(draws(this.tileEntityDraws.get(pos)));
            }
            return lines;
        }

        /** The render-world-last draws and texts, and the entities' draws. */
        public List<String> drawnElsewhere() {
            List<String> lines = new ArrayList<String>();
            lines.add("World last: " + this.worldLastDraws.size() + " draws, " + this.texts.size() + " texts; entities: "
                    + this.entityDraws.size() + " (" + count(this.entityDraws) + " draws)");
            lines.addAll(draws(this.worldLastDraws));
            for (String text : this.texts) {
                lines.add("  text " + text);
            }
            for (Map.Entry<String, List<Tessellator.Draw>> entry : this.entityDraws.entrySet()) {
                for (String draw : draws(entry.getValue())) {
                    lines.add("  " + entry.getKey() + draw.substring(1));
                }
            }
            return lines;
        }

        /** Each draw: GL mode, texture, colour, vertex count and the box its world-coordinate vertices span. */
        private List<String> draws(List<Tessellator.Draw> draws) {
            List<String> lines = new ArrayList<String>();
            for (Tessellator.Draw draw : draws) {
                double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
                double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                StringBuilder uv = new StringBuilder();
                for (BufferBuilder.Vertex vertex : draw.vertices) {
                    double[] at = draw.transformed(vertex);
                    at[0] += this.x;
                    at[1] += this.y;
                    at[2] += this.z;
                    for (int i = 0; i < 3; i++) {
                        min[i] = Math.min(min[i], at[i]);
                        max[i] = Math.max(max[i], at[i]);
                    }
                    if (vertex.hasTexture) {
                        uv.append(String.format(Locale.ROOT, " (%.4f, %.4f)", vertex.u, vertex.v));
                    }
                }
                lines.add(String.format(Locale.ROOT, "  draw mode %d texture %s colour (%.2f, %.2f, %.2f, %.2f) %d vertices from %s to %s%s%s",
                        draw.mode, draw.texture, draw.color[0], draw.color[1], draw.color[2], draw.color[3], draw.vertices.size(),
                        point(min[0], min[1], min[2]), point(max[0], max[1], max[2]),
                        uv.length() > 0 ? " uv" + uv : "",
                        draw.vertices.isEmpty() || !draw.vertices.get(0).hasColor ? ""
                                : String.format(Locale.ROOT, " vertex colour (%.2f, %.2f, %.2f, %.2f)", draw.vertices.get(0).red,
                                draw.vertices.get(0).green, draw.vertices.get(0).blue, draw.vertices.get(0).alpha)));
            }
            return lines;
        }

        private static String vertices(BakedQuad quad) {
            VertexFormat format = quad.getFormat();
            StringBuilder text = new StringBuilder();
            for (int e = 0; e < format.func_177345_h(); e++) {
                if (format.func_177348_c(e).func_177375_c() != VertexFormatElement.EnumUsage.POSITION) {
                    continue;
                }
                for (int v = 0; v < 4; v++) {
                    float[] position = new float[4];
                    LightUtil.unpack(quad.func_178209_a(), position, format, v, e);
                    text.append(v > 0 ? " " : "").append(point(position[0], position[1], position[2]));
                }
            }
            return text.toString();
        }
    }
}
