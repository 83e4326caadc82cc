// Stand-in for MachineEngine: the item behaviour machineengine:resource_item and the processor
// machineengine:resource_lore (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import com.google.gson.JsonArray;
import fr.syrelia.machineengine.api.item.ResourceItem;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.ResourceNames;
import fr.syrelia.machineengine.api.resource.ResourceType;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviors;
import net.momirealms.craftengine.core.item.processor.ItemProcessors;
import net.momirealms.craftengine.core.item.processor.NetworkItemProcessor;
import org.bukkit.inventory.ItemStack;

import java.util.Locale;

/** An item holding up to {@code capacity} of {@code resource} (options of {@code machineengine:resource_item}). */
public final class ResourceItemBehavior extends ItemBehavior implements ResourceItem {

    private final Key resource;
    private final long capacity;

    public ResourceItemBehavior(final Key resource, final long capacity) {
        this.resource = resource;
        this.capacity = capacity;
    }

    @Override
    public Key resource() {
        return resource;
    }

    /** The capacity before the item's capacity modifiers. */
    public long capacity() {
        return capacity;
    }

    /** Registers the behaviour and the lore processor with CraftEngine (the host's onLoad). */
    public static void register() {
        ItemBehaviors.register(net.momirealms.craftengine.core.util.Key.of("machineengine", "resource_item"),
                (pack, path, id, section) -> new ResourceItemBehavior(Key.key(section.getNonEmptyString("resource")),
                        Math.max(0, section.getLong("capacity", 0))));
        final NetworkItemProcessor lore = ResourceItemBehavior::lore;
        ItemProcessors.register(net.momirealms.craftengine.core.util.Key.of("machineengine", "resource_lore"), arguments -> lore);
    }

    /** Adds a line per held resource to the lore, e.g. {@code Energy 7,000 / 16,000,000 J}. */
    private static void lore(final net.momirealms.craftengine.core.item.ItemBuildContext context) {
        final ItemStack stack = (ItemStack) context.item().platformItem();
        final JsonArray lines = context.item().loreJson().orElseGet(JsonArray::new);
        for (final ResourceItem holder : PaperItemResources.behaviors(stack)) {
            final ResourceType type = Engine.resourceType(holder.resource());
            final Component name = type == null ? Component.text(holder.resource().asString())
                    : MiniMessage.miniMessage().deserialize(ResourceNames.of(type.variant()));
            final String amounts = String.format(Locale.ROOT, " %,d / %,d %s", PaperItemResources.amount(stack, holder.resource()),
                    PaperItemResources.capacity(stack, holder.resource()), type == null ? "" : type.category().unit()).stripTrailing();
            lines.add(GsonComponentSerializer.gson().serializeToTree(name.append(Component.text(amounts))
                    .colorIfAbsent(NamedTextColor.GRAY).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE)));
        }
        context.item().loreJson(lines);
    }
}
