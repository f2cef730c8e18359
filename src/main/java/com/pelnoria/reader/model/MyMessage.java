package com.pelnoria.reader.model;

/**
 * EventBus event carrying a single action string, e.g. "com.css.buy".
 */
public class MyMessage {
    private String message;

    public MyMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
