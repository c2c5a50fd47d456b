package com.fenrotix.realisticfinitefluids.tileentities;

/**
 * A pump that never runs dry: it tops its energy up to full on every refill and reports no
 * fuel levels on its panel.
 */
public class TileEntityCreativeFluidPump extends TileEntityAdvancedFluidPump {

    @Override
    protected boolean usesFuel() {
        return false;
    }

    @Override
    protected void refillEnergy() {
        // Fills the buffer to capacity each refill without using battery or fuel.
        this.addEnergyInternal(this.getEnergySpace());
        this.refreshPanelStatus();
    }
}
