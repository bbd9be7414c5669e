// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapId;

/** A count of one item with its components (custom name, lore, custom data, ...). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /**
     * Writes a non-empty stack as JSON {@code {"id", "count", "components"}} and reads it back.
     * Names and lore are kept as plain text. Only JSON formats are supported.
     */
    public static final Codec<ItemStack> CODEC = new JsonCodec();

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /**
     * Always the item's default size; the real stack reads its max stack size component, which
     * this stub never consults.
     */
    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Sets (or with null removes) a component and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /**
     * Built only from the components set on this stack, while the real map also includes the
     * item's default components.
     */
    public DataComponentMap getComponents() {
        return new DataComponentMap(components);
    }

    /** The custom name if set, else the item name component, else the item's own name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component itemName = get(DataComponents.ITEM_NAME);
        return itemName != null ? itemName : item.getName();
    }

    /**
     * The name line followed by the lore lines; Fabric's tooltip callbacks then add their lines,
     * as they do in the game.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Only the name and lore lines are built here; the real method also adds lines for other
        // components, such as enchantments and attributes, before the callbacks run.
        List<Component> lines = new ArrayList<>();
        if (isEmpty()) return lines;
        lines.add(getHoverName());
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    /**
     * Always empty here, whereas the real stack asks its item, so bundles and similar items give
     * an image there.
     */
    public Optional<TooltipComponent> getTooltipImage() {
        return Optional.empty();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && first.components.equals(second.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + item;
    }

    private static final class JsonCodec implements Codec<ItemStack> {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            // Only custom name, item name, lore, custom data and map id are written; the real
            // codec encodes every component of the stack.
            if (!isJson(ops)) return DataResult.error("Only JSON is supported");
            if (stack.isEmpty()) return DataResult.error("Empty stack");
            JsonObject json = new JsonObject();
            json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            json.addProperty("count", stack.count);
            JsonObject components = new JsonObject();
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name != null) components.addProperty(DataComponents.CUSTOM_NAME.name(), name.getString());
            Component itemName = stack.get(DataComponents.ITEM_NAME);
            if (itemName != null) components.addProperty(DataComponents.ITEM_NAME.name(), itemName.getString());
            ItemLore lore = stack.get(DataComponents.LORE);
            if (lore != null) {
                JsonArray lines = new JsonArray();
                lore.lines().forEach(line -> lines.add(line.getString()));
                components.add(DataComponents.LORE.name(), lines);
            }
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data != null) components.add(DataComponents.CUSTOM_DATA.name(), tagToJson(data.copyTag()));
            MapId map = stack.get(DataComponents.MAP_ID);
            if (map != null) components.addProperty(DataComponents.MAP_ID.name(), map.id());
            json.add("components", components);
            return DataResult.success((T) json);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!isJson(ops) || !(input instanceof JsonObject json)) return DataResult.error("Not a JSON object");
            try {
                Identifier id = Identifier.parse(json.get("id").getAsString());
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id),
                        json.has("count") ? json.get("count").getAsInt() : 1);
                JsonObject components = json.has("components") ? json.getAsJsonObject("components") : new JsonObject();
                if (components.has(DataComponents.CUSTOM_NAME.name())) stack.set(DataComponents.CUSTOM_NAME,
                        Component.literal(components.get(DataComponents.CUSTOM_NAME.name()).getAsString()));
                if (components.has(DataComponents.ITEM_NAME.name())) stack.set(DataComponents.ITEM_NAME,
                        Component.literal(components.get(DataComponents.ITEM_NAME.name()).getAsString()));
                if (components.has(DataComponents.LORE.name())) {
                    List<Component> lines = new ArrayList<>();
                    components.getAsJsonArray(DataComponents.LORE.name()).forEach(line -> lines.add(Component.literal(line.getAsString())));
                    stack.set(DataComponents.LORE, new ItemLore(lines));
                }
                if (components.has(DataComponents.CUSTOM_DATA.name())) stack.set(DataComponents.CUSTOM_DATA,
                        CustomData.of(jsonToTag(components.getAsJsonObject(DataComponents.CUSTOM_DATA.name()))));
                if (components.has(DataComponents.MAP_ID.name())) stack.set(DataComponents.MAP_ID,
                        new MapId(components.get(DataComponents.MAP_ID.name()).getAsInt()));
                return stack.isEmpty() ? DataResult.error("Empty stack") : DataResult.success(stack);
            } catch (RuntimeException malformed) {
                return DataResult.error("Malformed stack: " + malformed.getMessage());
            }
        }

        private static boolean isJson(DynamicOps<?> ops) {
            return (ops instanceof RegistryOps<?> registryOps ? registryOps.delegate() : ops) instanceof JsonOps;
        }

        private static JsonObject tagToJson(CompoundTag tag) {
            JsonObject json = new JsonObject();
            for (String key : tag.keySet()) {
                Object value = tag.get(key);
                if (value instanceof CompoundTag nested) json.add(key, tagToJson(nested));
                else if (value instanceof Number number) json.addProperty(key, number);
                else json.addProperty(key, String.valueOf(value));
            }
            return json;
        }

        private static CompoundTag jsonToTag(JsonObject json) {
            CompoundTag tag = new CompoundTag();
            for (var entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonObject()) tag.put(entry.getKey(), jsonToTag(value.getAsJsonObject()));
                else if (value instanceof JsonPrimitive primitive && primitive.isNumber()) {
                    double number = primitive.getAsDouble();
                    if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) tag.putInt(entry.getKey(), (int) number);
                    else tag.putDouble(entry.getKey(), number);
                } else tag.putString(entry.getKey(), value.getAsString());
            }
            return tag;
        }
    }
}
