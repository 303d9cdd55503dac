/*
 * Cell states for a permission: none, set directly, set by all children, or by some.
 */
package net.talvomex.rssp.console.properties;

public enum GroupPermissionsTreeTableValueEnum {

	NONE, SET_AT_THIS_NODE, SET_BY_CHILD_NODE, SOME_SET_BY_CHILD_NODE;
}
