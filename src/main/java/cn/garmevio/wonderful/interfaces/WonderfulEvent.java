/*
 * Empty marker events posted on EventBus to announce that ad or switch data has changed.
 */
package cn.garmevio.wonderful.interfaces;

public interface WonderfulEvent {
    class getAdData {
    }

    class getSwitch {
    }
}
