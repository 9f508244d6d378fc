/*
 * Stand-in for the gamepad library's controller (the pad is a device that is not here). There is
 * one controller; it keeps the listener it is given, and the pad's side sets the values that
 * getState reports (4: the product version, 0 for the plain pad and 1 for the pro).
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Controller
{
	static final Controller instance = new Controller();
	final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
	ControllerListener listener;

	public static Controller getInstance(Context context)
	{
		return instance;
	}

	public void init()
	{
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		this.listener = listener;
	}

	public ControllerListener getListener()
	{
		return listener;
	}

	public void setState(int which, int value)
	{
		states.put(which, value);
	}

	public int getState(int which)
	{
		Integer value = states.get(which);
		return value == null ? 0 : value;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void exit()
	{
		listener = null;
	}
}
