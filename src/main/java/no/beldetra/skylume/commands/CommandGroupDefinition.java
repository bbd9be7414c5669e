/*
 * Holds one command group's id, display name, parent link, expanded flag, preset flag and scope as
 * public mutable fields. The six-argument constructor, and so copy(), runs normalize() to repair
 * these values. The no-argument constructor skips that step, so its field values are kept as they
 * are until normalize() is called.
 */
package no.beldetra.skylume.commands;

import java.util.UUID;

public final class CommandGroupDefinition {
    public static final int MAX_NAME_LENGTH = 48;

    public String id = UUID.randomUUID().toString();
    public String name = "New group";
    public String parentId = "";
    public boolean expanded = true;
    public boolean preset;
    public CommandGroupScope scope = CommandGroupScope.ALIASES;

    public CommandGroupDefinition() {
    }

    public CommandGroupDefinition(String id, String name, String parentId, boolean expanded, boolean preset) {
        this(id, name, parentId, expanded, preset, CommandGroupScope.ALIASES);
    }

    public CommandGroupDefinition(String id, String name, String parentId, boolean expanded, boolean preset, CommandGroupScope scope) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.expanded = expanded;
        this.preset = preset;
        this.scope = scope;
        normalize();
    }

    public CommandGroupDefinition copy() {
        return new CommandGroupDefinition(id, name, parentId, expanded, preset, scope);
    }

    /**
     * Enforces the field rules: a blank id becomes a fresh UUID, a blank name becomes "Unnamed
     * group", and the parent id is never null. Ids are capped at 80 characters and names at
     * MAX_NAME_LENGTH, all on one line. The scope defaults to ALIASES.
     */
    public void normalize() {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        id = singleLine(id, 80);
        if (name == null || name.isBlank()) {
            name = "Unnamed group";
        }
        name = singleLine(name, MAX_NAME_LENGTH);
        parentId = parentId == null ? "" : singleLine(parentId, 80);
        // Runs after both ids are cut to the same 80-character limit, so the group cannot be its
        // own parent.
        if (id.equals(parentId)) {
            parentId = "";
        }
        if (scope == null) {
            scope = CommandGroupScope.ALIASES;
        }
    }

    /**
     * Line breaks become spaces before stripping and cutting. A 60-character name keeps its first
     * 48 characters.
     */
    private static String singleLine(String value, int maximum) {
        String normalized = value.replace('\n', ' ').replace('\r', ' ').strip();
        return normalized.length() <= maximum ? normalized : normalized.substring(0, maximum);
    }
}
