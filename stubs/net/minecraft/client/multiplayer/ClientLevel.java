// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.scores.Scoreboard;

/** The world as the client sees it: blocks, entities, the scoreboard and map data. */
public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /** Host hook: an entity comes into view. */
    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    /** An entity leaves the world. */
    public void removeEntity(int id) {
        entities.remove(id);
    }

    @Override
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (AbstractClientPlayer player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }

    public void overrideMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    /**
     * The cache here reports every chunk as loaded, unlike the game, where hasChunk is false for
     * chunks the server has not sent.
     */
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
