// Stand-in for Minecraft's AttributeInstance (not served): a base value and modifiers by id; the value is computed the game's way.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
	private final Holder<Attribute> attribute;
	private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
	private double baseValue;

	public AttributeInstance(Holder<Attribute> attribute) {
		this.attribute = attribute;
		this.baseValue = attribute.value().getDefaultValue();
	}

	public Holder<Attribute> getAttribute() { return attribute; }
	public double getBaseValue() { return baseValue; }
	public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

	public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }
	public AttributeModifier getModifier(Identifier id) { return modifiers.get(id); }
	public boolean hasModifier(Identifier id) { return modifiers.containsKey(id); }

	/**
	 * Unlike Minecraft, this stub does not keep permanent modifiers apart from transient ones.
	 */
	public void addPermanentModifier(AttributeModifier modifier) { addModifier(modifier); }

	private void addModifier(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
	}

	public boolean removeModifier(Identifier id) { return modifiers.remove(id) != null; }

	/** base + additions, times (1 + the base multipliers), times each (1 + total multiplier), clamped to the attribute's range. */
	public double getValue() {
		double value = baseValue;
		for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
		double result = value;
		for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
		for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
		return attribute.value().sanitizeValue(result);
	}
}
