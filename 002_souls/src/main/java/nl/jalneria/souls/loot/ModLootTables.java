/*
 * Adds extra drop pools to the vanilla loot tables of four mobs as the tables load: Soul Dust for
 * ghasts, skeletons and wither skeletons, and a named Warden Heart with lore for the warden. The
 * single MODIFY callback runs for every table key and calls each helper in turn. Each helper
 * compares the key with its mob's default loot table and returns on a mismatch, so a given table
 * gets at most one new pool. Every added pool sits beside the vanilla pools, rolls once, and drops
 * its one entry only when its random-chance condition passes.
 */
package nl.jalneria.souls.loot;

import java.util.Optional;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.functions.SetLoreFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

import nl.jalneria.souls.registry.ModItems;

public final class ModLootTables {

    private ModLootTables() {
    }

    /**
     * Each call registers another listener, and each listener appends pools, so calling this more
     * than once would add each drop again.
     */
    public static void init() {
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            // The chance is per kill and gates the whole pool: 0.20F means about one ghast in five
            // drops dust, and only those drops then pick a count from 1 to 2.
            addDrop(key, tableBuilder, EntityType.GHAST.getDefaultLootTable(), ModItems.SOUL_DUST, 0.20F, 1, 2);
            addDrop(key, tableBuilder, EntityType.SKELETON.getDefaultLootTable(), ModItems.SOUL_DUST, 0.01F, 1, 1);
            addDrop(key, tableBuilder, EntityType.WITHER_SKELETON.getDefaultLootTable(), ModItems.SOUL_DUST, 0.05F, 1, 1);
            addWardenHeartDrop(key, tableBuilder);
        });
    }

    private static void addDrop(ResourceKey<LootTable> key,
                                LootTable.Builder tableBuilder,
                                Optional<ResourceKey<LootTable>> target,
                                Item item,
                                float chance,
                                int minCount,
                                int maxCount) {
        // A mob type with no default loot table gives an empty Optional, and then nothing is
        // added.
        if (target.isEmpty() || !key.equals(target.get())) {
            return;
        }

        LootPoolSingletonContainer.Builder<?> entry = LootItem.lootTableItem(item);
        // With equal bounds, as in the skeleton's 1 and 1, no count function is applied and the
        // entry drops its default single item. With the ghast's 1 and 2 a uniform count between
        // them is set.
        if (maxCount > minCount) {
            entry.apply(SetItemCountFunction.setCount(UniformGenerator.between(minCount, maxCount)));
        }

        tableBuilder.withPool(LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0F))
                .add(entry)
                .when(LootItemRandomChanceCondition.randomChance(chance)));
    }

    /**
     * Works like addDrop for the warden's table, but also stamps the dropped heart with a custom
     * name and lore at drop time.
     */
    private static void addWardenHeartDrop(ResourceKey<LootTable> key, LootTable.Builder tableBuilder) {
        Optional<ResourceKey<LootTable>> wardenTable = EntityType.WARDEN.getDefaultLootTable();
        if (wardenTable.isEmpty() || !key.equals(wardenTable.get())) {
            return;
        }
        var loreBuilder = SetLoreFunction.setLore();
        // Lore lines are added in the order wardenHeartLore returns them.
        for (var line : ModItems.wardenHeartLore().lines()) {
            loreBuilder.addLine(line);
        }
        // A fixed 5% chance, with one roll and no count function, so a drop is a single heart.
        tableBuilder.withPool(LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0F))
                .add(LootItem.lootTableItem(ModItems.WARDEN_HEART)
                        .apply(SetComponentsFunction.setComponent(DataComponents.CUSTOM_NAME,
                                ModItems.wardenHeartName()))
                        .apply(loreBuilder))
                .when(LootItemRandomChanceCondition.randomChance(0.05F)));
    }

}
