// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.tag;

import net.kyori.adventure.key.Key;

/** The server's tags, as machines see them. */
public interface ResourceTags {

    boolean containsItem(Key tag, Key item);
}
