// Stand-in for Facebook's Session: opens when the run names a signed-in user (system property
// facebook.correo); otherwise the login fails and nothing is called.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    private static Session activeSession;
    private SessionState state = SessionState.CREATED;

    private Session() {
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Calls back synchronously before returning and ignores the activity and permissions; the real
     * SDK runs a login flow and reports later.
     */
    public void openForRead(OpenRequest request) {
        String correo = System.getProperty("facebook.correo");
        if (correo == null || correo.isEmpty()) {
            state = SessionState.CLOSED_LOGIN_FAILED;
            return;
        }
        state = SessionState.OPENED;
        if (request.callback != null) {
            request.callback.call(this, state, null);
        }
    }

    /**
     * Always false here; the real method returns true when it handled the login result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
