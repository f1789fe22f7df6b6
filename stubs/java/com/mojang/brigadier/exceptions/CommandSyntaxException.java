// Stand-in for brigadier's CommandSyntaxException: a command line that does not parse, or a command
// that refuses; the message names the position in the input when there is one.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    /** e.g. {@code Unknown or incomplete command at position 10: prototype <--[HERE]} */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int from = Math.max(0, cursor - 10);
        return message + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
