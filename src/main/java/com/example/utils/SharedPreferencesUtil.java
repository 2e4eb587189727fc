/*
 * Stores and reads a username and a password string in the private preferences file named test.
 * Each put commits at once, and each get returns an empty string when nothing has been stored.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private SharedPreferences mySharedPreferences;
	/**
	 * Created once in the constructor and reused by every put.
	 */
	private SharedPreferences.Editor editor;
	public SharedPreferencesUtil(Context context){
		//实例化SharedPreferences对象
		mySharedPreferences= context.getSharedPreferences("test", 
			Context.MODE_PRIVATE);
		//实例化SharedPreferences.Editor对象
		editor = mySharedPreferences.edit();
	}
	
	public void putUserName(String username){
		editor.putString("username", username);
		editor.commit();
	}
	
	public String getUserName(){
		return mySharedPreferences.getString("username", "");
	}
	
	public void putPsd(String password){
		editor.putString("password", password);
		editor.commit();
	}
	
	public String getPsd(){
		return mySharedPreferences.getString("password", "");
	}
}
