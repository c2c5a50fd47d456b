// Stand-in for Forge 1.12.2's net.minecraftforge.common.capabilities.Capability: the key under which a
// provider exposes one interface (energy storage, fluid handler); compared by identity.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Views an object as this capability's interface type (no check, as the caller already chose it). */
    @SuppressWarnings("unchecked")
    public <R> R cast(T instance) {
        return (R) instance;
    }

    @Override
    public String toString() {
        return "Capability{" + name + "}";
    }
}
