// Stand-in for Minecraft's PermissionProviderCheck (not served): a command requirement from a permission check.
package net.minecraft.server.permissions;

import java.util.function.Predicate;

public record PermissionProviderCheck<T extends PermissionSetSupplier>(PermissionCheck test) implements Predicate<T> {
    @Override
    public boolean test(T source) {
        return test.check(source.permissions());
    }
}
