// Stand-in for Paper (org.bukkit.entity): the members Mekanized calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ARROW, ZOMBIE, SKELETON, CREEPER, SPIDER, PIG, COW, SHEEP, CHICKEN
}
