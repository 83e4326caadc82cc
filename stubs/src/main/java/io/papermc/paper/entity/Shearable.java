// Stand-in for Paper (io.papermc.paper.entity): the members Mekanized calls.
package io.papermc.paper.entity;

import net.kyori.adventure.sound.Sound;

/** An entity that can be sheared. */
public interface Shearable {

    boolean readyToBeSheared();

    void shear(Sound.Source source);
}
