package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.world.RelativeSide;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Configuration Card: a string snapshot of a machine's port directions and sides, its
 * {@code eject} toggle and its {@code redstone} mode, so settings can be carried between machines.
 */
public final class ConfigurationCard {

	private ConfigurationCard() {}

	/** One port's setting: its {@code port} id, its {@code direction} and the {@code sides} it
	 * applies to, or {@code null} when the sides could not be read. */
	public record PortSetting(@NotNull String port, @NotNull PortDirection direction,
							  @Nullable Set<RelativeSide> sides) {}

	/** The {@code type} the card was captured from, plus the settable values it carries. */
	public record Card(@NotNull String type, @NotNull List<PortSetting> ports, @Nullable Boolean eject,
					   @Nullable String redstone) {}

	/** Encode a card snapshot as a stable string. */
	public static @NotNull String encode(@NotNull String type, @NotNull List<PortSetting> ports,
										 @Nullable Boolean eject, @Nullable String redstone) {
		final List<String> parts = new ArrayList<>();
		parts.add(type);
		for (PortSetting port : ports) {
			final StringBuilder sides = new StringBuilder();
			if (port.sides() != null) {
				for (RelativeSide side : port.sides()) {
					// Sides are joined with "+" and no leading separator, so two sides give "A+B".
					// A null set writes an empty field, the same as an empty set.
					sides.append(sides.isEmpty() ? "" : "+").append(side.name());
				}
			}
			// Each port entry reads "port:<id>=<DIRECTION>:<sides>". The id and the side names
			// must not contain ';', '=', ':' or '+', or the entry splits differently when parsed.
			parts.add("port:" + port.port() + "=" + port.direction().name() + ":" + sides);
		}
		if (eject != null) {
			parts.add("eject=" + eject);
		}
		if (redstone != null) {
			parts.add("redstone=" + redstone);
		}
		// The type always comes first, and parse reads it back from the first field.
		return String.join(";", parts);
	}

	/** Parse a card snapshot; unknown/malformed entries are skipped, unreadable sides become {@code null}. */
	public static @NotNull Card parse(@NotNull String text) {
		final String[] parts = text.split(";");
		final List<PortSetting> ports = new ArrayList<>();
		Boolean eject = null;
		String redstone = null;
		// Starts at 1 because the first field is the type. Fields with an unknown prefix are
		// passed over.
		for (int i = 1; i < parts.length; i++) {
			final String part = parts[i];
			try {
				if (part.startsWith("port:")) {
					// The id runs up to the first '='. If there is no '=', this throws, and the
					// outer catch drops the whole entry.
					final String port = part.substring(5, part.indexOf('='));
					// A limit of -1 keeps the trailing empty field, so "DIR:" still gives an empty
					// value[1] and reads as no sides.
					final String[] value = part.substring(part.indexOf('=') + 1).split(":", -1);
					// An unknown direction throws and drops the entry, unlike a bad side, which
					// only nulls the sides.
					final PortDirection direction = PortDirection.valueOf(value[0]);
					Set<RelativeSide> sides;
					try {
						sides = EnumSet.noneOf(RelativeSide.class);
						if (!value[1].isEmpty()) {
							for (String side : value[1].split("\\+")) {
								sides.add(RelativeSide.valueOf(side));
							}
						}
					} catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
						// One unreadable side name, or a missing side field, discards the whole
						// set instead of just that side.
						sides = null;
					}
					ports.add(new PortSetting(port, direction, sides));
				} else if (part.startsWith("eject=")) {
					// Any text other than "true", ignoring case, reads as false.
					eject = Boolean.parseBoolean(part.substring(6));
				} else if (part.startsWith("redstone=")) {
					redstone = part.substring(9);
				}
			} catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
			}
		}
		return new Card(parts[0], ports, eject, redstone);
	}
}
