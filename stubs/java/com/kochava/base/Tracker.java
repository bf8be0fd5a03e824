// Stand-in for Kochava's Tracker: records each event it is sent in the log under the tag "Tracker".
package com.kochava.base;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    /**
     * This only writes to the log, whereas Kochava queues the event and sends it to its servers.
     */
    public static void sendEvent(Event event) {
        Log.i("Tracker", event.type + " " + event.data);
    }

    public static class Event {
        private final int type;
        private final Map<String, Object> data = new LinkedHashMap<>();

        public Event(int type) {
            this.type = type;
        }

        public Event setPrice(double price) {
            data.put("price", price);
            return this;
        }

        public Event setCurrency(String currency) {
            data.put("currency", currency);
            return this;
        }

        public Event setName(String name) {
            data.put("name", name);
            return this;
        }

        public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
            data.put("receipt", receiptData);
            data.put("signature", receiptSignature);
            return this;
        }
    }
}
