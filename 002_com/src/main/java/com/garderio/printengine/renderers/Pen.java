/*
 * Holds the stroke settings used to outline geometry: a brush, a thickness, a dash pattern and a
 * line join. Every constructor defaults to thickness 1.0, a solid dash style and a miter join. The
 * no-argument form leaves the brush null, and the copy constructor builds new brush and dash
 * objects instead of sharing the source's.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;

public class Pen {
	private SolidColorBrush brush;
	private double thickness;
	private DashStyle dashStyle;
	private PenLineJoin lineJoin;
	
	public Pen() {
		this.thickness = 1.0;
		this.dashStyle = DashStyles.getSolid();
		this.lineJoin = PenLineJoin.Miter;
	}
	
	public Pen(Color color) {
		this(new SolidColorBrush(color), 1.0);
	}
	
	public Pen(SolidColorBrush brush, double thickness) {
		this.brush = brush;
		this.thickness = thickness;
		this.dashStyle = DashStyles.getSolid();
		this.lineJoin = PenLineJoin.Miter;
	}
	
	/**
	 * Takes the defaults through this() first, so a source whose dash style has null Dashes keeps
	 * the solid default; a source brush is rebuilt from its colour.
	 */
	public Pen (Pen pen) {
		this();
		if (pen == null)
			throw new IllegalArgumentException();
		
		if (pen.brush != null)
			this.brush = new SolidColorBrush(pen.brush.getColor());
		
		this.thickness = pen.thickness;
		
		if (pen.getDashStyle().Dashes != null)
			this.dashStyle = new DashStyle(pen.getDashStyle().getDashes());
		
		this.lineJoin = pen.lineJoin;
	}

	public SolidColorBrush getBrush() {
		return this.brush;
	}

	public void setBrush(SolidColorBrush brush) {
		this.brush = brush;
	}

	public double getThickness() {
		return this.thickness;
	}

	public void setThickness(double thickness) {
		this.thickness = thickness;
	}

	public DashStyle getDashStyle() {
		return this.dashStyle;
	}

	public void setDashStyle(DashStyle dashStyle) {
		this.dashStyle = dashStyle;
	}

	public PenLineJoin getLineJoin() {
		return this.lineJoin;
	}

	public void setLineJoin(PenLineJoin lineJoin) {
		this.lineJoin = lineJoin;
	}

	


}
