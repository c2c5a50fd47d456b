// Stand-in for Weather2's weather2.weathersystem.wind.WindReader: the wind that Weather2 blows, read
// at a place. In this stand-in the wind is one plain value for every world and place: a direction in
// degrees and a speed, calm (0, 0) until the Weather2 stand-in's console command /wind sets them.
package weather2.weathersystem.wind;

import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class WindReader {

    private static volatile float angleDegrees;
    private static volatile float speed;

    public static float getWindAngle(World world, Vec3d pos) {
        return angleDegrees;
    }

    public static float getWindSpeed(World world, Vec3d pos) {
        return speed;
    }

    /** Sets the wind (the stand-in's command). */
    public static void setWind(float newAngleDegrees, float newSpeed) {
        angleDegrees = newAngleDegrees;
        speed = newSpeed;
    }
}
