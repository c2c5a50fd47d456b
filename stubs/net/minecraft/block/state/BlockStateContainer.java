// Stand-in for Minecraft 1.12.2's net.minecraft.block.state.BlockStateContainer: builds every
// combination of a block's property values as one shared state object each, and links them so that
// withProperty is a lookup.
package net.minecraft.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.entity.Entity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.property.IUnlistedProperty;

public class BlockStateContainer {
    private final Block block;
    /** The listed properties, sorted by name. */
    private final ImmutableSortedMap<String, IProperty<?>> properties;
    private final IProperty<?>[] propertyOrder;
    /** Allowed values of each property, in its own order; a value's position is its digit. */
    private final List<List<Comparable<?>>> valueLists;
    /** Index step of each property in the mixed-radix state index. */
    private final int[] strides;
    private final ImmutableList<IBlockState> validStates;

    public BlockStateContainer(Block block, IProperty<?>... properties) {
        this(block, properties, null);
    }

    /**
     * For subclasses that also carry unlisted (Forge extended) properties: every state is made by
     * {@link #createState}, which receives the unlisted properties given here.
     */
    protected BlockStateContainer(Block block, IProperty<?>[] properties,
                                  @Nullable ImmutableMap<IUnlistedProperty<?>, Optional<?>> unlistedProperties) {
        this.block = block;
        ImmutableSortedMap.Builder<String, IProperty<?>> byName = ImmutableSortedMap.naturalOrder();
        // Minecraft rejects property names and value names that are not made only of lowercase
        // letters, digits and underscores; this stub checks neither, and rejects only a property
        // with no allowed values.
        for (IProperty<?> property : properties) {
            byName.put(property.getName(), property);
        }
        this.properties = byName.build();
        this.propertyOrder = this.properties.values().toArray(new IProperty<?>[0]);

        this.valueLists = new ArrayList<List<Comparable<?>>>();
        this.strides = new int[this.propertyOrder.length];
        int count = 1;
        for (int i = this.propertyOrder.length - 1; i >= 0; i--) {
            List<Comparable<?>> values = new ArrayList<Comparable<?>>(this.propertyOrder[i].getAllowedValues());
            if (values.isEmpty()) {
                throw new IllegalArgumentException("property " + this.propertyOrder[i].getName() + " has no values");
            }
            this.valueLists.add(0, values);
            this.strides[i] = count;
            count *= values.size();
        }

        ImmutableList.Builder<IBlockState> states = ImmutableList.builder();
        for (int index = 0; index < count; index++) {
            ImmutableMap.Builder<IProperty<?>, Comparable<?>> values = ImmutableMap.builder();
            for (int i = 0; i < this.propertyOrder.length; i++) {
                int digit = index / this.strides[i] % this.valueLists.get(i).size();
                values.put(this.propertyOrder[i], this.valueLists.get(i).get(digit));
            }
            StateImplementation state = this.createState(block, values.build(), unlistedProperties);
            state.container = this;
            state.index = index;
            states.add(state);
        }
        this.validStates = states.build();
    }

    protected StateImplementation createState(Block block, ImmutableMap<IProperty<?>, Comparable<?>> properties,
                                              @Nullable ImmutableMap<IUnlistedProperty<?>, Optional<?>> unlistedProperties) {
        return new StateImplementation(block, properties);
    }

    public ImmutableList<IBlockState> getValidStates() {
        return this.validStates;
    }

    /** getBaseState: the state with the first allowed value of every property */
    public IBlockState func_177621_b() {
        return this.validStates.get(0);
    }

    public Block getBlock() {
        return this.block;
    }

    public Collection<IProperty<?>> getProperties() {
        return this.properties.values();
    }

    @Nullable
    public IProperty<?> getProperty(String name) {
        return this.properties.get(name);
    }

    private int propertySlot(IProperty<?> property) {
        for (int i = 0; i < this.propertyOrder.length; i++) {
            if (this.propertyOrder[i] == property || this.propertyOrder[i].equals(property)) return i;
        }
        return -1;
    }

    /** The state that differs from the given one only in the value of one property. */
    IBlockState lookup(StateImplementation from, IProperty<?> property, Comparable<?> value) {
        int slot = this.propertySlot(property);
        if (slot < 0) {
            throw new IllegalArgumentException(this.block + " has no property " + property);
        }
        List<Comparable<?>> values = this.valueLists.get(slot);
        int newDigit = values.indexOf(value);
        if (newDigit < 0) {
            throw new IllegalArgumentException(value + " is not a value of " + property + " (block " + this.block + ")");
        }
        int oldDigit = from.index / this.strides[slot] % values.size();
        return this.validStates.get(from.index + (newDigit - oldDigit) * this.strides[slot]);
    }

    @Override
    public String toString() {
        return "BlockStateContainer{block=" + this.block + ", properties=" + Arrays.toString(this.propertyOrder) + "}";
    }

    /** One state of a block: its property values, shared by every position that holds it. */
    public static class StateImplementation implements IBlockState {
        private final Block block;
        private final ImmutableMap<IProperty<?>, Comparable<?>> properties;
        private BlockStateContainer container;
        private int index;

        protected StateImplementation(Block block, ImmutableMap<IProperty<?>, Comparable<?>> properties) {
            this.block = block;
            this.properties = properties;
        }

        /**
         * A state outside the container's table (for example one carrying unlisted values) that has
         * the listed values of the given table state and answers withProperty through its table.
         */
        protected StateImplementation(Block block, ImmutableMap<IProperty<?>, Comparable<?>> properties,
                                      StateImplementation cleanState) {
            this(block, properties);
            this.container = cleanState.container;
            this.index = cleanState.index;
        }

        /** The container this state belongs to (set once the container has built it). */
        protected BlockStateContainer getContainer() {
            return this.container;
        }

        /** The state of the same container with the listed values of this one (itself for plain states). */
        public IBlockState getCleanState() {
            return this.container == null ? this : this.container.validStates.get(this.index);
        }

        @Override
        public Collection<IProperty<?>> getPropertyKeys() {
            return this.properties.keySet();
        }

        @Override
        public ImmutableMap<IProperty<?>, Comparable<?>> getProperties() {
            return this.properties;
        }

        @Override
        public <T extends Comparable<T>> T func_177229_b(IProperty<T> property) {
            Comparable<?> value = this.properties.get(property);
            if (value == null) {
                throw new IllegalArgumentException(this.block + " has no property " + property);
            }
            return property.getValueClass().cast(value);
        }

        @Override
        public <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value) {
            Comparable<?> current = this.properties.get(property);
            if (current == null) {
                throw new IllegalArgumentException(this.block + " has no property " + property);
            }
            if (current.equals(value)) return this;
            return this.container.lookup(this, property, value);
        }

        @Override
        public <T extends Comparable<T>> IBlockState cycleProperty(IProperty<T> property) {
            List<T> values = new ArrayList<T>(property.getAllowedValues());
            int next = (values.indexOf(this.func_177229_b(property)) + 1) % values.size();
            return this.func_177226_a(property, values.get(next));
        }

        @Override
        public Block func_177230_c() {
            return this.block;
        }

        @Override
        public Material func_185904_a() {
            return this.block.getMaterial(this);
        }

        @Override
        public boolean func_185896_q() {
            return this.block.isTopSolid(this);
        }

        @Override
        public boolean func_185914_p() {
            return this.block.func_149662_c(this);
        }

        @Override
        public boolean func_185917_h() {
            return this.block.isFullBlock(this);
        }

        @Override
        public boolean isFullCube() {
            return this.block.func_149686_d(this);
        }

        @Override
        public boolean isNormalCube() {
            return this.block.isNormalCube(this);
        }

        @Override
        public IBlockState func_185899_b(IBlockAccess world, BlockPos pos) {
            return this.block.func_176221_a(this, world, pos);
        }

        @Override
        public AxisAlignedBB func_185900_c(IBlockAccess world, BlockPos pos) {
            return this.block.func_185496_a(this, world, pos);
        }

        @Nullable
        @Override
        public AxisAlignedBB getCollisionBoundingBox(IBlockAccess world, BlockPos pos) {
            return this.block.func_180646_a(this, world, pos);
        }

        @Override
        public AxisAlignedBB getSelectedBoundingBox(World world, BlockPos pos) {
            return this.block.func_180640_a(this, world, pos);
        }

        @Override
        public void addCollisionBoxToList(World world, BlockPos pos, AxisAlignedBB entityBox, List<AxisAlignedBB> collidingBoxes,
                                          @Nullable Entity entity, boolean isActualState) {
            this.block.func_185477_a(this, world, pos, entityBox, collidingBoxes, entity, isActualState);
        }

        @Nullable
        @Override
        public RayTraceResult collisionRayTrace(World world, BlockPos pos, Vec3d start, Vec3d end) {
            return this.block.func_180636_a(this, world, pos, start, end);
        }

        @Override
        public IBlockState func_185907_a(Rotation rotation) {
            return this.block.func_185499_a(this, rotation);
        }

        @Override
        public IBlockState withMirror(Mirror mirror) {
            return this.block.func_185471_a(this, mirror);
        }

        @Override
        public int func_185911_a(IBlockAccess world, BlockPos pos, EnumFacing side) {
            return this.block.getWeakPower(this, world, pos, side);
        }

        @Override
        public int getStrongPower(IBlockAccess world, BlockPos pos, EnumFacing side) {
            return this.block.getStrongPower(this, world, pos, side);
        }

        @Override
        public boolean canProvidePower() {
            return this.block.canProvidePower(this);
        }

        @Override
        public EnumBlockRenderType getRenderType() {
            return this.block.func_149645_b(this);
        }

        @Override
        public int getLightValue(IBlockAccess world, BlockPos pos) {
            return this.block.getLightValue(this, world, pos);
        }

        @Override
        public int getLightOpacity(IBlockAccess world, BlockPos pos) {
            return this.block.getLightOpacity(this, world, pos);
        }

        @Override
        public int getPackedLightmapCoords(IBlockAccess source, BlockPos pos) {
            return this.block.func_185484_c(this, source, pos);
        }

        @Override
        public BlockFaceShape getBlockFaceShape(IBlockAccess world, BlockPos pos, EnumFacing facing) {
            return this.block.func_193383_a(world, this, pos, facing);
        }

        @Override
        public void neighborChanged(World world, BlockPos pos, Block fromBlock, BlockPos fromPos) {
            this.block.func_189540_a(this, world, pos, fromBlock, fromPos);
        }

        @Override
        public boolean doesSideBlockRendering(IBlockAccess world, BlockPos pos, EnumFacing face) {
            return this.block.doesSideBlockRendering(this, world, pos, face);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.valueOf(this.block.getRegistryName()));
            if (!this.properties.isEmpty()) {
                sb.append('[');
                boolean first = true;
                for (Map.Entry<IProperty<?>, Comparable<?>> entry : this.properties.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append(entry.getKey().getName()).append('=').append(valueName(entry.getKey(), entry.getValue()));
                }
                sb.append(']');
            }
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String valueName(IProperty<T> property, Comparable<?> value) {
            return property.getName((T) value);
        }
    }
}
