package com.component.kinetic.magnasdk;

/**
 * The VarUnitConversion represents a unit conversion: an optional linear
 * scale and shift of the value together with optional units.
 * <p>
 * The conversion algorithm is scaled=m*value+c, and the inverse is
 * value = (scaled-c)/m 
 * <p>
 * VarUnitConversion also supports a proxy mode, in which the scaled value is
 * further converted by the proxy, and the derived units and postfix are taken
 * from the proxy chain
 * 
 */
public class VarUnitConversion {

	
	public VarUnits getUnits() { return units_; }
	/**
	 * @return the scale.  Scales using linear mx+c convention
	 */
	public VarScale getScale() { return scale_; }
	public VarUnitConversion getProxy() { return proxy_; }
	
	public void setUnits(VarUnits units) { units_ = units; }
	public void setScale(VarScale scale) { scale_ = scale; }
	public void setProxy(VarUnitConversion proxy) { proxy_ = proxy; }

	/**
	 * A proxy overrides this conversion's own units completely; the result is null when the end of
	 * the chain has no units.
	 */
	public String derivedPostfix() {
		return proxy_ != null ? proxy_.derivedPostfix() : (units_ != null ? units_.postfix() : null);
	}
	
	public String derivedUnits() {
		return proxy_ != null ? proxy_.derivedUnits() : (units_ != null ? units_.getUnits() : null);
	}
	
	public double apply(double v) {
		if (scale_ != null) v = scale_.apply(v);
		if (proxy_ != null) v = proxy_.apply(v);
		return v;
	}
	
	/**
	 * Undoes apply in reverse order. With scale m=2 and a proxy scaling by 10, apply(1) gives 20
	 * and inverse(20) gives 1.
	 */
	public double inverse(double v) {
		if (proxy_ != null) v = proxy_.inverse(v);
		if (scale_ != null) v = scale_.inverse(v);
		return v;
	}
	
	private VarUnits units_ = null;
	private VarScale scale_ = null;
	private VarUnitConversion proxy_ = null;
}
