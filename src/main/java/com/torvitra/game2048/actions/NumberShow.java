package com.torvitra.game2048.actions;

/**
 * A tile drawn in place: type 0 stays, 1 is a new tile, 2 is a merge result.
 */
public class NumberShow implements NumberAction{

	/**
	 * Kept as given: nothing here checks that type is 0, 1 or 2, or that x and y lie on the board.
	 */
	private int number =0;
	private int x=0, y=0;
	private int type=0;

	public NumberShow(int number, int x, int y, int type) {
		this.number =number;
		this.x=x;
		this.y=y;
		this.type=type;
	}

	@Override
	public int getNumber() {
		return number;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public int getType() {
		return type;
	}
}
