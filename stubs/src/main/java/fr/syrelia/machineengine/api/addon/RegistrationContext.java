// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.addon;

import fr.syrelia.machineengine.api.event.EventBus;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.network.NetworkType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.player.PlayerDataKey;
import fr.syrelia.machineengine.api.player.PlayerSetting;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.registry.Registrar;
import fr.syrelia.machineengine.api.registry.ReloadContext;
import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.upgrade.ModifierType;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;

import java.util.function.Consumer;

/** What an addon's registration callback registers into, before the registries freeze. */
public interface RegistrationContext {

    Registrar<ResourceCategory> resourceCategories();

    Registrar<ResourceType> resourceTypes();

    Registrar<ModifierType> modifierTypes();

    Registrar<PlayerDataKey<?>> playerData();

    Registrar<PlayerSetting<?>> playerSettings();

    Registrar<MultiblockType> multiblockTypes();

    Registrar<RecipeType<?>> recipeTypes();

    Registrar<UpgradeType> upgradeTypes();

    Registrar<NetworkType> networkTypes();

    Registrar<TransportType> transportTypes();

    Registrar<MachineType> machineTypes();

    /** A provider called each time the engine (re)builds its recipes. */
    void recipes(Consumer<ReloadContext<Recipe>> provider);

    EventBus events();

    /** The addon being registered, the owner of its event subscriptions. */
    AddonRegistration addon();
}
