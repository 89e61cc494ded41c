/*
 * Server reply holding a return code, message text and Device payload.
 */
package com.allevio.mousi.network.model;

public class ServerResponse {
    public int ret;
    public String message;
    public Device data;
}
