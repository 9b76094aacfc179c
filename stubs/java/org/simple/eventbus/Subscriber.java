/*
 * A small stand-in for AndroidEventBus (org.simple.eventbus), written for this project: the library
 * is not served by Maven. It holds only what the demo app uses.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a registered object as a receiver of the events posted with {@link #tag()}.
 * The method takes one parameter; it receives an event when the event is an instance of that
 * parameter's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

    String tag();

    ThreadMode mode() default ThreadMode.MAIN;
}
