package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;

import net.minecraftforge.fluids.Fluid;

/**
 * Modelo general de diferencias físicas entre fluidos de la familia RFF.
 *
 * La densidad y la viscosidad se leen desde el Forge Fluid del bloque en runtime. No
 * hay casos especiales por fluido: cada uno usa los parámetros registrados en Forge.
 *
 * Los parámetros expuestos son:
 *   - viscosityFlowExponent: cuánto limita la viscosidad al flujo. 0 = todos los
 *     líquidos se comportan como agua; 1 = resistencia lineal respecto a agua;
 *     valores mayores vuelven más fuerte la penalización.
 *   - minimumViscosityFlowFactor / maximumViscosityFlowFactor: límites para evitar
 *     que viscosidades extremas congelen o desborden la simulación.
 *   - suctionEfficiency: fracción práctica de la columna atmosférica disponible
 *     antes de cavitación. Agua ≈ 10.3 m teóricos (≈ 7.7 m con 0.75).
 *   - suctionDensityExponent: reduce la altura de succión según la densidad.
 *   - joulesPerForgeEnergy: equivalencia física↔economía (joules por 1 FE).
 */
public final class FluidPhysics {

	// ---------------------------------------------------------------------------
	//  Configuración expuesta
	// ---------------------------------------------------------------------------

	/** Si es false, todos los fluidos usan la densidad y viscosidad de referencia. */
	public static boolean enableRealisticFluidDifferences = true;

	public static double viscosityFlowExponent = 1.0;
	public static double minimumViscosityFlowFactor = 0.02;
	public static double maximumViscosityFlowFactor = 4.0;

	public static double suctionEfficiency = 0.75;
	public static double suctionDensityExponent = 0.5;

	public static double joulesPerForgeEnergy = 2500.0;

	// Valores de referencia (agua en Forge) para convertir a multiplicadores.
	public static final int REFERENCE_DENSITY = 1000;
	public static final int REFERENCE_VISCOSITY = 1000;
	public static final double STANDARD_GRAVITY = 9.81; // m/s²
	public static final double ATMOSPHERIC_PRESSURE = 101325.0; // Pa

	private FluidPhysics() {}

	// ---------------------------------------------------------------------------
	//  Propiedades
	// ---------------------------------------------------------------------------

	public static int getDensity(NewFluidType fluid) {
		if (!enableRealisticFluidDifferences) {
			return REFERENCE_DENSITY;
		}
		Fluid forgeFluid = getForgeFluid(fluid);
		if (forgeFluid == null) {
			return REFERENCE_DENSITY;
		}
		int density = forgeFluid.getDensity();
		// A non-positive Forge density falls back to the reference, which also keeps later
		// divisions by density away from zero.
		return density > 0 ? density : REFERENCE_DENSITY;
	}

	public static int getViscosity(NewFluidType fluid) {
		if (!enableRealisticFluidDifferences) {
			return REFERENCE_VISCOSITY;
		}
		Fluid forgeFluid = getForgeFluid(fluid);
		if (forgeFluid == null) {
			return REFERENCE_VISCOSITY;
		}
		int viscosity = forgeFluid.getViscosity();
		// Same fallback for viscosity, which is a divisor in viscosityFlowFactor.
		return viscosity > 0 ? viscosity : REFERENCE_VISCOSITY;
	}

	/**
	 * Factor de caudal/propagación por viscosidad: (referencia / viscosidad) elevado
	 * al exponente configurado, acotado entre los límites. Agua = 1.
	 */
	public static double viscosityFlowFactor(NewFluidType fluid) {
		if (!enableRealisticFluidDifferences || viscosityFlowExponent <= 0.0) {
			return 1.0;
		}
		// With exponent 1, viscosity 6000 gives 0.167. Viscosity 100000 gives 0.01, raised to
		// 0.02, and viscosity 100 gives 10, cut to 4.
		double raw = Math.pow((double) REFERENCE_VISCOSITY / getViscosity(fluid), viscosityFlowExponent);
		return Math.max(minimumViscosityFlowFactor, Math.min(maximumViscosityFlowFactor, raw));
	}

	// ---------------------------------------------------------------------------
	//  Velocidad
	// ---------------------------------------------------------------------------

	/** Caudal balanceado: reducido por viscosidad, pero nunca cortado a cero. */
	public static int scaleFlowUnits(int baseUnits, NewFluidType fluid) {
		// Zero or negative input is returned unchanged. The floor of 1 keeps a positive request
		// moving: 2 units times 0.02 rounds to 0 and becomes 1.
		if (baseUnits <= 0) {
			return baseUnits;
		}
		return Math.max(1, (int) Math.round(baseUnits * viscosityFlowFactor(fluid)));
	}

	public static double scaleFlow(double baseFlow, NewFluidType fluid) {
		return baseFlow * viscosityFlowFactor(fluid);
	}

	// ---------------------------------------------------------------------------
	//  Presión y energía
	// ---------------------------------------------------------------------------

	/** Presión resultante de una columna/impulsión en kPa. */
	public static double pressureKilopascals(NewFluidType fluid, double headBlocks) {
		// A block counts as 1 m, so water with 10 blocks of head gives 1000 × 9.81 × 10 / 1000 =
		// 98.1 kPa.
		return getDensity(fluid) * STANDARD_GRAVITY * headBlocks / 1000.0;
	}

	/**
	 * Altura útil de succión antes de cavitación. Parte de la columna de agua que
	 * sostiene 1 atm, la escala por densidad según el exponente configurado y aplica
	 * la eficiencia de succión. Ignora viscosidad, temperatura y NPSH dinámico.
	 */
	public static double maximumSuctionBlocks(NewFluidType fluid) {
		// 101325 / (1000 × 9.81) ≈ 10.33 blocks, always from the reference density. The fluid's
		// own density enters only through the exponent. Water gives 10.33 × 0.75 ≈ 7.75; density
		// 4000 with exponent 0.5 gives half that, ≈ 3.87.
		double waterColumnBlocks = ATMOSPHERIC_PRESSURE / (REFERENCE_DENSITY * STANDARD_GRAVITY);
		double densityFactor = Math.pow((double) REFERENCE_DENSITY / getDensity(fluid), suctionDensityExponent);
		return waterColumnBlocks * densityFactor * suctionEfficiency;
	}

	/**
	 * Potencia hidráulica ideal de un caudal y una altura, en watts.
	 * 1 unidad = 1/8 m³.
	 */
	public static double hydraulicPowerWatts(NewFluidType fluid, double unitsPerSecond, double headBlocks) {
		// 8 units/s is 1 m³/s, so water at 10 blocks of head gives 98100 W.
		double cubicMetersPerSecond = unitsPerSecond * 0.125;
		return getDensity(fluid) * STANDARD_GRAVITY * cubicMetersPerSecond * headBlocks;
	}

	/**
	 * Energía en FE para elevar una unidad (1/8 m³) de fluido la altura dada:
	 * joules necesarios ÷ joulesPerForgeEnergy.
	 */
	public static double pumpingEnergyPerUnitFE(NewFluidType fluid, double addedHeadBlocks) {
		// Water raised 10 blocks needs 1000 × 9.81 × 0.125 × 10 = 12262.5 J, about 4.9 FE at 2500
		// J per FE.
		double joules = getDensity(fluid) * STANDARD_GRAVITY * 0.125 * addedHeadBlocks;
		return joules / joulesPerForgeEnergy;
	}

	private static Fluid getForgeFluid(NewFluidType fluid) {
		// A null type, or one whose flowing block is not IRealisticFiniteFluid, gets no Forge
		// fluid and so uses the reference values.
		if (fluid != null && fluid.flowingBlock instanceof IRealisticFiniteFluid) {
			return ((IRealisticFiniteFluid) fluid.flowingBlock).getFluid();
		}
		return null;
	}
}
