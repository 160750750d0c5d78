/*
 * Holds one score entry (id, game, name, points, date, position, user) as a bean for Gson; each
 * field carries @Expose, so it is included even when Gson skips unannotated fields. The getters
 * for idGame, nom and idUser go through StringUtils.notNull, while getData returns the stored
 * value as is.
 */
package com.torvitra.game2048.score;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

/**
 * 	Registre de un record
 * 
 *
 */
public class Record {
	@Expose
	private  int id=0;
	@Expose
	private String idGame=null;
	@Expose
	private String nom=null;
	@Expose
	private int punts=0;
	@Expose
	private String data=null;
	@Expose
	private int posicio=0;
	@Expose
	private String idUser=null;
	
	@Override
	public String toString() {
		return "RECORD."+id;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIdGame() {
		return StringUtils.notNull(idGame);
	}
	
	public String getNom() {
		return StringUtils.notNull(nom);
	}
	
	public String getData() {
		return data;
	}
	
	public int getPunts() {
		return punts;
	}
	
	public int getPosicio() {
		return posicio;
	}
	
	public String getIdUser() {
		return StringUtils.notNull(idUser);
	}
	
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * idGame and nom pass through StringUtils.copy with 12, while setIdUser and setData store the
	 * value unchanged.
	 */
	public void setIdGame(String idGame) {
		this.idGame = StringUtils.copy(idGame, 12);
	}
	
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	
	
	public void setNom(String nom) {
		this.nom = StringUtils.copy(nom, 12);
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public void setPunts(int punts) {
		this.punts = punts;
	}
	
	public void setPosicio(int posicio) {
		this.posicio = posicio;
	}


	
	
}
