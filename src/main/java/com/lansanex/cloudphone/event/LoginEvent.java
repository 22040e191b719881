package com.lansanex.cloudphone.event;

/**
 * Posted when the user logs in or out; identifier tells which screen asked for the login.
 */
public class LoginEvent {

    private final boolean login;

    private final String identifier;

    public LoginEvent(boolean login) {
        this(login, "");
    }

    public LoginEvent(boolean login, String identifier) {
        this.login = login;
        this.identifier = identifier;
    }

    public boolean isLogin() {
        return login;
    }

    public String getIdentifier() {
        return identifier;
    }
}
