/*
 * Receives a request's outcome: success with a message, rejected text, or failure.
 */
package com.allevio.mousi.ui.listener;

public interface INetworkCallback {
    void success(String msg);

    void textIllegal();

    void fail(String msg);
}
