package com.torvitra.game2048;

import com.google.gson.annotations.Expose;
import com.torvitra.game2048.actions.NumberMove;
import com.torvitra.game2048.actions.NumberShow;

import java.util.Random;
import java.util.Vector;

/**
 * Clase principal del juego 2048
 */
public class Game{

	public static final String TAG_2048 = "2048";

	/**
	 * Board, score, max score and magic number are all kept XOR'ed with rndNumber. Read and write
	 * them only through the getters and setters, never through the raw fields.
	 */
	@Expose private int boardSize = 4;
	/**
	 * Saved with the state, so a restored game can still decode its own fields.
	 */
	@Expose private int rndNumber = new Random().nextInt();
	@Expose private int xboard[][];
	@Expose private int xscore;
	@Expose private int xmaxScore;
	@Expose private int moves;
	@Expose private int xmagicNumber;
	
	private boolean scored;
	private Random rnd;
	private Vector<NumberShow> actionsShow;
	private Vector<NumberMove> actionsMove;
	
	/**
	 * Constructor principal
	 */
	public Game(){
		xboard = new int[boardSize][boardSize];
		xscore = 0;
		xmaxScore = 0;
		moves = 0;
		// Stored encoded like the board, so getMagicNumber() returns 0x800 until setMagicNumber
		// changes it.
		xmagicNumber = (rndNumber ^ 0x800);
		scored = false;
		rnd = new Random();
		// Both lists are cleared at the start of each move and returned by reference. Callers must
		// read them before the next move.
		actionsShow = new Vector<NumberShow>(16);
		actionsMove = new Vector<NumberMove>(16);
	}
	
	/**
	 * Retorna el número para comparar
	 * @return número para comparar
	 */
	public int getMagicNumber(){
		return xmagicNumber ^ rndNumber;
	}

	/**
	 * Asigna el número para comparar
	 * @param number número para comparar
	 */
	public void setMagicNumber(int number){
		xmagicNumber = rndNumber ^ number;
	}

	/**
	 * Retorna los movimientos efectuados
	 * @return movimientos
	 */
	public int getMoves(){
		return moves;
	}

	/**
	 * Retorna un número para probar
	 * @param x posición x 
	 * @param y posición y
	 * @return número
	 */
	public int getBoard(int x, int y) {
		// Decodes a stored cell. No bounds check here; use getNumber for coordinates that may fall
		// off the board.
		return xboard[x][y] ^ rndNumber;
	}

	/**
	 * Asigna un número comprobar
	 * @param x posición x
	 * @param y posición y
	 * @param number número
	 */
	public void setBoard(int x, int y, int number) {
		xboard[x][y] = rndNumber ^ number;
	}
	
	/**
	 * Inicia el juego
	 */
	public void reset(){
		setScore(0);
		moves = 0;
		for (int x=0;x<boardSize;x++){
			for (int y=0;y<boardSize;y++){
				setBoard(x, y, 0);
			}			
		}
		addNumber();
		addNumber();
		actionsShow.clear();
		actionsMove.clear();
	}

	/**
	 * Returns null when the board has no free cell, and leaves the board untouched.
	 */
	private NumberShow addNumber(){
		Vector<Integer> free = getFreeCells();
		NumberShow res = null;
		if (free.size()>0){
			int idx = free.get(rnd.nextInt(free.size()));
			// Cell indexes are packed as x*10+y, so (2,3) is 23. This only works while boardSize
			// is below 10.
			int x = idx / 10;
			int y = idx % 10;
			// nextInt(10) < 8 gives a 2 with 80% chance and a 4 with 20%.
			setBoard(x, y, (rnd.nextInt(10) < 8 ? 2 : 4));
			// Show type 1 marks a newly spawned tile; type 0 is a tile that stays put and type 2
			// is a merge result.
			res = new NumberShow(getBoard(x,y), x, y, 1);
		}
		return res;
	}
	
	/**
	 * Retorna la puntuación actual
	 * @return puntuación
	 */
	public int getScore() {
		return xscore ^ rndNumber;
	}

	/**
	 * Asigna la puntuación
	 * @param score puntuación
	 */
	public void setScore(int score) {
		xscore = rndNumber ^ score;
	}

	/**
	 * Retorna la puntuación máxima
	 * @return puntuación máxima
	 */
	public int getMaxScore() {
		return xmaxScore ^ rndNumber;
	}
	
	/**
	 * Asigna la puntuación máxima
	 * @param maxScore puntuación máxima
	 */
	public void setMaxScore(int maxScore) {
		xmaxScore = rndNumber ^ maxScore;
	}
	
	/**
	 * Retorna un número a partir de coordenadas x, y
	 * @param x posición x
	 * @param y posición y
	 * @return número
	 */
	public int getNumber(int x, int y){
		// -1 off the board, so the neighbour checks in gameEnds never match a real tile there.
		return (x<0 || x >= boardSize || y < 0 || y >= boardSize ? -1 : getBoard(x, y));
	}

	/**
	 * Retorna las celdas libres
	 * @return vector con las celdas libres
	 */
	public Vector<Integer> getFreeCells(){
		Vector<Integer> list = new Vector<Integer>();
		for (int x=0;x<boardSize;x++){
			for (int y=0;y<boardSize;y++){
				// "<= 0" also counts negative (merged, not yet normalized) cells as free.
				if (getNumber(x,y) <= 0){
					list.add(x * 10 + y);
				}
			}
		}
		return list;
	}
	
	/**
	 * Mueve los números de la matriz
	 * @param mov 0: arriba, 1: derecha, 2: abajo, 3 izquierda
	 * @return true mueve y genera un número en una celda libre
	 */
	public boolean move(int mov){
		// Returns false for an unknown direction or when nothing moved. Then no tile is spawned
		// and the move count stays the same.
		boolean res = false;
		scored = false;
		actionsShow.clear();
		actionsMove.clear();
		switch (mov){
		case 0 : res = up(); break;
		case 1 : res = rigth(); break;
		case 2 : res = down(); break;
		case 3 : res = left(); break;
		}
		if (res) {
			// Must run before addNumber, so cells merged this turn lose their negative mark and
			// are not taken for free cells.
			normalizeNumbers();
			// The best score is only checked on moves that merged, because only those change the
			// score.
			if (scored && getScore() > getMaxScore()){
				setMaxScore(getScore());
			}
			addShow(addNumber());
			moves++;
		}
		return res;
	}
	
	/*
	 * Normaliza números
	 * (revierte el valor de los números negativos
	 * (juntados)	
	 */	
	private void normalizeNumbers() {
		for (int x=0;x<boardSize;x++){
			for (int y=0;y<boardSize;y++){
				// A negative value marks a cell that merged during this move; restoring it also
				// lets it merge again on the next move.
				if (getBoard(x, y) < 0){
					setBoard(x, y, Math.abs(getBoard(x, y)));
				}
			}			
		}
	}

	/*
	 * Mover números a la izquierda
	 */
	private boolean left(){
		boolean res = false;
		// The slide loops use a fixed 4, not boardSize.
		for (int y=0;y<4;y++){
			
			if (getBoard(0, y) > 0 ){
				addShow(new NumberShow(getBoard(0, y), 0, y, 0));
			}	
			
			for (int x=1;x<4;x++){
				NumberMove action = null;
				// Slides one tile step by step toward x=0. The loop stops at the edge, or when the
				// tile can neither move nor merge.
				for (int i=x;i>0 && getBoard(i, y)>0;i--){
					if (getBoard(i-1, y) == 0){
						// One NumberMove per tile; later steps only move its end column.
						if (action==null){
							action = new NumberMove(getBoard(i, y), i, y, i-1, y);
							addMove(action);
						}else{
							action.setXf(i-1);
						}
							
						setBoard(i-1, y, getBoard(i, y));
						setBoard(i, y, 0);
						res = true;
					}else if (getBoard(i, y) == getBoard(i-1, y)){
						if (action==null){
							action = new NumberMove(getBoard(i, y), i, y, i-1, y);
							addMove(action);
						}else{
							action.setXf(i-1);
						}

						// The merged value is stored negated so that a later tile of the same
						// value cannot merge into it again this move. For example, 8 and 8 become
						// -16 and add 16 to the score.
						addShow(new NumberShow(getBoard(i, y) * 2, i-1, y, 2));
						setScore(getScore() + getBoard(i-1, y) * 2);
						setBoard(i-1, y, getBoard(i-1, y)*-2);
						setBoard(i, y, 0);
						scored = res = true;
						// Ends the slide; a tile merges at most once per move.
						i=0;
					}else if (action == null){
						// Blocked without moving: shown in place as a static tile.
						addShow(new NumberShow(getBoard(i, y), i, y, 0));
					}
						
				}
			}
		}	
		return res;
	}
	
	/*
	 * Mover números a abajo
	 */
	private boolean down(){
		boolean res = false;
		
		for (int x=0;x<4;x++){
			
			if (getBoard(x, 3) > 0){
				addShow(new NumberShow(getBoard(x, 3), x, 3, 0));
			}			
			
			for (int y=2;y>-1;y--){
				NumberMove action = null;
				// Mirror of left() along y, sliding toward y=3.
				for (int i=y;i<3 && getBoard(x, i)>0;i++){
					if (getBoard(x, i+1) == 0){
						if (action==null){
							action = new NumberMove(getBoard(x, i), x, i, x, i+1);
							addMove(action);
						}else{
							action.setYf(i+1);
						}
							
						setBoard(x, i+1, getBoard(x, i));
						setBoard(x, i, 0);
						res = true;
					}else if (getBoard(x, i) == getBoard(x, i+1)){

						if (action==null){
							action = new NumberMove(getBoard(x, i), x, i, x, i+1);
							addMove(action);
						}else{
							action.setYf(i+1);
						}
						
						addShow(new NumberShow(getBoard(x, i) * 2, x, i+1, 2));
						setScore(getScore() + getBoard(x, i+1) * 2);
						setBoard(x, i+1, getBoard(x, i+1)*-2);
						setBoard(x, i, 0);
						scored = res = true;
						// Ends the slide after one merge.
						i=3;						
					}else if (action == null){
						addShow(new NumberShow(getBoard(x, i), x, i, 0));					
					}
					
				}
			}
		}			
		
		return res;
	}
	
	/*
	 * Mover números a la derecha
	 */
	private boolean rigth(){
		boolean res = false;
		for (int y=0;y<4;y++){

			if (getBoard(3, y) > 0){
				addShow(new NumberShow(getBoard(3, y), 3, y, 0));
			}			
			
			for (int x=2;x>-1;x--){
				NumberMove action = null;
				// Mirror of left(), sliding toward x=3.
				for (int i=x;i<3 && getBoard(i, y)>0;i++){
					if (getBoard(i+1, y) == 0){
						if (action==null){							
							action = new NumberMove(getBoard(i, y), i, y, i+1, y);
							addMove(action);
						}else{
							action.setXf(i+1);
						}
						
						setBoard(i+1, y, getBoard(i, y));
						setBoard(i, y, 0);
						res = true;
					}else if (getBoard(i, y) == getBoard(i+1, y)){

						if (action==null){							
							action = new NumberMove(getBoard(i, y), i, y, i+1, y);
							addMove(action);
						}else{
							action.setXf(i+1);
						}
						
						addShow(new NumberShow(getBoard(i, y) * 2, i+1, y, 2));
						setScore(getScore() + getBoard(i+1, y) * 2);
						setBoard(i+1, y, getBoard(i+1, y)*-2);
						setBoard(i, y, 0);
						scored = res = true;
						i=3;						
					}else if (action == null){
						addShow(new NumberShow(getBoard(i, y), i, y, 0));					
					}
					
				}
			}
		}			
		
		return res;
	}

	/*
	 * Mover números a arriba
	 */
	private boolean up(){
		boolean res = false;
		
		for (int x=0;x<4;x++){
			
			if (getBoard(x, 0) > 0){
				addShow(new NumberShow(getBoard(x, 0), x, 0, 0));
			}
			
			for (int y=1;y<4;y++){
				NumberMove action = null;
				// Mirror of left() along y, sliding toward y=0.
				for (int i=y;i>0 && getBoard(x, i)>0;i--){
					if (getBoard(x, i-1) == 0){

						if (action==null){							
							action = new NumberMove(getBoard(x, i), x, i, x, i-1);
							addMove(action);
						}else{
							action.setYf(i-1);
						}

						setBoard(x, i-1, getBoard(x, i));
						setBoard(x, i, 0);
						res = true;
					}else if (getBoard(x, i) == getBoard(x, i-1)){

						if (action==null){							
							action = new NumberMove(getBoard(x, i), x, i, x, i-1);
							addMove(action);
						}else{
							action.setYf(i-1);
						}

						addShow(new NumberShow(getBoard(x, i) * 2, x, i-1, 2));
						setScore(getScore() + getBoard(x, i-1) * 2);
						setBoard(x, i-1, getBoard(x, i-1)*-2);
						setBoard(x, i, 0);
						scored = res = true;
						i=0;						
					}else if (action == null){
						addShow(new NumberShow(getBoard(x, i), x, i, 0));					
					}
					
				}
			}
		}				
		
		return res;
	}
	
	/**
	 * Retorna si se han juntado números en el último movimiento
	 * @return true si se ha puntuado
	 */
	public boolean isScored(){
		return scored;
	}

	/**
	 * Retorna si se a finalizado el juego
	 * @return 1 ganado, -1 perdido, 0 se continua
	 */
	public int gameEnds() {
		// Returns 1 if any cell equals the magic number. Otherwise it returns 0 while an empty
		// cell or an equal neighbour remains, and -1 when no move is left.
		int res = -1;
		boolean cont = false;
		for (int x=0;x<boardSize;x++){
			for (int y=0;y<boardSize;y++){
				int number = getBoard(x,y);
				if (number==getMagicNumber()){
					res = 1;
					// This only leaves the inner loop; the check after the loop leaves the outer
					// one.
					break;
				}else if (!cont){
					// A pair of equal neighbours means a merge, and so a move, is still possible.
					cont = (number == 0 || (getNumber(x-1,y)==number
							|| getNumber(x+1,y)==number
							|| getNumber(x,y-1)==number
							|| getNumber(x,y+1)==number));
				}
			}
			if (res==1) break;
		}
		if (res!=1){
			res = (cont ? 0 : -1);
		}
		return res;
	}
	
	/**
	 * Agrega una acción a la lista de acciones
	 * @param action acción a agregar
	 */
	public void addShow(NumberShow action){
		actionsShow.add(action);
	}

	/**
	 * Agrega un desplazamiento a la lista de desplazamientos
	 * @param action desplazamiento a agregar
	 */
	public void addMove(NumberMove action){
		actionsMove.add(action);
	}	

	/**
	 * Retorna la lista de acciones de números
	 * que deben dibujarse en pantalla
	 * @return lista de acciones a dibujar
	 */
	public Vector<NumberShow> getActionsShow(){
		return actionsShow;
	}

	/**
	 * Retorna la lista de desplazamiento de los números
	 * @return desplazamientos
	 */
	public Vector<NumberMove> getActionsMove(){
		return actionsMove;
	}
}
