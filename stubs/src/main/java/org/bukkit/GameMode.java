// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
