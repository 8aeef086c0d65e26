package ext.terrain;

import DraraVo.Engine.FALib;

/**
 * Stand-in for an outside height-map generator (fault formation), written from its caller
 * DraraVo.Engine.FAGameMap.MakeMapFaultFractal. Every random draw comes from FALib, so every
 * peer that seeded FALib alike builds the same map.
 */
public class FaultFractalHeightMap {

	private int[] iHeights;

	/**
	 * Draws iterations random lines across a size by size grid and raises one side of each by
	 * an amount that falls from maxDelta to minDelta, then smooths the result with an erosion
	 * filter of strength filter (0 keeps it, towards 1 smooths more).
	 */
	public FaultFractalHeightMap(int size, int iterations, int minDelta, int maxDelta, float filter) {
		float[] heights = new float[size * size];
		for (int i = 0; i < iterations; i++) {
			float delta = maxDelta - (maxDelta - minDelta) * (float)i / iterations;
			int x1 = FALib.randZeroTo(size);
			int y1 = FALib.randZeroTo(size);
			int x2 = FALib.randZeroTo(size);
			int y2 = FALib.randZeroTo(size);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// The side of the line is the sign of the cross product.
					if ((x2 - x1) * (y - y1) - (y2 - y1) * (x - x1) > 0) {
						heights[y * size + x] += delta;
					}
				}
			}
		}
		// Each pass blends every value into the next one along a row or column, both ways.
		for (int a = 0; a < size; a++) {
			for (int b = 1; b < size; b++) {
				erode(heights, a * size + b, a * size + b - 1, filter);
			}
			for (int b = size - 2; b >= 0; b--) {
				erode(heights, a * size + b, a * size + b + 1, filter);
			}
		}
		for (int a = 0; a < size; a++) {
			for (int b = 1; b < size; b++) {
				erode(heights, b * size + a, (b - 1) * size + a, filter);
			}
			for (int b = size - 2; b >= 0; b--) {
				erode(heights, b * size + a, (b + 1) * size + a, filter);
			}
		}
		iHeights = scale(heights);
	}

	private static void erode(float[] heights, int index, int previous, float filter) {
		heights[index] = filter * heights[previous] + (1 - filter) * heights[index];
	}

	/**
	 * Stretches the values linearly onto 0 to 255.
	 */
	static int[] scale(float[] heights) {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (float h : heights) {
			min = Math.min(min, h);
			max = Math.max(max, h);
		}
		float range = max > min ? max - min : 1;
		int[] result = new int[heights.length];
		for (int i = 0; i < heights.length; i++) {
			result[i] = (int)((heights[i] - min) * 255 / range);
		}
		return result;
	}

	/**
	 * @return size by size values from 0 to 255, row by row
	 */
	public int[] getHeightMap() {
		return iHeights;
	}
}
