package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.addon.AddonRegistration;
import fr.syrelia.machineengine.api.paper.ClassPreloader;
import fr.syrelia.machineengine.api.paper.ResourceNames;
import fr.syrelia.mekanized.libs.paperdispatch.manager.CommandManager;
import fr.syrelia.mekanized.machine.MekanizedRegistry;
import fr.syrelia.mekanized.machine.ModificationStation;
import fr.syrelia.mekanized.paper.MekanizedItemBehaviors;
import fr.syrelia.mekanized.paper.PaperChunkLoaders;
import fr.syrelia.mekanized.paper.PaperConfigurator;
import fr.syrelia.mekanized.paper.PaperEntangloporters;
import fr.syrelia.mekanized.paper.PaperFurnaceRecipes;
import fr.syrelia.mekanized.paper.PaperRadiation;
import fr.syrelia.mekanized.paper.PaperResourceNames;
import fr.syrelia.mekanized.paper.PaperUtility;
import fr.syrelia.mekanized.paper.PaperWorld;
import fr.syrelia.mekanized.paper.automation.PaperAutomation;
import fr.syrelia.mekanized.paper.command.MekanizedCommands;
import fr.syrelia.mekanized.paper.gear.GearTools;
import fr.syrelia.mekanized.paper.gear.PaperStationItems;
import fr.syrelia.mekanized.paper.gear.SuitTicker;
import fr.syrelia.mekanized.paper.menu.MenuCatalog;
import fr.syrelia.mekanized.paper.persist.LineStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Mekanized entry point: registers the addon with MachineEngine, installs the CraftEngine pack, the machine definitions and
 * the menus on load, and wires the Paper side on enable.
 */
public final class MekanizedPlugin extends JavaPlugin {

    /**
     * Commands tracked here are all unregistered in onDisable.
     */
    private final CommandManager<MekanizedPlugin> commands = new CommandManager<>(this);

    /** The install tree inside this jar. */
    private static final String CONTENT = "mekanized/";
    /** The CraftEngine pack template: overwritten on every load, like the assets. */
    private static final String TEMPLATES = "configuration/templates.yml";

    /** The content to install, as listed in the manifest. */
    private ContentManifest manifest = new ContentManifest(Set.of(), List.of());

    @Override
    public void onLoad() {
        // load every addon class up front
        ClassPreloader.preload(MekanizedPlugin.class, "fr/syrelia/mekanized/");

        // Settings load before the addon registration below, so they are in place when
        // MekanizedContent.register runs.
        MekanizedSettings.load(this);
        MekanizedRegistry.furnaceRecipes(PaperFurnaceRecipes::provide);
        MekanizedItemBehaviors.register();
        MekanizedItemBehaviors.registerProcessors();

        // Accepts API versions from 0.1 inclusive up to, but not including, 1.0.
        MachineEngine.register(AddonRegistration.builder(getName(), getPluginMeta().getVersion())
                .requiresApi("[0.1,1.0)")
                .register(MekanizedContent::register)
                .build());

        // On failure the manifest stays empty. No definitions and no listed pack files are
        // installed, but assets and templates.yml are still copied.
        try {
            manifest = ContentManifest.load(getClassLoader());
        } catch (final IOException | RuntimeException e) {
            getLogger().severe("Could not read the list of Mekanized content files: " + e.getMessage());
        }

        // pack, definitions and menus files are only rewritten when unedited since we installed them (EditableFiles);
        // the index of installed files is written on close
        try (final var files = new EditableFiles(this)) {
            // All three installers share one index, written once when the try block closes, even
            // if one of them throws.
            installCraftEnginePack(files);
            installDefinitions(files);
            MenuCatalog.install(this, files);
        } catch (final IOException e) {
            // If the index is not written, files first recorded in this run are unknown next time.
            // Once their default changes, they are treated as edited and kept.
            getLogger().warning("Could not record the installed Mekanized files: " + e.getMessage());
        }
    }

    /**
     * Copies the machine definitions listed in the manifest into MachineEngine's definitions folder, keeping any file an admin
     * edited.
     */
    private void installDefinitions(final EditableFiles files) {
        // The target sits in MachineEngine's folder, a sibling of this plugin's data folder. Its
        // index keys therefore start with "MachineEngine/".
        final Path target = getDataFolder().toPath().getParent().resolve("MachineEngine/definitions/mekanized");
        for (final String file : manifest.definitions()) {
            // Each file has its own try, so one failure does not stop the others.
            try (final InputStream in = getResource(CONTENT + "definitions/" + file)) {
                if (in == null) {
                    throw new IOException("missing resource " + file);
                }
                files.install(target.resolve(file), in.readAllBytes());
            } catch (final IOException e) {
                // Non-fatal: the addon still loads, recipes are just missing.
                getLogger().severe("Could not install the definitions file " + file + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void onDisable() {
        commands.unregisterAll(this);
        PaperEntangloporters.save();
        PaperRadiation.saveNow();
        LineStore.flush();
    }

    @Override
    public void onEnable() {
        PaperWorld.install(MachineEngine.scheduler(this));
        MekanizedItemBehaviors.install();
        PaperUtility.install(this);
        PaperAutomation.install(this);
        SuitTicker.install(this);
        ModificationStation.setItems(PaperStationItems.INSTANCE);
        GearTools.install(this);
        PaperChunkLoaders.install(this);
        PaperEntangloporters.install(this);
        PaperRadiation.install(this);
        ResourceNames.register(PaperResourceNames::name);
        PaperConfigurator.install();
        commands.trackCommand(new MekanizedCommands(this));
        commands.flushRegistrations();
    }

    /**
     * Copies the Mekanized CraftEngine pack into CraftEngine's resources folder.
     * <p>
     * The {@code resourcepack/} assets are cleared and copied anew, and {@code templates.yml} is always overwritten; the other
     * pack files are installed only when the manifest lists them, and never over an admin's edit. {@code pack.yml} is added
     * only when missing; the Mekanism license text is always overwritten.
     */
    private void installCraftEnginePack(final EditableFiles files) {
        final Path target = getDataFolder().toPath().getParent().resolve("CraftEngine/resources/mekanized");
        int copied = 0;
        // The jar is opened directly because getResource cannot list entries.
        try (final JarFile jar = new JarFile(getFile())) {
            // assets of an earlier install are cleared first, so removed files do not linger
            deleteRecursively(target.resolve("resourcepack"));

            final Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                final JarEntry entry = entries.nextElement();
                final String name = entry.getName();
                // Directory entries are skipped; createDirectories makes the parent folders as
                // files are written.
                if (entry.isDirectory() || !name.startsWith(CONTENT + "pack/")) {
                    continue;
                }

                // "mekanized/pack/resourcepack/x.png" gives the relative path
                // "resourcepack/x.png".
                final String relative = name.substring((CONTENT + "pack/").length());
                final Path destination = target.resolve(relative);
                final boolean asset = relative.startsWith("resourcepack/");
                // Assets and the template bypass EditableFiles. An admin's edit to them is
                // overwritten, and they never enter the index.
                if (asset || relative.equals(TEMPLATES)) {
                    Files.createDirectories(destination.getParent());
                    try (final var in = jar.getInputStream(entry)) {
                        Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
                    }
                    copied++;
                    continue;
                }

                // any other file only when the manifest names it
                if (!manifest.pack().contains(relative)) {
                    continue;
                }
                try (final var in = jar.getInputStream(entry)) {
                    // Only counts files actually written; unchanged and edited files are not
                    // counted.
                    if (files.install(destination, in.readAllBytes())) {
                        copied++;
                    }
                }
            }

            // Read from the jar root, not from mekanized/pack/.
            copyResource("pack.yml", target.resolve("pack.yml"), false);
            copyResource("mekanized/LICENSE-MEKANISM.txt", target.resolve("LICENSE-MEKANISM.txt"), true);

        } catch (final IOException e) {
            // Non-fatal: the plugin still loads.
            getLogger().severe("Could not install the Mekanized CraftEngine pack: " + e.getMessage());
            // Skips the summary log. Files written before the failure stay in place.
            return;
        }

        getLogger().info("Installed the Mekanized CraftEngine pack (" + copied + " files) in " + target);
    }

    /** An absent folder is already clean; failures are reported by the caller. */
    private static void deleteRecursively(final Path folder) throws IOException {
        if (!Files.exists(folder)) {
            return;
        }
        try (final Stream<Path> walk = Files.walk(folder)) {
            // Reverse order puts "a/b" before "a", so each folder is already empty when it is
            // deleted.
            for (final Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }

    /** Copies one jar resource byte for byte, keeping an existing file unless {@code overwrite} is set. */
    private void copyResource(final String resource, final Path destination, final boolean overwrite) throws IOException {
        // Checked before the resource is opened, so a missing resource goes unreported while the
        // destination exists.
        if (!overwrite && Files.exists(destination)) {
            return;
        }

        try (final var in = getResource(resource)) {
            if (in == null) {
                throw new IOException("missing resource " + resource);
            }
            Files.createDirectories(destination.getParent());
            // REPLACE_EXISTING is what lets overwrite = true replace a file.
            Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

}
