package com.selvoza.typography.utils;

/** Posted on EventBus after new messages are stored; count is the number stored. */
public class PmEvent {
    public int count;
}
