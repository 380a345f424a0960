// Stand-in for Fabric API's AttachmentType (not served): an attachment id with its save codec and initializer.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
	Identifier identifier();

	Codec<A> persistenceCodec();

	Supplier<A> initializer();

	default boolean isPersistent() { return persistenceCodec() != null; }
}
