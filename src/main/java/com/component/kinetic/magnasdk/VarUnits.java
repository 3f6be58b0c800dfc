/*
 * Holds a unit label and a display postfix computed once at construction. With space separation
 * the postfix gains a leading space, so "V" becomes " V"; without it, the postfix equals the
 * label.
 */
package com.component.kinetic.magnasdk;

public class VarUnits {

	public enum SpaceSeparation { NO, YES };
	
	public VarUnits(final String units, SpaceSeparation space) {
		space_ = space;
		units_ = units;
		if (space == SpaceSeparation.YES) {
			postfix_ = " " + units_;
		}
		else {
			postfix_ = units_;
		}
	}
	
	/**
	 * Defaults to separating the value and units by a space.
	 */
	public VarUnits(final String units) {
		this(units,SpaceSeparation.YES);
	}

	/**
	 * @return The postfix to add formatted value string 
	 */
	public String postfix() {
		return postfix_;
	}
	
	/**
	 * @return The un-scaled units
	 */
	public String getUnits() {
		return units_;
	}
	
	public boolean isSeparatedBySpace() {
		return space_ == SpaceSeparation.YES;
	}

	private VarUnits.SpaceSeparation space_;
	private String units_;
	private String postfix_;
}
