/*
 * Event object holding one string payload passed to its constructor.
 */
package cn.garmevio.event;

public class HomeResEvent {

    private String payload;

    public HomeResEvent(String payload) {
        this.payload = payload;
    }
}
