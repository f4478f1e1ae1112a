package dev.belravia.core;

import java.util.List;

/** Model lookups for the armour range weapon presets. */
public final class ArmorRangeModels {
	public static final int ROW_HEIGHT = 28;

	/** One block of a multi-block weapon and its position along the assembly. */
	public record Part(String block, int offset) {}

	/** Candidate model paths for a preset; cannon presets have none. */
	public static List<String> gunPaths(String preset) {
		// Known presets list their model names. Any other preset falls back to its own name.
		return switch (preset) {
			case "glock17" -> List.of("glock_17", "glock17");
			case "mp5" -> List.of("hk_mp5a5", "mp5", "mp5a5");
			case "sks" -> List.of("sks_tactical", "sks");
			case "awp" -> List.of("ai_awp", "awp");
			case "db" -> List.of("db_long", "double_barrel", "db");
			case "cbc_iron", "cbc_steel", "heavy_iron", "heavy_steel" -> List.of();
			default -> List.of(preset);
		};
	}

	/** The breech, recoil spring, and three barrel segments for CBC/CBC-AT presets; empty for other presets. */
	public static List<Part> assembly(String preset) {
		// Only cbc_ and heavy_ presets build an assembly. A name ending in "iron" means cast iron,
		// anything else steel, so "heavy_iron" yields cbc_at:cast_iron_heavy_autocannon_breech.
		if (!preset.startsWith("cbc_") && !preset.startsWith("heavy_")) return List.of();
		boolean heavy = preset.startsWith("heavy_");
		String material = preset.endsWith("iron") ? "cast_iron" : "steel";
		String prefix = (heavy ? "cbc_at:" : "createbigcannons:") + material
			+ (heavy ? "_heavy_autocannon_" : "_autocannon_");
		return List.of(
			new Part(prefix + "breech", 0),
			new Part(prefix + "recoil_spring", 1),
			new Part(prefix + "barrel", 2),
			new Part(prefix + "barrel", 3),
			new Part(prefix + "barrel", 4)
		);
	}

	/** Convert a mouse position to a scrolled row index; the result is not bounds-checked. */
	public static int rowAt(double mouseY, int top, int scroll) {
		// Floor makes positions above top give rows before scroll. Example: mouseY = top + 30 with
		// scroll 2 gives row 3.
		return scroll + (int) Math.floor((mouseY - top) / ROW_HEIGHT);
	}

	private ArmorRangeModels() {}
}
