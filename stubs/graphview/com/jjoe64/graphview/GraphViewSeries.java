/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves:
 * a series of data points that a GraphView draws.
 */
package com.jjoe64.graphview;

public class GraphViewSeries {
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(GraphView.GraphViewData[] values) {
		this.values = values;
	}
}
