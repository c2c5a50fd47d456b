package com.fenrotix.realisticfinitefluids.client;

import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.SoundHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class PumpSoundClient
{
    /**
     * A loop gets this many ticks (~2s) to start playing before it may be replaced.
     */
    private static final int SOUND_START_GRACE_TICKS = 40;

    private PumpSoundClient() {}

    /** Makes sure the pump's current running state has its matching loop playing. */
    public static void tick(TileEntityFluidPump pump)
    {
        int desiredState = pump.getSoundState();
        // State 0 never gets a loop.
        if (desiredState == 0) return;
        if (pump.getClientSoundVolume() <= 0.0F) return;

        SoundHandler soundHandler = Minecraft.func_71410_x().func_147118_V();
        Object current = pump.getClientPumpSound();
        // An unfinished loop is kept; a finished one (state change, mute, orphaned) falls through
        // and is replaced.
        if (current instanceof PumpLoopSound && !((PumpLoopSound) current).func_147667_k())
        {
            PumpLoopSound loop = (PumpLoopSound) current;
            // Example: a loop started at tick 100 may only be replaced from tick 141 on.
            boolean settled = pump.func_145831_w().func_82737_E() - loop.getStartTick() > SOUND_START_GRACE_TICKS;
            if (!settled || soundHandler.func_147692_c(loop)) return;

            //The loop had its grace time but is not playing: stop it and start a new one
            loop.stopNow();
            // Stopped in the handler too, so the old and new loops do not overlap.
            soundHandler.func_147683_b(loop);
        }

        PumpLoopSound loop = new PumpLoopSound(pump, desiredState);
        soundHandler.func_147682_a(loop);
        // Stored so the next tick finds this loop instead of starting another.
        pump.setClientPumpSound(loop);
    }
}
