// Stand-in for Facebook's Request: the "me" request answers, on the main looper, the user that the run
// names in system properties facebook.nombres, facebook.apellidos and facebook.correo.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final GraphUserCallback callback;

    private Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    /**
     * The session is ignored; the real SDK sends the Graph request with the session's access
     * token.
     */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    /**
     * Returns void, where the real method returns the running task, and it never fails.
     */
    public void executeAsync() {
        final GraphUser user = new PropertiesUser();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response());
            }
        });
    }

    private static class PropertiesUser implements GraphUser {
        private final Map<String, Object> map = new HashMap<String, Object>();

        PropertiesUser() {
            map.put("first_name", System.getProperty("facebook.nombres"));
            map.put("last_name", System.getProperty("facebook.apellidos"));
            map.put("email", System.getProperty("facebook.correo"));
        }

        @Override
        public String getFirstName() {
            return (String) map.get("first_name");
        }

        @Override
        public String getLastName() {
            return (String) map.get("last_name");
        }

        @Override
        public Map<String, Object> asMap() {
            return map;
        }
    }
}
