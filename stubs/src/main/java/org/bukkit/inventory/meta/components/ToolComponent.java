// Stand-in for Paper (org.bukkit.inventory.meta.components): the members Mekanized calls.
package org.bukkit.inventory.meta.components;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Tag;

/** An item's mining rules; a copy, in force once handed back to {@code ItemMeta.setTool}. */
public interface ToolComponent {

    float getDefaultMiningSpeed();

    void setDefaultMiningSpeed(float speed);

    int getDamagePerBlock();

    void setDamagePerBlock(int damage);

    List<ToolRule> getRules();

    void setRules(List<ToolRule> rules);

    ToolRule addRule(Tag<Material> tag, Float speed, Boolean correctForDrops);

    interface ToolRule {

        Tag<Material> getBlocks();

        Float getSpeed();

        Boolean isCorrectForDrops();
    }
}
