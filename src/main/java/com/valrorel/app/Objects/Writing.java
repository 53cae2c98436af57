/*
 * Pairs a username with a piece of text, each read and replaced through its own getter and setter.
 */
package com.valrorel.app.Objects;

public class Writing {

    String username;
    String writing;

    /**
     * Leaves both fields null until the setters run.
     */
    public Writing() {
    }

    public Writing(String username, String writing) {
        this.username = username;
        this.writing = writing;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWriting() {
        return writing;
    }

    public void setWriting(String writing) {
        this.writing = writing;
    }
}
