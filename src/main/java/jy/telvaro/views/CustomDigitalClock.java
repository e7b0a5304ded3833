/*
 * Countdown display built on DigitalClock. Once attached, it ticks on each whole second and shows
 * the seconds left until endTime as hh:mm:ss, with a day-count prefix beyond two days, then stops
 * at zero. endTime must be set in epoch milliseconds before attach. The listener is called in the
 * tick that lands exactly five minutes before the end, and the latest remaining value goes to a
 * static field.
 */
package jy.telvaro.views;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class CustomDigitalClock extends DigitalClock {

    Calendar calendar;
    private String timeFormat;
    /**
     * Countdown target, in System.currentTimeMillis() milliseconds.
     */
    private long endTime;
    private boolean stopped;
    private Handler handler;
    private Runnable ticker;
    private SettingsObserver settingsObserver;
    private ClockListener clockListener;

    /**
     * Static, so every instance writes to the same value: the last remaining seconds computed by
     * any clock.
     */
    public static long remainingSeconds = 0;

    public CustomDigitalClock(Context context) {
        super(context);
        init(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static Spanned formatDuration(final long seconds) {
        String days, hours, minutes, secs;
        StringBuffer stringBuffer = new StringBuffer();
        long day = 60 * 60 * 24;
        long hour = 60 * 60;
        long minute = 60;
        // Up to two whole days (below 259200 s) hours are not split into days: 180000 s gives
        // 50:00:00, while 259200 s gives 3天00:00:00.
        if (seconds / day <= 2) {
            hours = String.valueOf((long) (seconds / hour));
            minutes = String.valueOf((long) (seconds % hour / minute));
            secs = String.valueOf((long) (seconds % hour % minute));
            hours = padTwoDigits(hours);
            minutes = padTwoDigits(minutes);
            secs = padTwoDigits(secs);
            stringBuffer.append(hours).append(":").append(minutes).append(":").append(secs);

            return Html.fromHtml(stringBuffer.toString());
        } else {
            hours = String.valueOf((long) (seconds % day / hour));
            minutes = String.valueOf((long) (seconds % day % hour / minute));
            secs = String.valueOf((long) (seconds % day % hour % minute));
            days = String.valueOf((long) (seconds / day));
            hours = padTwoDigits(hours);
            minutes = padTwoDigits(minutes);
            secs = padTwoDigits(secs);
            stringBuffer.append(days).append("天").append(hours).append(":").append(minutes).append(":")
                    .append(secs);
            return Html.fromHtml(stringBuffer.toString());
        }
    }

    /**
     * Left-pads one-character values with a zero; longer values, such as 50 hours, pass through
     * unchanged.
     */
    private static String padTwoDigits(String hours) {
        switch (hours.length()) {
            case 1:
                return "0" + hours;
        }
        return hours;
    }

    private void updateTimeFormat() {
        if (get24HourMode()) {
            timeFormat = "k:mm";
        } else {
            timeFormat = "h:mm aa";
        }
    }

    private void init(final Context context) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        settingsObserver = new SettingsObserver();
        updateTimeFormat();
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        // Reset here so that a clock attached again after a detach ticks again.
        stopped = false;
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                settingsObserver);
        handler = new Handler();
        ticker = new Runnable() {
            @Override
            public void run() {
                if (stopped)
                    return;
                long c = System.currentTimeMillis() - 1l;
                // 距结束还剩5分钟时通知监听者
                if (c / 1000 == endTime / 1000 - 300 && clockListener != null) {
                    clockListener.onNearEnd();
                }
                // Integer division truncates: 1999 ms left shows as 1 s, and anything under 1000
                // ms becomes 0, which ends the countdown.
                remainingSeconds = endTime - c;
                remainingSeconds /= 1000;
                if (remainingSeconds == 0) {
                    setText("00:00:00");
                    // onDetachedFromWindow sets stopped, removes the pending tick and unregisters
                    // the observer. The tick is still rescheduled below, but the stopped check
                    // makes that run return at once.
                    onDetachedFromWindow();
                } else if (remainingSeconds < 0) {
                    setText("00:00:00");
                    onDetachedFromWindow();
                } else {
                    setText(formatDuration(remainingSeconds));
                }
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Schedules the next tick on the next whole second of uptime: when now is 12345
                // ms, next is 13000.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }
        };
        // The first tick runs synchronously, so the text is set as soon as the view is attached.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopped = true;
        handler.removeCallbacks(ticker);
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateTimeFormat();
        }
    }

    public interface ClockListener {
        void onNearEnd();
    }

    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }
}
