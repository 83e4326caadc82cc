// Stand-in for Paper (org.bukkit.entity): the members Mekanized calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

public interface LivingEntity extends Entity {

    void damage(double amount);

    void damage(double amount, @Nullable Entity source);

    Location getEyeLocation();

    /** The first solid block along the line of sight within that distance. */
    @Nullable Block getTargetBlockExact(int maxDistance);

    int getRemainingAir();

    int getMaximumAir();

    void setRemainingAir(int ticks);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    @Nullable PotionEffect getPotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    @Nullable AttributeInstance getAttribute(Attribute attribute);
}
