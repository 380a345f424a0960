/*
 * Hooks into Fabric's data generation entrypoint, but its callback is empty and adds no data
 * providers to the generator.
 */
package nl.jalneria.souls;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class SoulsDataGenerator implements DataGeneratorEntrypoint {

	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {}
}
