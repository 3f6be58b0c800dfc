/*
 * Turns a MagnaVar into display text using its scaled number. Each static factory returns an
 * anonymous subclass that captures its own formatting choice.
 */
package com.component.kinetic.magnasdk;

import java.text.DateFormat;
import java.util.Date;

public abstract class VarFormat {

	public abstract String format(MagnaVar value);
	
	public static VarFormat asShortTime() {
		return new VarFormat() {
			@Override
			public String format(MagnaVar v) {
				// Treats the scaled value as seconds since the epoch, so 1.5 becomes 1500
				// milliseconds; finer fractions are truncated.
				long milliseconds = (long)(1000*v.scaledNumber());
				Date date = new Date(milliseconds);
				DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
				return df.format(date);
			}
		};
	}
	
	public static VarFormat integerWithFormat(final String fmt) {
		return new VarFormat() {
			@Override
			public String format(MagnaVar v) {
				// The cast truncates toward zero, so fmt must accept an int, such as "%d".
				return String.format(fmt,(int)v.scaledNumber());
			}			
		};
	}

	public static VarFormat doubleWithFormat(final String fmt) {
		return new VarFormat() {
			@Override
			public String format(MagnaVar v) {
				return String.format(fmt,v.scaledNumber());
			}			
		};
	}

}
