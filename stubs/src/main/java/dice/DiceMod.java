// Stand-in for the Dice mod (not served), present when the start names it as installed: of that mod only what this
// mod meets, its Soul Bound enchantment dice:soul_bound, which its data adds to the enchantment registry.
package dice;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class DiceMod {
	private DiceMod() {}

	public static void register() {
		Registry.register(RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT),
				Identifier.fromNamespaceAndPath("dice", "soul_bound"), new Enchantment(Component.literal("Soul Bound"), 1));
	}
}
