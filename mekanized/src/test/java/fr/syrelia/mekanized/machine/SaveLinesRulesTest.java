package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.world.WorldPosition;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.key.Key;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The save files' lines: what is written reads back; lines of the wrong shape are skipped. */
class SaveLinesRulesTest {

    @Test
    void linesReadBackWhatWasWrittenAndSkipTheRest() {
        final WorldPosition at = WorldPosition.of(Key.key("minecraft", "overworld"), 1, -2, 3);
        // A dot in any locale; tiny strengths in exponent form.
        assertEquals("minecraft:overworld|1|-2|3|1.00000000e-12\n", SaveLines.radiationSource(at, 1e-12));
        // A '|' in a teleporter's frequency is dropped, keeping six fields.
        assertEquals("ab|minecraft:overworld|1|-2|3|true\n", SaveLines.teleporter(at, new Frequencies.Teleporter("a|b", true)));
        // Short lines (empty, or ending in an empty field) and long ones are skipped; "true" in any case is formed.
        Frequencies.clear();
        SaveLines.read(List.of("", "x|minecraft:overworld|1|-2|3|", "x|minecraft:overworld|1|-2|3|true|1",
                "ab|minecraft:overworld|1|-2|3|TRUE"), SaveLines.TELEPORTER_FIELDS, SaveLines::readTeleporter);
        assertEquals(List.of(new Frequencies.Teleporter("ab", true)), List.copyOf(Frequencies.teleporters().values()));
        Frequencies.clear();

        // An entangloporter's frequency is Base64 so any text survives; "i" marks items. A '|' in a payload makes
        // six fields: that line is skipped.
        final SaveLines.Stored stored = new SaveLines.Stored("lab|1", "fluid", false, "machineengine:water", 1_000);
        final List<SaveLines.Stored> back = new ArrayList<>();
        SaveLines.read(List.of(SaveLines.entangloporter(stored).strip(), "bGFi|items|i|AAAA|3",
                        SaveLines.entangloporter(new SaveLines.Stored("x", "items", true, "a|b", 1)).strip()),
                SaveLines.ENTANGLOPORTER_FIELDS, parts -> back.add(SaveLines.readEntangloporter(parts)));
        assertEquals(List.of(stored, new SaveLines.Stored("lab", "items", true, "AAAA", 3)), back);
    }
}
