/*
 * Shows the time left until a parsed end instant as four zero-padded fields: days, hours, minutes
 * and seconds. setDate parses the text into endMillis and draws at once, and the tick Runnable
 * then reposts itself every second until nothing is left. endMillis starts at -1, so attaching the
 * view before any setDate draws nothing. onAttachedToWindow restarts the ticking and
 * onDetachedFromWindow cancels it.
 */
package com.obvivia.vehicledunia.util.countDown;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivia.vehicledunia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Countdown to an auction's end: days, hours, minutes and seconds left, refreshed every second
 * while the view is attached. It stops at zero. Attributes text_color and text_size style the
 * numbers.
 */
public class Counter extends LinearLayout {
    /**
     * The four inflated fields are kept in the same order as the parts array built by tick, so
     * index i of one matches index i of the other.
     */
    private final TextView[] values = new TextView[4];
    private String date;
    /**
     * -1 means no date has been set yet. A date that does not parse sets 0, which counts as
     * already past.
     */
    private long endMillis = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Negative remainders are clamped to zero before the integer division, so a past end
            // shows all zeros and stops. For 90,061,500 ms left: 90,061 s gives 1 day, 25 % 24 = 1
            // hour, 1501 % 60 = 1 minute and 1 second.
            long left = Math.max(0, endMillis - System.currentTimeMillis()) / 1000;
            long[] parts = {left / 86400, left / 3600 % 24, left / 60 % 60, left % 60};
            for (int i = 0; i < values.length; i++) {
                // %02d pads to at least two digits, so 100 days or more shows three.
                // Locale.ENGLISH keeps the digits Western whatever the device locale is.
                values[i].setText(String.format(Locale.ENGLISH, "%02d", parts[i]));
            }
            // Any pending copy is dropped first. Otherwise a run triggered by setDate or attach
            // while a tick is queued would start a second chain, and the fields would tick twice a
            // second.
            removeCallbacks(this);
            if (left > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public Counter(Context context) {
        this(context, null);
    }

    public Counter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this layout as the parent with attach true puts the inflated children under it,
        // so the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.timer, this, true);
        values[0] = findViewById(R.id.tv_day);
        values[1] = findViewById(R.id.tv_hour);
        values[2] = findViewById(R.id.tv_minute);
        values[3] = findViewById(R.id.tv_second);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Counter);
        for (TextView value : values) {
            if (a.hasValue(R.styleable.Counter_text_color)) {
                value.setTextColor(a.getColor(R.styleable.Counter_text_color, 0));
            }
            if (a.hasValue(R.styleable.Counter_text_size)) {
                // getDimension already returns pixels, hence the pixel unit. The one-argument
                // setTextSize would treat the number as scaled pixels and enlarge it again.
                value.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.Counter_text_size, 0));
            }
        }
        a.recycle();
    }

    /**
     * End of the countdown as "yyyy-MM-ddTHH:mm:ss" in the device's time zone. Text that does not
     * parse shows zeros.
     */
    public void setDate(String date) {
        this.date = date;
        try {
            endMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            endMillis = 0;
        }
        // The fields are drawn at once instead of a second later, and the repost chain starts if
        // time remains.
        tick.run();
    }

    /**
     * The text given to setDate, null before it.
     */
    public String getDate() {
        return date;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The remainder is recomputed from the clock on every attach, so time spent detached still
        // counts down in the display.
        if (endMillis >= 0) {
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the queued tick stops a detached view from updating.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
