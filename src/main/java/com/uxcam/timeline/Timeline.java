/*
 * One shared timeline instance; stop only clears the running flag, which starts false.
 */
package com.uxcam.timeline;

/**
 * The session's timeline of recorded events.
 */
public class Timeline
{
    private static final Timeline instance = new Timeline();
    public boolean running;

    public static Timeline getInstance()
    {
        return instance;
    }

    public void stop()
    {
        running = false;
    }
}
