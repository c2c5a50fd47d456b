/*
 * Client-side Forge event handlers for the finite fluids: model registration and baking for
 * fluids, pipes and pumps, debug labels drawn over the world, region-limit boxes, the sponge
 * tooltip, tinting for fake-fluidloggable blocks and a per-tick Forge terrain option. The box
 * coordinates are the only shared per-world state: setBoxes stores them, the region renderer reads
 * them every frame and a client world unload empties them. Model work relies on Forge's lifecycle:
 * onModelRegistry maps fluid blocks to locations during ModelRegistryEvent, and both
 * ModelBakeEvent handlers later replace the baked models at those and this mod's locations.
 */
package com.fenrotix.realisticfinitefluids.events;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockPurgeValve;
import com.fenrotix.realisticfinitefluids.client.ExternalFluidQuads;
import com.fenrotix.realisticfinitefluids.client.PipeExternalFluid;
import com.fenrotix.realisticfinitefluids.compat.FluidCompat;
import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.interfaces.IFakeFluidloggable;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.render.AdvancedPumpBakedModel;
import com.fenrotix.realisticfinitefluids.render.BakedModelFiniteFluidClassic;
import com.fenrotix.realisticfinitefluids.render.ExternalFluidBakedModel;
import com.fenrotix.realisticfinitefluids.render.PipeFluidBakedModel;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.WorldServer;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraftforge.client.event.ColorHandlerEvent;
import net.minecraftforge.client.event.ModelBakeEvent;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.ForgeModContainer;
import net.minecraftforge.common.model.TRSRTransformation;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fluids.BlockFluidBase;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

/**
 * Holds only static members, which the client event bus calls directly.
 */
@SideOnly(Side.CLIENT)
@Mod.EventBusSubscriber(modid = "realisticfinitefluids", value = Side.CLIENT)
public class FluidClientEventHandler {

	/**
	 * LOWEST priority runs this after every higher-priority ModelRegistryEvent subscriber; the
	 * locations it maps are the ones onFluidModelBake fills later.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onModelRegistry(ModelRegistryEvent event) {
		FluidCompat.registerMissingFluidBlockForFluids();
	}

	/**
	 * Puts the finite fluid model, with the fluid's own sprites, at each location that
	 * registerMissingFluidBlockForFluids maps a Forge fluid block to, and at the locations of water
	 * and lava, which MixinBlockFluidRenderer draws through.
	 */
	@SubscribeEvent
	public static void onFluidModelBake(ModelBakeEvent event) {
		// The block atlas is used to look up each fluid's flowing and still sprites by their
		// resource-location strings.
		TextureMap atlas = Minecraft.func_71410_x().func_147117_R();
		for (Fluid fluid : FluidRegistry.getRegisteredFluids().values()) {
			// A fluid with no block fails both instanceof tests and is skipped, as is any block
			// that is neither a Forge fluid block nor a vanilla liquid.
			if (!(fluid.getBlock() instanceof BlockFluidBase || fluid.getBlock() instanceof BlockLiquid)) continue;
			// Writing into the registry replaces whatever model was already baked at that
			// location.
			event.getModelRegistry().func_82595_a(FluidCompat.fluidModelLocation(fluid),
					new BakedModelFiniteFluidClassic(DefaultVertexFormats.field_176600_a, TRSRTransformation.identity(),
							atlas.func_110572_b(fluid.getFlowing().toString()), atlas.func_110572_b(fluid.getStill().toString()), fluid));
		}
	}

	@SubscribeEvent
	public static void onRenderWorldLastLevelValue(RenderWorldLastEvent event) {
		// The flag is checked before any push, so this return needs no matching pop.
		if (!FiniteFluidLogic.visualDebug) return;
		Minecraft mc = Minecraft.func_71410_x();
		// Unlike the pipe debug below, this reads the client world and needs no integrated server.
		EntityPlayer player = mc.field_71439_g;
		WorldClient world = mc.field_71441_e;

		// Every matrix push in this class is paired with a pop. Any early return added between
		// them must still reach the closing call.
		GlStateManager.func_179094_E();
		// Lighting is turned off for the labels and turned back on at the end whatever its earlier
		// state.
		GlStateManager.func_179140_f();
		// Translating by the negated render-manager view position lets the loop below use plain
		// block coordinates.
		GlStateManager.func_179137_b(-mc.func_175598_ae().field_78730_l, -mc.func_175598_ae().field_78731_m, -mc.func_175598_ae().field_78728_n);

		// Both corners are inclusive, so each frame visits 17 x 9 x 17 = 2601 positions around the
		// player.
		for (BlockPos pos : BlockPos.func_177980_a(player.func_180425_c().func_177982_a(-8, -4, -8), player.func_180425_c().func_177982_a(8, 4, 8))) {
			IBlockState state = world.func_180495_p(pos);
			// The block is resolved through the helper from world, position and state, not taken
			// from the state alone.
			Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
			if (block instanceof IRealisticFiniteFluid) {
				int level = RealisticFiniteFluidFunctions.getVolume(world, pos, state);
				double x = pos.func_177958_n() + 0.5;
				// With the 0.5 subtracted at translation, the label sits 0.7 above the block's
				// base; a block at y 64 gets its number at 64.7.
				double y = pos.func_177956_o() + 1.2;
				double z = pos.func_177952_p() + 0.5;
				GlStateManager.func_179094_E();
				GlStateManager.func_179137_b(x, y - 0.5, z);
				// Rotating by the negated yaw and then the pitch turns the text toward the camera,
				// as nameplates are drawn.
				GlStateManager.func_179114_b(-mc.func_175598_ae().field_78735_i, 0, 1, 0);
				GlStateManager.func_179114_b(mc.func_175598_ae().field_78732_j, 1, 0, 0);
				// The negative x and y scale flip the font so it reads upright and unmirrored; one
				// font pixel becomes 0.025 of a block.
				GlStateManager.func_179152_a(-0.025F, -0.025F, 0.025F);
				// Shifting left by half the string width centres the number over the block.
				mc.field_71466_p.func_78276_b(String.valueOf(level), -mc.field_71466_p.func_78256_a(String.valueOf(level)) / 2, 0, 0xFFFFFF);
				GlStateManager.func_179121_F();
			}
		}

		GlStateManager.func_179145_e();
		GlStateManager.func_179121_F();
	}

	/**
	 * Debug del mundo 3D: muestra el nivel de cada pipe cercano al jugador, el stock
	 * y la altura de cada pump y los buffers de cada chorro.
	 * Solo con visualDebug y servidor integrado.
	 */
	@SubscribeEvent
	public static void onRenderWorldLastPipeDebug(RenderWorldLastEvent event) {
		if (!FiniteFluidLogic.visualDebug) return;
		Minecraft minecraft = Minecraft.func_71410_x();
		// Tile entities are read from the server world, so these labels need the integrated
		// server.
		if (minecraft.field_71439_g == null || minecraft.func_71401_C() == null) return;
		// The server world for the player's current dimension; it is null when that dimension is
		// not loaded.
		WorldServer server = minecraft.func_71401_C().func_71218_a(minecraft.field_71439_g.field_71093_bK);
		if (server == null) return;

		GlStateManager.func_179094_E();
		GlStateManager.func_179140_f();
		// Depth testing is off so labels stay visible through blocks; it is turned back on before
		// the pop.
		GlStateManager.func_179097_i();
		GlStateManager.func_179137_b(-minecraft.func_175598_ae().field_78730_l, -minecraft.func_175598_ae().field_78731_m, -minecraft.func_175598_ae().field_78728_n);

		BlockPos playerPos = minecraft.field_71439_g.func_180425_c();
		// The box spans 21 x 13 x 21 = 5733 positions, each checked for a tile entity every frame.
		for (BlockPos pos : BlockPos.func_177975_b(playerPos.func_177982_a(-10, -6, -10), playerPos.func_177982_a(10, 6, 10))) {
			TileEntity tileEntity = server.func_175625_s(pos);
			if (tileEntity instanceof TileEntityFluidPipe) {
				int pipeLevel = ((TileEntityFluidPipe) tileEntity).getLevel();
				// Empty pipes get no label, while pumps are labelled even when they store nothing.
				if (pipeLevel > 0) {
					drawDebugLabel(minecraft, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.75, pos.func_177952_p() + 0.5, "T " + pipeLevel, 0x55FFFF);
				}
			} else if (tileEntity instanceof TileEntityFluidPump) {
				TileEntityFluidPump pump = (TileEntityFluidPump) tileEntity;
				drawDebugLabel(minecraft, pos.func_177958_n() + 0.5, pos.func_177956_o() + 1.3, pos.func_177952_p() + 0.5, "D " + pump.getStoredUnits() + "  H " + pump.getHeadBlocks(), 0xFFFF55);
			}
		}

		// Chorros: stock de cada buffer del camino.
		AxisAlignedBB searchBox = new AxisAlignedBB(playerPos).func_186662_g(16.0);
		// The search box is the player's block grown by 16 on every side, a cube 33 blocks wide;
		// jets are labelled at their current, uninterpolated position.
		for (EntityFluidJet jet : server.func_72872_a(EntityFluidJet.class, searchBox)) {
			drawDebugLabel(minecraft, jet.field_70165_t, jet.field_70163_u + 0.6, jet.field_70161_v, "C " + jet.getBufferLevels(), 0xFF5555);
		}

		GlStateManager.func_179126_j();
		GlStateManager.func_179145_e();
		GlStateManager.func_179121_F();
	}

	/**
	 * Callers must already have translated into world coordinates; the label pushes and pops its
	 * own matrix, so the caller's transform is left as it was.
	 */
	private static void drawDebugLabel(Minecraft minecraft, double x, double y, double z, String text, int color) {
		GlStateManager.func_179094_E();
		GlStateManager.func_179137_b(x, y, z);
		GlStateManager.func_179114_b(-minecraft.func_175598_ae().field_78735_i, 0, 1, 0);
		GlStateManager.func_179114_b(minecraft.func_175598_ae().field_78732_j, 1, 0, 0);
		GlStateManager.func_179152_a(-0.025F, -0.025F, 0.025F);
		minecraft.field_71466_p.func_78276_b(text, -minecraft.field_71466_p.func_78256_a(text) / 2, 0, color);
		GlStateManager.func_179121_F();
	}

	public static int getWaterColor(IBlockAccess world, IBlockState state, BlockPos pos) {
		// Uses the client block-colour registry with tint index 0, so the result comes from
		// whatever handler is registered for the state's block.
		return Minecraft.func_71410_x().func_184125_al().func_186724_a(state, world, pos, 0);
	}

	public static void addEffectRenderer(Particle particle) {
		// Hands the particle to the client effect renderer, so it can only be called where a
		// client instance exists.
		Minecraft.func_71410_x().field_71452_i.func_78873_a(particle);
	}

	@SubscribeEvent
	public static void onItemTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		// This only applies to the sponge item, and only while spongeUseFiniteLogic is on.
		if (stack.func_77973_b() != Item.func_150898_a(Blocks.field_150360_v)) return;
		if (!FiniteFluidLogic.spongeUseFiniteLogic) return;
		// A stack without the sub-compound yields null and counts as 0 stored; a missing key also
		// reads as 0.
		NBTTagCompound blockEntityTag = stack.func_179543_a("BlockEntityTag");
		int storedLevels = blockEntityTag == null ? 0 : blockEntityTag.func_74762_e("StoredLevels");
		// Stored and capacity levels become the two format arguments of the translated line.
		event.getToolTip().add(TextFormatting.AQUA + I18n.func_135052_a("tooltip.realisticfinitefluids.sponge_water",
				storedLevels, FiniteFluidLogic.spongeCapacityConceptualLevels));
	}

	/**
	 * Region limit boxes, six coordinates per box (min x, y, z, max x, y, z).
	 */

	private static int[] boxCoordinates = new int[0];

	/**
	 * The array is kept by reference; its length should be a multiple of six, since the renderer
	 * ignores a trailing partial group.
	 */
	public static void setBoxes(int[] newBoxCoordinates) {
		boxCoordinates = newBoxCoordinates;
	}

	@SubscribeEvent
	public static void onRenderWorldLastRegionLimit(RenderWorldLastEvent event) {
		// Reading the field once means the length check and the loop see the same array even if
		// setBoxes runs mid-frame.
		int[] boxes = boxCoordinates;
		if (boxes.length == 0) return;

		Entity viewer = Minecraft.func_71410_x().func_175606_aa();
		if (viewer == null) return;

		float partialTicks = event.getPartialTicks();
		// The camera position is interpolated between last tick and this tick; a previous x of 10,
		// a current x of 11 and partialTicks 0.25 give 10.25.
		double cameraX = viewer.field_70142_S + (viewer.field_70165_t - viewer.field_70142_S) * partialTicks;
		double cameraY = viewer.field_70137_T + (viewer.field_70163_u - viewer.field_70137_T) * partialTicks;
		double cameraZ = viewer.field_70136_U + (viewer.field_70161_v - viewer.field_70136_U) * partialTicks;

		// These four capabilities are queried from GL so that each can be put back as it was
		// rather than forced on or off.
		boolean wasLightingEnabled = GL11.glIsEnabled(GL11.GL_LIGHTING);
		boolean wasTextureEnabled = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
		boolean wasCullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
		boolean wasBlendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);

		GlStateManager.func_179094_E();
		GlStateManager.func_179137_b(-cameraX, -cameraY, -cameraZ);
		GlStateManager.func_179140_f();
		GlStateManager.func_179090_x();
		GlStateManager.func_179129_p();
		GlStateManager.func_179147_l();
		// Colour blends by source alpha, while the destination alpha takes the source alpha
		// unchanged.
		GlStateManager.func_187428_a(
				GlStateManager.SourceFactor.SRC_ALPHA,
				GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
				GlStateManager.SourceFactor.ONE,
				GlStateManager.DestFactor.ZERO);
		// Depth writes are off so the translucent fill does not hide what is drawn after it; they
		// are set back to true afterwards without checking the earlier value.
		GlStateManager.func_179132_a(false);

		// Outlines are drawn 2 wide, and the width is reset to 1 after the loop.
		GlStateManager.func_187441_d(2.0F);
		// index + 5 < length admits only complete groups; a length of 13 draws boxes at 0 and 6,
		// and the single value at 12 is ignored.
		for (int index = 0; index + 5 < boxes.length; index += 6) {
			// Coordinates are inclusive block positions, so 1 is added to each max; a box from
			// (0,0,0) to (0,0,0) covers the whole block from 0 to 1.
			AxisAlignedBB box = new AxisAlignedBB(boxes[index], boxes[index + 1], boxes[index + 2], boxes[index + 3] + 1, boxes[index + 4] + 1, boxes[index + 5] + 1);
			// Relleno translúcido y contorno de la caja.
			RenderGlobal.func_189696_b(box, 0.1F, 0.9F, 0.3F, 0.15F);
			// The outline uses the same green as the fill, at alpha 0.8 instead of 0.15.
			RenderGlobal.func_189697_a(box, 0.1F, 1.0F, 0.3F, 0.8F);
		}
		GlStateManager.func_187441_d(1.0F);

		GlStateManager.func_179132_a(true);
		// Each saved capability is restored to its earlier state, undoing the changes made before
		// the loop.
		if (wasBlendEnabled) GlStateManager.func_179147_l(); else GlStateManager.func_179084_k();
		if (wasCullEnabled) GlStateManager.func_179089_o(); else GlStateManager.func_179129_p();
		if (wasTextureEnabled) GlStateManager.func_179098_w(); else GlStateManager.func_179090_x();
		if (wasLightingEnabled) GlStateManager.func_179145_e(); else GlStateManager.func_179140_f();
		// The current colour is reset to opaque white so later drawing is not tinted by these
		// boxes.
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		GlStateManager.func_179121_F();
	}

	@SubscribeEvent
	public static void onWorldUnload(WorldEvent.Unload event) {
		// Boxes are cleared only for client worlds, so the next world shows none until setBoxes
		// is called again.
		if (event.getWorld().field_72995_K) boxCoordinates = new int[0];
	}

	/**
	 * A separate subscriber with a private constructor, so it is never instantiated and only its
	 * static handlers run.
	 */
	@SideOnly(Side.CLIENT)
	@Mod.EventBusSubscriber(modid = "realisticfinitefluids", value = Side.CLIENT)
	public static final class PipeFluidClientEvents {

		private PipeFluidClientEvents() {}

		// Grosor de la pared del conducto, en píxeles.
		private static final float PIPE_WALL_PIXELS = 1f;

		@SubscribeEvent
		public static void onModelBake(ModelBakeEvent event) {
			// Cached external-fluid quads are dropped on each bake, so none built before it are
			// reused.
			ExternalFluidQuads.clearCache();

			// The keys are copied first because the loop writes models back into the same
			// registry.
			List<ModelResourceLocation> locations =
					new ArrayList<>(event.getModelRegistry().func_148742_b());

			for (ModelResourceLocation location : locations) {
				// Only this mod's block variants are handled; other namespaces and inventory
				// models keep their baked models.
				if (!location.func_110624_b().equals("realisticfinitefluids")) continue;
				if ("inventory".equals(location.func_177518_c())) continue;

				// These two names are matched before the block lookup, so they get the pump
				// wrapper and never the external-fluid one.
				if (location.func_110623_a().equals("advanced_fluid_pump") || location.func_110623_a().equals("creative_fluid_pump")) {
					IBakedModel original = event.getModelRegistry().func_82594_a(location);
					// Models that are already wrapped are skipped, so a location is never wrapped
					// twice.
					if (original != null && !(original instanceof AdvancedPumpBakedModel)) {
						event.getModelRegistry().func_82595_a(location, new AdvancedPumpBakedModel(original));
					}
					continue;
				}

				// The block is looked up from the location's namespace and path; the variant is
				// ignored, so every variant of a block maps to it.
				Block block = ForgeRegistries.BLOCKS
						.getValue(new ResourceLocation(location.func_110624_b(), location.func_110623_a()));
				if (block instanceof BlockFluidPump
						|| block instanceof BlockPurgeValve) {
					IBakedModel original = event.getModelRegistry().func_82594_a(location);
					if (original != null && !(original instanceof ExternalFluidBakedModel)) {
						event.getModelRegistry().func_82595_a(location, new ExternalFluidBakedModel(
								original, BlockRenderLayer.SOLID));
					}
					continue;
				}
				// Any other block, including a name with no registered block, keeps its model.
				if (!(block instanceof BlockFluidPipe)) continue;

				BlockFluidPipe pipeBlock = (BlockFluidPipe) block;
				IBakedModel original = event.getModelRegistry().func_82594_a(location);
				if (original == null || original instanceof PipeFluidBakedModel) continue;

				// Transparent pipe materials are baked as glass, and the width comes from the
				// pipe's size.
				boolean isGlass = pipeBlock.material.isTransparent;
				event.getModelRegistry().func_82595_a(location, new PipeFluidBakedModel(original, isGlass, pipeBlock.size.widthPixels, PIPE_WALL_PIXELS));
			}
		}

		@SubscribeEvent
		public static void onBlockColors(ColorHandlerEvent.Block event) {
			// tintIndex del quad del modelo:
			//   1 = fluido dentro del conducto
			//   2 = fluido externo vecino
			//   cualquier otro = sin teñir
			com.google.common.base.Predicate<Block> isFakeFluidloggable = IFakeFluidloggable.class::isInstance;

			// The handler is registered for every registered block implementing
			// IFakeFluidloggable, and white is returned wherever no tint applies.
			event.getBlockColors().func_186722_a((state, world, pos, tintIndex) -> {
				if (world != null && pos != null) {
					int fluidIndex;
					if (tintIndex == PipeFluidBakedModel.FLUID_TINT_INDEX) {
						TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
						// A missing pipe gives -1, the same value as no fluid.
						fluidIndex = pipe != null ? pipe.getFluidIndex() : -1;
					} else if (tintIndex == PipeFluidBakedModel.EXTERNAL_FLUID_TINT_INDEX) {
						fluidIndex = PipeExternalFluid.findFluidIndex(world, pos);
					} else {
						return 0xFFFFFF;
					}
					// A negative index means there is no fluid to tint with.
					if (fluidIndex < 0) return 0xFFFFFF;

					NewFluidType fluidType = FiniteFluidLogic.liquids.get(fluidIndex);
					// Fluid types whose flowing block is not a finite fluid stay untinted.
					if (fluidType == null || !(fluidType.flowingBlock instanceof IRealisticFiniteFluid)) {
						return 0xFFFFFF;
					}

					// Water takes the biome water colour; every other fluid takes its own colour.
					if (fluidType.flowingBlock.func_176223_P().func_185904_a() == Material.field_151586_h) {
						return BiomeColorHelper.func_180288_c(world, pos);
					}
					// Masking drops the alpha byte, so 0x80FF0000 becomes 0xFF0000.
					return ((IRealisticFiniteFluid) fluidType.flowingBlock).getFluid().getColor() & 0xFFFFFF;
				}
				// A call without world or position, as for items, is untinted.
				return 0xFFFFFF;
			}, ForgeRegistries.BLOCKS.getValues().stream().filter(isFakeFluidloggable).toArray(Block[]::new));
		}
	}

	/**
	 * Activa alwaysSetupTerrainOffThread de Forge cuando la config de RFF lo pide,
	 * avisando una sola vez en el log de debug.
	 */
	private static boolean announced = false;

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Runs once per tick at the START phase; once the Forge flag is true, later ticks return
		// at the next check.
		if (event.phase != TickEvent.Phase.START) return;
		if (!FiniteFluidLogic.forceTerrainSetupOffThread) return;

		if (ForgeModContainer.alwaysSetupTerrainOffThread) return;

		ForgeModContainer.alwaysSetupTerrainOffThread = true;

		// The message is printed at most once, and only if logDebug is on in the tick that sets
		// the flag, since later ticks return before reaching this.
		if (!announced && FiniteFluidLogic.logDebug) {
			announced = true;
			System.out.println("[RFF] Activada la opcion alwaysSetupTerrainOffThread de Forge (config de RFF: forceTerrainSetupOffThread)");
		}
	}
}
