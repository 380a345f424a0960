// Stand-in for Fabric API's AttachmentRegistry (not served): builds and keeps attachment types by id.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new HashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> create(Identifier id) { return create(id, b -> { }); }

	public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> configure) {
		Builder<A> builder = new Builder<>();
		configure.accept(builder);
		return builder.buildAndRegister(id);
	}

	public static <A> AttachmentType<A> createPersistent(Identifier id, Codec<A> codec) {
		return create(id, b -> b.persistent(codec));
	}

	public static final class Builder<A> {
		private Codec<A> codec;

		public Builder<A> persistent(Codec<A> codec) { this.codec = codec; return this; }

		/**
		 * Both arguments are ignored, so nothing is ever synced to players; Fabric API sends the
		 * attachment to each player the predicate accepts.
		 */
		public Builder<A> syncWith(StreamCodec<?, A> streamCodec, AttachmentSyncPredicate predicate) { return this; }

		public AttachmentType<A> buildAndRegister(Identifier id) {
			Codec<A> c = codec;
			AttachmentType<A> type = new AttachmentType<>() {
				@Override public Identifier identifier() { return id; }
				@Override public Codec<A> persistenceCodec() { return c; }
				@Override public String toString() { return "AttachmentType[" + id + "]"; }
			};
			if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Duplicate attachment type " + id);
			return type;
		}
	}
}
