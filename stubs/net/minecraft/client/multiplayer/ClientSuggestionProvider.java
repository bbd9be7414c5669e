// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.commands.SharedSuggestionProvider;

/** The source of commands the server knows, for completion on the client. */
public class ClientSuggestionProvider implements SharedSuggestionProvider {
}
