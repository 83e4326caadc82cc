// Stand-in for Paper (org.bukkit.inventory.meta): the members Mekanized calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.components.ToolComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

/** An item's name, lore, enchantments, tool rules and persistent data. */
public interface ItemMeta extends Cloneable {

    void displayName(@Nullable Component name);

    boolean hasLore();

    @Nullable List<Component> lore();

    void lore(@Nullable List<? extends Component> lines);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    ToolComponent getTool();

    void setTool(@Nullable ToolComponent tool);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
