package net.talvomex.rssp.console.properties;

/**
 * Content of one permission cell of the group permissions tree table: the cell's state and
 * whether it comes from a parent group (inherited cells cannot be toggled).
 */
public class GroupPermissionsTreeTableValue {

	private boolean inherited;
	private GroupPermissionsTreeTableValueEnum value;

	public GroupPermissionsTreeTableValue(boolean inherited, GroupPermissionsTreeTableValueEnum value) {
		this.inherited = inherited;
		this.value = value;
	}

	public boolean isInherited() {
		return inherited;
	}

	public GroupPermissionsTreeTableValueEnum getValue() {
		return value;
	}
}
