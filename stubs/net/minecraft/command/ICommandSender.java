// Stand-in for Minecraft 1.12.2's net.minecraft.command.ICommandSender: whoever runs a command (the
// console, a player) and receives its answers.
package net.minecraft.command;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public interface ICommandSender {
    /** getName */
    String func_70005_c_();

    /** sendMessage: a sender that shows nothing ignores the message. */
    default void func_145747_a(ITextComponent component) {
    }

    /** canUseCommand: whether this sender has the given permission level for the command. */
    boolean func_70003_b(int permLevel, String commandName);

    /** getEntityWorld */
    World func_130014_f_();

    /** getServer */
    @Nullable
    MinecraftServer func_184102_h();
}
