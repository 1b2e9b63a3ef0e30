package com.allano.chori.android.event;

/**
 * A task's work was sent: task lists refresh.
 */
public class TaskFreshEvent {
}
