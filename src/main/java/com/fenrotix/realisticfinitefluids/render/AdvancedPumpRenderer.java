/*
 * Renders the advanced pump's moving parts each frame on top of its baked model. renderFuel draws
 * a tinted box whose height tracks how full the fuel tank is. If the pump reports a panel face,
 * renderPanel rotates into that face's frame and draws the three buttons, the head readout and the
 * status lamps. Panel shapes are face-local rectangles in block pixels, mirrored into panel
 * coordinates by drawQuad and drawSides. Button presses and lamp blinking are timed against world
 * time. setFullBright keeps the saved lightmap position in static fields, so its on and off calls
 * must pair.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.blocks.BlockAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityAdvancedFluidPump;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

/**
 * Draws the advanced fluid pump's dynamic parts: the fuel level in the tank, and the
 * control panel's buttons, 3-digit display and status lamps.
 */
@SideOnly(Side.CLIENT)
public class AdvancedPumpRenderer extends TileEntitySpecialRenderer<TileEntityAdvancedFluidPump> {

  /**
   * Builds a path under the mod's textures/blocks folder; for example "7seg" gives
   * advanced_pump_7seg.png.
   */
  private static ResourceLocation texture(String suffix) {
    return new ResourceLocation("realisticfinitefluids",
        "textures/blocks/advanced_pump_" + suffix + ".png");
  }

  /**
   * drawDigit reads this sheet as cells 56 wide and 64 tall, five across and two down, in a 512 by
   * 128 layout.
   */
  private static final ResourceLocation SEVEN_SEGMENTS = texture("7seg");
  private static final ResourceLocation BUTTON_SIDE = texture("button_side");
  private static final ResourceLocation BUTTON_UP = texture("button_up");
  private static final ResourceLocation BUTTON_UP_LIT = texture("button_up_lit");
  private static final ResourceLocation BUTTON_DOWN = texture("button_down");
  private static final ResourceLocation BUTTON_DOWN_LIT = texture("button_down_lit");
  /**
   * renderPanel picks one of these three power textures from the on flag and the status bits.
   */
  private static final ResourceLocation POWER_OFF = texture("power");
  private static final ResourceLocation POWER_ON = texture("power_on");
  private static final ResourceLocation POWER_FAULT = texture("power_fault");
  /**
   * Lit overlays only; when a lamp is not lit, renderPanel draws nothing for it.
   */
  private static final ResourceLocation LAMP_READY_LIT = texture("lamp_ready_lit");
  private static final ResourceLocation LAMP_FUEL_LIT = texture("lamp_fuel_lit");
  private static final ResourceLocation LAMP_FAULT_LIT = texture("lamp_fault_lit");

  // Face-local rects in block-pixel units (minX, minY, maxX, maxY on the panel face).
  private static final double[] SCREEN = {3.5, 3.5, 12.5, 6.9};
  /**
   * Same layout as SCREEN: the three lamps share one row from y 11.6 to 13.0, side by side.
   */
  private static final double[] LAMP_READY = {3.0, 11.6, 6.2, 13.0};
  private static final double[] LAMP_FUEL = {6.6, 11.6, 9.4, 13.0};
  private static final double[] LAMP_FAULT = {9.8, 11.6, 13.0, 13.0};

  /**
   * Depths are z in pixels from the panel's outer plane, so the screen and lamps sit 1.34 px
   * inside the block.
   */
  private static final double SCREEN_DEPTH = 1.34;
  private static final double LAMP_DEPTH = 1.34;

  /**
   * A button box runs from its front back to 1.6. Pressing moves the front from 1.05 to 1.4, so
   * the button sinks 0.35 px.
   */
  private static final double BUTTON_BACK = 1.6;
  private static final double BUTTON_RAISED = 1.05;
  private static final double BUTTON_PRESSED = 1.4;
  /**
   * A button shows as pressed for this many ticks after the tick stored for it in
   * clientButtonPressTicks.
   */
  private static final int BUTTON_PRESS_TICKS = 4;

  @Override
  public void func_192841_a(TileEntityAdvancedFluidPump pump, double x, double y, double z,
      float partialTicks, int destroyStage, float alpha) {
    // Fuel is drawn in the block's own frame, before and outside any panel rotation.
    renderFuel(pump, x, y, z);
    // The panel is drawn only when the pump has a panel face.
    EnumFacing panelFace = pump.getPanelFace();
    if (panelFace != null) {
      renderPanel(pump, panelFace, x, y, z);
    }
  }

  /** Draws the fuel level as a tinted box inside the tank. */
  private void renderFuel(TileEntityAdvancedFluidPump pump, double x, double y, double z) {
    FluidStack fuel = pump.getFuelTank().getFluid();
    // Returns early when there is nothing to draw, since the sprite and colour lookups below need
    // a fluid.
    if (fuel == null || fuel.amount <= 0 || fuel.getFluid() == null) {
      return;
    }

    // Fill fraction capped at 1. With a capacity of 1000, a stack of 500 gives 0.5, and any
    // overfull amount stays at 1.
    double fill = Math.min(1D, (double) fuel.amount
        / TileEntityAdvancedFluidPump.fuelTankCapacityMilliBuckets);

    Minecraft minecraft = Minecraft.func_71410_x();
    // Looks up the fluid's still texture in the block atlas by its resource name.
    TextureAtlasSprite sprite = minecraft.func_147117_R()
        .func_110572_b(fuel.getFluid().getStill(fuel).toString());
    int colour = fuel.getFluid().getColor(fuel);

    GlStateManager.func_179094_E();
    GlStateManager.func_179137_b(x, y, z);
    // Scaling by 1/16 lets every later coordinate be given in block pixels.
    GlStateManager.func_179152_a(1F / 16F, 1F / 16F, 1F / 16F);
    func_147499_a(TextureMap.field_110575_b);
    // The colour's red, green and blue bytes become the tint; its alpha byte is ignored and alpha
    // is fixed at 1.
    GlStateManager.func_179131_c(((colour >> 16) & 255) / 255F, ((colour >> 8) & 255) / 255F,
        (colour & 255) / 255F, 1F);

    // The box rises from y 9.5 by up to 3.4 px; at fill 0.5 the top sits at 11.2.
    double baseY = 9.5;
    double topY = baseY + 3.4 * fill;
    drawSpriteBox(sprite, 3.0, baseY, 10.7,
        5.4, topY, 13.1);

    // Resets the tint so later drawing is not coloured by the fluid.
    GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
    GlStateManager.func_179121_F();
  }

  /** Draws a textured box with the whole sprite on each face. */
  private static void drawSpriteBox(TextureAtlasSprite sprite,
      double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    Tessellator tessellator = Tessellator.func_178181_a();
    BufferBuilder buffer = tessellator.func_178180_c();
    // UVs span the sprite's full atlas bounds, so the whole sprite is stretched over each face
    // however short the box is.
    double minU = sprite.func_94209_e();
    double maxU = sprite.func_94212_f();
    double minV = sprite.func_94206_g();
    double maxV = sprite.func_94210_h();
    // All six faces go into one quad batch of 24 vertices, drawn by the single call at the end.
    buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
    // Top, bottom, then the four side walls.
    buffer.func_181662_b(minX, maxY, minZ).func_187315_a(minU, minV).func_181675_d();
    buffer.func_181662_b(minX, maxY, maxZ).func_187315_a(minU, maxV).func_181675_d();
    buffer.func_181662_b(maxX, maxY, maxZ).func_187315_a(maxU, maxV).func_181675_d();
    buffer.func_181662_b(maxX, maxY, minZ).func_187315_a(maxU, minV).func_181675_d();
    buffer.func_181662_b(minX, minY, minZ).func_187315_a(minU, minV).func_181675_d();
    buffer.func_181662_b(maxX, minY, minZ).func_187315_a(maxU, minV).func_181675_d();
    buffer.func_181662_b(maxX, minY, maxZ).func_187315_a(maxU, maxV).func_181675_d();
    buffer.func_181662_b(minX, minY, maxZ).func_187315_a(minU, maxV).func_181675_d();
    buffer.func_181662_b(minX, minY, minZ).func_187315_a(minU, maxV).func_181675_d();
    buffer.func_181662_b(minX, maxY, minZ).func_187315_a(minU, minV).func_181675_d();
    buffer.func_181662_b(maxX, maxY, minZ).func_187315_a(maxU, minV).func_181675_d();
    buffer.func_181662_b(maxX, minY, minZ).func_187315_a(maxU, maxV).func_181675_d();
    buffer.func_181662_b(maxX, minY, maxZ).func_187315_a(maxU, maxV).func_181675_d();
    buffer.func_181662_b(maxX, maxY, maxZ).func_187315_a(maxU, minV).func_181675_d();
    buffer.func_181662_b(minX, maxY, maxZ).func_187315_a(minU, minV).func_181675_d();
    buffer.func_181662_b(minX, minY, maxZ).func_187315_a(minU, maxV).func_181675_d();
    buffer.func_181662_b(minX, minY, maxZ).func_187315_a(maxU, maxV).func_181675_d();
    buffer.func_181662_b(minX, maxY, maxZ).func_187315_a(maxU, minV).func_181675_d();
    buffer.func_181662_b(minX, maxY, minZ).func_187315_a(minU, minV).func_181675_d();
    buffer.func_181662_b(minX, minY, minZ).func_187315_a(minU, maxV).func_181675_d();
    buffer.func_181662_b(maxX, minY, minZ).func_187315_a(minU, maxV).func_181675_d();
    buffer.func_181662_b(maxX, maxY, minZ).func_187315_a(minU, minV).func_181675_d();
    buffer.func_181662_b(maxX, maxY, maxZ).func_187315_a(maxU, minV).func_181675_d();
    buffer.func_181662_b(maxX, minY, maxZ).func_187315_a(maxU, maxV).func_181675_d();
    tessellator.func_78381_a();
  }

  /**
   * Blink phase for the status lamps, alternating every 10 ticks.
   */
  private static boolean blinkPhase(long worldTime) {
    // Ticks 0 to 9 give true, 10 to 19 false, and 20 to 29 true again.
    return (worldTime / 10L) % 2L == 0L;
  }

  private void renderPanel(TileEntityAdvancedFluidPump pump, EnumFacing face, double x, double y,
      double z) {
    long worldTime = pump.func_145831_w().func_82737_E();
    int status = pump.getPanelStatus();
    boolean on = pump.isSwitchedOn();
    // The blink phase is read once per frame so the fuel and fault lamps blink in step.
    boolean blinkOn = blinkPhase(worldTime);

    GlStateManager.func_179094_E();
    // The rotation pivots on the block centre, so the panel frame stays inside the block.
    GlStateManager.func_179137_b(x + 0.5, y + 0.5, z + 0.5);
    applyPanelRotation(face, pump.getPanelTwist());
    GlStateManager.func_179137_b(-0.5, -0.5, -0.5); // back to block space
    // Scaling after the translations puts panel coordinates in block pixels.
    GlStateManager.func_179152_a(1F / 16F, 1F / 16F, 1F / 16F);
    // No culling, alpha blending for the panel textures.
    GlStateManager.func_179129_p();
    GlStateManager.func_179147_l();
    GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE,
        GlStateManager.DestFactor.ZERO);

    // Up and down buttons use their lit texture while pressed.
    renderButton(BlockAdvancedFluidPump.HEAD_UP_BUTTON,
        isPressed(pump, 0, worldTime) ? BUTTON_UP_LIT : BUTTON_UP,
        isPressed(pump, 0, worldTime), false);
    // Slots 0, 1 and 2 of clientButtonPressTicks belong to up, down and power.
    renderButton(BlockAdvancedFluidPump.HEAD_DOWN_BUTTON,
        isPressed(pump, 1, worldTime) ? BUTTON_DOWN_LIT : BUTTON_DOWN,
        isPressed(pump, 1, worldTime), false);
    // Power: fault texture while a problem shows.
    boolean faulted = (status
        & (TileEntityAdvancedFluidPump.STATUS_FUEL_EMPTY | TileEntityAdvancedFluidPump.STATUS_FAULT)) != 0;
    // When switched off, the power button always shows the off texture. Only when it is on can a
    // fuel-empty or fault bit select the fault texture.
    ResourceLocation powerTexture = !on ? POWER_OFF : (faulted ? POWER_FAULT : POWER_ON);
    // Passing on draws the power button's face at full brightness while the pump runs.
    renderButton(BlockAdvancedFluidPump.POWER_BUTTON, powerTexture,
        isPressed(pump, 2, worldTime), on);

    renderDisplay(pump.getDisplayedHead(), on);

    // Lamps at full brightness: ready solid, fuel solid or blinking, fault blinking.
    setFullBright(true);
    // The ready lamp shows steadily while the pumping bit is set.
    if ((status & TileEntityAdvancedFluidPump.STATUS_PUMPING) != 0) {
      drawFront(LAMP_READY, LAMP_DEPTH, LAMP_READY_LIT);
    }
    // Low fuel keeps the lamp steady. Empty fuel alone makes it blink. If both bits are set, the
    // low bit wins and the lamp stays steady.
    boolean fuelLit = (status & TileEntityAdvancedFluidPump.STATUS_FUEL_LOW) != 0
        || ((status & TileEntityAdvancedFluidPump.STATUS_FUEL_EMPTY) != 0 && blinkOn);
    if (fuelLit) {
      drawFront(LAMP_FUEL, LAMP_DEPTH, LAMP_FUEL_LIT);
    }
    if ((status & TileEntityAdvancedFluidPump.STATUS_FAULT) != 0 && blinkOn) {
      drawFront(LAMP_FAULT, LAMP_DEPTH, LAMP_FAULT_LIT);
    }
    // Closes the full-bright section opened before the lamps, restoring the saved lightmap
    // position.
    setFullBright(false);

    // Undoes the blend and cull changes made before the buttons, then pops the matrix pushed
    // before the rotation.
    GlStateManager.func_179084_k();
    GlStateManager.func_179089_o();
    GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
    GlStateManager.func_179121_F();
  }

  /**
   * Rotates the panel frame onto the panel face; on UP/DOWN the twist adds quarter
   * turns around the Y axis.
   */
  private static void applyPanelRotation(EnumFacing face, int twist) {
    // NORTH needs no rotation. The other sides turn about Y, and UP and DOWN first tilt 270 or 90
    // degrees about X.
    int rotX = 0;
    int rotY = 0;
    switch (face) {
      case SOUTH:
        rotY = 180;
        break;
      case EAST:
        rotY = 90;
        break;
      case WEST:
        rotY = 270;
        break;
      case UP:
        rotX = 270;
        // Each twist step adds a quarter turn; twist 2 gives 180 degrees. Twist is used only for
        // UP and DOWN.
        rotY = twist * 90;
        break;
      case DOWN:
        rotX = 90;
        rotY = twist * 90;
        break;
      default:
        break; // NORTH
    }
    // The angles are negated, and because Y is applied before X, vertices are tilted about X first
    // and then turned about Y.
    GlStateManager.func_179114_b(-rotY, 0F, 1F, 0F);
    GlStateManager.func_179114_b(-rotX, 1F, 0F, 0F);
  }

  private static boolean isPressed(TileEntityAdvancedFluidPump pump, int slot, long worldTime) {
    // For a press stored at tick 100, ticks 100 to 103 show the button pressed and tick 104 does
    // not.
    return worldTime - pump.clientButtonPressTicks[slot] < BUTTON_PRESS_TICKS;
  }

  private void renderButton(double[] rect, ResourceLocation texture, boolean pressed, boolean on) {
    // Sides run from the front depth back to BUTTON_BACK; the front glows when on.
    double front = pressed ? BUTTON_PRESSED : BUTTON_RAISED;
    // The side walls always use BUTTON_SIDE; only the front face takes the state texture.
    func_147499_a(BUTTON_SIDE);
    drawSides(rect, front, BUTTON_BACK);
    // Full brightness is switched on and off only around the front, and only when on, so the
    // setFullBright calls stay paired.
    if (on) {
      setFullBright(true);
    }
    drawFront(rect, front, texture);
    if (on) {
      setFullBright(false);
    }
  }

  /**
   * Three seven-segment digits, right-aligned, drawn over a dim "8" in every cell,
   * from the advanced_pump_7seg.png sprite sheet.
   */
  private void renderDisplay(int head, boolean on) {
    // The screen is 9.0 wide and the digits 2.625 wide, so the cluster is 8.475. It starts at x
    // 3.7625, and y0 is 3.7, centring it in the 3.4-high screen.
    double width = SCREEN[2] - SCREEN[0];
    double height = 3.0;
    // 56:64 matches the sheet's cell shape, so a 3.0-high digit is 2.625 wide.
    double digitWidth = height * 56.0 / 64.0;
    double gap = 0.3;
    double cluster = 3.0 * digitWidth + 2.0 * gap;
    double startX = SCREEN[0] + (width - cluster) / 2.0;
    double y0 = SCREEN[1] + (SCREEN[3] - SCREEN[1] - height) / 2.0;

    // Clamped to three digits: -5 shows 0, and 1234 shows 999.
    String number = String.valueOf(Math.max(0, Math.min(999, head)));
    func_147499_a(SEVEN_SEGMENTS);
    for (int position = 0; position < 3; position++) {
      double x0 = startX + position * (digitWidth + gap);
      double[] cell = {x0, y0, x0 + digitWidth, y0 + height};
      // Dark tint for the background 8 drawn in every cell, lit or not.
      GlStateManager.func_179131_c(0.10F, 0.22F, 0.13F, 1F);
      drawDigit(cell, 8, SCREEN_DEPTH); // dim segments of a blank cell
      // Right-aligns the number. For "42", position 0 gives -1 and stays blank, while positions 1
      // and 2 read '4' and '2'.
      int digitIndex = position - (3 - number.length());
      if (digitIndex >= 0) {
        int value = number.charAt(digitIndex) - '0';
        if (on) {
          // The lit digit gets full brightness and a bright green tint only while the pump is on;
          // otherwise it gets a muted green.
          setFullBright(true);
          GlStateManager.func_179131_c(0.35F, 1F, 0.5F, 1F);
        } else {
          GlStateManager.func_179131_c(0.18F, 0.45F, 0.24F, 1F);
        }
        // Drawn 0.005 px nearer the outer plane than the dim 8, so it covers that 8 instead of
        // fighting it for depth.
        drawDigit(cell, value, SCREEN_DEPTH - 0.005);
        if (on) {
          setFullBright(false);
        }
      }
    }
    // Resets the tint so the lamps are not coloured green.
    GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
  }

  private static void drawDigit(double[] rect, int value, double depth) {
    // Cell (col,row) in the sprite sheet: col = digit % 5, row = digit / 5.
    double x0 = (value % 5) * 56.0 / 512.0;
    // Digit 7 sits in column 2, row 1, so u starts at 112/512 and v at 0.5.
    double y0 = (value / 5) * 64.0 / 128.0;
    drawQuad(rect, depth, x0, y0, x0 + 56.0 / 512.0, y0 + 64.0 / 128.0);
  }

  private void drawFront(double[] rect, double depth, ResourceLocation texture) {
    func_147499_a(texture);
    // Maps the whole texture, 0 to 1 on both axes, onto the rectangle.
    drawQuad(rect, depth, 0, 0, 1, 1);
  }

  private static void drawQuad(double[] rect, double depth, double u0, double v0, double u1,
      double v1) {
    // Rect coordinates are mirrored (16 - value) on both axes.
    double x0 = 16 - rect[0];
    // For example, SCREEN x 3.5 to 12.5 becomes 12.5 to 3.5, and y 3.5 to 6.9 becomes 12.5 to 9.1,
    // placing the screen in the upper half of the face.
    double x1 = 16 - rect[2];
    double y0 = 16 - rect[1];
    double y1 = 16 - rect[3];
    Tessellator tessellator = Tessellator.func_178181_a();
    BufferBuilder buffer = tessellator.func_178180_c();
    buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
    // The four corners go in order around the rectangle at one depth, so the quad lies flat on the
    // panel.
    buffer.func_181662_b(x0, y0, depth).func_187315_a(u0, v0).func_181675_d();
    buffer.func_181662_b(x0, y1, depth).func_187315_a(u0, v1).func_181675_d();
    buffer.func_181662_b(x1, y1, depth).func_187315_a(u1, v1).func_181675_d();
    buffer.func_181662_b(x1, y0, depth).func_187315_a(u1, v0).func_181675_d();
    tessellator.func_78381_a();
  }

  private static void drawSides(double[] rect, double front, double back) {
    double x0 = 16 - rect[0];
    double x1 = 16 - rect[2];
    double y0 = 16 - rect[1];
    double y1 = 16 - rect[3];
    Tessellator tessellator = Tessellator.func_178181_a();
    BufferBuilder buffer = tessellator.func_178180_c();
    buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
    // Four side faces, one per rect edge.
    double[][] edges = {
        {x0, y0, x1, y0}, {x1, y0, x1, y1}, {x1, y1, x0, y1}, {x0, y1, x0, y0}};
    // Each edge becomes a wall from the front depth to the back depth. The v range 0 to 0.25 uses
    // only the top quarter of BUTTON_SIDE.
    for (double[] edge : edges) {
      buffer.func_181662_b(edge[0], edge[1], front).func_187315_a(0, 0).func_181675_d();
      buffer.func_181662_b(edge[0], edge[1], back).func_187315_a(0, 0.25).func_181675_d();
      buffer.func_181662_b(edge[2], edge[3], back).func_187315_a(1, 0.25).func_181675_d();
      buffer.func_181662_b(edge[2], edge[3], front).func_187315_a(1, 0).func_181675_d();
    }
    tessellator.func_78381_a();
  }

  /**
   * These values hold the lightmap position saved by setFullBright(true); setFullBright(false)
   * restores it and turns lighting back on. Calls must alternate
   * true then false, because a second true before a false overwrites the saved values.
   */
  private static float savedBrightnessX;
  private static float savedBrightnessY;

  private static void setFullBright(boolean on) {
    if (on) {
      // Saves the last lightmap position set, so the matching off call can put it back.
      savedBrightnessX = OpenGlHelper.lastBrightnessX;
      savedBrightnessY = OpenGlHelper.lastBrightnessY;
      // Turning lighting off and setting the lightmap to 240,240 draws the quads at full
      // brightness whatever the world light.
      GlStateManager.func_179140_f();
      OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240F, 240F);
    } else {
      // Restores the saved position before lighting is turned back on, which undoes the on call
      // exactly.
      OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, savedBrightnessX, savedBrightnessY);
      GlStateManager.func_179145_e();
    }
  }
}
