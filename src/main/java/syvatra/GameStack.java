/*
 * Keeps a stack of GameState objects and calls their hooks: onPush after a push, onPop on each
 * state removed, and onRestore on whatever state is left on top.
 */
package syvatra;

import java.util.Stack;

public class GameStack{
	protected Stack iStack;

	public GameStack(){
		iStack = new Stack();
	}

	public void push(GameState state){
		iStack.push(state);
		state.onPush();
	}

	/**
	 * A cnt of zero only calls onRestore on the current top.
	 */
	public void pop(int cnt){
		for (int i=0;i<cnt;i++){
			GameState state = (GameState)iStack.pop();
			if (state != null)
				state.onPop();
		}
		GameState state = iStack.isEmpty() ? null : (GameState)iStack.peek();
		if (state != null)
			state.onRestore();
	}

	public void pop(){this.pop(1);}

	/**
	 * Pops until target is on top, then restores it; a target that is not on the stack empties it.
	 */
	public void popTo(Object target){
		GameState state = iStack.isEmpty() ? null : (GameState)iStack.peek();
		while ((state != null) && (state != target)){
			state = (GameState)iStack.pop();
			if (state != null)
				state.onPop();
			state = iStack.isEmpty() ? null : (GameState)iStack.peek();
		}
		if (state != null)
			state.onRestore();
	}
}
