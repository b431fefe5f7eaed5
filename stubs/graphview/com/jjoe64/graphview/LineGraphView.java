/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves:
 * a GraphView that joins the points of each series with a line.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, float graphWidth, float graphHeight,
			float border, double minX, double minY, double diffX, double diffY) {
		// The line is always 3 wide here, and GraphView sets one colour for every series, while
		// GraphView itself takes each series' thickness and colour from its style.
		paint.setStrokeWidth(3);
		for (int i = 1; i < values.length; i++) {
			canvas.drawLine(x(values[i - 1], graphWidth, border, minX, diffX),
					y(values[i - 1], graphHeight, border, minY, diffY),
					x(values[i], graphWidth, border, minX, diffX),
					y(values[i], graphHeight, border, minY, diffY), paint);
		}
	}

	private static float x(GraphViewData d, float graphWidth, float border, double minX, double diffX) {
		return border + (float) ((d.valueX - minX) / diffX * graphWidth);
	}

	private static float y(GraphViewData d, float graphHeight, float border, double minY, double diffY) {
		return border + graphHeight - (float) ((d.valueY - minY) / diffY * graphHeight);
	}
}
