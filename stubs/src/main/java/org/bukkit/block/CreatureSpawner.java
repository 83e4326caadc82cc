// Stand-in for Paper (org.bukkit.block): the members Mekanized calls.
package org.bukkit.block;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public interface CreatureSpawner extends BlockState {

    @Nullable EntityType getSpawnedType();

    void setSpawnedType(@Nullable EntityType type);

    boolean update(boolean force, boolean applyPhysics);
}
