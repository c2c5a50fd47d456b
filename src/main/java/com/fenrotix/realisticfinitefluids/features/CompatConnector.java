package com.fenrotix.realisticfinitefluids.features;

import java.lang.reflect.Method;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

/**
 * Contratos hacia otros mods.
 *
 *  - GasWindProvider: viento sobre las cañerías. Si Weather2 está instalado, se
 *    engancha por reflexión sobre weather2.weathersystem.wind.WindReader para leer
 *    su dirección e intensidad reales. Si Weather2 no está o falla, cae a un valor
 *    sintético: rumbo constante con intensidad según la lluvia vanilla, máximo 1.0.
 *  - HeatProvider: todavía sin contenido.
 */
public class CompatConnector {

	public static class HeatProvider {
	}

	/**
	 * Contrato de entrada: viento sobre las cañerías. Sin Weather2: rumbo constante,
	 * intensidad atada al clima vanilla. La implementación con Weather2 se activa sola
	 * al detectar el mod en runtime (sin referencia en compilación).
	 */
	public static class GasWindProvider {

		/** Rumbo constante cuando no hay Weather2. */
		private static final float VANILLA_WIND_ANGLE_RADIANS = (float) Math.PI;
		/**
		 * Strength without Weather2 is 0.3 plus 0.4 times the factor read from the world. A factor
		 * of 0.5 gives 0.5, and a factor of 1 gives 0.7, under the 1.0 cap.
		 */
		private static final float VANILLA_BASE_STRENGTH = 0.3F;
		private static final float VANILLA_RAIN_BONUS = 0.4F;

		/** Weather2 en runtime (dependencia opcional, sin referencia en compilación). */
		private static final String WEATHER2_MOD_ID = "weather2";
		private static final String WEATHER2_WIND_READER_CLASS = "weather2.weathersystem.wind.WindReader";
		/** Desfase en grados que se suma al rumbo leído de Weather2. */
		private static final float WEATHER2_ANGLE_OFFSET_DEGREES = 0.0F;
		/** Velocidad de Weather2 que se considera viento máximo (1.0). */
		private static final float WEATHER2_SPEED_FOR_FULL_WIND = 1.0F;

		/**
		 * Both methods are linked at most once. A failed read nulls both for the rest of the run,
		 * so angle and strength fall back to vanilla together.
		 */
		private static boolean weather2Initialized = false;
		private static Method weather2GetWindAngleMethod = null;
		private static Method weather2GetWindSpeedMethod = null;

		private GasWindProvider() {}

		/** Intensidad del viento ahora mismo en la celda, [0..1] (0 = calma). */
		public static float getStrength(World world, BlockPos pos) {
			if (!world.func_175678_i(pos)) {  // sin cielo visible no hay viento
				return 0F;
			}
			initializeWeather2IfNeeded();
			if (weather2GetWindSpeedMethod != null) {
				Float speed = readWeather2Value(weather2GetWindSpeedMethod, world, pos);
				if (speed != null) {
					// With a divisor of 1.0, a speed of 1.6 clamps to 1.0 and -0.2 clamps to 0.
					return MathHelper.func_76131_a(speed / WEATHER2_SPEED_FOR_FULL_WIND, 0F, 1F);
				}
			}
			float strength = VANILLA_BASE_STRENGTH + VANILLA_RAIN_BONUS * world.func_72867_j(1F);
			return Math.min(strength, 1F);
		}

		/** Rumbo del viento en radianes. */
		public static float getAngleRadians(World world, BlockPos pos) {
			initializeWeather2IfNeeded();
			if (weather2GetWindAngleMethod != null) {
				Float degrees = readWeather2Value(weather2GetWindAngleMethod, world, pos);
				if (degrees != null) {
					// The value is taken as degrees, so 90 plus the 0 offset becomes π/2.
					return (float) Math.toRadians(degrees + WEATHER2_ANGLE_OFFSET_DEGREES);
				}
			}
			return VANILLA_WIND_ANGLE_RADIANS;
		}

		/** Intenta enlazar Weather2 una sola vez. */
		private static void initializeWeather2IfNeeded() {
			if (weather2Initialized) {
				return;
			}
			// The flag is set before the mod check, so a missing mod or a failed link is not
			// retried on every call.
			weather2Initialized = true;
			if (!Loader.isModLoaded(WEATHER2_MOD_ID)) {
				return;
			}
			try {
				Class<?> windReaderClass = Class.forName(WEATHER2_WIND_READER_CLASS);
				weather2GetWindAngleMethod = findWindMethod(windReaderClass, "getWindAngle");
				weather2GetWindSpeedMethod = findWindMethod(windReaderClass, "getWindSpeed");
			} catch (Throwable error) {
				System.out.println("[RFF] Weather2 detectado pero no se pudo enlazar su viento, se usa viento vanilla: " + error);
				weather2GetWindAngleMethod = null;
				weather2GetWindSpeedMethod = null;
			}
		}

		/** Busca un método público con la firma (World, Vec3d). */
		private static Method findWindMethod(Class<?> windReaderClass, String methodName) {
			for (Method method : windReaderClass.getMethods()) {
				if (!method.getName().equals(methodName)) {
					continue;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				// Only exact World and Vec3d parameters match. The call passes null as its target,
				// so a non-static match fails at read time and turns the integration off.
				if (parameterTypes.length == 2 && parameterTypes[0] == World.class && parameterTypes[1] == Vec3d.class) {
					return method;
				}
			}
			System.out.println("[RFF] Weather2: no se encontro " + methodName + "(World, Vec3d), se usa viento vanilla");
			return null;
		}

		/** Lee un valor del WindReader; ante cualquier fallo apaga la integración. */
		private static Float readWeather2Value(Method windMethod, World world, BlockPos pos) {
			try {
				Object result = windMethod.invoke(null, world, new Vec3d(pos));
				// A null or non-numeric result also lands in the catch and disables both methods.
				return ((Number) result).floatValue();
			} catch (Throwable error) {
				System.out.println("[RFF] Weather2: fallo al leer el viento, se desactiva la integracion: " + error);
				weather2GetWindAngleMethod = null;
				weather2GetWindSpeedMethod = null;
				return null;
			}
		}
	}
}
