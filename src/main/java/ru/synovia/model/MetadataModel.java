/*
 * Serializable status record with error, timing, server and mode fields, built either empty or
 * from a code and error type.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataModel implements Serializable{

	public String errorType;
	public int code;

	public int update_period;
	public int error_code;

	public int time;

	public int server_status;
	
	public String fifaMode;
	public int fifaIsOn;
	public int run_counter;
	public int use_period;

	public int rating_permission = 0;




	public MetadataModel(){}

	/**
	 * Non-static inner class, so creating one needs an enclosing MetadataModel instance.
	 */
	public class GoalTagModel implements Serializable{
		public List<String> tags = new ArrayList<>();
		public int count = 0;
	}


	public MetadataModel(int code, String errorType){
		this.code = code;
		this.errorType = errorType;
	}

}
