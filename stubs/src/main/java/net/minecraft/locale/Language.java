// Stand-in for Minecraft's Language (not served): the loaded translations; keys without one read as themselves.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
	private static Language instance = new Language(Map.of());
	private final Map<String, String> entries;

	public Language(Map<String, String> entries) {
		this.entries = new HashMap<>(entries);
	}

	public static Language getInstance() { return instance; }

	public static void inject(Language language) { instance = language; }

	public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

	public String getOrDefault(String key) { return getOrDefault(key, key); }

	public boolean has(String key) { return entries.containsKey(key); }
}
