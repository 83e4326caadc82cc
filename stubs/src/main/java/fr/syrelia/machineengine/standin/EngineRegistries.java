// Stand-in for MachineEngine: every registry of the engine (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.network.NetworkType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.player.PlayerDataKey;
import fr.syrelia.machineengine.api.player.PlayerSetting;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.registry.Registry;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.registry.RegistryKey;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.upgrade.ModifierType;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import net.kyori.adventure.key.Key;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** The engine's registries, with its built-in entries; the recipe registry alone stays open for reloads. */
public final class EngineRegistries implements RegistryAccess {

    public static final RegistryKey<MultiblockType> MULTIBLOCK_TYPE = key("multiblock_type");

    private final Map<RegistryKey<?>, MapRegistry<?>> registries = new LinkedHashMap<>();
    public final MapRegistry<ResourceCategory> resourceCategories;
    public final MapRegistry<ResourceType> resourceTypes;
    public final MapRegistry<ModifierType> modifierTypes;
    public final MapRegistry<UpgradeType> upgradeTypes;
    public final MapRegistry<NetworkType> networkTypes;
    public final MapRegistry<TransportType> transportTypes;
    public final MapRegistry<RecipeType<?>> recipeTypes;
    public final MapRegistry<MachineType> machineTypes;
    public final MapRegistry<MultiblockType> multiblockTypes;
    public final MapRegistry<PlayerDataKey<?>> playerData;
    public final MapRegistry<PlayerSetting<?>> playerSettings;
    public final MapRegistry<Recipe> recipes;

    public EngineRegistries(final BooleanSupplier frozen) {
        resourceCategories = add(key("resource_category"), ResourceCategory::key, frozen);
        resourceTypes = add(Registries.RESOURCE_TYPE, ResourceType::key, frozen);
        modifierTypes = add(key("modifier_type"), ModifierType::key, frozen);
        upgradeTypes = add(key("upgrade_type"), UpgradeType::key, frozen);
        networkTypes = add(key("network_type"), NetworkType::key, frozen);
        transportTypes = add(key("transport_type"), TransportType::key, frozen);
        recipeTypes = add(key("recipe_type"), RecipeType::key, frozen);
        machineTypes = add(Registries.MACHINE_TYPE, MachineType::key, frozen);
        multiblockTypes = add(MULTIBLOCK_TYPE, MultiblockType::key, frozen);
        playerData = add(key("player_data"), PlayerDataKey::key, frozen);
        playerSettings = add(key("player_setting"), PlayerSetting::key, frozen);
        recipes = add(Registries.RECIPE, Recipe::key, () -> false);

        resourceCategories.register(Energy.category());
        resourceCategories.register(Fluids.category());
        resourceCategories.register(Items.CATEGORY);
        resourceTypes.register(Energy.type());
        resourceTypes.register(Fluids.water());
        resourceTypes.register(Fluids.lava());
        resourceTypes.register(Items.ITEM);
        modifierTypes.register(StandardModifiers.PROCESS_DURATION);
        modifierTypes.register(StandardModifiers.PROCESS_COST);
        modifierTypes.register(StandardModifiers.PROCESSES_PER_TICK);
        modifierTypes.register(StandardModifiers.processCost(Energy.category()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registry(final RegistryKey<T> key) {
        final MapRegistry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalArgumentException("no registry " + key.id().asString());
        }
        return (Registry<T>) registry;
    }

    private <T> MapRegistry<T> add(final RegistryKey<T> key, final Function<T, Key> id, final BooleanSupplier frozen) {
        final MapRegistry<T> registry = new MapRegistry<>(key.id().value().replace('_', ' '), id, frozen);
        registries.put(key, registry);
        return registry;
    }

    private static <T> RegistryKey<T> key(final String name) {
        return new RegistryKey<>(Key.key("machineengine", name));
    }
}
