/*
 * Stand-in for the gamepad library's key event: an action (0 down, 1 up) and a key code.
 */
package com.bda.controller;

public class KeyEvent
{
	final int action;
	final int keyCode;

	public KeyEvent(int action, int keyCode)
	{
		this.action = action;
		this.keyCode = keyCode;
	}

	public int getAction()
	{
		return action;
	}

	public int getKeyCode()
	{
		return keyCode;
	}
}
