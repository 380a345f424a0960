/*
 * Checks after boot that the blocks, items, block entities, entities, particles, menus and effects
 * named in the mod's registry classes are registered under the mod's namespace. `fields` collects
 * the static values of one type from a registry class by reflection, and `registered` checks each
 * value's registry key. Map-held blocks and items are added by hand, and the creative tab's
 * contents are built and compared with them.
 */
package nl.jalneria.souls.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import nl.jalneria.souls.Souls;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;
import org.junit.jupiter.api.Test;

/** After start-up, every registry holds what the mod's registry classes name, under the souls namespace. */
class RegistriesTest {
    /** The static fields of a registry class whose values are of the given type. */
    static <T> List<T> fields(Class<?> owner, Class<T> type) throws IllegalAccessException {
        List<T> out = new ArrayList<>();
        for (Field f : owner.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
                // Needed so private static fields can be read too; `f.get(null)` works because the
                // field is static.
                f.setAccessible(true);
                // The assignability check above means the cast cannot fail; a static field that is
                // still null would be added as null.
                out.add(type.cast(f.get(null)));
            }
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void registered(Registry registry, List<?> values) {
        // Guards against an empty list, which would let the loop pass without checking anything.
        assertTrue(values.size() > 0);
        // The value is printed on failure, so a value under any other namespace can be identified.
        for (Object v : values) assertEquals(Souls.MOD_ID, registry.getKey(v).getNamespace(), String.valueOf(v));
    }

    @Test
    void everyBlockItemEntityParticleMenuEffectAndTheTabIsRegistered() throws IllegalAccessException {
        TestGame.boot();
        List<Block> blocks = fields(ModBlocks.class, Block.class);
        // Soul lanterns sit in a map rather than in static fields, so reflection does not find
        // them.
        blocks.addAll(ModBlocks.SOUL_LANTERNS.values());
        registered(BuiltInRegistries.BLOCK, blocks);
        // There is one fewer soul lantern than there are soul types.
        assertEquals(SoulRegistry.ALL.size() - 1, ModBlocks.SOUL_LANTERNS.size());
        // Each block's item shares the block's key, so the block is also registered as an item.
        for (Block b : blocks) assertEquals(BuiltInRegistries.BLOCK.getKey(b), BuiltInRegistries.ITEM.getKey(b.asItem()));
        registered(BuiltInRegistries.BLOCK_ENTITY_TYPE, fields(ModBlocks.class, net.minecraft.world.level.block.entity.BlockEntityType.class));

        List<Item> items = fields(ModItems.class, Item.class);
        items.addAll(ModItems.LORE_BOOKS.values());
        registered(BuiltInRegistries.ITEM, items);
        registered(BuiltInRegistries.ENTITY_TYPE, fields(ModEntities.class, net.minecraft.world.entity.EntityType.class));
        registered(BuiltInRegistries.PARTICLE_TYPE, fields(ModParticles.class, net.minecraft.core.particles.ParticleType.class));
        registered(BuiltInRegistries.MENU, fields(ModScreenHandlers.class, net.minecraft.world.inventory.MenuType.class));
        for (SoulType soul : SoulRegistry.ALL) {
            // Each soul type's effect is registered under "soul_" plus the soul id, so id "x"
            // becomes souls:soul_x.
            assertEquals(Souls.id("soul_" + soul.id()), BuiltInRegistries.MOB_EFFECT.getKey(ModStatusEffects.get(soul.id()).value()));
        }

        CreativeModeTab tab = ModItemGroups.SOULS_GROUP;
        assertEquals(Souls.id("souls"), BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
        assertNotNull(tab.getIconItem());
        // Builds the tab with the vanilla feature set and no operator-only entries before its
        // contents are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, false));
        Set<Item> listed = tab.getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        // Every block except soul dust must appear in the tab as its item.
        for (Block b : blocks) if (b != ModBlocks.SOUL_DUST) assertTrue(listed.contains(b.asItem()), b.toString());
        assertTrue(listed.containsAll(items), listed.toString());
    }
}
