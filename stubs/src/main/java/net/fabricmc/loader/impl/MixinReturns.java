// Stand-in for Fabric Loader's mixin weaving (not served): the loader has the Mixin library weave the mixins that each
// mod's configs list into the game's classes as they load. The stand-in weaves nothing; a game member whose job shows
// what the mods' mixins do there returns through atReturn, which runs the @Inject handlers placed at its RETURN as the
// woven code would, each on a fresh mixin instance (so only handlers that do not read their target as this).
package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class MixinReturns {
	private static List<Class<?>> mixins;

	private MixinReturns() {}

	/**
	 * The value the method returns once its RETURN handlers ran: each @Inject handler for a method of this name whose
	 * parameters take these arguments and a CallbackInfoReturnable (the target class is not compared).
	 */
	public static <R> R atReturn(String method, R value, Object... args) {
		for (Class<?> mixin : mixins()) {
			for (Method m : mixin.getDeclaredMethods()) {
				Inject inject = m.getAnnotation(Inject.class);
				if (inject == null || !takes(m, args) || !inject.at()[0].value().equals("RETURN")
						|| Arrays.stream(inject.method()).noneMatch(t -> t.equals(method) || t.startsWith(method + "("))) continue;
				CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, true, value);
				Object[] call = Arrays.copyOf(args, args.length + 1);
				call[args.length] = cir;
				try {
					m.setAccessible(true);
					m.invoke(Modifier.isStatic(m.getModifiers()) ? null : mixin.getDeclaredConstructor().newInstance(), call);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Mixin handler " + mixin.getName() + "." + m.getName() + " failed", e);
				}
				value = cir.getReturnValue();
			}
		}
		return value;
	}

	private static boolean takes(Method m, Object[] args) {
		Class<?>[] params = m.getParameterTypes();
		if (params.length != args.length + 1 || params[args.length] != CallbackInfoReturnable.class) return false;
		for (int i = 0; i < args.length; i++) if (!params[i].isInstance(args[i])) return false;
		return true;
	}

	/** The classes of the mixin configs that the fabric.mod.json files on the class path name (read once). */
	private static synchronized List<Class<?>> mixins() {
		if (mixins != null) return mixins;
		List<Class<?>> found = new ArrayList<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			for (JsonObject json : net.fabricmc.loader.api.FabricLoader.getInstance().modFiles()) {
				if (!json.has("mixins")) continue;
				for (JsonElement c : json.getAsJsonArray("mixins")) {
					JsonObject config = read(loader.getResource(c.isJsonObject() ? c.getAsJsonObject().get("config").getAsString() : c.getAsString()));
					for (String side : List.of("mixins", "client", "server")) {
						if (!config.has(side)) continue;
						for (JsonElement name : config.getAsJsonArray(side)) {
							found.add(Class.forName(config.get("package").getAsString() + "." + name.getAsString(), false, loader));
						}
					}
				}
			}
		} catch (java.io.IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Could not read the mixin configs", e);
		}
		return mixins = found;
	}

	private static JsonObject read(URL url) throws java.io.IOException {
		try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}
}
