package com.dh.traceping.tools.task;

/**
 * How urgent a queued network trace is: DEFAULT runs before LOW.
 */
public enum TaskPriority {
	DEFAULT,
	LOW
}
