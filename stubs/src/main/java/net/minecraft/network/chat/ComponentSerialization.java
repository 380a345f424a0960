// Stand-in for Minecraft's ComponentSerialization (not served): the component codec (text or translate, style, extra siblings); a bare string is plain text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
	private ComponentSerialization() {
	}

	public static final Codec<Component> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(Component c, DynamicOps<T> ops, T prefix) {
			List<Pair<T, T>> fields = new ArrayList<>();
			// The fallback is neither written nor read here, unlike the game's codec, which keeps
			// it in a "fallback" field.
			if (c.getContents() instanceof TranslatableContents t) {
				fields.add(Pair.of(ops.createString("translate"), ops.createString(t.key())));
				if (t.args().length > 0) {
					List<T> with = new ArrayList<>();
					for (Object a : t.args()) {
						Component arg = a instanceof Component ca ? ca : Component.literal(String.valueOf(a));
						with.add(encodeStart(ops, arg).getOrThrow());
					}
					fields.add(Pair.of(ops.createString("with"), ops.createList(with.stream())));
				}
			} else {
				fields.add(Pair.of(ops.createString("text"), ops.createString(c.getContents().text())));
			}
			Style s = c.getStyle();
			if (s.getColor() != null) fields.add(Pair.of(ops.createString("color"), ops.createString(s.getColor().serialize())));
			if (s.bold() != null) fields.add(Pair.of(ops.createString("bold"), ops.createBoolean(s.bold())));
			if (s.italic() != null) fields.add(Pair.of(ops.createString("italic"), ops.createBoolean(s.italic())));
			if (!c.getSiblings().isEmpty()) {
				List<T> extra = new ArrayList<>();
				for (Component sib : c.getSiblings()) extra.add(encodeStart(ops, sib).getOrThrow());
				fields.add(Pair.of(ops.createString("extra"), ops.createList(extra.stream())));
			}
			return DataResult.success(ops.createMap(fields.stream()));
		}

		@Override
		public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
			DataResult<String> plain = ops.getStringValue(input);
			if (plain.isSuccess()) return DataResult.success(Pair.of(Component.literal(plain.getOrThrow()), ops.empty()));
			return ops.getMap(input).flatMap(map -> {
				MutableComponent c;
				String key = str(ops, map, "translate");
				if (key != null) {
					List<Object> args = new ArrayList<>();
					for (T a : list(ops, map, "with")) args.add(parse(ops, a).getOrThrow());
					c = MutableComponent.create(new TranslatableContents(key, null, args.toArray()));
				} else {
					String text = str(ops, map, "text");
					c = MutableComponent.create(new PlainTextContents(text == null ? "" : text));
				}
				Style style = Style.EMPTY;
				String color = str(ops, map, "color");
				if (color != null) style = style.withColor(TextColor.parseColor(color));
				if (map.get("bold") != null) style = style.withBold(ops.getBooleanValue(map.get("bold")).getOrThrow());
				if (map.get("italic") != null) style = style.withItalic(ops.getBooleanValue(map.get("italic")).getOrThrow());
				c.setStyle(style);
				for (T e : list(ops, map, "extra")) c.append(parse(ops, e).getOrThrow());
				return DataResult.success(Pair.of((Component) c, ops.empty()));
			});
		}

		private <T> String str(DynamicOps<T> ops, MapLike<T> map, String key) {
			T v = map.get(key);
			return v == null ? null : ops.getStringValue(v).result().orElse(null);
		}

		private <T> List<T> list(DynamicOps<T> ops, MapLike<T> map, String key) {
			T v = map.get(key);
			return v == null ? List.of() : ops.getStream(v).result().map(Stream::toList).orElse(List.of());
		}
	};
}
