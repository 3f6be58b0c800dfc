/*
 * Linear mapping y = m*x + c with its inverse; for m=2 and c=1, apply(3) gives 7 and inverse(7)
 * gives 3.
 */
package com.component.kinetic.magnasdk;

public class VarScale {

	private double m_;
	private double c_;
	
	public VarScale(double m, double c) {
		m_ = m;
		c_ = c;
	}
	
	public VarScale(double m) {
		m_ = m;
		c_ = 0;
	}
	
	public double m() {
		return m_;
	}
	
	public double c() {
		return c_;
	}
	
	public double apply(double value) {
		return m_*value + c_;
	}
	
	public double inverse(double value) {
		// With m zero, only the offset is removed, which avoids dividing by zero.
		return (m_ == 0) ? value-c_ : (value-c_)/m_;
	}
}
