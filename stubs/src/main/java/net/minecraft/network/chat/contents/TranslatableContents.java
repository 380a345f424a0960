// Stand-in for Minecraft's TranslatableContents (not served): a translation key and its arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, String fallback, Object[] args) implements ComponentContents {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

	public String getKey() { return key; }

	@Override
	public String text() {
		String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
		Matcher m = FORMAT.matcher(pattern);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (m.find()) {
			String arg;
			if ("%".equals(m.group(2))) arg = "%";
			else {
				int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
				// A missing argument gives empty text here, whereas the game treats the pattern as
				// broken and shows it raw.
				Object a = index < args.length ? args[index] : "";
				arg = a instanceof Component c ? c.getString() : String.valueOf(a);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(arg));
		}
		m.appendTail(out);
		return out.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
	}

	@Override
	public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
}
