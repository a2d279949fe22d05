/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package com.elnenor.hzbeautycommonlib.event;

public class LogoutEvent {
}
