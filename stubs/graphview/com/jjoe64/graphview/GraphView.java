/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves:
 * only the members that the app calls. It draws the title, every series scaled
 * into the view, and the horizontal labels spread along the bottom.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		final double valueX, valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private String[] horizontalLabels = new String[0];
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	/** The whole series always fits the view, so there is nothing to scroll. */
	public void setScrollable(boolean scrollable) {
	}

	public void setHorizontalLabels(String[] horizontalLabels) {
		this.horizontalLabels = horizontalLabels;
		invalidate();
	}

	public void addSeries(GraphViewSeries graphViewSeries) {
		series.add(graphViewSeries);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = 20, border = textSize * 1.5f;
		float width = getWidth(), height = getHeight() - 2 * border;
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, width / 2, textSize, paint);
		for (int i = 0; i < horizontalLabels.length; i++) {
			float x = horizontalLabels.length == 1 ? width / 2
					: border + (width - 2 * border) * i / (horizontalLabels.length - 1);
			canvas.drawText(horizontalLabels[i], x, getHeight() - textSize / 4, paint);
		}

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		double diffX = maxX > minX ? maxX - minX : 1, diffY = maxY > minY ? maxY - minY : 1;
		paint.setColor(Color.rgb(0, 119, 204));
		for (GraphViewSeries s : series) {
			drawSeries(canvas, s.values, width - 2 * border, height, border, minX, minY, diffX, diffY);
		}
	}

	/** Draws one series into the graph area, which starts at (border, border). */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float graphWidth, float graphHeight,
			float border, double minX, double minY, double diffX, double diffY);
}
