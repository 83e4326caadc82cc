// Stand-in for Paper (org.bukkit.potion): the members Mekanized calls.
package org.bukkit.potion;

/** An effect of a type and strength (amplifier 0 is level I) for some ticks. */
public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier, boolean isAmbient,
                           boolean hasParticles, boolean hasIcon) {

    public PotionEffect(final PotionEffectType type, final int duration, final int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }
}
