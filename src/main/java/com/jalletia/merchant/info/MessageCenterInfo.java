/*
 * Holds one message-center entry, with each value a string behind a plain getter and setter.
 */
package com.jalletia.merchant.info;

/**
 * 消息
 */
public class MessageCenterInfo {
    /**
     * Kept as the received text, with no date parsing.
     */
    private String createdDate;
    private String id;
    /**
     * A string rather than a boolean, so callers compare text to tell read from unread.
     */
    private String isRead;
    private String message;
    private String type;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
