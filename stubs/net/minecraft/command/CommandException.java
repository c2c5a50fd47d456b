// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandException: a command failure whose
// message is a translation key with its arguments.
package net.minecraft.command;

public class CommandException extends Exception {
    private final Object[] errorObjects;

    public CommandException(String message, Object... objects) {
        super(message);
        this.errorObjects = objects;
    }

    /** getErrorObjects: the arguments for the message key. */
    public Object[] func_74844_a() {
        return this.errorObjects;
    }
}
