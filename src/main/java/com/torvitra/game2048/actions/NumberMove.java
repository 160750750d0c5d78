/*
 * Holds a number and its move from a start point, keeping the start and the offset to the end
 * instead of the end itself.
 */
package com.torvitra.game2048.actions;

public class NumberMove implements NumberAction{

	private float xo=0, yo=0;
	private float xd=0, yd=0;
	private int number =0;

	public NumberMove(int number, float xo, float yo, float xf, float yf) {
		this.number =number;
		this.xo=xo;
		this.yo=yo;
		// Example: xo=10 and xf=50 give xd=40; setXf later recomputes against the same xo.
		xd = xf-xo;
		yd = yf-yo;
	}

	@Override
	public int getNumber() {
		return number;
	}
	public float getXd() {
		return xd;
	}
	public float getXo() {
		return xo;
	}
	public float getYd() {
		return yd;
	}
	public float getYo() {
		return yo;
	}

	public void setXf(float xf) {
		xd = xf-xo;
	}
	
	public void setYf(float yf) {
		yd = yf-yo;
	}

	@Override
	public String toString() {
		return "NumberMove{" +
				"number=" + number +
				", xo=" + xo +
				", yo=" + yo +
				", xd=" + xd +
				", yd=" + yd +
				'}';
	}
}
