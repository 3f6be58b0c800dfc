/*
 * Represents a time of day as an hour and a minute, convertible to and from minutes since
 * midnight, the form the SDK time slots use. It can be formatted as 24-hour HH:mm text, sent
 * through a Parcel as two ints and compared by value.
 */
package com.component.kinetic.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.component.kinetic.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Time implements Parcelable {
    private static final int     HOUR_IN_MINUTES = 60;
    /**
     * Created once with the locale in effect when the class loads, and shared by every format
     * call.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private final int hour;
    private final int minute;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public Time(Time otherTime) {
        this.hour = otherTime.hour;
        this.minute = otherTime.minute;
    }

    /**
     * For 510 minutes, hour is 8 and minute is 30. No range check is made, so 1500 gives hour 25.
     */
    public Time(int minutesOfDay) {
        this.hour = minutesOfDay / HOUR_IN_MINUTES;
        this.minute = minutesOfDay % HOUR_IN_MINUTES;
    }

    private Time(Parcel in) {
        this.hour = in.readInt();
        this.minute = in.readInt();
    }

    /**
     * A null time is shown as the not_set string instead of a clock time. Only the hour and minute
     * of the current Calendar are changed, and the pattern prints only those.
     */
    public static String format(Context context, Time time) {
        String formattedTime;
        if (time != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
            calendar.set(Calendar.MINUTE, time.getMinute());
            formattedTime = TIME_FORMAT.format(calendar.getTime());
        } else {
            formattedTime = context.getString(R.string.not_set);
        }
        return formattedTime;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMinutesOfDay() {
        // Inverse of the minutes constructor, for example 8:30 gives 510.
        return this.hour * HOUR_IN_MINUTES + this.minute;
    }

    public static final Creator<Time> CREATOR = new Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel in) {
            return new Time(in);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads hour and then minute, so this write order must match it.
        dest.writeInt(hour);
        dest.writeInt(minute);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Time time = (Time) o;

        return hour == time.hour && minute == time.minute;

    }

    @Override
    public int hashCode() {
        // Equal times have equal minutes of day, which keeps hashCode consistent with equals.
        return getMinutesOfDay();
    }
}
