// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.network;

/** Where an item packet comes from. */
public final class ItemPacketSource {
    /** True when the client does not show the item's lore in this packet. */
    public boolean canSkipLore;
}
