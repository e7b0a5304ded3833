/*
 * Repurposes a DigitalClock as a countdown. The caller sets an absolute end time in milliseconds.
 * While the view is attached to a window, a Handler-posted runnable recomputes the remaining whole
 * seconds on each second boundary and shows them through formatDuration. The running flag gates
 * the loop: attaching sets it false and runs the first tick, and detaching sets it true, removes
 * pending ticks and unregisters the settings observer. A countdown that reaches zero detaches the
 * view itself, which ends the loop.
 */
package jy.telvaro.activity.store.shoppingcarlistutils;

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

	/**
	 * This field is static, so every instance writes the same value; it holds the whole seconds
	 * left as of the latest tick of any clock.
	 */
	public static long remainingSeconds = 0;
	private Runnable tickRunnable;
	/**
	 * Compared with System.currentTimeMillis, so it must be epoch milliseconds and must be set
	 * before attach; left at 0, the first tick shows 00:00:00 and stops.
	 */
	private long endTime;// 显示时间，毫秒
	/**
	 * When true, tickRunnable does nothing.
	 */
	private boolean running;
	private ClockListener clockListener;
	Calendar calendar;
	private String format;
	private Handler tickHandler;
	private SettingsObserver settingsObserver; // Gets 24/12 hour setting change
												// updates.

	public CustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	public interface ClockListener {

	}

	/**
	 * Takes whole seconds. While the day count is at most 2 (under 259200 s), total hours are
	 * shown, so 90061 s gives "25:01:01". From 3 days on, the day count comes first, followed by
	 * the hours within that day, so 270000 s gives "3天03:00:00".
	 */
	public static Spanned formatDuration(long duration) {
		Spanned style;
		String hour, minute, second, sday;
		StringBuffer sl = new StringBuffer();
		// 24小时的整数倍，比如说：2天算
		if (duration / (60 * 60 * 24) <= 2) {
			hour = String.valueOf(duration / (60 * 60));
			minute = String.valueOf(duration % (60 * 60) / 60);
			second = String.valueOf(duration % (60 * 60) % 60);

			// 补充，只要是两位数即可
			hour = padTwoDigits(hour);
			minute = padTwoDigits(minute);
			second = padTwoDigits(second);

			sl.append(hour);
			sl.append(":");
			sl.append(minute);
			sl.append(":");
			sl.append(second);
			style = Html.fromHtml(sl.toString());
		} else {
			long tempHour = duration % (60 * 60 * 24);
			hour = String.valueOf(tempHour / (60 * 60));
			minute = String.valueOf(tempHour % (60 * 60) / 60);
			second = String.valueOf(tempHour % (60 * 60) % 60);
			sday = String.valueOf(duration / (60 * 60 * 24));

			// 补充，只要是两位数即可
			hour = padTwoDigits(hour);
			minute = padTwoDigits(minute);
			second = padTwoDigits(second);
			sl.append(sday);
			sl.append("天");
			sl.append(hour);
			sl.append(":");
			sl.append(minute);
			sl.append(":");
			sl.append(second);
			style = Html.fromHtml(sl.toString());
		}
		return style;
	}

	/**
	 * 不足两位的，补充为两位
	 */
	private static String padTwoDigits(String string) {

		// Only a one-character string gets a leading zero; a longer one, such as the hour "71", is
		// returned unchanged.
		switch (string.length()) {
		case 2:
			return string;
		case 1:
			string = "0" + string;
			return string;
		}
		return string;
	}

	/**
	 * Chooses "k:mm" when the system is in 24-hour mode and "h:mm aa" otherwise.
	 */
	private void updateFormat() {
		if (get24HourMode()) {
			format = "k:mm";
		} else {
			format = "h:mm aa";
		}

	}

	private void initClock(Context context) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}

		// Unregistered and set to null on detach; onAttachedToWindow registers a new observer only
		// in that null case.
		settingsObserver = new SettingsObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				settingsObserver);

		updateFormat();

	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	@Override
	protected void onAttachedToWindow() {
		// 必须为false，tickRunnable方法才可执行
		running = false;
		super.onAttachedToWindow();

		if (settingsObserver == null) {
			settingsObserver = new SettingsObserver();
			getContext().getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true,
					settingsObserver);
		}

		// A new Handler is made on each attach, on the thread running onAttachedToWindow; detach
		// removes tickRunnable from it.
		tickHandler = new Handler();

		// 初始化ticker
		tickRunnable = new Runnable() {
			public void run() {
				if (!running) {
					// 减去1，获取整秒
					final long nowTime = System.currentTimeMillis() - 1;

					// 剩余时间
					remainingSeconds = endTime - nowTime;

					// 大于等于1s
					remainingSeconds /= 1000;

					// When zero or fewer seconds remain, the view calls onDetachedFromWindow,
					// which sets running to true. The post below still happens once, but that run
					// finds running true and does nothing.
					if (remainingSeconds == 0) {
						setText("00:00:00");// 时间结束
						onDetachedFromWindow();
					} else if (remainingSeconds < 0) {
						setText("00:00:00");// 时间结束
						onDetachedFromWindow();
					} else {
						CharSequence newTime = formatDuration(remainingSeconds);
						setText(newTime);
					}
					invalidate();
					final long systemTime = SystemClock.uptimeMillis();
					// 大于1000的整数倍，开机到现在的时间
					final long tickTime = systemTime + (1000) - systemTime
							% (1000);
					// Posts at the next whole-second boundary of uptime: at 12345 ms the next tick
					// runs at 13000.
					tickHandler.postAtTime(tickRunnable, tickTime);
				}
			}
		};
		// The first tick runs at once, so correct text shows as soon as the view is attached.
		tickRunnable.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = true;
		if (tickHandler != null) {
			tickHandler.removeCallbacks(tickRunnable);
		}
		if (settingsObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(settingsObserver);
			// Set to null so that a later attach registers a new observer.
			settingsObserver = null;
		}
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	/**
	 * Calls updateFormat on any Settings.System change; callbacks arrive on the thread that
	 * constructed it.
	 */
	private class SettingsObserver extends ContentObserver {
		public SettingsObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			updateFormat();
		}
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
