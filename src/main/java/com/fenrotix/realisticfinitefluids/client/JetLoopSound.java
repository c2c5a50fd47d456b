package com.fenrotix.realisticfinitefluids.client;

import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class JetLoopSound extends MovingSound {

    private final EntityFluidJet jet;

    private final SoundEvent playedEvent;

    private final long startTick;

    /**
     * Creates a loop for the given jet, following the nearest point on the
     * arc curve to the listener.
     *
     * @param jet Jet that owns the sound.
     *
     * @param soundEvent Sound this loop plays.
     */
    public JetLoopSound(EntityFluidJet jet, SoundEvent soundEvent) {
        super(soundEvent, SoundCategory.BLOCKS);
        this.jet = jet;
        this.playedEvent = soundEvent;
        // World time at creation; JetSoundClient uses it for its start grace period.
        this.startTick = jet.field_70170_p.func_82737_E();
        // Loops with no gap between repeats and fades linearly with distance.
        this.field_147659_g = true;
        this.field_147665_h = 0;
        this.field_147666_i = ISound.AttenuationType.LINEAR;
        followJet();
    }

    @Override
    public void func_73660_a() {
        // The loop ends once the jet is dead, removed, hidden or in a world other than the
        // client's, or when the jet's sound event no longer matches. JetSoundClient then starts a
        // new loop with the current event.
        boolean jetGone = jet.field_70128_L || jet.isRemovedFromWorld()
                || !jet.isJetVisible()
                || jet.field_70170_p != Minecraft.func_71410_x().field_71441_e;

        if (jetGone || jet.getJetSoundEvent() != playedEvent) {
            field_147668_j = true;
            return;
        }

        followJet();
    }

    /**
     * Keeps the loop on the curve point nearest to the player, falling back
     * to the jet position when there is no player or no arc.
     */
    private void followJet() {
        field_147662_b = jet.getJetSoundVolume();

        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        List<Vec3d> arcPoints = jet.getClientArcPoints();

        // Placing the sound on the closest arc point makes a long jet sound as loud as its nearest
        // part.
        if (player != null && !arcPoints.isEmpty()) {
            Vec3d nearest = arcPoints.get(0);
            double nearestDistance = Double.MAX_VALUE;

            for (Vec3d point : arcPoints) {
                double distance = point.func_186679_c(player.field_70165_t,
                        player.field_70163_u, player.field_70161_v);

                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = point;
                }
            }

            field_147660_d = (float) nearest.field_72450_a;
            field_147661_e = (float) nearest.field_72448_b;
            field_147658_f = (float) nearest.field_72449_c;
        } else {
            field_147660_d = (float) jet.field_70165_t;
            field_147661_e = (float) jet.field_70163_u;
            field_147658_f = (float) jet.field_70161_v;
        }
    }

    public long getStartTick() {
        return startTick;
    }

    /**
     * Marks the loop as done; used by JetSoundClient when replacing a
     * stalled loop.
     */
    public void stopNow() {
        field_147668_j = true;
    }
}
