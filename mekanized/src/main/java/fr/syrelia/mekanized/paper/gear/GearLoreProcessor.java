/*
 * Builds an item's lore from its stored data. apply reads the module list, configuration card,
 * dropper type and amount, formula, frequency and boxed block, and turns each one present into a
 * translatable line with an English fallback. It then serializes the lines to JSON and writes them
 * as the item's lore. The lore can be written either to the lore data component or to the
 * display.Lore NBT path. Lore work is skipped whenever the packet source allows it.
 */
package fr.syrelia.mekanized.paper.gear;

import com.google.gson.JsonArray;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.paper.ResourceNames;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.mekanized.machine.ConfigurationCard;
import fr.syrelia.mekanized.machine.GaugeDropper;
import fr.syrelia.mekanized.machine.GearRules;
import fr.syrelia.mekanized.paper.ItemData;
import fr.syrelia.mekanized.paper.PaperTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.core.item.ItemBuildContext;
import net.momirealms.craftengine.core.item.component.DataComponentKeys;
import net.momirealms.craftengine.core.item.network.ItemPacketSource;
import net.momirealms.craftengine.core.item.processor.ItemProcessorFactory;
import net.momirealms.craftengine.core.item.processor.SimpleNetworkItemProcessor;

import org.bukkit.Material;

/**
 * Writes the lore of an item from its stored data: installed modules, the configuration
 * card's machine, the dropper's contents, an encoded formula, a frequency and a boxed block.
 * Every line is made non-italic unless it says otherwise.
 */
public final class GearLoreProcessor implements SimpleNetworkItemProcessor {
	/**
	 * The processor holds no state, so one instance serves every use; the factory ignores its
	 * arguments and returns it.
	 */
	public static final GearLoreProcessor INSTANCE = new GearLoreProcessor();
	public static final ItemProcessorFactory<GearLoreProcessor> FACTORY = (arguments) -> INSTANCE;

	private GearLoreProcessor() {
	}

	@Override
	public void apply(ItemBuildContext context) {
		Item item = context.item();
		List<Component> lines = new ArrayList<>();
		for (GearRules.Installed installed : GearRules.parse(
				ItemData.peekStrings(item, ItemData.Field.MODULES))) {
			// The fallback text is the humanized module id, used when the client has no
			// translation for the key.
			Component name = Component.translatable(
					"item.mekanized.module_" + installed.name(),
					humanize(installed.name()));
			int max = GearBehaviors.moduleMaxLevel(installed.name());
			// A disabled module is still listed, marked off.
			if (!installed.enabled()) {
				lines.add(Component.translatable("mekanized.lore.module_off",
						"§8+ %s (off)", name));
			} else if (max > 1) {
				lines.add(Component.translatable("mekanized.lore.module_level",
						"§b+ %s %s/%s", name, Component.text(installed.level()), Component.text(max)));
			} else {
				lines.add(Component.translatable("mekanized.lore.module", "§b+ %s", name));
			}
		}
		// The card names the machine it holds through the machine's block translation key.
		String card = ItemData.peekString(item, ItemData.Field.CONFIGURATION);
		if (card != null) {
			// The card's stored type is parsed as a key, e.g. "mekanized:crusher" yields the key
			// block.mekanized.crusher with the fallback "Crusher".
			Key type = Key.key(ConfigurationCard.parse(card).type());
			lines.add(Component.translatable("mekanized.lore.card", "§7Holds: %s",
					Component.translatable("block." + type.namespace() + "." + type.value(),
							humanize(type.value()))));
		}
		// The dropper: what it holds, and how much of its capacity.
		String droppedType = ItemData.peekString(item, ItemData.Field.DROPPER_TYPE);
		long droppedAmount = ItemData.peekLong(item, ItemData.Field.DROPPER_AMOUNT);
		// Both a type and a positive amount are needed, so an empty dropper adds no line.
		if (droppedType != null && droppedAmount > 0) {
			ResourceType type = MachineEngine.get().registries()
					.registry(Registries.RESOURCE_TYPE).get(Key.key(droppedType)).orElse(null);
			// A type missing from the resource registry is shown by its raw id.
			Component name = type == null ? Component.text(droppedType)
					: MiniMessage.miniMessage().deserialize(ResourceNames.of(type.variant()));
			lines.add(Component.translatable("mekanized.lore.dropper",
					"§7%s: %s / %s mB", name,
					Component.text(String.format(Locale.ROOT, "%,d", droppedAmount)),
					Component.text(String.format(Locale.ROOT, "%,d", dropperCapacity(item)))));
		}
		// Marks an item holding an encoded formula.
		if (ItemData.peekString(item, ItemData.Field.FORMULA) != null) {
			lines.add(Component.translatable("mekanized.lore.formula", "§bEncoded"));
		}
		// The frequency written onto the item.
		String frequency = ItemData.peekString(item, ItemData.Field.FREQUENCY);
		// An empty frequency counts as none and adds no line.
		if (frequency != null && !frequency.isEmpty()) {
			lines.add(Component.translatable("mekanized.lore.frequency", "§7Frequency: %s", Component.text(frequency)));
		}
		// The boxed block, shown by its translated name when it is a known material.
		String boxBlock = ItemData.peekString(item, ItemData.Field.BOX_BLOCK);
		if (boxBlock != null) {
			// Strip the block state: a spec like "...[waterlogged=true]" is not resolved by
			// Material.matchMaterial.
			Material material = Material.matchMaterial(
					boxBlock.contains("[") ? boxBlock.substring(0, boxBlock.indexOf('[')) : boxBlock);
			Component name = material == null
					? Component.text(boxBlock)
					: Component.translatable(material.translationKey());
			lines.add(Component.translatable("mekanized.lore.box", "§7Contains: %s", name));
		}
		JsonArray loreArray = new JsonArray();
		for (Component line : lines) {
			// Italic is set to false only when a line has not chosen it, so lore does not take the
			// client's default italic style.
			loreArray.add(GsonComponentSerializer.gson().serializeToTree(
					line.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE)));
		}
		// The lore is replaced as a whole, even when no line was produced.
		item.loreJson(loreArray);
	}

	/**
	 * Turns underscores into spaces and capitalizes only the first character, e.g. "jet_boots"
	 * becomes "Jet boots"; an empty name stays empty.
	 */
	private static String humanize(String name) {
		String spaced = name.replace('_', ' ');
		return spaced.isEmpty()
				? spaced
				: Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
	}

	@Override
	public boolean shouldSkip(ItemPacketSource source) {
		// The packet source decides whether lore may be left out.
		return source.canSkipLore;
	}

	@Override
	public net.momirealms.craftengine.core.util.Key componentType(Item item, ItemBuildContext context) {
		return DataComponentKeys.LORE;
	}

	@Override
	public Object[] nbtPath(Item target, ItemBuildContext context) {
		return new Object[]{"display", "Lore"};
	}

	@Override
	public String nbtPathString(Item target, ItemBuildContext context) {
		return "display.Lore";
	}

	/**
	 * Takes the capacity from the item's first dropper behavior, and falls back to the default
	 * capacity when none is found.
	 */
	private static long dropperCapacity(Item item) {
		return item.getBehavior()
				.map(behavior -> behavior.getFirst(
						PaperTools.DropperBehavior.class))
				.map(PaperTools.DropperBehavior::capacity)
				.orElse(GaugeDropper.DEFAULT_CAPACITY);
	}
}
