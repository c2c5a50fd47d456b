// Stand-in for Minecraft 1.12.2's net.minecraft.block.material.Material: what a block is made of
// (solid, liquid, replaceable, burnable, how pistons treat it).
package net.minecraft.block.material;

public class Material {
    /** AIR */
    public static final Material field_151579_a = new Material(MapColor.AIR).nonSolid().replaceable().passable().transparent();
    /** GROUND */
    public static final Material field_151578_c = new Material(MapColor.DIRT);
    /** ROCK */
    public static final Material field_151576_e = new Material(MapColor.STONE).toolRequired();
    /** IRON */
    public static final Material field_151573_f = new Material(MapColor.IRON).toolRequired();
    /** SPONGE */
    public static final Material field_151583_m = new Material(MapColor.YELLOW);
    /** WATER */
    public static final Material field_151586_h = new Material(MapColor.WATER).liquid().nonSolid().replaceable()
            .passable().transparent().destroyedByPush();
    /** LAVA */
    public static final Material field_151587_i = new Material(MapColor.TNT).liquid().nonSolid().replaceable()
            .passable().transparent().destroyedByPush();
    /** SAND */
    public static final Material field_151595_p = new Material(MapColor.SAND);
    /** FIRE */
    public static final Material field_151581_o = new Material(MapColor.AIR).nonSolid().replaceable().passable().transparent()
            .destroyedByPush();
    /**
     * Minecraft's ice also sets an adventure-mode exemption flag, which this stub has no field
     * for.
     */
    public static final Material ICE = new Material(MapColor.ICE).translucent();
    public static final Material PISTON = new Material(MapColor.STONE).immovable();
    /**
     * Minecraft gives wood MapColor.WOOD; this stub gives it BROWN.
     */
    public static final Material WOOD = new Material(MapColor.BROWN).burnable();

    private final MapColor mapColor;
    private boolean solid = true;
    private boolean liquid;
    private boolean replaceable;
    private boolean canBurn;
    private boolean blocksMovement = true;
    private boolean blocksLight = true;
    private boolean translucent;
    private boolean requiresTool;
    private boolean destroyedByPush;
    private boolean immovable;

    public Material(MapColor mapColor) {
        this.mapColor = mapColor;
    }

    private Material nonSolid() {
        this.solid = false;
        return this;
    }

    private Material liquid() {
        this.liquid = true;
        return this;
    }

    protected Material replaceable() {
        this.replaceable = true;
        return this;
    }

    protected Material burnable() {
        this.canBurn = true;
        return this;
    }

    private Material passable() {
        this.blocksMovement = false;
        return this;
    }

    private Material transparent() {
        this.blocksLight = false;
        return this;
    }

    protected Material translucent() {
        this.translucent = true;
        return this;
    }

    protected Material toolRequired() {
        this.requiresTool = true;
        return this;
    }

    protected Material destroyedByPush() {
        this.destroyedByPush = true;
        return this;
    }

    protected Material immovable() {
        this.immovable = true;
        return this;
    }

    /** isLiquid */
    public boolean func_76224_d() {
        return this.liquid;
    }

    /** isSolid */
    public boolean func_76220_a() {
        return this.solid;
    }

    /** blocksMovement */
    public boolean func_76230_c() {
        return this.blocksMovement;
    }

    /** getCanBurn */
    public boolean func_76217_h() {
        return this.canBurn;
    }

    public boolean blocksLight() {
        return this.blocksLight;
    }

    public boolean isReplaceable() {
        return this.replaceable;
    }

    /** Opaque: not translucent, and it blocks movement. */
    public boolean isOpaque() {
        return !this.translucent && this.blocksMovement;
    }

    public boolean isToolNotRequired() {
        return !this.requiresTool;
    }

    /** A piston breaks a block of this material instead of pushing it. */
    public boolean isDestroyedByPush() {
        return this.destroyedByPush;
    }

    /** A piston can neither push nor break a block of this material. */
    public boolean isImmovable() {
        return this.immovable;
    }

    public MapColor getMaterialMapColor() {
        return this.mapColor;
    }
}
