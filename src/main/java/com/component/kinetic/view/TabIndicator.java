/*
 * Segmented tab strip. setTabs inflates one TextView per label, and tabSelected restyles every
 * child and posts TabIndicatorSelectedEvent with the chosen index. The first measure pass selects
 * tab 0 if nothing is selected yet. The selected index survives recreation through SavedState, and
 * restoring it runs tabSelected, which posts the event again. Each tab's colour, background shape
 * (left, middle or right) and left margin depend on its position and on whether it is selected.
 */
package com.component.kinetic.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.component.kinetic.R;
import com.component.kinetic.event.TabIndicatorSelectedEvent;
import com.selvitia.utils.utils.SDKResourceHelper;

import org.greenrobot.eventbus.EventBus;

public class TabIndicator extends LinearLayout {

    private static final int FIRST_TAB_INDEX = 0;
    /**
     * Means no tab selected yet; onMeasure replaces it with FIRST_TAB_INDEX.
     */
    private static final int UNSELECTED_TAB_INDEX = -1;
    private int mSelectedTabIndex = UNSELECTED_TAB_INDEX;
    private int mTabMargin;
    private ColorStateList mSelectedTextColor;
    private ColorStateList mNormalTextColor;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabIndicator(Context context) {
        super(context);
        init();
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState selectedTab = new SavedState(superState);
        selectedTab.state = mSelectedTabIndex;
        return selectedTab;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state coming from this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        tabSelected(savedState.state);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        mTabMargin = getResources().getDimensionPixelSize(R.dimen.tab_margin);
        mSelectedTextColor = SDKResourceHelper.getColorStateList(getContext(), R.color.tab_selected_text);
        mNormalTextColor = SDKResourceHelper.getColorStateList(getContext(), R.color.tab_normal_text);
    }

    public void setTabs(int tabsCount, int[] tabsStringResources) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // tabsStringResources must hold at least tabsCount entries. Each tab is styled as soon as
        // it is added, because styling needs its LayoutParams from the layout.
        for (int i = 0; i < tabsCount; i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.view_tab, this, false);
            String tabLabel = getResources().getString(tabsStringResources[i]);
            tab.setText(tabLabel);
            addView(tab, i);
            updateTabAppearance(tab, i, tabsCount, mSelectedTabIndex);

            // A final copy of the loop index, so each lambda keeps its own tab position.
            final int index = i;
            tab.setOnClickListener(view -> tabSelected(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mSelectedTabIndex == UNSELECTED_TAB_INDEX) {
            tabSelected(FIRST_TAB_INDEX);
        }
    }

    private void updateTabAppearance(TextView tab, int index, int tabsCount, int selectedTab) {
        boolean selected = index == selectedTab;
        tab.setTextColor(selected ? mSelectedTextColor : mNormalTextColor);

        int leftMargin;
        int bg;
        if (index == FIRST_TAB_INDEX) {
            leftMargin = 0;
            // With nothing selected yet, the first tab already shows as selected, which matches
            // the tab 0 that onMeasure will pick.
            bg = selected || selectedTab == UNSELECTED_TAB_INDEX ? R.drawable.tab_left_selected_bg : R.drawable.tab_left_bg;
        } else {
            leftMargin = mTabMargin;
            // The last index gets the right-end shape. With a single tab, index 0 takes the left
            // branch above instead.
            if (index == tabsCount - 1) {
                bg = selected ? R.drawable.tab_right_selected_bg : R.drawable.tab_right_bg;
            } else {
                bg = selected ? R.drawable.tab_middle_selected_bg : R.drawable.tab_middle_bg;
            }
        }

        tab.setBackgroundResource(bg);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
        params.setMargins(leftMargin, 0, 0, 0);
        tab.setLayoutParams(params);
    }

    public void tabSelected(int index) {
        int tabsCount = getChildCount();
        mSelectedTabIndex = index;
        for (int i = 0; i < tabsCount; i++) {
            TextView tabView = (TextView) getChildAt(i);
            updateTabAppearance(tabView, i, tabsCount, index);
        }

        // Posted on every call, even when the index is unchanged, as happens on restore.
        EventBus.getDefault().post(new TabIndicatorSelectedEvent(index));
    }

    private static class SavedState extends BaseSavedState {
        /**
         * The selected tab index, written and read as one int after the parent state.
         */
        int state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        /**
         * Needed by Parcelable to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
