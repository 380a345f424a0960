// Stand-in for Fabric API's AttachmentType (not served): an attachment id with its save codec.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
	Identifier identifier();

	Codec<A> persistenceCodec();

	default boolean isPersistent() { return persistenceCodec() != null; }
}
