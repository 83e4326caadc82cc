package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.fluid.FluidItems;
import fr.syrelia.machineengine.api.resource.fluid.FluidTexture;
import fr.syrelia.machineengine.api.resource.fluid.FluidType;
import fr.syrelia.mekanized.machine.MekanizedRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Mekanized resource types registered with MachineEngine: chemicals, Mekanism's fluids and machine heat. Energy, water and
 * lava are reused from the generic MachineEngine API.
 * <p>
 * Chemical names are listed in {@code mekanized/chemicals.txt} and fluid names in {@code mekanized/fluids.txt}, each
 * optionally followed by a color.
 */
public final class MekanizedContent {

    /** Addon namespace. */
    public static final String NAMESPACE = "mekanized";

    public static final ResourceCategory ENERGY_CATEGORY = Energy.category();
    public static final ResourceType ENERGY = Energy.type();

    /** Mekanism chemicals, in mB. */
    public static final ResourceCategory CHEMICAL = ResourceCategory.builder(key("chemical")).unit("mB").build();

    /** Fluids: MachineEngine's generic fluid category. */
    public static final ResourceCategory FLUID = Fluids.category();

    /** Machine heat, in J. */
    public static final ResourceCategory HEAT_CATEGORY = ResourceCategory.builder(key("heat")).unit("J").build();

    private static final int HEAT_COLOR = 0xFF7E1F;
    public static final ResourceType HEAT = ResourceType.of(key("heat"), HEAT_CATEGORY, HEAT_COLOR);

    /**
     * Seeded with the generic water and lava so fluid("water") works before register runs. Copied
     * into a mutable map because Map.of cannot take the entries register adds.
     */
    private static final Map<String, ResourceType> FLUIDS = new ConcurrentHashMap<>(Map.of(
            "water", Fluids.water(),
            "lava", Fluids.lava()
    ));
    /**
     * Empty until register runs, so chemical() returns null before then.
     */
    private static final Map<String, ResourceType> CHEMICALS = new ConcurrentHashMap<>();
    private static final Map<String, FluidTexture> TEXTURES = new ConcurrentHashMap<>();
    /** Operator color overrides read from the plugin config at startup; empty keeps the default colors. */
    static volatile Map<String, String> colorOverrides = Map.of();

    private MekanizedContent() {}

    public static Key key(final String value) {
        return Key.key(NAMESPACE, value);
    }

    /** The resource type of a fluid by its name ({@code water}, {@code lava}, {@code brine}…). */
    @Nullable
    public static ResourceType fluid(@NotNull final String name) {
        return FLUIDS.get(name);
    }

    /** The resource type of a chemical by its name. */
    @Nullable
    public static ResourceType chemical(@NotNull final String name) {
        return CHEMICALS.get(name);
    }

    /**
     * The resource type a key value names: {@code fluid/<name>} for a fluid, otherwise a bare chemical name.
     */
    @Nullable
    public static ResourceType resourceType(@NotNull final String value) {
        // "fluid/brine" looks up the fluid "brine"; "steam" looks up the chemical "steam".
        return value.startsWith("fluid/")
                ? fluid(value.substring("fluid/".length()))
                : chemical(value);
    }

    /** {@link #resourceType(String)} by key: a chemical ({@code <name>}) or fluid ({@code fluid/<name>}). */
    @Nullable
    public static ResourceType resourceType(@NotNull final Key key) {
        return resourceType(key.value());
    }

    /** The resource's name from its key value: without the {@code fluid/} prefix, underscores as spaces. */
    public static String displayName(@NotNull final String value) {
        // Every "fluid/" is removed, not only a leading one: "fluid/heavy_water" gives "heavy
        // water".
        return value.replace("fluid/", "").replace('_', ' ');
    }

    public static String displayName(@NotNull final ResourceType type) {
        return displayName(type.key().value());
    }

    static void register(final RegistrationContext context) {
        // the generic types, also reachable under our namespace
        context.resourceTypes().alias(key("energy"), Energy.KEY);
        context.resourceTypes().alias(key("fluid/water"), Fluids.WATER_KEY);
        context.resourceTypes().alias(key("fluid/lava"), Fluids.LAVA_KEY);

        // our name for the generic energy cost modifier
        context.modifierTypes().alias(key("process_cost/energy"), MekanizedRegistry.ENERGY_COST.key());

        // Player keys are registered before any resource type.
        MekanizedPlayers.register(context);

        context.resourceCategories().register(HEAT_CATEGORY);
        context.resourceTypes().register(HEAT);

        context.resourceCategories().register(CHEMICAL);
        for (final String[] chemical : lines("mekanized/chemicals.txt")) {
            // A name listed twice, or a second register call, reuses the first type and its color.
            final ResourceType type = CHEMICALS.computeIfAbsent(chemical[0], name -> typeOf(key(name), CHEMICAL, chemical));
            context.resourceTypes().register(type);
        }

        for (final String[] fluid : lines("mekanized/fluids.txt")) {
            // If fluids.txt lists water or lava, the seeded generic type is kept and fluidOf is not
            // called for it.
            final ResourceType type = FLUIDS.computeIfAbsent(fluid[0], name -> fluidOf(name, fluid));
            context.resourceTypes().register(type);
        }

        // Runs last, once CHEMICALS and FLUIDS hold every listed name.
        MekanizedRegistry.register(context);
    }

    private static ResourceType typeOf(final Key key, final ResourceCategory category, final String[] line) {
        // Overrides are looked up by key value, so a fluid's override is "fluid/brine" and a
        // chemical's is its bare name. Overrides only apply to types created here; later changes
        // to colorOverrides do not recolor them.
        Integer color = ResourceType.parseColor(colorOverrides.get(key.value()));
        if (color == null && line.length > 1) {
            // second column: the resource's default color
            color = ResourceType.parseColor(line[1]);
        }
        return color == null
                ? ResourceType.of(key, category)
                : ResourceType.of(key, category, color);
    }

    private static FluidType fluidOf(final String name, final String[] line) {
        // Fluid overrides are keyed by the full key value, "fluid/<name>".
        Integer color = ResourceType.parseColor(colorOverrides.get("fluid/" + name));
        if (color == null && line.length > 1) {
            color = ResourceType.parseColor(line[1]);
        }
        // Only steam has its own texture; every other fluid shares the generic one and is told
        // apart by its tint.
        final String texture = name.equals("steam") ? "mek_liquid/steam" : "mek_liquid/liquid";
        final var builder = FluidType.builder(key("fluid/" + name))
                .placeable()
                .still(texture(texture))
                .flow(texture(texture + "_flow"))
                .frameTime(2)
                .bucket(new FluidItems.Bucket.Item(key(name + "_bucket")));
        if (color != null) {
            builder.color(color).tint(color);
        }
        return builder.build();
    }

    /**
     * A fluid texture packed from the given path in the {@code mekanized} namespace, cached by path.
     */
    private static FluidTexture texture(final String path) {
        // One FluidTexture per path is shared by every fluid using it. Nothing is packed until the
        // texture is asked for at a given size.
        return TEXTURES.computeIfAbsent(path, ignored -> {
            final Key texture = key(path);
            return (size, context) -> context.pack(texture, size);
        });
    }

    private static List<String[]> lines(final String resource) {
        // An absent resource fails with a NullPointerException carrying this message.
        try (final InputStream in = Objects.requireNonNull(
                MekanizedContent.class.getClassLoader().getResourceAsStream(resource), resource + " is missing from the jar");
             final var reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Blank lines are skipped. Columns are split on any run of whitespace; column 0 is the
            // name.
            return reader.lines()
                    .map(String::trim)
                    .filter(line -> !line.isEmpty())
                    .map(line -> line.split("\\s+"))
                    .toList();
        } catch (final IOException e) {
            // Unchecked, so the failure can pass through the register callback.
            throw new UncheckedIOException(e);
        }
    }

}
