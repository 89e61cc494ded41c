/*
 * Delivers each received message of type T to one callback.
 */
package com.allevio.mousi.ui.listener;

public interface IWebSocketCallback<T> {
    void msgCallback(T msg);
}
