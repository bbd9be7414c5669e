package no.beldetra.skylume.commands;

import java.util.UUID;

/**
 * One command key: a command or chat line sent when the key mapping of its slot is pressed.
 * keySlot is zero-based and matches the index of SkyLumeClient's command key mappings.
 */
public final class CommandKeyDefinition {
    public static final int MAX_NAME_LENGTH = 48;
    public static final int MAX_COMMAND_LENGTH = 256;

    public String id = UUID.randomUUID().toString();
    public String name = "New command key";
    public String command = "";
    public boolean enabled = true;
    public int keySlot;
    public String groupId = "";

    public CommandKeyDefinition() {
    }

    /** A null or blank id gets a fresh UUID; everything else is cleaned by normalize. */
    public CommandKeyDefinition(String id, String name, String command, boolean enabled, int keySlot) {
        this.id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id;
        this.name = name;
        this.command = command;
        this.enabled = enabled;
        this.keySlot = keySlot;
    }

    public CommandKeyDefinition copy() {
        CommandKeyDefinition copy = new CommandKeyDefinition(id, name, command, enabled, keySlot);
        copy.groupId = groupId;
        return copy;
    }

    /**
     * Repairs the fields in place: the slot is clamped to 0..capacity-1, the name is cut to 48
     * characters and the command to 256. Line breaks may stay in the command; they are turned into
     * spaces when it is sent.
     */
    public void normalize(int capacity) {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        name = name == null || name.isBlank() ? "Command key " + (keySlot + 1) : name.strip();
        name = name.substring(0, Math.min(name.length(), MAX_NAME_LENGTH));
        command = command == null ? "" : command.strip();
        command = command.substring(0, Math.min(command.length(), MAX_COMMAND_LENGTH));
        keySlot = Math.max(0, Math.min(Math.max(1, capacity) - 1, keySlot));
        if (groupId == null) {
            groupId = "";
        }
    }

    public boolean hasCommand() {
        return command != null && !command.isBlank();
    }
}
