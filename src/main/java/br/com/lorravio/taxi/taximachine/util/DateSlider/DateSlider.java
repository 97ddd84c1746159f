/*
 * Shows a dialog that onCreate builds as a vertical stack of a title line, the caller's layout and
 * an OK button. The constructor clamps a copy of the initial date into the optional min/max range.
 * The OK button hands the listener a further copy of that date and then dismisses the dialog.
 */
package br.com.lorravio.taxi.taximachine.util.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Diálogo de escolha de data: título, o layout dado e o botão OK, que entrega a data ao listener.
 */
public class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    protected TextView mTitleText;
    private final int layoutID;
    private final OnDateSetListener onDateSetListener;
    private Calendar time;

    public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime) {
        this(context, layoutID, l, initialTime, null, null);
    }

    public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
        super(context);
        this.layoutID = layoutID;
        this.onDateSetListener = l;
        // Clamping works on clones, so the caller's Calendars are never changed; an initial date
        // before minTime becomes a copy of minTime, and if minTime is after maxTime the max check
        // runs last and wins.
        time = (Calendar) initialTime.clone();
        if (minTime != null && time.before(minTime)) {
            time = (Calendar) minTime.clone();
        }
        if (maxTime != null && time.after(maxTime)) {
            time = (Calendar) maxTime.clone();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleText = new TextView(getContext());
        root.addView(mTitleText);
        root.addView(getLayoutInflater().inflate(layoutID, root, false));
        Button btnOk = new Button(getContext());
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(DateSlider.this, getTime());
                }
                dismiss();
            }
        });
        root.addView(btnOk);
        setContentView(root);
        setTitle();
    }

    /**
     * Returns a clone, so the listener cannot change the stored date through the Calendar it
     * receives.
     */
    protected Calendar getTime() {
        return (Calendar) time.clone();
    }

    protected void setTitle() {
        // mTitleText is null until onCreate runs, so an earlier call does nothing; the date uses
        // the default locale's date format.
        if (mTitleText != null) {
            mTitleText.setText(DateFormat.getDateInstance().format(getTime().getTime()));
        }
    }
}
