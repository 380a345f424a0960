// Stand-in for Minecraft's Component (not served): styled text contents with sibling components.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
	Style getStyle();

	ComponentContents getContents();

	List<Component> getSiblings();

	/** The plain text of this component and its siblings. */
	default String getString() {
		StringBuilder b = new StringBuilder(getContents().text());
		for (Component sibling : getSiblings()) b.append(sibling.getString());
		return b.toString();
	}

	default MutableComponent copy() {
		MutableComponent c = plainCopy().setStyle(getStyle());
		for (Component s : getSiblings()) c.append(s.copy());
		return c;
	}

	/**
	 * This stub drops all styles by flattening to the plain string, whereas the game builds the
	 * sequence from the styled component through Language.
	 */
	default net.minecraft.util.FormattedCharSequence getVisualOrderText() { return net.minecraft.util.FormattedCharSequence.forward(getString()); }

	default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

	static MutableComponent literal(String text) { return MutableComponent.create(new PlainTextContents(text)); }

	static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }


	static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
}
