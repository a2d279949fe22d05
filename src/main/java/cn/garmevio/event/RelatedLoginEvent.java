/*
 * Holds two empty nested classes that carry no fields or state.
 */
package cn.garmevio.event;

public interface RelatedLoginEvent {
    class LoginSuccess {

    }

    class HasRedDot {
    }
}
