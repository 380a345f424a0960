/*
 * A written book item whose pages are rebuilt on the server while a player carries it. On each
 * inventory tick it asks its ritual for the currently required item, then compares that item's
 * registry id and the current poem generation with two markers stored in the stack's custom data.
 * Only when either marker differs does it regenerate the page content and rewrite both markers.
 * Using the book opens it on the player's client and counts the use as a stat.
 */
package nl.jalneria.souls.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;

import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.book.SoulsBookPoems;

/**
 * A written book whose pages are filled, while held by a player, with the verse for its ritual's
 * currently required item. The verse is rebuilt whenever that item or the poem generation changes.
 */
public class SoulsLoreBookItem extends WrittenBookItem {

	/**
	 * Custom-data keys recording which required-item id and which poem generation the current
	 * pages were built for.
	 */
	private static final String FILLED_KEY = "souls_book_filled_for";
	private static final String GEN_KEY = "souls_book_poem_gen";

	private final BookRitual ritual;

	public SoulsLoreBookItem(Item.Properties properties, BookRitual ritual) {
		super(properties);
		this.ritual = ritual;
	}

	/** The book content shown until the verse is filled in. */
	public static WrittenBookContent placeholderContent(BookRitual ritual) {
		List<Filterable<Component>> pages = List.of(
				Filterable.passThrough(Component.literal("The ink still settles...\n\n(carry this a moment, and its verse will find you.)")));
		// Generation 0 and resolved true; the single page stays until the first inventory tick
		// fills in the verse.
		return new WrittenBookContent(
				Filterable.passThrough(SoulsBookPoems.titleFor(ritual)),
				"\u00a7kwanderer", 0, pages, true);
	}

	@Override
	public InteractionResult use(Level world, Player user, InteractionHand hand) {
		if (user instanceof ServerPlayer serverPlayer) {
			// Only the server side sends the open-book packet for the hand used, but both sides
			// return SUCCESS.
			serverPlayer.connection.send(new ClientboundOpenBookPacket(hand));
		}
		user.awardStat(Stats.ITEM_USED.get(this));
		return InteractionResult.SUCCESS;
	}

	@Override
	public void inventoryTick(ItemStack stack, ServerLevel serverWorld, Entity entity, EquipmentSlot slot) {
		// Non-player holders never trigger a rebuild, so their stacks keep whatever content they
		// had.
		if (!(entity instanceof ServerPlayer)) return;

		Item required = ritual.requiredItem(serverWorld);
		String requiredId = BuiltInRegistries.ITEM.getKey(required).toString();
		int generation = SoulsBookPoems.generation();

		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// A stack without custom data gets an empty tag, so the defaults "" and -1 make the first
		// tick rebuild.
		CompoundTag existing = data != null ? data.copyTag() : new CompoundTag();

		// Rebuild only when the required item or the poem generation changed.
		if (requiredId.equals(existing.getStringOr(FILLED_KEY, ""))
				&& existing.getIntOr(GEN_KEY, -1) == generation) {
			return;
		}

		stack.set(DataComponents.WRITTEN_BOOK_CONTENT, SoulsBookPoems.buildContent(ritual, required));
		// The fresh tag replaces the whole custom data, dropping any other keys the stack carried.
		CompoundTag tag = new CompoundTag();
		tag.putString(FILLED_KEY, requiredId);
		tag.putInt(GEN_KEY, generation);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}
}
