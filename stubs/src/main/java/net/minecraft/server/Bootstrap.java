// Stand-in for Minecraft's Bootstrap (not served): loads the built-in registries' contents once, before a server starts.
package net.minecraft.server;

public final class Bootstrap {
	private static volatile boolean done;

	private Bootstrap() {
	}

	public static void bootStrap() {
		if (done) return;
		done = true;
		// Only initializes these classes; the game's bootstrap also freezes and validates the
		// built-in registries.
		touch(net.minecraft.core.component.DataComponents.class);
		touch(net.minecraft.world.level.block.Blocks.class);
		touch(net.minecraft.world.item.Items.class);
		touch(net.minecraft.world.effect.MobEffects.class);
		touch(net.minecraft.world.entity.ai.attributes.Attributes.class);
		touch(net.minecraft.world.item.alchemy.Potions.class);
		touch(net.minecraft.sounds.SoundEvents.class);
		touch(net.minecraft.world.entity.EntityType.class);
	}

	private static void touch(Class<?> type) {
		try {
			Class.forName(type.getName(), true, type.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
