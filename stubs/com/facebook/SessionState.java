// Stand-in for Facebook's SessionState: the states the stand-in Session passes through.
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED_LOGIN_FAILED;

    /**
     * The real enum also counts OPENED_TOKEN_UPDATED.
     */
    public boolean isOpened() {
        return this == OPENED;
    }
}
