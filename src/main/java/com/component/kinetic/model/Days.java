/*
 * Holds a set of weekdays in two matching forms. One is a bitmask with Monday at bit 0 through
 * Sunday at bit 6, and the other is a seven-element boolean array in the same order as DAYS. Each
 * constructor fills both forms from one input, and no method changes them afterwards, so equality
 * and hashing compare only the mask. The mask is also what goes into a Parcel and, through
 * TimeSlot, into the SDK days mask.
 */
package com.component.kinetic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Days implements Parcelable {

    public static final int MONDAY    = 1;
    private static final int TUESDAY   = 1 << 1;
    public static final int WEDNESDAY = 1 << 2;
    private static final int THURSDAY  = 1 << 3;
    public static final int FRIDAY    = 1 << 4;
    private static final int SATURDAY  = 1 << 5;
    private static final int SUNDAY    = 1 << 6;

    /**
     * Index i here matches index i of the boolean array, which is how the constructors convert
     * between the two forms.
     */
    public static final int[] DAYS = new int[]{MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};

    /**
     * 0b1111111 is 127, the seven low bits set, one per day.
     */
    private static final Days ALL_DAYS = new Days(0b1111111);

    private final boolean[] selectedBooleans = new boolean[DAYS.length];
    private int selectedInt;

    public Days(int selectedInt) {
        this.selectedInt = selectedInt;
        // For mask 0b0000101 (5), the Monday and Wednesday entries become true and the other five
        // become false.
        for (int i = 0; i < DAYS.length; i++) {
            selectedBooleans[i] = isDaySelected(DAYS[i]);
        }
    }

    public Days(boolean[] selectedBooleans) {
        // Arrays of any other length than seven are rejected, since each index i maps to DAYS[i].
        if (selectedBooleans.length != this.selectedBooleans.length) {
            throw new IllegalArgumentException();
        }

        System.arraycopy(selectedBooleans, 0, this.selectedBooleans, 0, selectedBooleans.length);

        selectedInt = 0;
        for (int i = 0; i < selectedBooleans.length; i++) {
            if (selectedBooleans[i]) {
                selectedInt |= DAYS[i];
            }
        }
    }

    public Days(Days other) {
        this(other.getSelectedAsInt());
    }


    private Days(Parcel in) {
        this(in.readInt());
    }

    public static Days allDays() {
        return ALL_DAYS;
    }

    public boolean[] getSelectedAsBooleans() {
        return selectedBooleans;
    }

    public int getSelectedAsInt() {
        return selectedInt;
    }

    public boolean areAllDaysSelected() {
        // Compares the whole mask, so a mask with bits above bit 6 set would not count as all
        // days.
        return selectedInt == ALL_DAYS.getSelectedAsInt();
    }

    public boolean isAnyDaySelected() {
        return selectedInt != 0;
    }

    public boolean isDaySelected(int day) {
        // Tests that every bit of day is set, so a combined mask such as MONDAY | FRIDAY asks
        // whether both days are selected.
        return (selectedInt & day) == day;
    }

    public static final Creator<Days> CREATOR = new Creator<Days>() {
        @Override
        public Days createFromParcel(Parcel in) {
            return new Days(in);
        }

        @Override
        public Days[] newArray(int size) {
            return new Days[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Days days = (Days) o;

        return getSelectedAsInt() == days.getSelectedAsInt();
    }

    @Override
    public int hashCode() {
        return getSelectedAsInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedInt);
    }
}
