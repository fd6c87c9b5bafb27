/*
 * Immutable pair with public final fields; no unit for start or duration is fixed here.
 */
package org.renrezo.domain;

/** A span of a stream: where it starts and how long it lasts. */
public class Segment {
    public final long start;
    public final long duration;

    public Segment(long start, long duration) {
        this.start = start;
        this.duration = duration;
    }
}
