// Stand-in for the Baidu speech SDK (com.baidu.speech), which no registry here serves. The cloud
// recogniser ("asr") and the wake-up ("wp") are services that are not rebuilt: each command is
// answered with the status event its listener gets ("asr.start" -> "asr.ready",
// "asr.stop" -> "asr.exit", likewise for "wp"), and nothing is recognised.
package com.baidu.speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final List<EventListener> listeners = new ArrayList<>();

            @Override
            public void registerListener(EventListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String command, String params, byte[] data, int offset, int length) {
                String event = command.endsWith(".start") ? name + ".ready" : name + ".exit";
                for (EventListener listener : listeners) {
                    listener.onEvent(event, "{}", null, 0, 0);
                }
            }
        };
    }
}
