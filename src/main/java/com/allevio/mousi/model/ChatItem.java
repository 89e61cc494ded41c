/*
 * Holds one chat row: an int type, its text and an image URL.
 */
package com.allevio.mousi.model;

public class ChatItem {
    public int type;
    public String context;
    public String imageUrl;
    public ChatItem(int type, String context, String imageUrl){
        this.type=type;
        this.context=context;
        this.imageUrl=imageUrl;
    }
}
