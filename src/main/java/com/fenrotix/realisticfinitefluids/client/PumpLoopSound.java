package com.fenrotix.realisticfinitefluids.client;

import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The pump's running loop. Plays for one sound state and stops on its own once the pump
 * reports a different state.
 */
@SideOnly(Side.CLIENT)
public class PumpLoopSound extends MovingSound
{
    private final TileEntityFluidPump pump;
    private final int playedState;
    private final long startTick;

    public PumpLoopSound(TileEntityFluidPump pump, int playedState)
    {
        // The sound event is fixed for playedState; a change of state needs a new instance.
        super(pump.getSoundEventForState(playedState), SoundCategory.BLOCKS);
        this.pump = pump;
        this.playedState = playedState;
        // The start time in world ticks, used by PumpSoundClient's grace period.
        this.startTick = pump.func_145831_w().func_82737_E();

        // This loops with no delay between repeats and fades linearly with distance.
        this.field_147659_g = true;
        this.field_147665_h = 0;
        this.field_147666_i = ISound.AttenuationType.LINEAR;
        this.field_147662_b = pump.getClientSoundVolume();

        BlockPos pos = pump.func_174877_v();
        // Centred on the pump block.
        this.field_147660_d = pos.func_177958_n() + 0.5F;
        this.field_147661_e = pos.func_177956_o() + 0.5F;
        this.field_147658_f = pos.func_177952_p() + 0.5F;
    }

    @Override
    public void func_73660_a()
    {
        //Invalid TE, wrong world, replaced TE, muted, or the pump changed state: stop this
        //sound (PumpSoundClient starts a new one when needed)
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        // The pump counts as orphaned when it is invalid, belongs to another world, or is no
        // longer the tile entity at its own position.
        boolean orphaned = pump.func_145837_r() || pump.func_145831_w() != world
                || world.func_175625_s(pump.func_174877_v()) != pump;

        // The volume is refreshed every tick, and a volume of zero or less ends the sound.
        this.field_147662_b = pump.getClientSoundVolume();
        if (this.field_147662_b <= 0.0F) this.field_147668_j = true;

        if (orphaned || pump.getSoundState() != playedState)
        {
            this.field_147668_j = true;
        }
    }

    public long getStartTick()
    {
        return startTick;
    }

    /** Marks the sound as finished. */
    public void stopNow()
    {
        this.field_147668_j = true;
    }
}
