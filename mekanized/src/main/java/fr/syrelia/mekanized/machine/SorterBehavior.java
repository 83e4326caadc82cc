/*
 * Builds a configurable sorter behavior: each wake it moves at most one filtered batch from the
 * back neighbor into an empty buffer inside a transaction, pushes the buffer out the front, is
 * active only if either step moved something, and reschedules by the every-ticks option.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.world.RelativeSide;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Item-sorter logic as a {@link MachineBehavior}: every interval it pulls one batch
 * from the block behind — if the buffer is empty and the pulled kind passes the
 * filter slots — then pushes the buffer to the front. The interval and the batch
 * size come from the machine's config options.
 */
public final class SorterBehavior {
    private SorterBehavior() {
    }

    @NotNull
    public static MachineBehavior.Factory of(long defaultEveryTicks, int defaultStack) {
        // every-ticks is bounded 1–1200 and stack-size 1–64, both marked clamped; stack caps the
        // pull amount and the push amount alike.
        var everyKey = ConfigKey.whole("every-ticks", defaultEveryTicks, 1, 1200).clamped();
        var stackKey = ConfigKey.integer("stack-size", defaultStack, 1, 64).clamped();
        return type -> context -> {
            long everyTicks = context.options().get(everyKey);
            int stack = context.options().get(stackKey);

            // Pull runs first so a batch pulled now can be pushed on the same wake; the |= still
            // evaluates the push when the pull already succeeded.
            boolean moved = pull(context, stack);
            moved |= context.push(RelativeSide.FRONT, "buffer", variant -> true, stack).moved() > 0;

            context.setActive(moved);
            context.wakeIn(everyTicks);
        };
    }

    private static boolean pull(MachineContext context, int stack) {
        var buffer = context.storage("buffer");
        // Only the buffer's first view is checked, so a partly filled buffer blocks pulling until
        // it is pushed out.
        if (!buffer.views().getFirst().isEmpty()) {
            return false; // only pull into an empty buffer
        }
        var behind = context.neighbor(RelativeSide.BACK, Capabilities.RESOURCE_HANDLER)
                .orElse(null);
        if (behind == null || !behind.supportsExtraction()) {
            return false;
        }
        Set<Key> filters = filters(context);
        for (var view : behind.views()) {
            if (view.isEmpty() || !passes(view.variant(), filters)) {
                continue;
            }
            // Each candidate gets its own outer transaction: with 100 present and stack 16, up to
            // 16 are extracted; if none come out or the buffer takes fewer than taken, continue
            // leaves without commit and the next view is tried.
            try (var transaction = context.transactions().openOuter()) {
                long taken = behind.extract(view.variant(), Math.min(view.amount(), stack), transaction);
                if (taken <= 0 || buffer.insert(view.variant(), taken, transaction) != taken) {
                    continue;
                }
                transaction.commit();
                return true;
            }
        }
        return false;
    }

    private static Set<Key> filters(MachineContext context) {
        Set<Key> filters = new HashSet<>();
        for (var view : context.storage("filter").views()) {
            ItemData data = view.isEmpty() ? null : view.variant().components().get(Items.DATA);
            if (data != null) {
                filters.add(data.item());
            }
        }
        return filters;
    }

    private static boolean passes(ResourceVariant variant, Set<Key> filters) {
        // An empty filter set passes any variant, items or not; otherwise only items whose item
        // key matches a filter item pass, whatever their other components.
        if (filters.isEmpty()) {
            return true;
        }
        ItemData data = variant.components().get(Items.DATA);
        return data != null && filters.contains(data.item());
    }
}
