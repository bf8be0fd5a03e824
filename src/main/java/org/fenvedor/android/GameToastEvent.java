/*
 * Holds the message text that LoveInterface.toast posts on the default EventBus.
 */
package org.fenvedor.android;

public class GameToastEvent {
    public String text;

    public GameToastEvent(String text) {
        this.text = text;
    }

}
