/*
 * Hooks a state receives from GameStack when it is pushed, popped or uncovered again.
 */
package syvatra;

public interface GameState{
	public void onPush();
	public void onPop();
	public void onRestore();
}
