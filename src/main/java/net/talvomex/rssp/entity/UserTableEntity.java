/*
 * Adapts a User and a prebuilt text of its groups into a five-column table row. Only the e-mail
 * column can be edited, and row identity comes from the user alone.
 */
package net.talvomex.rssp.entity;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.entity.dash.User;

public class UserTableEntity implements TableEntity {

    private User user;
    private StringBuffer userGroups;

    public UserTableEntity(User user, StringBuffer userGroups) {
        this.user = user;
        this.userGroups = userGroups;
    }

    public User getUser() {
        return user;
    }

    // columns: id, name, domain, e-mail, groups
    public Object getValue( int column )
    {
        switch (column)
        {
		case 0:
			return user.getId();
		case 1:
			return user.getName();
		case 2:
			return user.getDomain();
		case 3:
			return user.getEmail();
		case 4:
			return userGroups;
		default:
			return null;
        }
    }

    public void setValue( int column, Object value )
    {
        // Writes to any other column are ignored, and the value must be a String or the cast
        // throws.
        if ( column == 3 )
        {
            user.setEmail( (String)value );
        }
    }

    public int getColumnCount() {
        return 5;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserTableEntity)) return false;

        final UserTableEntity userTableEntity = (UserTableEntity) o;

        // The groups text is left out, so rows for the same user are equal whatever groups they
        // show; hashCode follows the same rule.
        if (user != null ? !user.equals(userTableEntity.user) : userTableEntity.user != null) return false;

        return true;
    }

    public int hashCode() {
        return (user != null ? user.hashCode() : 0);
    }
}
