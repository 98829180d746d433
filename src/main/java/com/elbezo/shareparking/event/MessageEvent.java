/*
 * Carries one int, type, from a poster to its subscribers, which act on that value.
 */
package com.elbezo.shareparking.event;

/**
 * EventBus message; type tells the subscribers what happened.
 */
public class MessageEvent {

    public int type;

    public MessageEvent(int type) {
        this.type = type;
    }
}
