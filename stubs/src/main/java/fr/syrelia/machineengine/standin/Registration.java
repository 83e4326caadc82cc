// Stand-in for MachineEngine: the RegistrationContext one addon's callback gets (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.addon.AddonRegistration;
import fr.syrelia.machineengine.api.addon.RegistrationContext;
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

/** Registers straight into the engine's registries, which throw once frozen. */
record Registration(AddonRegistration addon, EngineRegistries registries) implements RegistrationContext {

    @Override
    public Registrar<ResourceCategory> resourceCategories() {
        return registries.resourceCategories;
    }

    @Override
    public Registrar<ResourceType> resourceTypes() {
        return registries.resourceTypes;
    }

    @Override
    public Registrar<ModifierType> modifierTypes() {
        return registries.modifierTypes;
    }

    @Override
    public Registrar<PlayerDataKey<?>> playerData() {
        return registries.playerData;
    }

    @Override
    public Registrar<PlayerSetting<?>> playerSettings() {
        return registries.playerSettings;
    }

    @Override
    public Registrar<MultiblockType> multiblockTypes() {
        return registries.multiblockTypes;
    }

    @Override
    public Registrar<RecipeType<?>> recipeTypes() {
        return registries.recipeTypes;
    }

    @Override
    public Registrar<UpgradeType> upgradeTypes() {
        return registries.upgradeTypes;
    }

    @Override
    public Registrar<NetworkType> networkTypes() {
        return registries.networkTypes;
    }

    @Override
    public Registrar<TransportType> transportTypes() {
        return registries.transportTypes;
    }

    @Override
    public Registrar<MachineType> machineTypes() {
        return registries.machineTypes;
    }

    @Override
    public void recipes(final Consumer<ReloadContext<Recipe>> provider) {
        Engine.addRecipeProvider(provider);
    }

    @Override
    public EventBus events() {
        return Engine.events();
    }
}
