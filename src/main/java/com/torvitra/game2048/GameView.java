/*
 * Draws a 4x4 board of numbered tiles and turns swipe gestures into moves on a Game, animating
 * each move before the next one is accepted. init must run before drawing or touch handling,
 * because both read game; it restores the game from saved JSON or builds a fresh one for the
 * chosen difficulty. A successful move sets animateSlice and two back-to-back phase timestamps,
 * then starts a SlideAnimation whose frames only invalidate the view, so onDraw works out tile
 * positions from the clock. onAnimationEnd clears the flag, checks for a win or a stuck board and
 * tells the activity, while resize maps board units to pixels after layout.
 */
package com.torvitra.game2048;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.torvitra.game2048.actions.NumberMove;
import com.torvitra.game2048.actions.NumberShow;

import java.util.Vector;

public class GameView extends View implements Animation.AnimationListener
{

	/**
	 * Status sentinel: the view keeps it until init, which switches it to PLAYING when a restored
	 * game did not set a status; WINNER and NO_MORE_MOVES are compared directly with the results
	 * of game.gameEnds().
	 */
	public static final int UNDEFINED = Integer.MIN_VALUE;
	public static final int PLAYING = 0;
	public static final int WINNER = 1;
	public static final int NO_MORE_MOVES = -1;

	private final MainActivity activity;

	/**
	 * Target tile value for each difficulty index; dificultat indexes this array and
	 * getDificultatFromMagic maps a value back to its index.
	 */
	public static final int[] dificulty_value =
	{ 128, 512, 1024, 2048, 4096, 8192 };

	private int dificultat;
	private final String partidaJson;
	private int maxScore;

	/**
	 * Set on every accepted move and on a level change, cleared by init or setStateChanged;
	 * callers poll it through isStateChanged.
	 */
	private boolean stateChanged = false;

	public boolean needRefresh = false;
	private int status = UNDEFINED;
	private boolean audio = false;

	/**
	 * Length in milliseconds of each animation phase; the move phase and the appear phase each
	 * last this long, so a SlideAnimation runs for twice this.
	 */
	private long duration = 150;
	/**
	 * Pixels per board unit; it stays zero until resize runs from onLayout, so anything drawn
	 * earlier has zero size.
	 */
	private float units = 0;
	/**
	 * Indexed by log2 of the tile value: index 0 is an empty cell, 2 uses index 1 and 2048 uses
	 * index 11; larger values clamp to the last entry.
	 */
	private int[] cellColors =
	{ 0xffcdc1b4,
			0xffeee4da,
			0xffede0c8,
			0xfff2b179,
			0xfff59563,
			0xfff67c5f,
			0xfff65e3b,
			0xffedcf72,
			0xffedcc61,
			0xffedc850,
			0xffedc53f,
			0xffedc22e,
			0xff77c6ff,
			0xff3daeff };

	/**
	 * Placeholder bounds in pixels; resize replaces them with the scaled board.
	 */
	private RectF boardBounds = new RectF(0, 0, 250, 250);
	private float margins = 4;
	private float cellSize = 50;
	private float numCells = 4;
	private int paddingTop = 8, paddingLeft = 12;
	/**
	 * Total width in units: 50*4 + 4*5 + 12*2 = 244, the figure resize divides the view size by.
	 */
	private float boardWidth = cellSize * numCells + margins * (numCells + 1) + paddingLeft * 2;

	/**
	 * Used by the appear animations: type 1 grows from the cell centre and type 2 bulges out by up
	 * to halfMargins.
	 */
	private float halfCellSize = cellSize / 2;
	private float halfMargins = margins / 2;

	/**
	 * Reused for every cell so that drawing does not allocate; drawNumber resets the colour and
	 * text size of currentColor on each call.
	 */
	private RectF currentArea = new RectF(0, 0, 0, 0);
	private Paint currentColor = new Paint();
	private Paint backColor = new Paint();
	private Game game = null;

	/**
	 * Position of the last touch-down, used to measure the swipe when the finger is lifted.
	 */
	private float tx = 0, ty = 0;
	/**
	 * The move phase runs from animationMoveStart to animationMoveEnd, and the appear phase starts
	 * exactly when it ends.
	 */
	private long animationMoveStart = 0, animationMoveEnd = 0;
	private long animationShowStart = 0, animationShowEnd = 0;
	/**
	 * True while a move animates: onDraw then draws the grid as empty cells plus the game's action
	 * lists, and swipes are ignored.
	 */
	private boolean animateSlice = false;

	private TextView scoreView = null, recordView = null;

	public GameView(MainActivity context, int dificultat, int maxScore, String partidaJson)
	{
		super(context);
		this.activity = context;
		this.dificultat = dificultat;
		this.partidaJson = partidaJson;
		this.maxScore = maxScore;
		backColor.setColor(0xffbbada0);
		currentColor.setTextAlign(Paint.Align.CENTER);
		currentColor.setAntiAlias(true);
		currentColor.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left, top, right, bottom;
		int number;
		float x, y;
		float l, t, r, b, o;

		// boardBounds is already in pixels, so only the corner radius needs scaling.
		canvas.drawRoundRect(this.boardBounds, 5 * units, 5 * units, backColor);

		for (int ix = 0; ix < 4; ix++)
		{
			for (int iy = 0; iy < 4; iy++)
			{
				// Cell origin in units, e.g. ix = 2 gives 4 + 54*2 = 112; drawNumber scales it and
				// adds the board offset.
				left = margins + (cellSize + margins) * ix;
				top = margins + (cellSize + margins) * iy;
				right = left + cellSize;
				bottom = top + cellSize;
				// While animating, the static grid shows only empty backgrounds, and the tiles
				// come from the move and appear actions drawn on top.
				number = animateSlice ? 0 : game.getNumber(ix, iy);
				drawNumber(canvas, number, left, top, right, bottom);
			}
		}

		if (animateSlice)
		{
			// Fraction of the move phase that has passed; it stays 1 once the phase is over, so
			// moved tiles rest at their destination.
			float time = 1;
			long systime = System.currentTimeMillis();
			if (this.animationMoveEnd > systime)
			{
				// E.g. 75 ms into a 150 ms phase gives 0.5.
				time = (float) (System.currentTimeMillis() - this.animationMoveStart)
						/ this.duration;
			}

			Vector<NumberMove> actionsMove = this.game.getActionsMove();
			for (NumberMove move : actionsMove)
			{
				number = move.getNumber();
				// getXd is scaled by time and added to getXo, so a tile with Xo 0 and Xd 3 sits at
				// 1.5 cells halfway through the phase.
				left = margins + (cellSize + margins) * (move.getXo() + move.getXd() * time);
				top = margins + (cellSize + margins) * (move.getYo() + move.getYd() * time);
				right = left + cellSize;
				bottom = top + cellSize;
				drawNumber(canvas, number, left, top, right, bottom);
			}

			// Before the appear phase starts, time is 0, which hides type 1 and type 2 tiles;
			// after it ends, time keeps the value 1 from the finished move phase.
			if (this.animationShowStart > systime)
			{
				time = 0;
			} else if (this.animationShowEnd > systime)
			{
				time = (float) (System.currentTimeMillis() - this.animationShowStart)
						/ this.duration;
			}

			Vector<NumberShow> actionsShow = this.game.getActionsShow();
			for (NumberShow n : actionsShow)
			{
				number = n.getNumber();
				x = n.getX();
				y = n.getY();

				left = margins + (cellSize + margins) * x;
				top = margins + (cellSize + margins) * y;
				right = left + cellSize;
				bottom = top + cellSize;

				switch (n.getType())
				{
				// Type 0 is drawn at full size whatever the time.
				case 0:
					drawNumber(canvas, number, left, top, right, bottom);
					break;
				case 1:
					// grows from the cell centre
					if (time > 0)
					{
						l = left;
						t = top;
						r = right;
						b = bottom;

						// E.g. time 0.5 gives o = 12.5, so each side moves in by 12.5 units and
						// leaves a 25-unit square centred in the cell.
						o = halfCellSize * time;
						l += halfCellSize - o;
						t += halfCellSize - o;
						r += o - halfCellSize;
						b += o - halfCellSize;
						drawNumber(canvas, number, l, t, r, b);
					}
					break;
				case 2:
					// expands into the margins and back
					if (time > 0)
					{
						l = left;
						t = top;
						r = right;
						b = bottom;

						// o rises linearly to halfMargins (2 units) at time 0.5 and falls back to
						// 0 at time 1.
						if (time <= 0.5)
						{

							o = halfMargins * time * 2;
						} else
						{
							o = halfMargins - halfMargins * (time - 0.5f) * 2;
						}

						l = l - o;
						t = t - o;
						r = r + o;
						b = b + o;

						drawNumber(canvas, number, l, t, r, b);
					}
					break;
				}
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any exception is printed and the event is reported as not handled.
		try
		{
			if (status == PLAYING)
			{
				// The mask strips the pointer-index bits, so secondary pointers match the same
				// cases.
				int action = event.getAction() & MotionEvent.ACTION_MASK;

				if (action == MotionEvent.ACTION_DOWN ||
						action == MotionEvent.ACTION_POINTER_DOWN)
				{
					tx = event.getX();
					ty = event.getY();
					return true;
				} else if (action == MotionEvent.ACTION_UP ||
						action == MotionEvent.ACTION_POINTER_UP)
				{
					int direction = -1;
					// A release during an animation skips this block and returns false.
					if (status == PLAYING && !this.animateSlice)
					{
						float dx = event.getX() - tx;
						float ax = Math.abs(dx);
						float dy = event.getY() - ty;
						float ay = Math.abs(dy);

						// Releases that travel 10 units or less are consumed without making a
						// move.
						if (Math.max(ax, ay) > 10 * units)
						{
							// 0 up, 1 right, 2 down, 3 left
							if (ax > ay)
							{
								if (dx > 0)
								{
									direction = 1;
								} else
								{
									direction = 3;
								}
							} else
							{
								if (dy > 0)
								{
									direction = 2;
								} else
								{
									direction = 0;
								}
							}
							// The view animates, plays the sound and counts a changed state only
							// when move returns true.
							if (game.move(direction))
							{
								this.animateSlice = true;

								// Timestamps are set before the animation starts so the first
								// frame already sees the move phase; the appear phase starts
								// exactly when the move phase ends.
								this.animationMoveStart = System.currentTimeMillis();
								this.animationMoveEnd = this.animationMoveStart + duration;
								this.animationShowStart = animationMoveEnd;
								this.animationShowEnd = this.animationShowStart + duration;

								needRefresh = true;

								if (this.audio)
								{
									this.activity.playSound();
								}

								// Labels show the new score at once, before the animation
								// finishes.
								this.updateScoreLabels();
								this.stateChanged = true;

								// The animation transforms nothing itself; it drives redraws, and
								// its end callback releases animateSlice.
								SlideAnimation slideAnimation = new SlideAnimation();
								slideAnimation.setAnimationListener(this);
								startAnimation(slideAnimation);
							}
						}

						return true;
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	private void resize(int w, int h)
	{
		// The smaller ratio makes the board fit both dimensions: w = 488 and h = 800 give units =
		// 2.
		units = Math.min(w / boardWidth, h / boardWidth);
		// Grid side without side padding, (244 - 24) * 2 = 440 px; with units = 2 the board spans
		// (24,16) to (464,456).
		float twArea = (boardWidth - (paddingLeft * 2)) * units;
		float l = paddingLeft * units;
		float t = paddingTop * units;
		float r = l + twArea;
		float b = t + twArea;
		this.boardBounds = new RectF(l, t, r, b);

		this.currentColor.setTextSize(25 * units);
	}

	public void init()
	{
		// A restored game takes its status from its own end check, and its difficulty is recovered
		// from its target value.
		if (this.partidaJson != null)
		{
			try
			{
				this.game = this.activity.getJson().fromJson(this.partidaJson, Game.class);
				this.game.setMaxScore(this.maxScore);
				if (game.gameEnds() == WINNER)
				{
					status = WINNER;
				} else if (game.gameEnds() == NO_MORE_MOVES)
				{
					status = NO_MORE_MOVES;
				} else
				{
					status = PLAYING;
				}
				dificultat = this.getDificultatFromMagic(this.game.getMagicNumber());
			} catch (Exception e)
			{
				e.printStackTrace();
				this.game = null;
			}
		}

		if (this.game == null)
		{
			this.game = new Game();
			this.game.setMagicNumber(dificulty_value[dificultat]);
			this.game.setMaxScore(this.maxScore);
			this.game.reset();
		}

		needRefresh = true;
		// Only the fresh-game path, or a restore that failed before setting a status, reaches this
		// with status still UNDEFINED.
		if (status == UNDEFINED)
			status = PLAYING;
		// A game that was just loaded or created does not count as changed.
		this.stateChanged = false;
		this.updateScoreLabels();
	}

	/**
	 * Inverse of dificulty_value; 128 and any value not listed map to 0.
	 */
	private int getDificultatFromMagic(int magicNumber)
	{
		int ret = 0;
		switch (magicNumber)
		{
		case 512:
			ret = 1;
			break;
		case 1024:
			ret = 2;
			break;
		case 2048:
			ret = 3;
			break;
		case 4096:
			ret = 4;
			break;
		case 8192:
			ret = 5;
			break;
		}
		return ret;
	}

	/**
	 * Either label may be null, and a null label is skipped.
	 */
	private void updateScoreLabels()
	{
		if (this.scoreView != null)
		{
			this.scoreView.setText(String.valueOf(game.getScore()));
			this.scoreView.invalidate();
		}
		if (this.recordView != null)
		{
			this.recordView.setText(String.valueOf(game.getMaxScore()));
			this.recordView.invalidate();
		}
	}

	private void drawNumber(Canvas canvas, int number, float left, float top, float right, float bottom)
	{
		String numberString = String.valueOf(number);
		int fontSize;

		// Inputs are in board units; they are scaled to pixels and then shifted by the board's
		// top-left corner.
		currentArea.set(left * units, top * units, right * units, bottom * units);
		currentArea.offset(boardBounds.left, boardBounds.top);

		if (number > 0)
		{
			// For powers of two, the trailing-zero count equals log2, e.g. 2048 has 11.
			int index = Math.min(cellColors.length - 1, Integer.numberOfTrailingZeros(number));
			currentColor.setColor(cellColors[index]);
			canvas.drawRoundRect(this.currentArea, 4 * units, 4 * units, currentColor);
			// Dark text for 2 and 4, white for every larger value.
			if (number < 8)
			{
				currentColor.setColor(0xff776e65);
			} else
			{
				currentColor.setColor(0xffffffff);
			}
			// Values above 512 have four or more digits, so they get a smaller font.
			if (number > 512)
			{
				fontSize = 20;
			} else
			{
				fontSize = 25;
			}
			currentColor.setTextSize(fontSize * units);

			float xPos = this.currentArea.centerX();
			// The baseline is lowered by a sixth of the cell height so the digits look vertically
			// centred.
			float yPos = this.currentArea.centerY() + this.currentArea.height() / 6;
			canvas.drawText(numberString, xPos, yPos, currentColor);
		} else
		{
			// Zero or negative values draw an empty cell with no text.
			currentColor.setColor(cellColors[0]);
			canvas.drawRoundRect(this.currentArea, 4 * units, 4 * units, currentColor);
		}

	}

	public int getScore()
	{
		// Returns -1 before init has created a game.
		return this.game != null ? this.game.getScore() : -1;
	}

	public int getMaxScore()
	{
		return this.game != null ? this.game.getMaxScore() : -1;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The guard makes sure only the end of a slide triggers the end-of-game check.
		if (animateSlice)
		{
			animateSlice = false;
			if (game.gameEnds() == WINNER)
			{
				this.status = WINNER;
				if (this.activity != null)
				{
					this.activity.onGameEnd();
				}
			} else if (game.gameEnds() == NO_MORE_MOVES)
			{
				this.status = NO_MORE_MOVES;
				if (this.activity != null)
				{
					this.activity.onGameEnd();
				}
			}

			// A final redraw with animateSlice off shows the game's real board.
			this.refresh();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Geometry is recomputed only when the bounds actually change.
		if (changed)
		{
			resize(right - left, bottom - top);
		}
	}

	public String getJsonMapa()
	{
		// Before init, the JSON passed to the constructor is returned unchanged.
		return this.game != null ? this.activity.getJson().toJson(this.game) : this.partidaJson;
	}

	public int getGameLevel()
	{
		return dificulty_value[this.dificultat];
	}

	public int getDificultat()
	{
		return this.dificultat;
	}

	/**
	 * Linear timing over twice the phase length covers both the move and the appear phases; each
	 * frame calls invalidate so onDraw reads the clock again.
	 */
	public class SlideAnimation extends Animation
	{

		@SuppressWarnings("deprecation")
		public SlideAnimation()
		{
			this.setInterpolator(new LinearInterpolator());
			this.setDuration(duration * 2);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);
			invalidate();
		}

	}

	public void refresh()
	{
		this.invalidate();
	}

	public boolean isGameOver()
	{
		// Asks the game directly instead of reading status, and returns true before init.
		return this.game == null || this.game.gameEnds() != PLAYING;
	}

	public boolean isWinner()
	{
		return status == WINNER;
	}

	public void setAudio(boolean audio)
	{
		this.audio = audio;
	}

	/**
	 * Raises the target to the next value in dificulty_value and lets play continue on the same
	 * board.
	 */
	public void setNextLevel()
	{
		this.dificultat++;
		this.game.setMagicNumber(dificulty_value[this.dificultat]);
		this.status = PLAYING;
		this.stateChanged = true;
	}

	public boolean isStateChanged()
	{
		return stateChanged;
	}

	public void setStateChanged(boolean stateChanged)
	{
		this.stateChanged = stateChanged;
	}

	public void setScoreView(TextView scoreView)
	{
		this.scoreView = scoreView;
	}

	public void setRecordView(TextView recordView)
	{
		this.recordView = recordView;
	}

}
