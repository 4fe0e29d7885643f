// Stand-in of Brigadier (CommandSyntaxException): plain replacement written from the mod's calls.
package com.mojang.brigadier.exceptions;

/** A command that could not be parsed or may not run here. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
