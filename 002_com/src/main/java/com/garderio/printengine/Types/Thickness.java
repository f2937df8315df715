/*
 * Holds four edge lengths as one mutable value and compares them either exactly or within the
 * tolerance used by DoubleUtil. Exact equality treats NaN as equal to NaN on each edge, while
 * IsClose, AreClose, isZero and IsUniform use DoubleUtil instead. IsValid checks the edges against
 * caller-chosen limits on negative, NaN and infinite values, and size sums opposite edges into a
 * total extent.
 */
package com.garderio.printengine.Types;

public class Thickness {

	//#region "Data"
	private double left;
	private double top;
	private double right;
	private double bottom;
	//#endregion

	//#region ctors
	public Thickness(double uniformLength) {
		bottom = uniformLength;
		right = uniformLength;
		top = uniformLength;
		left = uniformLength;
	}
	public Thickness(double newLeft, double newTop, double newRight, double newBottom) {
		left = newLeft;
		top = newTop;
		right = newRight;
		bottom = newBottom;
	}
	//#endregion


	//#region math equality impl
	public static boolean equals(Thickness t1, Thickness t2) {
		// Plain == would make a NaN edge unequal to itself, so each edge also matches when both
		// sides are NaN; two thicknesses with left NaN and other edges 1 therefore compare equal.
		return
        (t1.left == t2.left || (Double.isNaN(t1.left) && Double.isNaN(t2.left)))  &&
        (t1.top == t2.top || (Double.isNaN(t1.top) && Double.isNaN(t2.top))) &&
        (t1.right == t2.right || (Double.isNaN(t1.right) && Double.isNaN(t2.right))) &&
        (t1.bottom == t2.bottom || (Double.isNaN(t1.bottom) && Double.isNaN(t2.bottom)));
	}

	public static boolean notEquals(Thickness t1, Thickness t2) {
		return !equals(t1, t2);
	}
	//#endregion

	//#region math functions
	public static boolean AreClose(Thickness t1, Thickness t2) {
		// Delegates to the instance method, so a null first argument throws rather than returning
		// false.
		return t1.IsClose(t2);
	}

	public boolean isZero() {
		return DoubleUtil.IsZero(getLeft()) &&
				DoubleUtil.IsZero(getTop()) &&
				DoubleUtil.IsZero(getRight()) &&
				DoubleUtil.IsZero(getBottom());
	}

	public boolean IsUniform() {
		// Each edge is compared with left, not with its neighbour.
		return DoubleUtil.AreClose(getLeft(), getTop()) &&
						DoubleUtil.AreClose(getLeft(), getRight()) &&
						DoubleUtil.AreClose(getLeft(), getBottom());
	}
	//#endregion


	//#region properties
	public double getLeft() {
		return left;
	}
	public void setLeft(double value) {
		this.left = value;
	}

	public double getTop() {
		return top;
	}
	public void setTop(double value) {
		this.top = value;
	}

	public double getRight() {
		return right;
	}
	public void setRight(double value) {
		this.right = value;
	}

	public double getBottom() {
		return bottom;
	}
	public void setBottom(double value) {
		this.bottom = value;
	}
	//#endregion

	//#region functions
	public Size size() {
		// Width is left plus right and height is top plus bottom; Thickness(1, 2, 3, 4) gives
		// Size(4, 6).
		return new Size(getLeft() + getRight(), getTop() + getBottom());
	}
	//#endregion


	//#region overrides
	public boolean Equals(Object obj)
	{
		if (obj instanceof Thickness)
		{
			// The cast picks the Thickness overload, so the call does not recurse into this
			// method.
			return Equals((Thickness)obj);
		}
		return false;
	}

	public boolean Equals(Thickness value)
	{
		// A null argument returns false before the static equals could read its fields.
		return value != null && equals(this, value);
	}
	//#endregion

	//#region helpers
	public boolean IsValid(boolean allowNegative, boolean allowNaN, boolean allowPositiveInfinity, boolean allowNegativeInfinity) {
		if (!allowNegative) {
			// NaN fails every >= test, so when negatives are disallowed a NaN edge returns false
			// here even if allowNaN is true.
			if (!(getLeft() >= 0 && getRight() >= 0 && getTop() >= 0 && getBottom() >= 0)) {
				return false;
			}
		}

		if (!allowNaN) {
			if (Double.isNaN(getLeft()) || Double.isNaN(getRight()) || Double.isNaN(getTop()) || Double.isNaN(getBottom())) {
				return false;
			}
		}

		if (!allowPositiveInfinity) {
			if (getLeft() == Double.POSITIVE_INFINITY ||
					getRight() == Double.POSITIVE_INFINITY ||
					getTop() == Double.POSITIVE_INFINITY ||
					getBottom() == Double.POSITIVE_INFINITY) {
				return false;
			}
		}

		if (!allowNegativeInfinity) {
			if (getLeft() == Double.NEGATIVE_INFINITY ||
					getRight() == Double.NEGATIVE_INFINITY ||
					getTop() == Double.NEGATIVE_INFINITY ||
					getBottom() == Double.NEGATIVE_INFINITY) {
				return false;
			}
		}

		return true;
	}

	//#endregion

	//#region Math helpers
	public boolean IsClose(Thickness thickness) {
		return
				DoubleUtil.AreClose(getLeft(), thickness.getLeft()) &&
				DoubleUtil.AreClose(getTop(), thickness.getTop()) &&
				DoubleUtil.AreClose(getRight(), thickness.getRight()) &&
				DoubleUtil.AreClose(getBottom(), thickness.getBottom());
	}

	//#endregion
}
