// Stand-in for Facebook's GraphUser: the user fields the app reads.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getFirstName();

    String getLastName();

    Map<String, Object> asMap();
}
