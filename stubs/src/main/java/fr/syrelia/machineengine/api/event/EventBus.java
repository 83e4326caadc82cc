// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.event;

import fr.syrelia.machineengine.api.addon.AddonRegistration;

import java.util.function.Consumer;

/** Where addons subscribe to engine events. */
public interface EventBus {

    <E> void subscribe(AddonRegistration owner, EventKey<E> event, EventPhase phase, Consumer<E> listener);
}
