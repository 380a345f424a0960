// Stand-in for Minecraft's PermissionCheck (not served): a test on a permission set, as command requirements use.
package net.minecraft.server.permissions;

public interface PermissionCheck {
    boolean check(PermissionSet permissions);

    record AlwaysPass() implements PermissionCheck {
        @Override
        public boolean check(PermissionSet permissions) {
            return true;
        }
    }

    record Require(Permission permission) implements PermissionCheck {
        @Override
        public boolean check(PermissionSet permissions) {
            return permissions.hasPermission(permission);
        }
    }
}
