package com.fenrotix.realisticfinitefluids;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.common.property.IUnlistedProperty;

/**
 * Unlisted properties carried by the extended states of fluid blocks (and, for the corner heights,
 * of pipes holding an external fluid). getExtendedState fills them and the baked models read them.
 */
public class References {

    /** States of the six neighbours, keyed by face. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final IUnlistedProperty<Map<EnumFacing, IBlockState>> NEIGHBOR_STATES =
            new UnlistedProperty<Map<EnumFacing, IBlockState>>("neighbor_states", (Class) Map.class);

    /**
     * Surface height (0..1 of a block) at the four top corners, in the order (-1,-1), (1,-1),
     * (-1,1), (1,1) as (x, z): NW, NE, SW, SE.
     */
    @SuppressWarnings("unchecked")
    public static final IUnlistedProperty<Float>[] LEVEL_CORNERS = new IUnlistedProperty[]{
            new UnlistedProperty<Float>("level_corner_0", Float.class),
            new UnlistedProperty<Float>("level_corner_1", Float.class),
            new UnlistedProperty<Float>("level_corner_2", Float.class),
            new UnlistedProperty<Float>("level_corner_3", Float.class)
    };

    /** Tint colour of the fluid at the position. */
    public static final IUnlistedProperty<Integer> FLUID_COLOR =
            new UnlistedProperty<Integer>("fluid_color", Integer.class);

    /** Normalised flow direction, or the zero vector when the fluid does not flow. */
    public static final IUnlistedProperty<Vec3d> FLOW_DIRECTION =
            new UnlistedProperty<Vec3d>("flow_direction", Vec3d.class);

    /** Whether the fluid at the position cannot move. */
    public static final IUnlistedProperty<Boolean> IS_STILL =
            new UnlistedProperty<Boolean>("is_still", Boolean.class);

    /** Whether the fluid is a gas. */
    public static final IUnlistedProperty<Boolean> IS_GASEOUS =
            new UnlistedProperty<Boolean>("is_gaseous", Boolean.class);

    /** A named unlisted property of one value type. Any non-null value of that type is accepted. */
    public static final class UnlistedProperty<V> implements IUnlistedProperty<V> {

        private final String name;
        private final Class<V> type;

        public UnlistedProperty(String name, Class<V> type) {
            this.name = name;
            this.type = type;
        }

        @Override public String getName() {return name;}

        @Override public boolean isValid(V value) {return type.isInstance(value);}

        @Override public Class<V> getType() {return type;}

        @Override public String valueToString(V value) {return String.valueOf(value);}
    }
}
