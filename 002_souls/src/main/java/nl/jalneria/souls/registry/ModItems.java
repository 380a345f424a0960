/*
 * Registers the mod's items in the built-in item registry while the static fields initialise, and
 * builds and inspects soul heart stacks. Every soul variant is the one SOUL_HEART item. The soul
 * is stored as a custom model data float equal to its position in SoulRegistry.ALL plus one, and
 * the variant's flags and data sit under keys in the stack's CustomData tag. The create methods
 * write a fresh tag. The mark and set helpers copy the existing tag, change one key and store it
 * back, so earlier keys survive. Readers first check that the item is SOUL_HEART, so any other
 * item reads as having none of these keys.
 */
package nl.jalneria.souls.registry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Weapon;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.item.EyeOfSorrowItem;
import nl.jalneria.souls.item.SoulrenderItem;
import nl.jalneria.souls.item.SoulsLoreBookItem;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

public final class ModItems {
    // Custom data tag keys (private — only access via accessor methods below)
    private static final String KEY_OWNER = "souls_heart_owner";
    private static final String KEY_SELF_SACRIFICE = "souls_self_sacrifice";
    private static final String KEY_SACRIFICE_LIVES = "souls_sacrifice_lives";
    /**
     * Each consumable variant gets exactly one of these boolean flags from its create method; the
     * is...Item checks read the flag with a false default.
     */
    private static final String KEY_DRACONIC_READY = "souls_draconic_ready";
    private static final String KEY_CORRUPTED_READY = "souls_corrupted_ready";
    private static final String KEY_VIGIL_READY = "souls_vigil_ready";
    private static final String KEY_VIGIL_REVERT_READY = "souls_vigil_revert_ready";
    private static final String KEY_PRE_CORRUPTION_SOUL = "souls_pre_corruption_soul";
    private static final String KEY_CORRUPTED_VICTIM = "souls_corrupted_victim";
    /**
     * Unlike the flags above, the omnipotent variant is marked by whether this key is present, not
     * by a boolean value.
     */
    private static final String KEY_OMNIPOTENT_ORIGINAL = "souls_omnipotent_original";

    /**
     * Text colour used only by wardenHeartName.
     */
    private static final int WARDEN_HEART_COLOR = 0x78EBF5;
    /**
     * Owner written into preview stacks and used by convertOmnipotentToOriginal when a stack has
     * no owner; isUnlinked treats a stack with this owner the same as one with no owner at all.
     */
    private static final UUID PREVIEW_OWNER = new UUID(0L, 0L);

    /**
     * Builds the item id that Item.Properties.setId requires. Each registration below passes the
     * same path to Souls.id and to this method, so the registered name and the item's own id
     * agree.
     */
    private static ResourceKey<Item> key(String path) {
        return ResourceKey.create(Registries.ITEM, Souls.id(path));
    }

    /**
     * One item backs every soul and variant; only model data, name, lore and custom data tell them
     * apart.
     */
    public static final Item SOUL_HEART = Registry.register(BuiltInRegistries.ITEM,
            Souls.id("soul_heart"), new Item(new Item.Properties().setId(key("soul_heart"))));

    /**
     * Reuses the block item made by ModBlocks instead of registering a new item, so reading this
     * field initialises ModBlocks first.
     */
    public static final Item SOUL_DUST = ModBlocks.SOUL_DUST.asItem();

    public static final Item ARTIFICIAL_LIFE = Registry.register(BuiltInRegistries.ITEM,
            Souls.id("artificial_life"), new Item(new Item.Properties().setId(key("artificial_life"))));

    public static final Item WARDEN_HEART = Registry.register(BuiltInRegistries.ITEM,
            Souls.id("warden_heart"), new Item(new Item.Properties().setId(key("warden_heart"))));

    public static final Item EYE_OF_SORROW = Registry.register(BuiltInRegistries.ITEM,
            Souls.id("eye_of_sorrow"), new EyeOfSorrowItem(new Item.Properties().setId(key("eye_of_sorrow")).stacksTo(16)));

    /**
     * The Weapon(1) component makes each hit use one point of the 250 durability.
     */
    public static final Item SOULRENDER = Registry.register(BuiltInRegistries.ITEM,
            Souls.id("soulrender"), new SoulrenderItem(new Item.Properties()
                    .setId(key("soulrender"))
                    .durability(250)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.WEAPON, new Weapon(1))
                    .attributes(soulrenderAttributes())));

    /**
     * Called from the SOULRENDER initialiser above; that works before this declaration because it
     * reads no static fields. Reusing the vanilla base ids makes the bonuses count as base stats:
     * with a player's base 1 damage and 4 attack speed, the tooltip shows 1 + 5 = 6 damage and 4 -
     * 2 = 2 attacks per second in the main hand.
     */
    private static ItemAttributeModifiers soulrenderAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 5.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * One lore book per BookRitual, keyed by the enum for lookup.
     */
    public static final Map<BookRitual, Item> LORE_BOOKS = registerLoreBooks();

    private static Map<BookRitual, Item> registerLoreBooks() {
        Map<BookRitual, Item> books = new EnumMap<>(BookRitual.class);
        for (BookRitual ritual : BookRitual.values()) {
            // Each book is registered under the ritual's own item id and starts with placeholder
            // written-book content built for that ritual.
            Item book = Registry.register(
                    BuiltInRegistries.ITEM,
                    Souls.id(ritual.bookItemId()),
                    new SoulsLoreBookItem(
                            new Item.Properties()
                                    .setId(key(ritual.bookItemId()))
                                    .stacksTo(16)
                                    .component(DataComponents.WRITTEN_BOOK_CONTENT,
                                            SoulsLoreBookItem.placeholderContent(ritual))
                                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true),
                            ritual));
            books.put(ritual, book);
        }
        return books;
    }

    private ModItems() {
    }

    /**
     * Intentionally empty: calling it forces class initialisation, and that runs every
     * Registry.register above. It must therefore run during mod setup, before any of these items
     * is needed.
     */
    public static void init() {
    }

    /**
     * Stores the index as the only float. getSoulHeartSoul reads back the first float, so index 3
     * becomes [3.0] and maps to SoulRegistry.ALL.get(2).
     */
    private static CustomModelData modelData(int index) {
        return new CustomModelData(List.of((float) index), List.of(), List.of(), List.of());
    }

    /** Returns a mutable copy of the stack's CustomData tag, or a fresh empty tag if absent. */
    private static CompoundTag tag(ItemStack stack) {
        // Copying means a caller can edit the tag without touching the component still on the
        // stack; the change takes effect only when a new CustomData is set.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    /** Creates a soul heart item with custom model data, name, lore, and owner stored in its custom data. */
    public static ItemStack createSoulHeart(SoulType soul, UUID ownerId, String ownerName) {
        ItemStack stack = new ItemStack(SOUL_HEART);

        // Adding one keeps a real soul away from index 0. A soul missing from ALL gets indexOf -1,
        // so the index is 0, which getSoulHeartSoul reads back as -1 and answers with empty.
        int modelIndex = SoulRegistry.ALL.indexOf(soul) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal(soul.displayName() + "'s Soul")
                .withStyle(s -> s.withColor(TextColor.fromRgb(soul.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(ownerName).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        // Only the owner goes into custom data; the soul itself can be recovered only from the
        // model data set above.
        CompoundTag tag = new CompoundTag();
        tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Changes the given stack in place and returns it for chaining. It does not check the item,
     * but isSelfSacrifice only honours the flag on SOUL_HEART.
     */
    public static ItemStack markSelfSacrifice(ItemStack stack) {
        CompoundTag tag = tag(stack);
        tag.putBoolean(KEY_SELF_SACRIFICE, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isSelfSacrifice(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return false;
        return tag(stack).getBooleanOr(KEY_SELF_SACRIFICE, false);
    }

    /**
     * Writes without an item check. getSacrificeLives returns -1 both for other items and when the
     * key is absent, so -1 means no value.
     */
    public static ItemStack setSacrificeLives(ItemStack stack, double lives) {
        CompoundTag tag = tag(stack);
        tag.putDouble(KEY_SACRIFICE_LIVES, lives);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static double getSacrificeLives(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return -1;
        return tag(stack).getDoubleOr(KEY_SACRIFICE_LIVES, -1.0);
    }

    public static Optional<UUID> getSoulHeartOwner(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return Optional.empty();
        CompoundTag tag = tag(stack);
        // Decodes the UUID with UUIDUtil.CODEC, the same codec createSoulHeart and the other
        // creators store it with; the result is empty when no owner was written.
        return tag.read(KEY_OWNER, UUIDUtil.CODEC);
    }

    public static boolean isUnlinked(ItemStack stack) {
        Optional<UUID> owner = getSoulHeartOwner(stack);
        // Also true for any stack that is not a SOUL_HEART, because getSoulHeartOwner returns
        // empty for it.
        return owner.isEmpty() || owner.get().equals(PREVIEW_OWNER);
    }

    // Draconic Soul
    public static ItemStack createDraconicSoulItem(UUID ownerId, String ownerName) {
        ItemStack stack = new ItemStack(SOUL_HEART);

        // Shares the model scheme with createSoulHeart, so getSoulHeartSoul reports DRACONIC_SOUL.
        // Only the KEY_DRACONIC_READY flag tells this consumable apart from a plain draconic
        // heart, and its name is fixed rather than built from the soul name.
        int modelIndex = SoulRegistry.ALL.indexOf(SoulRegistry.DRACONIC_SOUL) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Draconic Soul")
                .withStyle(s -> s.withColor(TextColor.fromRgb(SoulRegistry.DRACONIC_SOUL.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(ownerName).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)),
                Component.literal("Right-click to consume").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        CompoundTag tag = new CompoundTag();
        tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        tag.putBoolean(KEY_DRACONIC_READY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isDraconicSoulItem(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return false;
        return tag(stack).getBooleanOr(KEY_DRACONIC_READY, false);
    }

    /**
     * Uses PREVIEW_OWNER, so isUnlinked returns true for the preview.
     */
    public static ItemStack createDraconicSoulPreview() {
        return createDraconicSoulItem(PREVIEW_OWNER, "Unknown");
    }

    // Vigil Soul
    public static ItemStack createVigilSoulItem(UUID ownerId, String ownerName) {
        ItemStack stack = new ItemStack(SOUL_HEART);

        int modelIndex = SoulRegistry.ALL.indexOf(SoulRegistry.VIGIL_SOUL) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Vigil Soul")
                .withStyle(s -> s.withColor(TextColor.fromRgb(SoulRegistry.VIGIL_SOUL.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(ownerName).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)),
                Component.literal("Right-click to consume").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        CompoundTag tag = new CompoundTag();
        tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        tag.putBoolean(KEY_VIGIL_READY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isVigilSoulItem(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return false;
        return tag(stack).getBooleanOr(KEY_VIGIL_READY, false);
    }

    public static ItemStack createVigilSoulPreview() {
        return createVigilSoulItem(PREVIEW_OWNER, "Unknown");
    }

    // Vigil Reversion — consumed to relinquish the Vigil Soul
    public static ItemStack createVigilRevertItem(UUID ownerId, String ownerName) {
        ItemStack stack = new ItemStack(SOUL_HEART);

        // Reuses the Vigil Soul model index, so getSoulHeartSoul reports VIGIL_SOUL for this item
        // too; only KEY_VIGIL_REVERT_READY sets it apart from createVigilSoulItem.
        int modelIndex = SoulRegistry.ALL.indexOf(SoulRegistry.VIGIL_SOUL) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Vigil Reversion")
                .withStyle(s -> s.withColor(TextColor.fromRgb(SoulRegistry.VIGIL_SOUL.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(ownerName).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)),
                Component.literal("Right-click to relinquish your Vigil Soul").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        CompoundTag tag = new CompoundTag();
        tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        tag.putBoolean(KEY_VIGIL_REVERT_READY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isVigilRevertItem(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return false;
        return tag(stack).getBooleanOr(KEY_VIGIL_REVERT_READY, false);
    }

    public static ItemStack createOmnipotentSoulItem(UUID ownerId, String ownerName, String originalSoulId) {
        ItemStack stack = new ItemStack(SOUL_HEART);
        int modelIndex = SoulRegistry.ALL.indexOf(SoulRegistry.OMNIPOTENT_SOUL) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Omnipotent Soul")
                .withStyle(s -> s.withColor(TextColor.fromRgb(SoulRegistry.OMNIPOTENT_SOUL.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(ownerName).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        CompoundTag tag = new CompoundTag();
        tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        // Keeps the id of the soul held before becoming omnipotent, so convertOmnipotentToOriginal
        // can rebuild that heart later.
        tag.putString(KEY_OMNIPOTENT_ORIGINAL, originalSoulId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isOmnipotentSoulItem(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return false;
        return tag(stack).contains(KEY_OMNIPOTENT_ORIGINAL);
    }

    public static Optional<String> getOmnipotentOriginalSoulId(ItemStack stack) {
        if (!isOmnipotentSoulItem(stack)) return Optional.empty();
        CompoundTag tag = tag(stack);
        // The key's presence is already confirmed by isOmnipotentSoulItem, so for omnipotent
        // stacks the Optional is always present.
        return Optional.of(tag.getStringOr(KEY_OMNIPOTENT_ORIGINAL, ""));
    }

    public static ItemStack convertOmnipotentToOriginal(ItemStack stack, String ownerName) {
        // Without an owner the converted heart gets PREVIEW_OWNER and so reads as unlinked.
        UUID ownerId = getSoulHeartOwner(stack).orElse(PREVIEW_OWNER);
        // Two fallbacks lead to the first randomizable soul: a stack that is not omnipotent has no
        // stored id, and a stored id that SoulRegistry.byId does not know returns null.
        String originalId = getOmnipotentOriginalSoulId(stack).orElse(SoulRegistry.RANDOMIZABLE.get(0).id());
        SoulType original = SoulRegistry.byId(originalId);
        if (original == null) original = SoulRegistry.RANDOMIZABLE.get(0);
        ItemStack converted = createSoulHeart(original, ownerId, ownerName);
        // The new stack is built fresh by createSoulHeart; the self-sacrifice flag is the only key
        // carried over from the old tag.
        if (isSelfSacrifice(stack)) markSelfSacrifice(converted);
        return converted;
    }

    public static ItemStack createOwnSoulHeart(UUID playerId, String playerName, SoulType fallbackSoul, String omnipotentOriginalSoulId) {
        // A non-null omnipotent id takes priority; fallbackSoul is used only when it is null.
        if (omnipotentOriginalSoulId != null) {
            return createOmnipotentSoulItem(playerId, playerName, omnipotentOriginalSoulId);
        }
        return createSoulHeart(fallbackSoul, playerId, playerName);
    }

    // --- Corrupted Soul ---

    public static ItemStack createCorruptedSoulItem(UUID ownerId, String ownerName, String preCorruptionSoulId) {
        ItemStack stack = new ItemStack(SOUL_HEART);

        int modelIndex = SoulRegistry.ALL.indexOf(SoulRegistry.CORRUPTED_SOUL) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Corrupted Soul")
                .withStyle(s -> s.withColor(TextColor.fromRgb(SoulRegistry.CORRUPTED_SOUL.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(ownerName).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)),
                Component.literal("Right-click to consume").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        CompoundTag tag = new CompoundTag();
        tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        tag.putBoolean(KEY_CORRUPTED_READY, true);
        // Keeps the soul held before corruption; getPreCorruptionSoulId reads it back.
        tag.putString(KEY_PRE_CORRUPTION_SOUL, preCorruptionSoulId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Shares the Corrupted Soul model but writes no owner key and no KEY_CORRUPTED_READY flag. So
     * isUnlinked returns true and isCorruptedSoulItem returns false for it, and only
     * getCorruptedVictimLink finds its victim UUID.
     */
    public static ItemStack createCorruptedVictimItem(UUID victimId, String victimName) {
        ItemStack stack = new ItemStack(SOUL_HEART);

        int modelIndex = SoulRegistry.ALL.indexOf(SoulRegistry.CORRUPTED_SOUL) + 1;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(modelIndex));

        stack.set(DataComponents.CUSTOM_NAME, Component.literal(victimName + "'s Corrupted Soul")
                .withStyle(s -> s.withColor(TextColor.fromRgb(SoulRegistry.CORRUPTED_SOUL.rgb())).withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Destroy to eliminate them").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));

        CompoundTag tag = new CompoundTag();
        tag.store(KEY_CORRUPTED_VICTIM, UUIDUtil.CODEC, victimId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Returns the linked victim's UUID, if this stack carries one. */
    public static Optional<UUID> getCorruptedVictimLink(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return Optional.empty();
        return tag(stack).read(KEY_CORRUPTED_VICTIM, UUIDUtil.CODEC);
    }

    public static boolean isCorruptedSoulItem(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return false;
        return tag(stack).getBooleanOr(KEY_CORRUPTED_READY, false);
    }

    public static Optional<String> getPreCorruptionSoulId(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return Optional.empty();
        CompoundTag tag = tag(stack);
        // Checking for the key first lets callers tell an absent value from a stored one.
        if (!tag.contains(KEY_PRE_CORRUPTION_SOUL)) return Optional.empty();
        return Optional.of(tag.getStringOr(KEY_PRE_CORRUPTION_SOUL, ""));
    }

    public static ItemStack createCorruptedSoulPreview() {
        // The first soul in ALL is used as the pre-corruption id so the preview carries a valid
        // one.
        return createCorruptedSoulItem(PREVIEW_OWNER, "Unknown", SoulRegistry.ALL.get(0).id());
    }

    /** Creates an artificial life item with custom name and lore. */
    public static ItemStack createArtificialLife() {
        // Unlike soul hearts, this stack carries no custom data, only a fixed name colour and
        // lore.
        ItemStack stack = new ItemStack(ARTIFICIAL_LIFE);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Artificial Life")
                .withStyle(s -> s.withColor(TextColor.fromRgb(0xFF1313)).withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Right-click to consume").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        )));
        return stack;
    }

    /** Creates a warden heart item with custom name and lore. */
    public static ItemStack createWardenHeart() {
        ItemStack stack = new ItemStack(WARDEN_HEART);
        stack.set(DataComponents.CUSTOM_NAME, wardenHeartName());
        stack.set(DataComponents.LORE, wardenHeartLore());
        return stack;
    }

    /**
     * createWardenHeart sets its name and lore from this method and wardenHeartLore.
     */
    public static Component wardenHeartName() {
        return Component.literal("Warden Heart")
                .withStyle(s -> s.withColor(TextColor.fromRgb(WARDEN_HEART_COLOR)).withItalic(false));
    }

    public static ItemLore wardenHeartLore() {
        return new ItemLore(List.of(
                Component.literal("It's still.. alive.").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)),
                Component.literal("Could this be of any use?").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true))
        ));
    }

    /**
     * Reverses modelData: the first float is truncated by intValue and reduced by one. For example
     * 3.0 gives index 2 and ALL.get(2). A missing component, no floats, 0.0 or a value past
     * ALL.size() gives empty. The answer comes only from the model, so variant flags such as Vigil
     * Reversion do not change it.
     */
    public static Optional<SoulType> getSoulHeartSoul(ItemStack stack) {
        if (!stack.is(SOUL_HEART)) return Optional.empty();
        CustomModelData cmd = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (cmd == null || cmd.floats().isEmpty()) return Optional.empty();
        int modelIndex = cmd.floats().get(0).intValue() - 1;
        if (modelIndex >= 0 && modelIndex < SoulRegistry.ALL.size()) {
            return Optional.of(SoulRegistry.ALL.get(modelIndex));
        }
        return Optional.empty();
    }
}
