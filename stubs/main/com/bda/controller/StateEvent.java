/*
 * Stand-in for the gamepad library's state event: 0 disconnected, 1 connected, 2 connecting.
 */
package com.bda.controller;

public class StateEvent
{
	final int state;

	public StateEvent(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return state;
	}

	public int describeContents()
	{
		return 0;
	}
}
