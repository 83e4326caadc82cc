// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.item;

import java.util.List;
import java.util.Optional;

import com.google.gson.JsonArray;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.momirealms.craftengine.core.item.AbstractItem;
import net.momirealms.craftengine.core.item.ItemDefinition;
import net.momirealms.craftengine.core.util.Key;
import net.momirealms.craftengine.libraries.nbt.CompoundTag;
import net.momirealms.craftengine.libraries.nbt.StringTag;
import net.momirealms.craftengine.standin.Packs;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/** A Bukkit stack seen through CraftEngine; a custom item carries its id at {@code craftengine:id}. */
public final class BukkitItem extends AbstractItem<BukkitItemWrapper> {
    /** The NBT key of a custom item's id. */
    public static final String ID = "craftengine:id";

    public BukkitItem(ItemStack stack) {
        super(new BukkitItemWrapper(stack));
    }

    /** The custom item id, or null for a vanilla stack. */
    public @Nullable Key customId() {
        return getSparrowTag(ID) instanceof StringTag id ? Key.of(id.value()) : null;
    }

    @Override
    protected CompoundTag tags() {
        return wrapper.tags();
    }

    @Override
    protected void tags(CompoundTag root) {
        wrapper.tags(root);
    }

    @Override
    public BukkitItem copy() {
        return new BukkitItem(wrapper.stack().clone());
    }

    @Override
    public @Nullable ItemDefinition getDefinitionOrNull() {
        Key id = customId();
        return id == null ? null : Packs.item(id);
    }

    @Override
    public ItemStack platformItem() {
        return wrapper.stack();
    }

    @Override
    public void loreJson(JsonArray lore) {
        List<Component> lines = lore.asList().stream()
                .map(GsonComponentSerializer.gson()::deserializeFromTree).toList();
        wrapper.stack().editMeta(meta -> meta.lore(lines));
    }

    @Override
    public Optional<JsonArray> loreJson() {
        ItemMeta meta = wrapper.stack().getItemMeta();
        if (!meta.hasLore()) {
            return Optional.empty();
        }
        JsonArray lore = new JsonArray();
        meta.lore().forEach(line -> lore.add(GsonComponentSerializer.gson().serializeToTree(line)));
        return Optional.of(lore);
    }
}
