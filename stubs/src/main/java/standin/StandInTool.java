// Stand-in for Paper (org.bukkit.inventory.meta.components): an item's tool component.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.inventory.meta.components.ToolComponent;

/** Mining rules with a default speed and the damage taken per block. */
public final class StandInTool implements ToolComponent {

    private float defaultMiningSpeed = 1;
    private int damagePerBlock = 1;
    private List<ToolRule> rules = new ArrayList<>();

    record Rule(Tag<Material> getBlocks, Float getSpeed, Boolean isCorrectForDrops) implements ToolRule {
    }

    @Override
    public float getDefaultMiningSpeed() {
        return defaultMiningSpeed;
    }

    @Override
    public void setDefaultMiningSpeed(final float speed) {
        defaultMiningSpeed = speed;
    }

    @Override
    public int getDamagePerBlock() {
        return damagePerBlock;
    }

    @Override
    public void setDamagePerBlock(final int damage) {
        damagePerBlock = damage;
    }

    @Override
    public List<ToolRule> getRules() {
        return List.copyOf(rules);
    }

    @Override
    public void setRules(final List<ToolRule> rules) {
        this.rules = new ArrayList<>(rules);
    }

    @Override
    public ToolRule addRule(final Tag<Material> tag, final Float speed, final Boolean correctForDrops) {
        final ToolRule rule = new Rule(tag, speed, correctForDrops);
        rules.add(rule);
        return rule;
    }

    StandInTool copy() {
        final StandInTool copy = new StandInTool();
        copy.defaultMiningSpeed = defaultMiningSpeed;
        copy.damagePerBlock = damagePerBlock;
        copy.rules = new ArrayList<>(rules);
        return copy;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof StandInTool that && defaultMiningSpeed == that.defaultMiningSpeed
                && damagePerBlock == that.damagePerBlock && rules.equals(that.rules);
    }

    @Override
    public int hashCode() {
        return rules.hashCode();
    }
}
