/*
 * Building an instance shows a dialog at once; the object holds no state and need not be kept. The
 * overloads differ in message type, title and buttons. The first three give a single OK button,
 * with a click listener only in the third. The last one offers a positive and a negative button,
 * each with its own listener.
 */
package ru.synovia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.torrovia.russiatv1.R;

public class AlertMessage {
	
	/**
	 * The message is a string resource id, and the title is left empty.
	 */
	public AlertMessage(Context context,int message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("");
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.ok, null);
		alertDialog.show();
	}
	
	public AlertMessage(Context context,String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("");
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.ok, null);		
		alertDialog.show();
	}
	
	/**
	 * The listener runs when OK is pressed; the two overloads above pass null, so OK only closes
	 * the dialog.
	 */
	public AlertMessage(Context context,String title,String message,DialogInterface.OnClickListener listener){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.ok, listener);
		alertDialog.show();
	}
	
	/**
	 * These button labels are fixed literals rather than string resources, unlike the OK button of
	 * the other overloads.
	 */
	public AlertMessage(Context context,String title,String message,DialogInterface.OnClickListener listenerReTry,DialogInterface.OnClickListener listenerCancel){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Повторить", listenerReTry);
		alertDialog.setNegativeButton("Отмена", listenerCancel);
		alertDialog.show();
	}

}
