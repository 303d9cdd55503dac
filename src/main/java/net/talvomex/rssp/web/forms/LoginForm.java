package net.talvomex.rssp.web.forms;

import org.apache.struts.action.ActionForm;

/**
 * The login form of the web console: user name and password.
 */
public class LoginForm extends ActionForm {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
