// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

public enum Particle {
    FLAME
}
