package no.beldetra.skylume.commands;

import java.util.Locale;
import java.util.UUID;

/**
 * A client-side command alias: typing /alias [arguments] sends exactly one server command
 * instead. The alias is stored lower-case without its slash, the command with its slash.
 */
public final class CommandAliasDefinition {
    public static final int MAX_NAME_LENGTH = 48;
    public static final int MAX_ALIAS_LENGTH = 32;
    public static final int MAX_COMMAND_LENGTH = 256;
    /** Marks where the typed arguments go; without it they are appended. */
    public static final String ARGUMENTS_PLACEHOLDER = "{args}";

    public String id = UUID.randomUUID().toString();
    public String name = "New command alias";
    public String alias = "";
    public String command = "";
    public boolean enabled = true;
    /** True for the built-in warp presets until the user saves their own version. */
    public boolean preset;
    public String groupId = "";

    public CommandAliasDefinition() {
    }

    /** A null or blank id gets a fresh UUID. */
    public CommandAliasDefinition(String id, String name, String alias, String command, boolean enabled,
                                  boolean preset) {
        this.id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id;
        this.name = name;
        this.alias = alias;
        this.command = command;
        this.enabled = enabled;
        this.preset = preset;
    }

    public CommandAliasDefinition copy() {
        CommandAliasDefinition copy = new CommandAliasDefinition(id, name, alias, command, enabled, preset);
        copy.groupId = groupId;
        return copy;
    }

    /**
     * Repairs the fields in place: strips a leading slash from the alias and lower-cases it, keeps
     * the command on one line and cuts name, alias and command to 48, 32 and 256 characters.
     */
    public void normalize() {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        name = name == null || name.isBlank() ? "Command alias" : singleLine(name);
        name = name.substring(0, Math.min(name.length(), MAX_NAME_LENGTH));
        alias = alias == null ? "" : alias.strip();
        if (alias.startsWith("/")) {
            alias = alias.substring(1).strip();
        }
        alias = alias.toLowerCase(Locale.ROOT);
        alias = alias.substring(0, Math.min(alias.length(), MAX_ALIAS_LENGTH));
        command = command == null ? "" : singleLine(command);
        command = command.substring(0, Math.min(command.length(), MAX_COMMAND_LENGTH));
        if (groupId == null) {
            groupId = "";
        }
    }

    /**
     * Valid when the alias is made of a-z, 0-9 and _ only, and the command is a single server
     * command: a slash followed by at least one character, with no line break.
     */
    public boolean isValid() {
        return alias != null && alias.matches("[a-z0-9_]{1," + MAX_ALIAS_LENGTH + "}")
                && command != null && command.startsWith("/") && command.strip().length() > 1
                && command.indexOf('\n') < 0 && command.indexOf('\r') < 0;
    }

    /** Takes the typed command name, already lower-cased and without its slash. */
    public boolean matches(String commandName) {
        return alias != null && alias.equals(commandName);
    }

    /**
     * Builds the command to send, with its leading slash. Arguments replace every {args};
     * otherwise they are appended after a space. For example "/warp {args}" with "hub" gives
     * "/warp hub", and "/warp dungeon_hub" with no arguments stays as it is.
     */
    public String resolve(String arguments) {
        String args = arguments == null ? "" : singleLine(arguments);
        String base = command == null ? "" : command.strip();
        if (base.contains(ARGUMENTS_PLACEHOLDER)) {
            return base.replace(ARGUMENTS_PLACEHOLDER, args).strip();
        }
        return args.isEmpty() ? base : base + " " + args;
    }

    private static String singleLine(String value) {
        return value.replace('\r', ' ').replace('\n', ' ').strip();
    }
}
