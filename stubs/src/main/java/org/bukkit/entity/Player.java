// Stand-in for Paper (org.bukkit.entity): the members Mekanized calls.
package org.bukkit.entity;


import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

/** A player; the messages and action bars it was sent are kept as plain text. */
public interface Player extends HumanEntity, CommandSender {

    boolean isOnline();

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    boolean isSprinting();

    boolean isFlying();

    void setFlying(boolean flying);

    boolean getAllowFlight();

    void setAllowFlight(boolean allow);

    void setOp(boolean op);

    void updateInventory();

    /** The player's own persistent data (MachineEngine migrates legacy values out of it). */
    PersistentDataContainer getPersistentDataContainer();
}
