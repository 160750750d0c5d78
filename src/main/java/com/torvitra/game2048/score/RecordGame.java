/*
 * Holds a game's id and name for Gson; both getters go through StringUtils.notNull, and setNom
 * passes the name through StringUtils.copy with 40 while setId stores it unchanged.
 */
package com.torvitra.game2048.score;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

/**
 * 
 * 	Registre d'un joc del servidor
 * 
 *
 */
public class RecordGame {
	@Expose
	private  String id=null;
	@Expose
	private String nom=null;
	
	@Override
	public String toString() {
		return "GAME."+id;
	}
	public String getId() {
		return StringUtils.notNull(id);
	}
	public String getNom() {
		return StringUtils.notNull(nom);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setNom(String nom) {
		this.nom = StringUtils.copy(nom, 40);
	}
	
}
