package com.fenrotix.realisticfinitefluids.blocks;

/**
 * Pipe cross-section and material tiers. Pure data.
 *
 * Most fields are mutable so they can be tuned at runtime.
 */
public final class PipeTier {

    private PipeTier() {}

    /** The cross-section tiers, thin to thick. */
    public enum Size {
        THIN("thin", 4, 3, 3),
        NORMAL("normal", 6, 8, 8),
        THICK("thick", 10, 16, 24);

        public final String name;
        public final int widthPixels;
        /** Transfer rate per tick. */
        public int unitsPerTick;
        /** Ceiling on units moved in one pass. */
        public int flowCapPerPass;
        /** Cross-section area relative to a 6-pixel-wide pipe. */
        public double areaFactor;

        /**
         * @param widthPixels  width of the pipe in 1/16-block pixels.
         * @param unitsPerTick starting transfer rate.
         * @param flowCapPerPass starting per-pass ceiling.
         */
        Size(String name, int widthPixels, int unitsPerTick, int flowCapPerPass) {
            this.name = name;
            this.widthPixels = widthPixels;
            this.unitsPerTick = unitsPerTick;
            this.flowCapPerPass = flowCapPerPass;
            // The area scales with the square of the width relative to 6 pixels. THIN gives
            // (4/6)^2 ≈ 0.44, NORMAL 1.0, and THICK (10/6)^2 ≈ 2.78. It is computed once, so
            // retuning widthPixels is impossible, but areaFactor can be changed independently.
            this.areaFactor = (widthPixels / 6.0) * (widthPixels / 6.0);
        }
    }

    /** Materials with their burst/collapse ratings. */
    public enum Material {
        IRON("iron", 300, 50, true, false),
        BRONZE("bronze", 600, 75, true, false),
        STEEL("steel", 1200, 100, true, false),
        /** Low burst rating, but no collapse limit. */
        GLASS("glass", 200, Double.MAX_VALUE, true, true),
        // Not craftable; has no pressure limits.
        CREATIVE("creative", Double.MAX_VALUE, Double.MAX_VALUE, false, true);

        public final String name;
        /** Instantaneous dynamic-pressure rating, kilopascals. */
        public double burstPressureKilopascals;
        /** Sustained hydrostatic rating, kilopascals. */
        public double collapsePressureKilopascals;
        public final boolean isCraftable;
        public final boolean isTransparent;

        Material(String name, double burstPressureKilopascals, double collapsePressureKilopascals,
                 boolean isCraftable, boolean isTransparent) {
            this.name = name;
            this.burstPressureKilopascals = burstPressureKilopascals;
            this.collapsePressureKilopascals = collapsePressureKilopascals;
            this.isCraftable = isCraftable;
            this.isTransparent = isTransparent;
        }
    }
}
