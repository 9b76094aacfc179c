/*
 * A small stand-in for AndroidEventBus (org.simple.eventbus), written for this project: the library
 * is not served by Maven. It holds only what the demo app uses.
 */
package org.simple.eventbus;

/**
 * The thread a subscriber method is called on.
 */
public enum ThreadMode {
    /** On the main (UI) thread: at once when posted from it, otherwise through the main looper. */
    MAIN,
    /** On the thread that posts the event. */
    POST
}
