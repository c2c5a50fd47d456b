package com.fenrotix.realisticfinitefluids.tileentities;

import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidTank;

/**
 * The Advanced Fluid Pump: each of its six faces plays a role - fluid intake, fluid output or
 * the control panel. It runs on energy from a battery, from burning fuel in its fuel tank, or
 * from an emergency charge of {@link #redstoneEnergyFE} FE.
 *
 * <p>Fuel burn rates come from {@link #fuelEnergyPerMilliBucket}: any fluid whose name matches
 * a <code>"name=FE"</code> entry burns for that much energy per mB.
 */
public class TileEntityAdvancedFluidPump extends TileEntityFluidPump {

    /** Capacity of the machine's internal fuel tank, in mB. */
    public static int fuelTankCapacityMilliBuckets = 4000;
    /** Burn rates by fluid name, in {@code "name=FE per mB burned"} format. */
    public static String[] fuelEnergyPerMilliBucket = {"oil=20", "fuel=60", "diesel=60", "biodiesel=50", "ethanol=40", "creosote=8"};
    /** FE added by one emergency charge. */
    public static int redstoneEnergyFE = 4000;
    /** FE per tick drawn from the battery. */
    public static int batteryDrainPerTick = 2000;
    /** How many cycles' worth of energy a fuel burn aims to store. */
    public static int fuelReserveCycles = 2;

    /** Face roles; each role sits on at most one face. */
    public static final byte ROLE_NONE = 0;
    public static final byte ROLE_INTAKE = 1;
    public static final byte ROLE_OUTPUT = 2;
    public static final byte ROLE_PANEL = 3;
    private static final int ROLE_COUNT = 4;

    private static final String ROLES_TAG = "FaceRoles";
    private static final String SWITCHED_ON_TAG = "SwitchedOn";
    private static final String BATTERY_TAG = "Battery";
    private static final String FUEL_TAG = "Fuel";
    private static final String PANEL_TWIST_TAG = "PanelTwist";
    private static final String PANEL_STATUS_TAG = "PanelStatus";
    private static final String PANEL_HEAD_TAG = "PanelHead";

    /** How long an electric input keeps the pump from counting as running on fuel. */
    public static int electricityMemoryTicks = 100;
    /** Below this fraction of a tank's capacity its gauge runs low. */
    public static double lowFuelFraction = 0.25;
    /** Grace period after turning the pump on before idleness starts to count as a fault. */
    public static int faultGraceTicks = 60;

    /** Panel status flags. */
    public static final int STATUS_PUMPING = 1;
    public static final int STATUS_FUEL_LOW = 2;
    public static final int STATUS_FUEL_EMPTY = 4;
    public static final int STATUS_FAULT = 8;

    /** Cardinal twist of the buttons and gage on the face: 0 south, 1 west, 2 north, 3 east - the
     * game's horizontal facing index. */
    private byte panelTwist = 2;

    /** Tick of the last electric energy input. */
    private long lastElectricInputTick = -100000L;
    private int energyAfterLastRefill = 0;
    private long switchedOnTick = 0L;
    private int panelStatus = 0;
    /** Signature of the panel state last synced to the client. */
    private int sentPanelSignature = -1;

    /** Client side copy of the head, in blocks. */
    private int clientHeadBlocks = 0;

    /** Client side button press timestamps: drives the small travel animation. */
    public final long[] clientButtonPressTicks = {-1000L, -1000L, -1000L};

    /** Role of each face, indexed by {@link EnumFacing#func_176745_a()}. */
    private final byte[] faceRoles = new byte[EnumFacing.field_82609_l.length];

    /** The machine only works while switched on; the state is synced to the client on flips. */
    private boolean switchedOn = false;

    /** The battery slot: empty when absent. */
    private ItemStack battery = ItemStack.field_190927_a;

    /** The fuel tank. */
    private final FluidTank fuelTank = new FluidTank(fuelTankCapacityMilliBuckets) {

        /** Only fluids with a burn rate. */
        @Override
        public boolean canFillFluidType(FluidStack fluid) {
            // Fluids whose rate is missing, zero or negative are refused, so the tank only ever
            // holds something that burns.
            return getFuelEnergyPerMilliBucket(fluid) > 0;
        }

        /** Marks the tile entity dirty. */
        @Override
        protected void onContentsChanged() {
            func_70296_d();
        }
    };

    public TileEntityAdvancedFluidPump() {
        // Links the tank to this tile entity.
        this.fuelTank.setTileEntity(this);
        // Outside handlers may only fill the tank; burning empties it through drainInternal, which
        // ignores this flag.
        this.fuelTank.setCanDrain(false);
    }

    /** Cache of the parsed {@link #fuelEnergyPerMilliBucket}, keyed by fluid name. */
    private static String[] parsedFuelSource = null;
    private static final java.util.Map<String, Integer> fuelEnergyByName = new java.util.HashMap<>();

    /**
     * Burn rate of a fluid in FE per mB, by fluid name. Zero for anything the list does not
     * know. The list is parsed again whenever the config array is replaced.
     */
    public static int getFuelEnergyPerMilliBucket(@javax.annotation.Nullable FluidStack fluid) {
        if (fluid == null || fluid.getFluid() == null) {
            return 0;
        }
        // Compares references, not contents: only replacing the array triggers a reparse, while
        // editing its elements in place does not.
        if (parsedFuelSource != fuelEnergyPerMilliBucket) {
            fuelEnergyByName.clear();
            for (String entry : fuelEnergyPerMilliBucket) {
                // A line must split into exactly two parts; "a=b=c" or a line without "=" is
                // skipped. A repeated name keeps its last rate.
                String[] parts = entry.split("=");
                if (parts.length == 2) {
                    try {
                        fuelEnergyByName.put(parts[0].trim(), Integer.parseInt(parts[1].trim()));
                    }
                    catch (NumberFormatException ignored) {
                        // A bad line is skipped.
                    }
                }
            }
            parsedFuelSource = fuelEnergyPerMilliBucket;
        }
        // Exact, case-sensitive match on the fluid name.
        return fuelEnergyByName.getOrDefault(fluid.getFluid().getName(), 0);
    }

    /** The face currently playing the given role, null if the role is unused. */
    @javax.annotation.Nullable
    private EnumFacing findFaceWithRole(byte role) {
        // Roles are unique, so the first match in face order is the only one.
        for (EnumFacing face : EnumFacing.field_82609_l) {
            if (faceRoles[face.func_176745_a()] == role) {
                return face;
            }
        }
        return null;
    }

    /** The fluid intake face, null when no face has that role. */
    @Override
    @javax.annotation.Nullable
    public EnumFacing getIntakeFace() {
        return findFaceWithRole(ROLE_INTAKE);
    }

    /** The fluid output face, null when no face has that role. */
    @Override
    @javax.annotation.Nullable
    public EnumFacing getOutputFace() {
        return findFaceWithRole(ROLE_OUTPUT);
    }

    /** The power switch. */
    @Override
    public boolean isSwitchedOn() {
        return switchedOn;
    }

    @Override
    protected boolean ignoresNaturalHead() {
        return true;
    }

    /** Head shown on the panel: the synced value on the client. */
    public int getDisplayedHead() {
        // The client cannot compute the head and shows the value from the last sync.
        return this.field_145850_b != null && this.field_145850_b.field_72995_K ? this.clientHeadBlocks : this.getHeadBlocks();
    }

    /** Draws energy from the battery first, then burns fuel when the buffer can't pay for the
     * next cycle, aiming for {@link #fuelReserveCycles} cycles' worth. */
    @Override
    protected void refillEnergy() {
        long now = this.field_145850_b.func_82737_E();
        // Energy that rose since the end of the previous refill came from outside, so it counts as
        // electric input.
        if (this.getEnergyStored() > this.energyAfterLastRefill) {
            this.lastElectricInputTick = now;
        }
            int room = this.getEnergySpace();
            // A full buffer leaves the battery alone.
            if (room > 0 && !this.battery.func_190926_b()
                    && this.battery.hasCapability(net.minecraftforge.energy.CapabilityEnergy.ENERGY, null)) {
                net.minecraftforge.energy.IEnergyStorage cell = this.battery.getCapability(net.minecraftforge.energy.CapabilityEnergy.ENERGY, null);
                if (cell != null) {
                    // The battery pays for a whole pump interval at once; with an interval of 10
                    // ticks that is up to 20000 FE, capped by the free room.
                    int transferred = cell.extractEnergy(Math.min(room, batteryDrainPerTick * pumpIntervalTicks), false);
                    if (this.addEnergyInternal(transferred) > 0) {
                        this.lastElectricInputTick = now;
                    }
                }
            }
            EnumFacing intakeFace = this.getIntakeFace();
            // Without an intake face the cost is asked for with a null liquid.
            NewFluidType intakeFluid = intakeFace != null
                    ? FluidCellTransfer.getLiquidAt(this.field_145850_b, this.field_174879_c.func_177972_a(intakeFace)) : null;
            int cycleCost = (int) Math.ceil(this.getCycleEnergyCost(intakeFluid));
            // Fuel is burned only when the buffer cannot pay for the next cycle.
            if (this.getEnergyStored() < cycleCost) {
                FluidStack fuel = this.fuelTank.getFluid();
                int rate = getFuelEnergyPerMilliBucket(fuel);
                if (fuel != null && rate > 0) {
                    // Aims for fuelReserveCycles cycles minus what is stored, never beyond the
                    // free room. With a reserve of 0 cycles the target is negative and nothing
                    // burns.
                    int target = Math.min(cycleCost * fuelReserveCycles - this.getEnergyStored(), this.getEnergySpace());
                    // Rounds up to whole mB: a target of 130 FE at 60 FE per mB burns 3 mB for 180
                    // FE, limited by the fuel in the tank.
                    int milliBuckets = Math.min(fuel.amount, (target + rate - 1) / rate);
                    if (milliBuckets > 0) {
                        int produced = this.addEnergyInternal(milliBuckets * rate);
                        this.fuelTank.drainInternal((produced + rate - 1) / rate, true); // the fuel that became energy, a started mB whole
                    }
                }
            }
        // The baseline that the next refill compares against to detect outside input.
        this.energyAfterLastRefill = this.getEnergyStored();

        this.refreshPanelStatus();
    }

    /**
     * Recomputes the panel status flags on the server and syncs to the client when the status,
     * head or fuel gauge step changes.
     */
    public void refreshPanelStatus() {
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K) {
            return;
        }
        long now = this.field_145850_b.func_82737_E();
        boolean pumped = this.switchedOn && this.workedRecently();
        // True when no electric input arrived for more than electricityMemoryTicks ticks; the
        // large negative start value lets a new pump count as on fuel at once.
        boolean livesOnFuel = now - this.lastElectricInputTick > electricityMemoryTicks;
        int fuel = this.fuelTank.getFluidAmount();
        int status = 0;
        if (pumped) {
            status |= STATUS_PUMPING;
        }
        if (this.switchedOn && livesOnFuel && usesFuel()) {
            if (fuel <= 0) {
                status |= STATUS_FUEL_EMPTY;
            } else if (fuel < fuelTankCapacityMilliBuckets * lowFuelFraction) {
                status |= STATUS_FUEL_LOW;
            }
        }
        boolean warmedUp = now - this.switchedOnTick > faultGraceTicks;
        // A fault needs the grace period to be over, the pump idle, and an empty tank not already
        // explaining the idleness.
        if (this.switchedOn && warmedUp && !pumped && (status & STATUS_FUEL_EMPTY) == 0) {
            status |= STATUS_FAULT;
        }
        this.panelStatus = status;
        // The fuel gauge syncs in 16 steps, not per mB.
        int fuelSteps = fuel * 16 / Math.max(1, fuelTankCapacityMilliBuckets);
        // Bits 0-3 hold the flags, bits 4-11 the head while it stays below 256, and bit 12 upward
        // the fuel step.
        int signature = status | (this.getHeadBlocks() << 4) | (fuelSteps << 12);
        // Syncs only on a visible change; the starting -1 differs from any signature built from a
        // non-negative head.
        if (signature != this.sentPanelSignature) {
            this.sentPanelSignature = signature;
            this.syncToClient();
        }
    }

    /** Whether the panel reports fuel levels. */
    protected boolean usesFuel() {
        return true;
    }

    // --- role / power management ---

    /** Role of one face. */
    public byte getFaceRole(EnumFacing face) {
        return this.faceRoles[face.func_176745_a()];
    }

    /**
     * Cycles a face through the roles, keeping each role on one face; a face becoming the panel
     * turns toward the player. Returns the new role.
     */
    public byte cycleFaceRole(EnumFacing face, EnumFacing playerHorizontalFacing) {
        byte current = this.faceRoles[face.func_176745_a()];
        // Order: none, intake, output, panel, then back to none.
        byte next = (byte) ((current + 1) % ROLE_COUNT);
        // The panel is not taken from another face.
        boolean panelElsewhere = current != ROLE_PANEL && findFaceWithRole(ROLE_PANEL) != null;
        if (next == ROLE_PANEL && panelElsewhere) {
            next = ROLE_NONE;
        }
        if (next != ROLE_NONE) {
            // The role is unique: it drops from any other face it sat on.
            for (int i = 0; i < this.faceRoles.length; i++) {
                if (this.faceRoles[i] == next) {
                    this.faceRoles[i] = ROLE_NONE;
                }
            }
        }
        this.faceRoles[face.func_176745_a()] = next;
        if (next == ROLE_PANEL) {
            // The panel takes the player's horizontal index as its twist.
            this.panelTwist = (byte) playerHorizontalFacing.func_176736_b();
        }
        this.func_70296_d();
        this.syncToClient();
        return next;
    }

    /**
     * Default roles: the given face becomes the panel, the opposite face the intake, and the
     * first free face of UP, NORTH, EAST, SOUTH, WEST, DOWN the output.
     */
    public void setDefaultRoles(EnumFacing panelFace, EnumFacing playerHorizontalFacing) {
        // Clears old roles first so no stale role survives.
        java.util.Arrays.fill(this.faceRoles, ROLE_NONE);
        this.faceRoles[panelFace.func_176745_a()] = ROLE_PANEL;
        this.panelTwist = (byte) playerHorizontalFacing.func_176736_b();
        this.faceRoles[panelFace.func_176734_d().func_176745_a()] = ROLE_INTAKE;
        EnumFacing[] preference = {EnumFacing.UP, EnumFacing.NORTH, EnumFacing.EAST, EnumFacing.SOUTH, EnumFacing.WEST, EnumFacing.DOWN};
        // Panel and intake use two faces, so one of these six is free and an output is always set.
        // Example: panel UP, intake DOWN, output NORTH.
        for (EnumFacing preferred : preference) {
            if (this.faceRoles[preferred.func_176745_a()] == ROLE_NONE) {
                this.faceRoles[preferred.func_176745_a()] = ROLE_OUTPUT;
                break;
            }
        }
        this.func_70296_d();
        this.syncToClient();
    }

    /** Flips the power switch. */
    public boolean toggleSwitch() {
        this.switchedOn = !this.switchedOn;
        // Only switching on restarts the fault grace period.
        if (this.switchedOn && this.field_145850_b != null) {
            this.switchedOnTick = this.field_145850_b.func_82737_E();
        }
        this.func_70296_d();
        this.syncToClient();
        // Updates the panel at once instead of waiting for the next refill.
        this.refreshPanelStatus();
        return this.switchedOn;
    }

    /** The battery currently in the slot: empty when none. */
    public ItemStack getBattery() {
        return this.battery;
    }

    /** Mounts a battery. */
    public void setBattery(ItemStack newBattery) {
        this.battery = newBattery;
        this.func_70296_d();
        this.syncToClient();
    }

    /** Adds a full {@link #redstoneEnergyFE} emergency charge. Returns false when there is no
     * room for the whole charge. */
    public boolean addEmergencyEnergy() {
        // All or nothing: no partial charge is ever added.
        if (this.getEnergySpace() < redstoneEnergyFE) {
            return false;
        }
        this.addEnergyInternal(redstoneEnergyFE);
        return true;
    }

    /** The fuel tank. */
    public FluidTank getFuelTank() {
        return this.fuelTank;
    }

    /** Pushes machine state to the client. */
    private void syncToClient() {
        if (this.field_145850_b != null && !this.field_145850_b.field_72995_K) {
            net.minecraft.block.state.IBlockState state = this.field_145850_b.func_180495_p(this.field_174879_c);
            this.field_145850_b.func_184138_a(this.field_174879_c, state, state, 3);
        }
    }

    /** The face playing the panel role, null without panel. */
    @javax.annotation.Nullable
    public EnumFacing getPanelFace() {
        return findFaceWithRole(ROLE_PANEL);
    }

    /** The cardinal twist of the panel face - see {@link #panelTwist}. */
    public int getPanelTwist() {
        return this.panelTwist;
    }

    /** The panel status flags - see the STATUS_ constants. */
    public int getPanelStatus() {
        return this.panelStatus;
    }

    /** Client-side press: stamps the animation. */
    public void clientPressButton(int buttonIndex) {
        if (this.field_145850_b != null) {
            this.clientButtonPressTicks[buttonIndex] = this.field_145850_b.func_82737_E();
        }
    }

    /** Every face is a port of the fuel tank. */
    @Override
    public boolean hasCapability(net.minecraftforge.common.capabilities.Capability<?> capability, @javax.annotation.Nullable EnumFacing facing) {
        // Every side, including a null facing, exposes the fuel tank.
        if (capability == net.minecraftforge.fluids.capability.CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY) {
            return true;
        }
        return super.hasCapability(capability, facing);
    }

    @Override
    @javax.annotation.Nullable
    public <T> T getCapability(net.minecraftforge.common.capabilities.Capability<T> capability, @javax.annotation.Nullable EnumFacing facing) {
        if (capability == net.minecraftforge.fluids.capability.CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY) {
            return net.minecraftforge.fluids.capability.CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY.cast(this.fuelTank);
        }
        return super.getCapability(capability, facing);
    }

    // --- persistence + client sync ---

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        // Stores a copy of the roles array.
        compound.func_74773_a(ROLES_TAG, this.faceRoles.clone());
        compound.func_74757_a(SWITCHED_ON_TAG, this.switchedOn);
        compound.func_74782_a(BATTERY_TAG, this.battery.func_77955_b(new NBTTagCompound()));
        compound.func_74782_a(FUEL_TAG, this.fuelTank.writeToNBT(new NBTTagCompound()));
        compound.func_74774_a(PANEL_TWIST_TAG, this.panelTwist);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        byte[] saved = compound.func_74770_j(ROLES_TAG);
        // A saved array of the wrong length is ignored and the current roles stay.
        if (saved.length == this.faceRoles.length) {
            System.arraycopy(saved, 0, this.faceRoles, 0, this.faceRoles.length);
        }
        this.switchedOn = compound.func_74767_n(SWITCHED_ON_TAG);
        // A missing battery tag means an empty slot.
        this.battery = compound.func_74764_b(BATTERY_TAG) ? new ItemStack(compound.func_74775_l(BATTERY_TAG)) : ItemStack.field_190927_a;
        if (compound.func_74764_b(FUEL_TAG)) {
            this.fuelTank.readFromNBT(compound.func_74775_l(FUEL_TAG));
        }
        if (compound.func_74764_b(PANEL_TWIST_TAG)) {
            this.panelTwist = compound.func_74771_c(PANEL_TWIST_TAG);
        }
        // Status and head are written only into the client sync tag, never into the saved tag.
        if (compound.func_74764_b(PANEL_STATUS_TAG)) {
            this.panelStatus = compound.func_74762_e(PANEL_STATUS_TAG);
        }
        if (compound.func_74764_b(PANEL_HEAD_TAG)) {
            this.clientHeadBlocks = compound.func_74762_e(PANEL_HEAD_TAG);
        }
    }

    @Override
    public void onDataPacket(net.minecraft.network.NetworkManager networkManager, net.minecraft.network.play.server.SPacketUpdateTileEntity packet) {
        super.onDataPacket(networkManager, packet);
        if (this.field_145850_b != null && this.field_145850_b.field_72995_K) {
            // The panel is read during rendering: re-render after every sync.
            this.field_145850_b.func_175704_b(this.field_174879_c, this.field_174879_c);
        }
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        NBTTagCompound compound = super.func_189517_E_();
        compound.func_74768_a(PANEL_STATUS_TAG, this.panelStatus);
        compound.func_74768_a(PANEL_HEAD_TAG, this.getHeadBlocks());
        return compound;
    }
}
