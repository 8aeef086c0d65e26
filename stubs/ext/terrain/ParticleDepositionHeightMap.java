package ext.terrain;

import DraraVo.Engine.FALib;

/**
 * Stand-in for an outside height-map generator (particle deposition), written from its caller
 * DraraVo.Engine.FAGameMap.MakeMapParticleDeposit. Every random draw comes from FALib, so
 * every peer that seeded FALib alike builds the same map.
 */
public class ParticleDepositionHeightMap {

	/**
	 * A particle rolls on while a neighbour lies more than this below it.
	 */
	private final static int kSlope = 3;

	private int[] iHeights;

	/**
	 * The peak jumps to a random cell jumps times. After each jump it walks size / 2 steps of up
	 * to peakWalk cells, dropping from minParticles to maxParticles particles at each step, and
	 * each particle rolls downhill until it rests. The part of the new hill above its top less
	 * caldera of it is then turned over into a crater.
	 */
	public ParticleDepositionHeightMap(int size, int jumps, int peakWalk, int minParticles,
			int maxParticles, float caldera) {
		int[] heights = new int[size * size];
		int[] lastJump = new int[size * size];
		int[] hill = new int[size * size];
		for (int jump = 1; jump <= jumps; jump++) {
			int x = FALib.randZeroTo(size);
			int y = FALib.randZeroTo(size);
			int hillCells = 0;
			int top = 0;
			for (int step = 0; step < size / 2; step++) {
				int particles = minParticles + FALib.randZeroTo(maxParticles - minParticles + 1);
				for (int p = 0; p < particles; p++) {
					int rest = roll(heights, size, y * size + x);
					heights[rest]++;
					top = Math.max(top, heights[rest]);
					if (lastJump[rest] != jump) {
						lastJump[rest] = jump;
						hill[hillCells++] = rest;
					}
				}
				x = Math.max(0, Math.min(size - 1, x + FALib.randZeroTo(2 * peakWalk + 1) - peakWalk));
				y = Math.max(0, Math.min(size - 1, y + FALib.randZeroTo(2 * peakWalk + 1) - peakWalk));
			}
			int rim = top - (int)(top * caldera);
			for (int i = 0; i < hillCells; i++) {
				if (heights[hill[i]] > rim) {
					heights[hill[i]] = 2 * rim - heights[hill[i]];
				}
			}
		}
		float[] values = new float[heights.length];
		for (int i = 0; i < heights.length; i++) {
			values[i] = heights[i];
		}
		iHeights = FaultFractalHeightMap.scale(values);
	}

	/**
	 * Moves from index to its lowest neighbour while that lies more than kSlope below.
	 * @return the index the particle rests on
	 */
	private static int roll(int[] heights, int size, int index) {
		while (true) {
			int x = index % size;
			int y = index / size;
			int lowest = index;
			int floor = heights[index] - kSlope;
			for (int ny = Math.max(0, y - 1); ny <= Math.min(size - 1, y + 1); ny++) {
				for (int nx = Math.max(0, x - 1); nx <= Math.min(size - 1, x + 1); nx++) {
					if (heights[ny * size + nx] < floor) {
						lowest = ny * size + nx;
						floor = heights[lowest];
					}
				}
			}
			if (lowest == index) {
				return index;
			}
			index = lowest;
		}
	}

	/**
	 * @return size by size values from 0 to 255, row by row
	 */
	public int[] getHeightMap() {
		return iHeights;
	}
}
