/*
 * Plain string record of one notification as Gson reads it from a notifications reply, with a
 * no-argument constructor and a getter and setter for each field.
 */
package com.valrorel.app.Objects;

public class Notification {

    String id;
    String userId;
    /**
     * NotificationsAdapter opens a profile on tap only when this is non-null.
     */
    String otherUserId;
    String title;
    String text;
    /**
     * NotificationsAdapter loads it as a circle only when it is non-null and non-empty, and also
     * passes it on as the profile image.
     */
    String picture;
    String data;
    String action;
    String type;
    /**
     * Shown as-is in the row; it is never parsed.
     */
    String createdAt;
    /**
     * NotificationsAdapter treats the empty string as unread and calls equals on this value, so it
     * expects a non-null value.
     */
    String dismissedAt;

    public Notification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDismissedAt() {
        return dismissedAt;
    }

    public void setDismissedAt(String dismissedAt) {
        this.dismissedAt = dismissedAt;
    }
}
