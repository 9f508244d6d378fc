/*
 * Stand-in for the gamepad library's listener (the pad is a device that is not here).
 */
package com.bda.controller;

public interface ControllerListener
{
	public void onKeyEvent(KeyEvent event);
	public void onMotionEvent(MotionEvent event);
	public void onStateEvent(StateEvent event);
}
