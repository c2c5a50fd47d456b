// Stand-in for Minecraft 1.12.2's net.minecraft.command.WrongUsageException: thrown with a command's
// usage text when its arguments do not fit.
package net.minecraft.command;

public class WrongUsageException extends CommandException {
    public WrongUsageException(String message, Object... replacements) {
        super(message, replacements);
    }
}
