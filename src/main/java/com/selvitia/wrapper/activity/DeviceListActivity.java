/*
 * Builds one list row per stored device across the registered components, and runs each
 * component's discovery scanner while resumed. It also runs a status scanner for each matching
 * device, and turns their callbacks, which may arrive off the main thread, into row updates.
 * Positions in mRows are shared by the adapter, the click handler and the status scanners, which
 * report back by position. Discovery scanners must be started before devices load, because each
 * status scan is seeded from the scanner found at its component's index.
 */
package com.selvitia.wrapper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the devices stored by every registered component, shows whether each one is
 * reachable, opens a device through its component's navigator and adds devices of each component.
 */
public class DeviceListActivity extends BaseActivity implements Scanner.Callback, DeviceStatusScanner.Callback {

    /**
     * Rows in component order, then each component's stored order; the adapter reads this same
     * list, so it is changed only on the main thread and followed by notifyDataSetChanged.
     */
    private final List<Row> mRows = new ArrayList<>();
    /**
     * Filled in onResume in the order components() returns, so index i holds component i's
     * scanner; availableDevices depends on this.
     */
    private final List<Scanner> mScanners = new ArrayList<>();
    private final List<DeviceStatusScanner> mStatusScanners = new ArrayList<>();
    private ArrayAdapter<Row> mAdapter;

    public DeviceListActivity() {
        super(R.layout.activity_device_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new RowAdapter();
        ListView listView = findViewById(R.id.device_list);
        listView.setEmptyView(findViewById(R.id.device_list_empty));
        listView.setAdapter(mAdapter);
        // The clicked position indexes mRows directly, which matches the adapter because both use
        // the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Row row = mRows.get(position);
            row.component.getVolutionNavigator().handleOpenDeviceEvent(this, row.device);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (VolutionComponent component : components()) {
            Scanner scanner = component.getScanner();
            scanner.setCallback(this);
            scanner.start();
            mScanners.add(scanner);
        }
        // Loaded after the scanners so that availableDevices finds one per component when the
        // status scans start.
        loadDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Status scanners stop first; the discovery scanners are then stopped and the list
        // cleared, so the next onResume does not add a second set.
        stopStatusScanners();
        for (Scanner scanner : mScanners) {
            scanner.stop();
        }
        mScanners.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        List<VolutionComponent> components = components();
        for (int i = 0; i < components.size(); i++) {
            String brand = getString(components.get(i).getBrandNameResource());
            // The item's id and order are the component's index, which onOptionsItemSelected maps
            // back; with two components the items are 0 and 1.
            menu.add(Menu.NONE, i, i, getString(R.string.add_device, brand))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        List<VolutionComponent> components = components();
        if (item.getItemId() >= 0 && item.getItemId() < components.size()) {
            startActivity(new Intent(this, components.get(item.getItemId()).getAddDeviceActivity()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> scannedDeviceInfoList) {
        // The component's scanner itself keeps the stored devices in step with what it finds.
    }

    @Override
    public void resetDeviceList() {
        // Scanner callbacks may come from another thread; the reload runs on the main thread
        // because it rewrites the adapter's list.
        runOnUiThread(this::loadDevices);
    }

    @Override
    public void updateDeviceStatus(VolutionDevice device, int position, boolean reachable) {
        // A report can outlive the load that started it: if loadDevices has since rebuilt mRows,
        // the position may be past the end or hold another device instance, and the report is then
        // dropped rather than marking the wrong row.
        runOnUiThread(() -> {
            if (position < mRows.size() && mRows.get(position).device == device) {
                device.setDeviceAvailable(reachable);
                // Marks the row as answered, so its status text switches from checking to
                // reachable or unreachable.
                mRows.get(position).checked = true;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private List<VolutionComponent> components() {
        return VolutionBusinessModule.getInstance().getRegisteredComponents();
    }

    /**
     * Reads the stored devices again and starts a status scanner for each of them.
     */
    private void loadDevices() {
        stopStatusScanners();
        mRows.clear();
        for (VolutionComponent component : components()) {
            for (VolutionDevice device : component.getVolutionDatabaseStorage().readAddedDevices()) {
                mRows.add(new Row(component, device));
            }
        }
        // Shown before any status scan starts, so every row first reads as checking.
        mAdapter.notifyDataSetChanged();
        for (int position = 0; position < mRows.size(); position++) {
            Row row = mRows.get(position);
            // A stored device whose type differs from its component's device type gets no status
            // scan, and its row keeps showing checking.
            if (row.device.getType() != row.component.getDeviceType()) {
                continue;
            }
            DeviceStatusScanner statusScanner = row.component.getDeviceStatusScanner();
            statusScanner.setCallback(this);
            // The position is passed so that this scanner's updateDeviceStatus reports can find
            // the row again.
            statusScanner.startScanning(availableDevices(row.component), row.device, position);
            mStatusScanners.add(statusScanner);
        }
    }

    private List<ScannedDeviceInfo> availableDevices(VolutionComponent component) {
        int index = components().indexOf(component);
        // When there is no scanner at that index, as after onPause cleared the list, the scan
        // starts from an empty list.
        return index < mScanners.size() ? mScanners.get(index).getAvailableDevices() : new ArrayList<>();
    }

    private void stopStatusScanners() {
        for (DeviceStatusScanner statusScanner : mStatusScanners) {
            statusScanner.stopScanning();
        }
        mStatusScanners.clear();
    }

    private static class Row {
        final VolutionComponent component;
        final VolutionDevice device;
        boolean checked;

        Row(VolutionComponent component, VolutionDevice device) {
            this.component = component;
            this.device = device;
        }
    }

    private class RowAdapter extends ArrayAdapter<Row> {

        RowAdapter() {
            // getView inflates item_device itself, so the resource given here is 0; the adapter is
            // backed by mRows, so notifyDataSetChanged after changing mRows is enough.
            super(DeviceListActivity.this, 0, mRows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_device, parent, false);
            // The status text reads checking until the row has been answered, then reachable or
            // unreachable from the device's flag.
            Row row = mRows.get(position);
            ((ImageView) view.findViewById(R.id.device_image)).setImageResource(row.component.getImageResource());
            ((TextView) view.findViewById(R.id.device_brand)).setText(row.component.getBrandNameResource());
            ((TextView) view.findViewById(R.id.device_name)).setText(row.device.getDisplayName());
            ((TextView) view.findViewById(R.id.device_status)).setText(!row.checked ? R.string.device_checking
                    : row.device.isDeviceAvailable() ? R.string.device_reachable : R.string.device_unreachable);
            return view;
        }
    }
}
