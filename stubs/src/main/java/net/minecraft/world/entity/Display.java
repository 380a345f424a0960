// Stand-in for Minecraft's Display entities (not served): the text display, whose text and billboard load from saved entity data.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public abstract class Display extends Entity {
	private String billboard = "fixed";

	protected Display(EntityType<?> type, Level level) {
		super(type, level);
	}

	public String getBillboard() { return billboard; }

	/** Reads the saved display fields, as Entity.load does for a display. */
	public void load(ValueInput input) {
		input.getString("billboard").ifPresent(b -> billboard = b);
		readAdditional(input);
	}

	protected void readAdditional(ValueInput input) {
	}

	public static class TextDisplay extends Display {
		private Component text = Component.empty();

		public TextDisplay(EntityType<?> type, Level level) {
			super(type, level);
		}

		public Component getText() { return text; }
		public void setText(Component text) { this.text = text; }

		@Override
		protected void readAdditional(ValueInput input) {
			input.read("text", ComponentSerialization.CODEC).ifPresent(t -> text = t);
		}
	}
}
