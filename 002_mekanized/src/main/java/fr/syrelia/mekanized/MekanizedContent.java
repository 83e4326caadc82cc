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
 * The Mekanized resource categories and types, and their registration.
 */
public final class MekanizedContent {

    /**
     * Namespace of every key built by key(), so Mekanized types and aliases never collide with the
     * engine's own.
     */
    public static final String NAMESPACE = "mekanized";

    public static final ResourceCategory ENERGY_CATEGORY = Energy.category();
    public static final ResourceType ENERGY = Energy.type();
    public static final ResourceCategory CHEMICAL = ResourceCategory.builder(key("chemical")).unit("mB").build();
    public static final ResourceCategory FLUID = Fluids.category();
    public static final ResourceCategory HEAT_CATEGORY = ResourceCategory.builder(key("heat")).unit("J").build();
    private static final int HEAT_COLOR = 0xFF7E1F;
    public static final ResourceType HEAT = ResourceType.of(key("heat"), HEAT_CATEGORY, HEAT_COLOR);

    /**
     * Fluids and chemicals by name. They are read from {@code fluids.txt} and
     * {@code chemicals.txt} ("name [color]"); water and lava are the engine's own.
     */
    private static final Map<String, ResourceType> FLUIDS = new ConcurrentHashMap<>(Map.of(
            "water", Fluids.water(), "lava", Fluids.lava()));
    /**
     * Filled only by register(), so chemical() returns null for every name until registration has
     * run.
     */
    private static final Map<String, ResourceType> CHEMICALS = new ConcurrentHashMap<>();
    private static final Map<String, FluidTexture> TEXTURES = new ConcurrentHashMap<>();

    /** Maps a resource type's key value to a color, taking precedence over the listed one. */
    static volatile Map<String, String> colorOverrides = Map.of();

    private MekanizedContent() {
    }

    public static Key key(String value) {
        return Key.key(NAMESPACE, value);
    }

    /** The fluid keyed {@code name}, if it is one Mekanized declares. */
    public static @Nullable ResourceType fluid(@NotNull String name) {
        return FLUIDS.get(name);
    }

    /** The declared chemical keyed {@code name} ({@code oxygen}, ...). */
    public static @Nullable ResourceType chemical(@NotNull String name) {
        return CHEMICALS.get(name);
    }

    /** The Mekanized type for a resource type key value ({@code fluid/water}, {@code oxygen}, ...). */
    public static @Nullable ResourceType resourceType(@NotNull String value) {
        // Values with the "fluid/" prefix are looked up only among fluids, and all others only
        // among chemicals. For example, "fluid/water" becomes fluid("water").
        return value.startsWith("fluid/")
                ? fluid(value.substring("fluid/".length()))
                : chemical(value);
    }

    public static @Nullable ResourceType resourceType(@NotNull Key key) {
        return resourceType(key.value());
    }

    /** The key value without a "fluid/" prefix and with underscores spaced, for display in menus/HUDs. */
    public static String displayName(@NotNull String value) {
        // Removes every "fluid/" occurrence, not only a leading one. For example,
        // "fluid/heavy_water" gives "heavy water".
        return value.replace("fluid/", "").replace('_', ' ');
    }

    /** {@link #displayName(String)} for a resource type. */
    public static String displayName(@NotNull ResourceType type) {
        return displayName(type.key().value());
    }

    /**
     * Each category is registered before the types in it, and MekanizedRegistry is registered
     * last, after every resource type exists.
     */
    static void register(RegistrationContext context) {
        context.resourceTypes().alias(key("energy"), Energy.KEY);
        context.resourceTypes().alias(key("fluid/water"), Fluids.WATER_KEY);
        context.resourceTypes().alias(key("fluid/lava"), Fluids.LAVA_KEY);
        context.modifierTypes().alias(key("process_cost/energy"),
                MekanizedRegistry.ENERGY_COST.key());
        MekanizedPlayers.register(context);
        context.resourceCategories().register(HEAT_CATEGORY);
        context.resourceTypes().register(HEAT);

        context.resourceCategories().register(CHEMICAL);
        for (String[] chemical : lines("mekanized/chemicals.txt")) {
            // A name already present keeps its first type, so a repeated line or a second call
            // reuses that instance. A color override only counts when the type is first created.
            ResourceType type = CHEMICALS.computeIfAbsent(chemical[0],
                    name -> typeOf(key(name), CHEMICAL, chemical));
            context.resourceTypes().register(type);
        }
        for (String[] fluid : lines("mekanized/fluids.txt")) {
            // Water and lava are seeded in FLUIDS, so listing them in fluids.txt keeps the
            // engine's types.
            ResourceType type = FLUIDS.computeIfAbsent(fluid[0], name -> fluidOf(name, fluid));
            context.resourceTypes().register(type);
        }

        MekanizedRegistry.register(context);
    }

    private static ResourceType typeOf(Key key, ResourceCategory category, String[] line) {
        // An override wins. The listed color (the second word) is tried only when the override
        // yields none, and any further words are ignored. With neither, the type has no color.
        Integer color = ResourceType.parseColor(colorOverrides.get(key.value()));
        if (color == null && line.length > 1) {
            color = ResourceType.parseColor(line[1]);
        }
        return color == null ? ResourceType.of(key, category) : ResourceType.of(key, category, color);
    }

    private static FluidType fluidOf(String name, String[] line) {
        // Fluid overrides are keyed by the full key value, "fluid/<name>".
        Integer color = ResourceType.parseColor(colorOverrides.get("fluid/" + name));
        if (color == null && line.length > 1) {
            color = ResourceType.parseColor(line[1]);
        }
        // Only steam has its own texture; every other fluid shares the generic one and is told
        // apart by its tint.
        String texture = name.equals("steam") ? "mek_liquid/steam" : "mek_liquid/liquid";
        var builder = FluidType.builder(key("fluid/" + name))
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
    private static FluidTexture texture(String path) {
        // One FluidTexture per path is shared by every fluid using it. Nothing is packed until the
        // texture is asked for at a given size.
        return TEXTURES.computeIfAbsent(path, ignored -> {
            Key texture = key(path);
            return (size, context) -> context.pack(texture, size);
        });
    }

    /**
     * Each non-blank line is trimmed and split on whitespace, with the first word as the name. For
     * example, "oxygen" gives ["oxygen"]. A missing resource throws NullPointerException with the
     * resource named.
     */
    private static List<String[]> lines(String resource) {
        try (InputStream in = Objects.requireNonNull(
                MekanizedContent.class.getClassLoader().getResourceAsStream(resource),
                resource + " is missing from the jar");
             var reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return reader.lines()
                    .map(String::trim)
                    .filter(line -> !line.isEmpty())
                    .map(line -> line.split("\\s+"))
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
