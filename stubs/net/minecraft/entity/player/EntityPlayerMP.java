// Stand-in for Minecraft 1.12.2's net.minecraft.entity.player.EntityPlayerMP: a player on the server.
// Chat and status messages sent to it are kept in order until the connection (or the console that
// stands in for one) takes them. The server moves a player only as its client says (here: /tp), so
// its update does not apply movement or gravity; it only picks up the dropped items it touches.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer {
    private final MinecraftServer server;
    private final List<ITextComponent> pendingMessages = new ArrayList<ITextComponent>();
    private int permissionLevel;
    private boolean spectator;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, String name) {
        super(world, name);
        this.server = server;
    }

    public int getPermissionLevel() {
        return this.permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** onUpdate: the common entity work (water contact, fire, age) and touching items within reach; no travel. */
    @Override
    public void func_70071_h_() {
        this.onEntityUpdate();
        if (!this.func_175149_v()) {
            for (Entity entity : this.field_70170_p.func_72839_b(this, this.func_174813_aQ().grow(1.0D, 0.5D, 1.0D))) {
                if (entity instanceof EntityItem && !entity.field_70128_L) {
                    ((EntityItem) entity).func_70100_b_(this);
                }
            }
        }
    }

    @Override
    public boolean func_175149_v() {
        return this.spectator;
    }

    @Override
    public boolean func_184812_l_() {
        return this.field_71075_bZ.field_75098_d;
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        this.pendingMessages.add(component);
    }

    @Override
    public void func_146105_b(ITextComponent component, boolean actionBar) {
        this.pendingMessages.add(component);
    }

    /** The messages sent to this player since the last call, oldest first. */
    public List<ITextComponent> takeMessages() {
        List<ITextComponent> messages = new ArrayList<ITextComponent>(this.pendingMessages);
        this.pendingMessages.clear();
        return messages;
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return this.permissionLevel >= permLevel;
    }

    @Override
    public MinecraftServer func_184102_h() {
        return this.server;
    }
}
