/*
 * Mutable holder for one fan mode's settings. The two-argument constructor leaves the name null
 * until setName is called, and the no-argument one also leaves both percentages at zero.
 */
package com.component.kinetic.model;

/**
 * A fan mode's name and its supply and extract airflow in percent.
 */
public class FanModeSettings {

    private String name;
    private int supplyPercent;
    private int extractPercent;

    public FanModeSettings() {
    }

    /**
     * No range is checked, so values outside 0 to 100 are stored as given.
     */
    public FanModeSettings(int supplyPercent, int extractPercent) {
        this.supplyPercent = supplyPercent;
        this.extractPercent = extractPercent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSupplyPercent() {
        return supplyPercent;
    }

    public void setSupplyPercent(int supplyPercent) {
        this.supplyPercent = supplyPercent;
    }

    public int getExtractPercent() {
        return extractPercent;
    }

    public void setExtractPercent(int extractPercent) {
        this.extractPercent = extractPercent;
    }
}
