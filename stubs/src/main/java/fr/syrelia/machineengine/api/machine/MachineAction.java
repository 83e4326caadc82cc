// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.resource.ResourceStack;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.UUID;

/** A named action of a machine, run by a menu button or {@link MachineInstance#runAction}. */
@FunctionalInterface
public interface MachineAction {

    Outcome run(MachineContext context, Click click);

    enum ClickKind { LEFT, SHIFT, RIGHT, INSERT }

    /** Who clicked, how, on which row, offering which stack. */
    record Click(UUID who, ClickKind kind, int index, @Nullable ResourceStack offered) {
    }

    /** What an action did: done or not, how much of the offered stack it used, what it gives back, a message. */
    record Outcome(boolean done, long used, List<ResourceStack> give, @Nullable Component message) {

        public static Outcome nothing() {
            return new Outcome(false, 0, List.of(), null);
        }

        public static Outcome ok() {
            return new Outcome(true, 0, List.of(), null);
        }

        public static Outcome refused(final Component message) {
            return new Outcome(false, 0, List.of(), message);
        }

        public static Outcome give(final ResourceStack stack) {
            return new Outcome(true, 0, List.of(stack), null);
        }
    }
}
