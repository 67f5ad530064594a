// Stand-in for the Facebook SDK (a sign-in service, not served): the profile of the logged-in
// user, made from the login screen's answer.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String middleName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Only sets a static field; the SDK's setCurrentProfile also caches the profile and broadcasts
     * the change.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getMiddleName() { return middleName; }
    public String getLastName() { return lastName; }
    public String getName() { return name; }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.GRAPH_URL + id + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
