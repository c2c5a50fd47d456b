// Stand-in for Minecraft 1.12.2's net.minecraft.command.NumberInvalidException: a numeric command
// argument that does not parse or lies outside its range.
package net.minecraft.command;

public class NumberInvalidException extends CommandException {
    public NumberInvalidException(String message, Object... replacements) {
        super(message, replacements);
    }
}
