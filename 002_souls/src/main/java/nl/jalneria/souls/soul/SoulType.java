/*
 * Immutable soul kind with an id, a display name and an rgb colour.
 */
package nl.jalneria.souls.soul;

public record SoulType(String id, String displayName, int rgb) {
}
