/*
 * Holds a segment's start S and end E as the very PointF objects passed in, not copies, so later
 * changes to them show here.
 */
package com.fw.bdpet.model;

import android.graphics.PointF;

public class Line {
	public PointF S;
	public PointF E;
	
	public Line(PointF startPoint, PointF endPoint) {
		super();
		this.S = startPoint;
		this.E = endPoint;
	}

	@Override
	public String toString() {
		return "Line{" + "S=" + S + ", E=" + E + '}';
	}
	
}
