/*
 * Immutable slot description: a display label plus the start and end times that bound it.
 */
package br.com.lorravio.taxi.taximachine.util.DateSlider;

public class TimeObject {
    final public CharSequence text;
    final public long startTime;
    final public long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
