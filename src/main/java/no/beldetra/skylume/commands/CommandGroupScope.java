/*
 * Kind of entry a group holds; a group's parent must share its scope.
 */
package no.beldetra.skylume.commands;

public enum CommandGroupScope {
    ALIASES,
    KEYS
}
