package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.blocks.BlockAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidGrate;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;

import net.minecraft.block.Block;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumFacing.Axis;
import net.minecraft.util.math.AxisAlignedBB;

/**
 * Wrench zone selection for pipe-family blocks: the clicked face is divided
 * into a 3×3 grid with outer bands a quarter of the face wide; the middle
 * selects the clicked face, an edge band one of its four perpendicular
 * neighbours, and a corner the opposite face. {@code pointOnFace} gives
 * points on a face's plane.
 */
public final class WrenchFaceSelector
{
	/**
	 * Each outer band covers a quarter of the face width, so the middle band covers the remaining
	 * 0.5.
	 */
	public static final double EDGE_FRACTION = 0.25;

	private WrenchFaceSelector()
	{
	}

	/** Pipes, grates, and pumps all support per-face wrench configuration. */
	public static boolean isFaceConfigurable(Block block)
	{
		return block instanceof BlockFluidPipe || block instanceof BlockFluidGrate || block instanceof BlockAdvancedFluidPump;
	}

	/** The two in-plane coordinate axes of a face (horizontal-then-vertical). */
	private static EnumFacing[] getFaceAxes(EnumFacing face)
	{
		switch (face.func_176740_k())
		{
			// The array order is {-u, +u, -v, +v}. It must match the u/v axes used in getZone and
			// pointOnFace; for example, on up/down faces u runs west to east along x.
			case Y:
				return new EnumFacing[]{ EnumFacing.WEST, EnumFacing.EAST, EnumFacing.NORTH, EnumFacing.SOUTH };
			case Z:
				return new EnumFacing[]{ EnumFacing.WEST, EnumFacing.EAST, EnumFacing.DOWN, EnumFacing.UP };
			default:
				return new EnumFacing[]{ EnumFacing.NORTH, EnumFacing.SOUTH, EnumFacing.DOWN, EnumFacing.UP };
		}
	}

	private static double normalize(double value, double min, double max)
	{
		// Bounds with no width on this axis have no position to measure, so the hit counts as the
		// centre and lands in zone 0.
		if (max - min <= 1.0E-6)
		{
			return 0.5;
		}
		// The result is clamped so hits slightly outside the bounds still map into [0, 1].
		return Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
	}

	private static int zoneOf(double normalised)
	{
		if (normalised < EDGE_FRACTION)
		{
			return -1;
		}
		// The comparisons are strict, so exactly 0.25 or 0.75 falls in the middle band.
		return normalised > 1.0 - EDGE_FRACTION ? 1 : 0;
	}

	/**
	 * Which of the 3×3 zones a click lands in, as (u, v) each -1/0/+1 along
	 * the face's two in-plane axes.
	 */
	public static int[] getZone(EnumFacing face, AxisAlignedBB bounds, double hitX, double hitY, double hitZ)
	{
		double u;
		double v;
		switch (face.func_176740_k())
		{
			case Y:
			u = normalize(hitX, bounds.field_72340_a, bounds.field_72336_d);
			v = normalize(hitZ, bounds.field_72339_c, bounds.field_72334_f);
			break;
			case Z:
			u = normalize(hitX, bounds.field_72340_a, bounds.field_72336_d);
			v = normalize(hitY, bounds.field_72338_b, bounds.field_72337_e);
			break;
			default:
			u = normalize(hitZ, bounds.field_72339_c, bounds.field_72334_f);
			v = normalize(hitY, bounds.field_72338_b, bounds.field_72337_e);
			break;
		}
		return new int[] { zoneOf(u), zoneOf(v) };
	}

	/**
	 * The face a zone selects for a given clicked face: zone (0,0) is the
	 * face itself, an edge-band zone stays in-plane, a corner zone turns the
	 * block around.
	 */
	public static EnumFacing faceForZone(EnumFacing face, int[] zone)
	{
		final int u = zone[0];
		final int v = zone[1];
		// For example, a click on UP at u = 0.1, v = 0.5 gives zone (-1, 0), which selects WEST.
		if (u == 0 && v == 0)
		{
			return face;
		}
		if (u == 0 || v == 0)
		{
			final EnumFacing[] axes = getFaceAxes(face);
			if (u != 0)
			{
				return u < 0 ? axes[0] : axes[1];
			}
			return v < 0 ? axes[2] : axes[3];
		}
		// In a corner both u and v are non-zero, and the zone selects the opposite face.
		return face.func_176734_d();
	}

	/** The face a click selects — zone then face mapping, in one. */
	public static EnumFacing selectFace(EnumFacing face, AxisAlignedBB bounds, float hitX, float hitY, float hitZ)
	{
		// The float hit coordinates are widened to double for getZone.
		return faceForZone(face, getZone(face, bounds, hitX, hitY, hitZ));
	}

	/**
	 * The point on a face's plane at in-plane coordinates (u, v) in [0,1],
	 * offset outward by {@code depth}. For up/down faces u runs along x and v
	 * along z, for north/south faces u along x and v along y, and for
	 * west/east faces u along z and v along y.
	 */
	public static double[] pointOnFace(EnumFacing face, AxisAlignedBB bounds, double u, double v, double depth)
	{
		final Axis axis = face.func_176740_k();
		if (axis == Axis.Y)
		{
			// Depth always pushes the point outward: above maxY for UP, below minY for DOWN.
			final double y = face == EnumFacing.UP ? bounds.field_72337_e + depth : bounds.field_72338_b - depth;
			return new double[] { bounds.field_72340_a + (bounds.field_72336_d - bounds.field_72340_a) * u, y,
					bounds.field_72339_c + (bounds.field_72334_f - bounds.field_72339_c) * v };
		}
		if (axis == Axis.Z)
		{
			final double z = face == EnumFacing.SOUTH ? bounds.field_72334_f + depth : bounds.field_72339_c - depth;
			return new double[] { bounds.field_72340_a + (bounds.field_72336_d - bounds.field_72340_a) * u,
					bounds.field_72338_b + (bounds.field_72337_e - bounds.field_72338_b) * v, z };
		}
		// On west/east faces u runs along z, so it fills the third coordinate.
		final double x = face == EnumFacing.EAST ? bounds.field_72336_d + depth : bounds.field_72340_a - depth;
		return new double[] { x, bounds.field_72338_b + (bounds.field_72337_e - bounds.field_72338_b) * v,
				bounds.field_72339_c + (bounds.field_72334_f - bounds.field_72339_c) * u };
	}
}
