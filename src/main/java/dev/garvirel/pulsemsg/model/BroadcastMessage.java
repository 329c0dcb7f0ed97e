/*
 * Holds one configured broadcast with its text, optional prefix, permission and click settings,
 * and a countdown that the caller advances with tick to learn when the message is due. Every
 * setting is fixed at construction; only the countdown changes, through tick and resetCountdown.
 * The has* checks treat null and empty strings alike as absent.
 */
package dev.garvirel.pulsemsg.model;

import java.util.List;

public class BroadcastMessage {

    private final String       id;
    private final boolean      enabled;
    private final String       title;
    private final List<String> body;
    private final long         intervalSeconds;
    private final boolean      priority;
    private final String       permission;

    private final String       prefix;

    private final String       clickAction;
    private final String       clickValue;
    private final String       clickHover;

    /**
     * Seconds left before the next send; it can drop to zero or below inside tick before being
     * reset.
     */
    private long secondsUntilNext;

    public BroadcastMessage(final String id, final boolean enabled,
            final String title, final List<String> body,
            final long intervalSeconds, final boolean priority,
            final String permission, final String prefix,
            final String clickAction, final String clickValue, final String clickHover) {
        this.id              = id;
        this.enabled         = enabled;
        this.title           = title;
        this.body            = body;
        this.intervalSeconds = intervalSeconds;
        this.priority        = priority;
        this.permission      = permission;
        this.prefix          = prefix;
        this.clickAction     = clickAction;
        this.clickValue      = clickValue;
        this.clickHover      = clickHover;
        // The first send is due only after one full interval, not at once.
        this.secondsUntilNext = intervalSeconds;
    }

    public String       getId()              { return id; }
    public boolean      isEnabled()          { return enabled; }
    public String       getTitle()           { return title; }
    public List<String> getBody()            { return body; }
    public long         getIntervalSeconds() { return intervalSeconds; }
    public boolean      isPriority()         { return priority; }
    public String       getPermission()      { return permission; }
    public String       getPrefix()          { return prefix; }
    public String       getClickAction()     { return clickAction; }
    public String       getClickValue()      { return clickValue; }
    public String       getClickHover()      { return clickHover; }

    public boolean hasTitle() {
        return title != null && !title.isEmpty();
    }

    /**
     * Needs both an action and a value; hover text is optional and not checked here.
     */
    public boolean hasClick() {
        return clickAction != null && !clickAction.isEmpty()
                && clickValue  != null && !clickValue.isEmpty();
    }

    public boolean hasPermission() {
        return permission != null && !permission.isEmpty();
    }

    public boolean hasPrefix() {
        return prefix != null && !prefix.isEmpty();
    }

    /**
     * Subtracts the elapsed seconds and, once the count is zero or less, restarts at the full
     * interval and reports the message as due. Overshoot is dropped: with interval 60, count 5 and
     * a tick of 10, it fires and restarts at 60, not 55. An interval of zero or less fires on
     * every tick.
     */
    public boolean tick(final long seconds) {
        secondsUntilNext -= seconds;
        if (secondsUntilNext <= 0L) {
            secondsUntilNext = intervalSeconds;
            return true;
        }
        return false;
    }

    /**
     * Restarts the wait from a full interval without sending.
     */
    public void resetCountdown() {
        secondsUntilNext = intervalSeconds;
    }

    public long getSecondsUntilNext() {
        return secondsUntilNext;
    }
}
