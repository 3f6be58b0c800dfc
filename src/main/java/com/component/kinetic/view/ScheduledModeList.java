/*
 * Shows a device's scheduled modes as a vertical list below a fixed "add" row, and reuses item
 * views across refreshes. setDevice stores the device and calls update. update copies the device's
 * modes, trims surplus children, hides the add row once the device maximum is reached, and fills
 * existing or newly inflated rows. Taps go out as OpenScheduledModeEditorEvent: null from the add
 * row, the tapped mode from an item row. Child 0 must always be the add row, because item i lives
 * at child i + 1.
 */
package com.component.kinetic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.OpenScheduledModeEditorEvent;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.Time;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScheduledModeList extends LinearLayout {
  private View newScheduledModeView;
  private List<ScheduledMode> scheduledModes = new ArrayList<>();
  private WifiDevice device;

  /**
   * Caches a row's text views, and is stored as the row's tag so reused rows skip findViewById.
   */
  private static class Holder {
    private final TextView time;
    private final TextView name;
    private final View button;

    private Holder(View button) {
      this.button = button;
      button.setClickable(true);
      time = button.findViewById(R.id.time);
      name = button.findViewById(R.id.name);
    }
  }

  public ScheduledModeList(Context context) {
    super(context);
    init(context);
  }

    public ScheduledModeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScheduledModeList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        newScheduledModeView = inflater.inflate(R.layout.view_add_scheduled_mode, this, false);
        View addScheduledModeContainer = newScheduledModeView.findViewById(R.id.addScheduledModeContainer);
        // A null mode in the event asks for a new scheduled mode rather than editing one.
        addScheduledModeContainer.setOnClickListener(v -> EventBus.getDefault().post(new OpenScheduledModeEditorEvent(null)));
        addView(newScheduledModeView);
    }

  public void setDevice(WifiDevice device) {
    this.device = device;
    update();
  }

  public void update() {
    // Does nothing until a device is set.
    if (device != null) {
      scheduledModes.clear();
      scheduledModes.addAll(device.getScheduledModes());

      int scheduledModeCount = scheduledModes.size();

      removeRedundantViews(scheduledModeCount);

      // For example, with a maximum of 4 and 4 modes, the add row is GONE; with 3 modes it is
      // VISIBLE.
      boolean canAddNewScheduledMode = scheduledModeCount < device.getMaxScheduledModesNumber();
      newScheduledModeView.setVisibility(canAddNewScheduledMode ? VISIBLE : GONE);

      Context context = getContext();
      LayoutInflater inflater = LayoutInflater.from(context);

      // Child 0 is the "add" view, scheduled mode views follow it
      for (int i = 0; i < scheduledModeCount; i++) {
        View scheduledModeView = getChildAt(i + 1);
        Holder holder;
        // Any child past index 0 must have been inflated below, so its tag holds a Holder.
        if (scheduledModeView != null) {
          holder = (Holder) scheduledModeView.getTag();
        } else {
          View newScheduledModeItem = inflater.inflate(R.layout.view_scheduled_mode, this, false);
          holder = new Holder(newScheduledModeItem.findViewById(R.id.button));
          newScheduledModeItem.setTag(holder);

          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
          addView(newScheduledModeItem, layoutParams);
        }

        ScheduledMode scheduledMode = scheduledModes.get(i);
        renderScheduledMode(context, holder, scheduledMode);
      }
    }

  }

  private void renderScheduledMode(Context context, Holder holder, ScheduledMode scheduledMode) {
    holder.time.setText(String.format("%s - %s", Time.format(context, scheduledMode.getStartTime()), Time.format(context, scheduledMode.getEndTime())));
    holder.name.setText(device.getFanModeName(context, scheduledMode.getFanMode()));
    // The listener is replaced on every render, so a reused row opens the mode it now shows.
    holder.button.setOnClickListener(v -> EventBus.getDefault().post(new OpenScheduledModeEditorEvent(scheduledMode)));
  }

  private void removeRedundantViews(int scheduledModeCount) {
    int childCount = getChildCount();
    if (childCount > scheduledModeCount + 1) {
      // Keeps the add row plus one row per mode. With 3 modes and 5 children, one view is removed
      // starting at index 4.
      removeViews(scheduledModeCount + 1, childCount - scheduledModeCount - 1);
    }
  }
}
