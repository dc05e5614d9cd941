package com.selvoza.typography.utils;

/** One message from the server, as stored by Database. */
public class MessageModel {
    public int id;
    public int timeLife;
    public int like;
    public int view;
    public int state;
    public String title;
    public String body;
    public String link;
    public String linkTitle;
    public String imageUrl;
    public String createTime;
}
