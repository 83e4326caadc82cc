// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

import standin.MaterialTag;

/** A named set of values; the material tags are listed in {@link MaterialTag}. */
public interface Tag<T> {

    Tag<Material> MINEABLE_PICKAXE = MaterialTag.MINEABLE_PICKAXE;
    Tag<Material> MINEABLE_AXE = MaterialTag.MINEABLE_AXE;
    Tag<Material> MINEABLE_SHOVEL = MaterialTag.MINEABLE_SHOVEL;
    Tag<Material> MINEABLE_HOE = MaterialTag.MINEABLE_HOE;
    Tag<Material> LOGS = MaterialTag.LOGS;

    boolean isTagged(T item);

    NamespacedKey getKey();
}
