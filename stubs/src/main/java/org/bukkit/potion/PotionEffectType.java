// Stand-in for Paper (org.bukkit.potion): the members Mekanized calls.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

/** A kind of potion effect. */
public final class PotionEffectType {

    /**
     * This stub defines only these eight types, keyed minecraft:<name>, while Paper's
     * PotionEffectType has a constant for every vanilla effect.
     */
    public static final PotionEffectType HUNGER = new PotionEffectType("hunger");
    public static final PotionEffectType NAUSEA = new PotionEffectType("nausea");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision");
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType("dolphins_grace");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");

    private final NamespacedKey key;

    private PotionEffectType(final String name) {
        this.key = NamespacedKey.minecraft(name);
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
