/*
 * Wraps one message exchanged through Gson: an api string, a result string, and a game, one record
 * or an array of records. Setters store the references they get, and clear resets every field so
 * the object can be reused.
 */
package com.torvitra.game2048.score;

import com.google.gson.annotations.Expose;

/**
 * 	Transport d'informació amb el servidor
 * 
 * 
 */
public class RecordTransport {

	@Expose
	private String api=null;
	@Expose
	private String result=null;
	@Expose
	private RecordGame game=null;
	@Expose
	private Record record=null;
	@Expose
	private Record[] records=null;
	
	
	
	public String getApi() {
		return api;
	}
	public String getResult() {
		return result;
	}
	public RecordGame getGame() {
		return game;
	}

	public Record getRecord() {
		return record;
	}

	public Record[] getRecords() {
		return records;
	}
	
	public void setApi(String api) {
		this.api = api;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setGame(RecordGame game) {
		this.game = game;
	}
	public void setRecord(Record record) {
		this.record = record;
	}
	public void setRecords(Record[] records) {
		this.records = records;
	}
	
	/**
	 * Nulls each slot in place, so any other holder of the same array sees them emptied too; a
	 * null array is ignored.
	 */
	public void clearArray(Object[] array) {
		if(array!=null) {
			for(int cont1=0; cont1<array.length; cont1++) {
				array[cont1]=null;
			}
		}
	}

	public void clear() {
		// Runs before records is set to null, since the array could not be reached afterwards.
		clearArray(records);
		records =null;
		record =null;
		game =null;
		api =null;
		result =null;
	}
	
}
