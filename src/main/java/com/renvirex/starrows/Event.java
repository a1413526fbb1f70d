/*
 * Abstract timed event: a timer, an elapsed-time counter and an action() hook.
 */
package com.renvirex.starrows;

public abstract class Event {
    public float timeElasped = 0;
    public float timer;

    public Event() {}

    public Event(float timer) {
        this.timer = timer;
    }

    public abstract void action();
}
