/*
 * Month-and-year picker dialog that inflates the creditcarddateslider layout and passes the
 * listener, start time and optional min/max bounds to DateSlider. Its title is kept in step with
 * the chosen time.
 */
package br.com.lorravio.taxi.taximachine.util.DateSlider;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;

import java.util.Calendar;

public class CreditCardDateSlider extends DateSlider {

    public CreditCardDateSlider(Context context, OnDateSetListener callBack, Calendar calendar, Calendar minDate, Calendar maxDate) {
        super(context, R.layout.creditcarddateslider, callBack, calendar, minDate, maxDate);
    }

    @Override
    protected void setTitle() {
        if (mTitleText != null) {
            Calendar calendar = getTime();
            // %tB and %tY both read the same Calendar, giving the full month name and the
            // four-digit year in the default locale after the localized title text.
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + String.format(": %tB %tY", calendar, calendar));
        }
    }

    public CreditCardDateSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
        super(context, R.layout.creditcarddateslider, callBack, calendar);
    }

}
