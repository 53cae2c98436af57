/*
 * Read-only user record filled by Gson through the no-argument constructor; it has no setters, and
 * every field, age included, is a string.
 */
package com.valrorel.app.Objects;

public class User {

    String userId;
    String email;
    String userName;
    String age;
    String userRole;
    String shortDescription;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getAge() {
        return age;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
