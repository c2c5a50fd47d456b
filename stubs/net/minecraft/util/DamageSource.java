// Stand-in for Minecraft 1.12.2's net.minecraft.util.DamageSource: a named kind of damage with flags.
package net.minecraft.util;

public class DamageSource {
    /** LAVA */
    public static final DamageSource field_76371_c = new DamageSource("lava").setFireDamage();
    public static final DamageSource IN_FIRE = new DamageSource("inFire").setFireDamage();
    public static final DamageSource DROWN = new DamageSource("drown").func_76348_h();
    /** FALL */
    public static final DamageSource field_76379_h = new DamageSource("fall").func_76348_h();
    public static final DamageSource GENERIC = new DamageSource("generic").func_76348_h();

    public final String damageType;
    private boolean isUnblockable;
    private boolean fireDamage;

    public DamageSource(String damageType) {
        this.damageType = damageType;
    }

    /** setDamageBypassesArmor */
    public DamageSource func_76348_h() {
        // Minecraft also sets the hunger cost to zero here; this stub records only the unblockable
        // flag.
        this.isUnblockable = true;
        return this;
    }

    protected DamageSource setFireDamage() {
        this.fireDamage = true;
        return this;
    }

    public boolean isUnblockable() {
        return this.isUnblockable;
    }

    public boolean isFireDamage() {
        return this.fireDamage;
    }

    public String getDamageType() {
        return this.damageType;
    }
}
