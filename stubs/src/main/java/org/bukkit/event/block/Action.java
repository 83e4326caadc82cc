// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR, LEFT_CLICK_BLOCK
}
