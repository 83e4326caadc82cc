// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.capability.CapabilityKey;
import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.error.MachineError;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.tag.ResourceTags;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.TransactionManager;
import fr.syrelia.machineengine.api.upgrade.ModifierType;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.machineengine.api.world.WorldFluid;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

/** A machine as its behaviour sees it (the engine implements it). */
public interface MachineContext {

    ResourceHandler storage(String storageId);

    TransactionManager transactions();

    BlockOptions options();

    void setActive(boolean active);

    <T> T get(MachineDataKey<T> key);

    <T> void set(MachineDataKey<T> key, T value);

    void wakeIn(long ticks);

    void waitForInput();

    void sleep();

    void block(MachineError error, long ticks);

    PushResult push(RelativeSide side, String storageId, Predicate<ResourceVariant> filter, long maxAmount);

    ResourceTags tags();

    MachineEnvironment environment();

    MachineInstance machine();

    Recipes recipes();

    MachineType type();

    PortDirection portDirection(String portId);

    Set<RelativeSide> portSides(String portId);

    void setPortDirection(String portId, PortDirection direction);

    void setPortSides(String portId, Set<RelativeSide> sides);

    Process process();

    long modified(ModifierType type, long base);

    long modifiedCost(ResourceType type, long base);

    World world();

    Machines machines();

    <T> Optional<T> neighbor(RelativeSide side, CapabilityKey<T> capability);

    RandomGenerator random();

    long gameTime();

    RegistryAccess registries();

    /** The recipes the machine may run. */
    interface Recipes {
        <R> Iterable<R> all(RecipeType<R> type);
    }

    /** The machine's running process. */
    interface Process {
        /** The recipe being processed, or null when idle. */
        @Nullable ProcessingRecipe current();
    }

    /** The world around the machine. */
    interface World {
        @Nullable Key blockAt(BlockPosition at);

        @Nullable WorldFluid fluidAt(BlockPosition at);

        boolean takeFluid(BlockPosition at);

        boolean placeFluid(BlockPosition at, Key fluid);

        int redstonePower();

        float blockHardness(BlockPosition at);

        boolean breakBlock(BlockPosition at);

        /** The drops of the block {@link #breakBlock} just broke there. */
        Iterable<ResourceStack> collectItems(BlockPosition at);

        void particleLine(BlockPosition end, int rgb);

        void playSound(Key sound, float volume, float pitch);

        boolean placeBlock(BlockPosition at, Key block);
    }

    /** Other loaded machines. */
    interface Machines {
        Optional<ResourceHandler> storage(WorldPosition position, String storageId);

        boolean wake(WorldPosition position);
    }
}
