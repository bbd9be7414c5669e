/*
 * Static helpers that treat a flat list of CommandGroupDefinition as a forest linked by parentId,
 * where a blank parentId marks a root. normalize repairs a loaded list: it drops nulls and
 * repeated ids and caps the count at MAX_GROUPS. It then detaches groups whose parent is missing
 * or has another scope, and finally groups on a cycle or nested more than MAX_DEPTH links deep.
 * depthFirst, depth, path and descendants read the tree through id and parent-to-children maps
 * built fresh on each call. migrateScopes sets each group's scope from where aliases and keys are
 * filed.
 */
package no.beldetra.skylume.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CommandGroupHierarchy {
    public static final int MAX_GROUPS = 96;
    public static final int MAX_DEPTH = 6;
    public static final String HYPIXEL_PRESETS_ID = "skylume-presets-hypixel-skyblock";
    public static final String DUNGEON_PRESETS_ID = "skylume-presets-hypixel-dungeons";
    public static final String WARP_PRESETS_ID = "skylume-presets-hypixel-warps";

    private CommandGroupHierarchy() {
    }

    public static List<CommandGroupDefinition> createPresetGroups() {
        return List.of(
                new CommandGroupDefinition(HYPIXEL_PRESETS_ID, "Presets Hypixel SkyBlock", "", true, true),
                new CommandGroupDefinition(DUNGEON_PRESETS_ID, "Dungeons", HYPIXEL_PRESETS_ID, true, true),
                new CommandGroupDefinition(WARP_PRESETS_ID, "Warps", HYPIXEL_PRESETS_ID, true, true)
        );
    }

    /**
     * Changes the given list in place. A preset is appended only if its id is absent and the list
     * holds fewer than MAX_GROUPS entries. The root comes first, so with 95 groups only the root
     * preset fits.
     */
    public static void ensurePresetGroups(List<CommandGroupDefinition> groups) {
        Set<String> ids = new HashSet<>();
        for (CommandGroupDefinition group : groups) {
            if (group != null && group.id != null) {
                ids.add(group.id);
            }
        }
        for (CommandGroupDefinition preset : createPresetGroups()) {
            if (ids.add(preset.id) && groups.size() < MAX_GROUPS) {
                groups.add(preset);
            }
        }
    }

    /**
     * Calls normalize() on each source group, changing it in place, and returns a new list. The
     * first group with a given id wins. Null entries do not count toward the cap.
     */
    public static List<CommandGroupDefinition> normalize(List<CommandGroupDefinition> source) {
        LinkedHashMap<String, CommandGroupDefinition> unique = new LinkedHashMap<>();
        if (source != null) {
            for (CommandGroupDefinition group : source) {
                if (group == null || unique.size() >= MAX_GROUPS) {
                    continue;
                }
                group.normalize();
                if (!unique.containsKey(group.id)) {
                    unique.put(group.id, group);
                }
            }
        }

        // Example: a KEYS group whose parent is an ALIASES group becomes a root, as does a group
        // whose parent id matches no group.
        for (CommandGroupDefinition group : unique.values()) {
            CommandGroupDefinition parent = unique.get(group.parentId);
            if (!group.parentId.isBlank() && (parent == null || parent.scope != group.scope)) {
                group.parentId = "";
            }
        }

        // Each detachment is seen by groups checked later. In a cycle A→B→A, only A is detached,
        // because B's walk then stops at A's now blank parent.
        for (CommandGroupDefinition group : unique.values()) {
            if (hasCycle(group, unique) || rawDepth(group, unique) > MAX_DEPTH) {
                group.parentId = "";
            }
        }

        return new ArrayList<>(unique.values());
    }

    /**
     * Pre-order walk starting from the roots, with siblings in list order. Groups whose parent id
     * matches no group, or that sit on a cycle, are never reached and so are left out.
     */
    public static List<CommandGroupDefinition> depthFirst(List<CommandGroupDefinition> groups) {
        List<CommandGroupDefinition> result = new ArrayList<>();
        Map<String, List<CommandGroupDefinition>> children = children(groups);
        appendChildren("", children, result, new HashSet<>());
        return result;
    }

    /**
     * Null entries are dropped; a null list gives an empty result.
     */
    public static List<CommandGroupDefinition> forScope(List<CommandGroupDefinition> groups, CommandGroupScope scope) {
        if (groups == null) {
            return List.of();
        }
        return groups.stream().filter(group -> group != null && group.scope == scope).toList();
    }

    /**
     * A non-preset group becomes KEYS only if some key is filed in it or below it and no alias is.
     * Everything else, including unused groups, becomes ALIASES. Example: a key in C, which is
     * under B, which is under A, marks A, B and C.
     */
    public static void migrateScopes(List<CommandGroupDefinition> groups, List<CommandAliasDefinition> aliases, List<CommandKeyDefinition> keys) {
        Map<String, CommandGroupDefinition> byId = byId(groups);
        Set<String> aliasFolders = referencedFolders(aliases == null ? List.of() : aliases.stream().map(alias -> alias == null ? "" : alias.groupId).toList(), byId);
        Set<String> keyFolders = referencedFolders(keys == null ? List.of() : keys.stream().map(key -> key == null ? "" : key.groupId).toList(), byId);
        for (CommandGroupDefinition group : groups) {
            if (group == null) {
                continue;
            }
            group.scope = !group.preset && keyFolders.contains(group.id) && !aliasFolders.contains(group.id)
                    ? CommandGroupScope.KEYS : CommandGroupScope.ALIASES;
        }
    }

    /**
     * Counts parent links followed from the group, capped at MAX_DEPTH. For C→B→A with A a root,
     * the result is 2. An unknown id gives 0. A link to a missing parent is still counted before
     * the walk stops.
     */
    public static int depth(String groupId, List<CommandGroupDefinition> groups) {
        if (groupId == null || groupId.isBlank()) {
            return 0;
        }
        Map<String, CommandGroupDefinition> byId = byId(groups);
        CommandGroupDefinition current = byId.get(groupId);
        int depth = 0;
        Set<String> seen = new HashSet<>();
        while (current != null && !current.parentId.isBlank() && seen.add(current.id)) {
            depth++;
            current = byId.get(current.parentId);
        }
        return Math.min(depth, MAX_DEPTH);
    }

    /**
     * Builds the names from the root down to this group, such as "Presets Hypixel SkyBlock /
     * Dungeons". A blank or unknown id gives "Ungrouped". The seen set stops the walk if it loops.
     */
    public static String path(String groupId, List<CommandGroupDefinition> groups) {
        if (groupId == null || groupId.isBlank()) {
            return "Ungrouped";
        }
        Map<String, CommandGroupDefinition> byId = byId(groups);
        List<String> names = new ArrayList<>();
        CommandGroupDefinition current = byId.get(groupId);
        Set<String> seen = new HashSet<>();
        while (current != null && seen.add(current.id)) {
            names.add(0, current.name);
            current = byId.get(current.parentId);
        }
        return names.isEmpty() ? "Ungrouped" : String.join(" / ", names);
    }

    /**
     * Returns the ids of all groups below the given one. The group itself appears only if it lies
     * on a cycle.
     */
    public static Set<String> descendants(String groupId, List<CommandGroupDefinition> groups) {
        Set<String> result = new HashSet<>();
        Map<String, List<CommandGroupDefinition>> children = children(groups);
        collectDescendants(groupId, children, result);
        return result;
    }

    /**
     * When two groups share an id, the later one replaces the earlier one.
     */
    private static Map<String, CommandGroupDefinition> byId(List<CommandGroupDefinition> groups) {
        Map<String, CommandGroupDefinition> result = new HashMap<>();
        if (groups != null) {
            for (CommandGroupDefinition group : groups) {
                if (group != null) {
                    result.put(group.id, group);
                }
            }
        }
        return result;
    }

    /**
     * For each id, adds that group and all of its ancestors. Ids not found in the map add nothing.
     */
    private static Set<String> referencedFolders(List<String> groupIds, Map<String, CommandGroupDefinition> groups) {
        Set<String> result = new HashSet<>();
        for (String groupId : groupIds) {
            CommandGroupDefinition current = groups.get(groupId);
            Set<String> seen = new HashSet<>();
            while (current != null && seen.add(current.id)) {
                result.add(current.id);
                current = groups.get(current.parentId);
            }
        }
        return result;
    }

    /**
     * Groups by parent id in list order; roots are collected under "".
     */
    private static Map<String, List<CommandGroupDefinition>> children(List<CommandGroupDefinition> groups) {
        Map<String, List<CommandGroupDefinition>> result = new LinkedHashMap<>();
        if (groups != null) {
            for (CommandGroupDefinition group : groups) {
                if (group != null) {
                    result.computeIfAbsent(group.parentId, ignored -> new ArrayList<>()).add(group);
                }
            }
        }
        return result;
    }

    /**
     * The seen set is shared across the whole walk, so repeated ids are emitted only once.
     */
    private static void appendChildren(String parentId, Map<String, List<CommandGroupDefinition>> children,
                                       List<CommandGroupDefinition> result, Set<String> seen) {
        for (CommandGroupDefinition group : children.getOrDefault(parentId, List.of())) {
            if (!seen.add(group.id)) {
                continue;
            }
            result.add(group);
            appendChildren(group.id, children, result, seen);
        }
    }

    /**
     * The result set also serves as the visited set, which ends recursion on cycles.
     */
    private static void collectDescendants(String parentId, Map<String, List<CommandGroupDefinition>> children, Set<String> result) {
        for (CommandGroupDefinition child : children.getOrDefault(parentId, List.of())) {
            if (result.add(child.id)) {
                collectDescendants(child.id, children, result);
            }
        }
    }

    /**
     * Returns true only when the walk revisits a group. It ends false at a root or at a missing
     * parent.
     */
    private static boolean hasCycle(CommandGroupDefinition start, Map<String, CommandGroupDefinition> groups) {
        Set<String> seen = new HashSet<>();
        CommandGroupDefinition current = start;
        while (current != null && !current.parentId.isBlank()) {
            if (!seen.add(current.id)) {
                return true;
            }
            current = groups.get(current.parentId);
        }
        return false;
    }

    /**
     * Same walk as depth(), but not capped, so normalize can detect chains deeper than MAX_DEPTH.
     */
    private static int rawDepth(CommandGroupDefinition start, Map<String, CommandGroupDefinition> groups) {
        int depth = 0;
        Set<String> seen = new HashSet<>();
        CommandGroupDefinition current = start;
        while (current != null && !current.parentId.isBlank() && seen.add(current.id)) {
            depth++;
            current = groups.get(current.parentId);
        }
        return depth;
    }
}
