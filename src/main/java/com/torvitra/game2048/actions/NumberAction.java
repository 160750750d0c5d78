package com.torvitra.game2048.actions;

/**
 * Interfície dels textViews amb números que tenen una animació "Actions"
 * 
 * 
 */
public interface NumberAction {

	/**
	 * Number shown by the animated text view, the value carried through the animation.
	 */
	public int getNumber();
}
