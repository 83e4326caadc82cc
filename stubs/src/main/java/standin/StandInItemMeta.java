// Stand-in for Paper (org.bukkit.inventory.meta): the meta of an item stack.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.ToolComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

/** Name, lore, enchantments, tool rules and persistent data; equal when all of them are. */
public final class StandInItemMeta implements ItemMeta {

    @Nullable Component displayName;
    @Nullable List<Component> lore;
    final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    @Nullable StandInTool tool;
    StandInDataContainer data = new StandInDataContainer();

    @Override
    public void displayName(final @Nullable Component name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public @Nullable List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(final @Nullable List<? extends Component> lines) {
        lore = lines == null || lines.isEmpty() ? null : List.copyOf(lines);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Map.copyOf(enchants);
    }

    @Override
    public boolean addEnchant(final Enchantment enchantment, final int level, final boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is unused, so a level outside the enchantment's range is stored;
        // Paper refuses it and returns false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public boolean removeEnchant(final Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    @Override
    public ToolComponent getTool() {
        return tool == null ? new StandInTool() : tool.copy();
    }

    @Override
    public void setTool(final @Nullable ToolComponent tool) {
        this.tool = tool == null ? null : ((StandInTool) tool).copy();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        final StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.enchants.putAll(enchants);
        copy.tool = tool == null ? null : tool.copy();
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof StandInItemMeta that && Objects.equals(displayName, that.displayName)
                && Objects.equals(lore, that.lore) && enchants.equals(that.enchants)
                && Objects.equals(tool, that.tool) && data.equals(that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants);
    }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", data=" + data + "}";
    }
}
