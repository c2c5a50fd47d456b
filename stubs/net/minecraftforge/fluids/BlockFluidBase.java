// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.BlockFluidBase: the base of Forge's fluid
// blocks. It ties the block to its Fluid, keeps the fluid level in the LEVEL property (metadata), takes
// its light, tick rate and temperature from the fluid, and splits one block of fluid into quanta.
package net.minecraftforge.fluids;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public abstract class BlockFluidBase extends Block implements IFluidBlock {
    public static final PropertyInteger LEVEL = PropertyInteger.func_177719_a("level", 0, 15);

    /** How many quanta one full block of this fluid holds. */
    protected int quantaPerBlock = 8;
    protected float quantaPerBlockFloat = 8F;
    protected int density;
    protected int temperature;
    /** Ticks between flow updates, from the fluid's viscosity (water 1000 gives 5, lava 6000 gives 30). */
    protected int tickRate;
    protected final String fluidName;
    protected final Fluid definedFluid;

    public BlockFluidBase(Fluid fluid, Material material, MapColor mapColor) {
        super(material, mapColor);
        this.fluidName = fluid.getName();
        this.definedFluid = fluid;
        this.density = fluid.getDensity();
        this.temperature = fluid.getTemperature();
        this.tickRate = Math.max(1, fluid.getViscosity() / 200);
        this.lightValue = fluid.getLuminosity();
        if (fluid.getBlock() == null) {
            fluid.setBlock(this);
        }
    }

    public BlockFluidBase(Fluid fluid, Material material) {
        this(fluid, material, material.getMaterialMapColor());
    }

    public BlockFluidBase setQuantaPerBlock(int quantaPerBlock) {
        if (quantaPerBlock > 16 || quantaPerBlock < 1) {
            quantaPerBlock = 8;
        }
        this.quantaPerBlock = quantaPerBlock;
        this.quantaPerBlockFloat = quantaPerBlock;
        return this;
    }

    public int getQuantaPerBlock() {
        return quantaPerBlock;
    }

    /** The quanta of this fluid at pos: 0 for air, -1 for any other block. */
    public abstract int getQuantaValue(IBlockAccess world, BlockPos pos);

    /** The LEVEL value that renders as the fullest block. */
    public abstract int getMaxRenderHeightMeta();

    @Override
    public Fluid getFluid() {
        return definedFluid;
    }

    /** The share of a full block held at pos, negative for fluids lighter than air. */
    @Override
    public float getFilledPercentage(World world, BlockPos pos) {
        int quanta = getQuantaValue(world, pos);
        float filled = Math.max(0, quanta) / quantaPerBlockFloat;
        return density > 0 ? filled : -filled;
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, LEVEL);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return func_176223_P().func_177226_a(LEVEL, meta);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(LEVEL);
    }

    @Override
    public int func_149738_a(World world) {
        return tickRate;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return null;
    }

    @Override
    public boolean func_176200_f(IBlockAccess world, BlockPos pos) {
        return true;
    }
}
