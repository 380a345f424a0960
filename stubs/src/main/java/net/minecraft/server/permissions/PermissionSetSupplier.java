// Stand-in for Minecraft's PermissionSetSupplier (not served): anything that holds a permission set.
package net.minecraft.server.permissions;

public interface PermissionSetSupplier {
    PermissionSet permissions();
}
