// Stand-in for Minecraft's SoundEvents (not served): the sounds the mod plays, registered by id.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Defines only the sounds listed here, far fewer than the game's SoundEvents.
 */
public final class SoundEvents {
	private SoundEvents() {
	}

	public static final SoundEvent ARMOR_STAND_PLACE = register("entity.armor_stand.place");
	public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
	public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
	public static final SoundEvent BLAZE_SHOOT = register("entity.blaze.shoot");
	public static final SoundEvent BOOK_PUT = register("item.book.put");
	public static final SoundEvent BREEZE_SHOOT = register("entity.breeze.shoot");
	public static final SoundEvent ENCHANTMENT_TABLE_USE = register("block.enchantment_table.use");
	public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
	public static final SoundEvent ENDER_EYE_DEATH = register("entity.ender_eye.death");
	public static final SoundEvent ENDER_EYE_LAUNCH = register("entity.ender_eye.launch");
	public static final SoundEvent END_PORTAL_SPAWN = register("block.end_portal.spawn");
	public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell");
	public static final SoundEvent GOAT_PREPARE_RAM = register("entity.goat.prepare_ram");
	public static final SoundEvent GOAT_RAM_IMPACT = register("entity.goat.ram_impact");
	public static final SoundEvent HEAVY_CORE_PLACE = register("block.heavy_core.place");
	public static final SoundEvent SHULKER_SHOOT = register("entity.shulker.shoot");
	public static final net.minecraft.core.Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("particle.soul_escape");
	public static final SoundEvent WARDEN_ROAR = register("entity.warden.roar");
	public static final SoundEvent WARDEN_SONIC_BOOM = register("entity.warden.sonic_boom");
	public static final SoundEvent WITCH_THROW = register("entity.witch.throw");

	private static net.minecraft.core.Holder.Reference<SoundEvent> registerForHolder(String name) {
		Identifier id = Identifier.withDefaultNamespace(name);
		return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	private static SoundEvent register(String name) {
		Identifier id = Identifier.withDefaultNamespace(name);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}
}
