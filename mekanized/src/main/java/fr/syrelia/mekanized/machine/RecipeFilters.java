package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.event.EngineEvents;
import fr.syrelia.machineengine.api.event.EventPhase;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.resource.tag.ResourceTags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Recipe-derived slot and port filters: an input slot accepts exactly what some
 * registered recipe of its processing type consumes.
 *
 * <p>The scan is lazy and cached. Before the registries are frozen every resource
 * passes; the cache is cleared when the registries are frozen or reloaded.
 */
final class RecipeFilters {
    /**
     * Stays null until the registries are frozen; cached filters pass everything until then.
     * Volatile so filter calls on other threads see the value once it is set.
     */
    private static volatile RegistryAccess registries;
    /**
     * Outer key is the recipe type key, or that key plus "/cost". Inner map is keyed by variant
     * only.
     */
    private static final Map<Key, Map<ResourceVariant, Boolean>> CACHE = new ConcurrentHashMap<>();

    private RecipeFilters() {
    }

    /** Hooks cache invalidation to the registry lifecycle. */
    static void attach(@NotNull RegistrationContext context) {
        // Captures the frozen registries and drops any results cached before the freeze.
        context.events().subscribe(context.addon(), EngineEvents.REGISTRIES_FROZEN, EventPhase.POST, frozen -> {
            registries = frozen.registries();
            CACHE.clear();
        });
        // A reload keeps the registries handle and only forgets cached answers, so they are
        // recomputed against the reloaded recipes.
        context.events().subscribe(context.addon(), EngineEvents.REGISTRY_RELOADED, EventPhase.POST,
                reloaded -> CACHE.clear());
    }

    /** Accept items some recipe of this processing type consumes. */
    @NotNull
    static ResourcePredicate inputOf(@NotNull RecipeType<ProcessingRecipe> type) {
        return Items.anyItem().and(usedBy(type));
    }

    /** Accept resources some recipe of this processing type consumes. */
    @NotNull
    static ResourcePredicate usedBy(@NotNull RecipeType<ProcessingRecipe> type) {
        return cached(type.key(), type, (recipe, variant, tags) -> {
            for (ResourceMatcher input : recipe.inputs()) {
                if (input.matches(variant, tags)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Accept resources some recipe of this processing type lists in its per-tick cost. */
    @NotNull
    static ResourcePredicate costOf(@NotNull RecipeType<ProcessingRecipe> type) {
        // A separate cache key keeps cost answers apart from input answers for the same type. For
        // example, a type keyed "ns:reaction" caches costs under "ns:reaction/cost". Costs match
        // by exact variant equality, and tags are ignored.
        return cached(Key.key(type.key().namespace(), type.key().value() + "/cost"), type,
                (recipe, variant, tags) -> recipe.costPerTick().stream()
                        .anyMatch(cost -> cost.variant().equals(variant)));
    }

    private static ResourcePredicate cached(Key cacheKey, RecipeType<ProcessingRecipe> type, RecipeTest test) {
        return (variant, tags) -> {
            // Read once so a single check cannot see the field change halfway through.
            RegistryAccess access = registries;
            if (access == null) {
                return true; // fail open before the recipe registry is frozen
            }
            // The tags are not part of the cache key, so the first call for a variant fixes the
            // answer for later calls with other tags. A miss walks every registered recipe.
            return CACHE.computeIfAbsent(cacheKey, key -> new ConcurrentHashMap<>())
                    .computeIfAbsent(variant, candidate -> {
                        for (Recipe recipe : access.registry(Registries.RECIPE)) {
                            if (recipe instanceof ProcessingRecipe processing && processing.type().equals(type)
                                    && test.test(processing, candidate, tags)) {
                                return true;
                            }
                        }
                        return false;
                    });
        };
    }

    private interface RecipeTest {
        boolean test(ProcessingRecipe recipe, ResourceVariant variant, ResourceTags tags);
    }
}
