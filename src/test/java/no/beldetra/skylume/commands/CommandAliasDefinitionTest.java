package no.beldetra.skylume.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** How a typed alias becomes the one server command it sends. */
class CommandAliasDefinitionTest {
    @Test
    void argumentsGoAtTheArgsPlaceholder() {
        CommandAliasDefinition alias = new CommandAliasDefinition(null, "Profile", "pv", "/viewprofile {args}", true, false);

        assertEquals("/viewprofile Alex", alias.resolve("Alex"));
    }

    @Test
    void argumentsAreAppendedWithoutAPlaceholder() {
        CommandAliasDefinition alias = new CommandAliasDefinition(null, "Dungeon hub", "dh", "/warp dungeon_hub", true, false);

        assertEquals("/warp dungeon_hub now", alias.resolve("now"));
        assertEquals("/warp dungeon_hub", alias.resolve(""));
    }

    @Test
    void aliasWithASpaceOrACommandWithoutSlashIsRefused() {
        CommandAliasDefinition spaced = new CommandAliasDefinition(null, "Bad", "/D H", "/warp hub", true, false);
        CommandAliasDefinition chat = new CommandAliasDefinition(null, "Bad", "hub", "warp hub", true, false);
        spaced.normalize();
        chat.normalize();

        assertFalse(spaced.isValid());
        assertFalse(chat.isValid());
        CommandAliasDefinition good = new CommandAliasDefinition(null, "Hub", "/Hub", "/warp hub", true, false);
        good.normalize();
        assertTrue(good.isValid());
        assertTrue(good.matches("hub"));
    }
}
