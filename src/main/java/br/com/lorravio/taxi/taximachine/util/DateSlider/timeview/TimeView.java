/*
 * Contract for a view showing one time slot: its label, its start/end range, copying values from a
 * TimeObject or another view, and an out-of-bounds flag.
 */
package br.com.lorravio.taxi.taximachine.util.DateSlider.timeview;

import br.com.lorravio.taxi.taximachine.util.DateSlider.TimeObject;

public interface TimeView {
    String getTimeText();
    long getStartTime();
    long getEndTime();
    boolean isOutOfBounds();

    void setVals(TimeObject o);

    void setVals(TimeView view);

    void setOutOfBounds(boolean b);
}
