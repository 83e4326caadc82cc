// Stand-in for Paper (org.bukkit.inventory.ItemStack): the byte form of an item stack (JSON text here).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.components.ToolComponent;

/** Writes a stack (material, amount, meta) as JSON bytes and reads it back. */
public final class ItemCodec {

    private static final GsonComponentSerializer TEXT = GsonComponentSerializer.gson();

    private ItemCodec() {
    }

    public static byte[] encode(final ItemStack stack) {
        final JsonObject json = new JsonObject();
        json.addProperty("type", stack.getType().name());
        json.addProperty("amount", stack.getAmount());
        if (stack.hasItemMeta()) {
            final StandInItemMeta meta = (StandInItemMeta) stack.getItemMeta();
            if (meta.displayName != null) {
                json.add("name", TEXT.serializeToTree(meta.displayName));
            }
            if (meta.lore != null) {
                final JsonArray lore = new JsonArray();
                meta.lore.forEach(line -> lore.add(TEXT.serializeToTree(line)));
                json.add("lore", lore);
            }
            final JsonObject enchants = new JsonObject();
            meta.enchants.forEach((enchantment, level) -> enchants.addProperty(enchantment.getKey().asString(), level));
            json.add("enchants", enchants);
            if (meta.tool != null) {
                final JsonObject tool = new JsonObject();
                tool.addProperty("speed", meta.tool.getDefaultMiningSpeed());
                tool.addProperty("damage", meta.tool.getDamagePerBlock());
                final JsonArray rules = new JsonArray();
                for (final ToolComponent.ToolRule rule : meta.tool.getRules()) {
                    final JsonObject one = new JsonObject();
                    one.addProperty("blocks", rule.getBlocks().getKey().asString());
                    one.addProperty("speed", rule.getSpeed());
                    one.addProperty("drops", rule.isCorrectForDrops());
                    rules.add(one);
                }
                tool.add("rules", rules);
                json.add("tool", tool);
            }
            final JsonObject data = new JsonObject();
            meta.data.values.forEach((key, value) -> data.add(key.asString(), value(value)));
            json.add("data", data);
        }
        // The bytes are plain UTF-8 JSON, where Paper writes its own binary item format, so
        // neither can read the other's bytes.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack decode(final byte[] bytes) {
        final JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        final ItemStack stack = new ItemStack(Material.valueOf(json.get("type").getAsString()),
                json.get("amount").getAsInt());
        // A stack written without meta has no data entry, so it comes back with no meta at all.
        if (!json.has("data")) {
            return stack;
        }
        stack.editMeta(edited -> {
            final StandInItemMeta meta = (StandInItemMeta) edited;
            if (json.has("name")) {
                meta.displayName = TEXT.deserializeFromTree(json.get("name"));
            }
            if (json.has("lore")) {
                meta.lore = json.getAsJsonArray("lore").asList().stream().map(TEXT::deserializeFromTree)
                        .map(Component.class::cast).toList();
            }
            for (final Map.Entry<String, JsonElement> entry : json.getAsJsonObject("enchants").entrySet()) {
                final Enchantment enchantment = Registry.ENCHANTMENT.get(NamespacedKey.fromString(entry.getKey()));
                meta.enchants.put(enchantment, entry.getValue().getAsInt());
            }
            if (json.has("tool")) {
                final JsonObject tool = json.getAsJsonObject("tool");
                meta.tool = new StandInTool();
                meta.tool.setDefaultMiningSpeed(tool.get("speed").getAsFloat());
                meta.tool.setDamagePerBlock(tool.get("damage").getAsInt());
                for (final JsonElement element : tool.getAsJsonArray("rules")) {
                    final JsonObject rule = element.getAsJsonObject();
                    final String tag = rule.get("blocks").getAsString();
                    // A rule whose block tag is not among MaterialTag.BLOCKS is dropped without
                    // error here, unlike Paper's format, which keeps the tag.
                    MaterialTag.BLOCKS.stream().filter(known -> known.getKey().asString().equals(tag)).findFirst()
                            .ifPresent(known -> meta.tool.addRule(known,
                                    rule.has("speed") ? rule.get("speed").getAsFloat() : null,
                                    rule.has("drops") ? rule.get("drops").getAsBoolean() : null));
                }
            }
            for (final Map.Entry<String, JsonElement> entry : json.getAsJsonObject("data").entrySet()) {
                meta.data.values.put(NamespacedKey.fromString(entry.getKey()), value(entry.getValue().getAsJsonObject()));
            }
        });
        return stack;
    }

    private static JsonObject value(final Object value) {
        final JsonObject json = new JsonObject();
        json.addProperty("type", value.getClass().getSimpleName());
        json.addProperty("value", value instanceof byte[] bytes ? Base64.getEncoder().encodeToString(bytes)
                : value.toString());
        return json;
    }

    private static Object value(final JsonObject json) {
        final String text = json.get("value").getAsString();
        return switch (json.get("type").getAsString()) {
            case "Integer" -> Integer.valueOf(text);
            case "Long" -> Long.valueOf(text);
            case "Double" -> Double.valueOf(text);
            case "byte[]" -> Base64.getDecoder().decode(text);
            default -> text;
        };
    }
}
