/*
 * Starts and restarts a fluid jet's looping sound on the client, storing the active loop on the
 * jet itself. A live loop is kept while it is within SOUND_START_GRACE_TICKS of its start or while
 * the sound handler reports it playing. Otherwise the old loop is stopped and a new one for the
 * jet's current sound event is played and stored.
 */
package com.fenrotix.realisticfinitefluids.client;

import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.SoundHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class JetSoundClient {

    private JetSoundClient() {}

    /**
     * Ticks a fresh loop is given before it is replaced for not playing.
     */
    private static final int SOUND_START_GRACE_TICKS = 40;

    public static void tick(EntityFluidJet jet) {
        if (!jet.isJetVisible()) {
            return;
        }

        SoundHandler handler = Minecraft.func_71410_x().func_147118_V();
        Object current = jet.getClientJetSound();

        if (current instanceof JetLoopSound && !((JetLoopSound) current).func_147667_k()) {
            JetLoopSound loop = (JetLoopSound) current;
            boolean settled = jet.field_70170_p.func_82737_E()
                    - loop.getStartTick() > SOUND_START_GRACE_TICKS;

            // Example: a loop started at world time 100 is kept through time 140, because 40 is
            // not above the grace; from 141 on it is replaced if it is not playing.
            if (!settled || handler.func_147692_c(loop)) {
                return;
            }

            loop.stopNow();
            handler.func_147683_b(loop);
        }

        JetLoopSound sound = new JetLoopSound(jet, jet.getJetSoundEvent());
        handler.func_147682_a(sound);
        jet.setClientJetSound(sound);
    }
}
