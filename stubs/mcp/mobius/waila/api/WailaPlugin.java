// Stand-in for Hwyla's mcp.mobius.waila.api.WailaPlugin: marks the IWailaPlugin classes that the
// start finds on the class path and registers.
package mcp.mobius.waila.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
}
