/*
 * Stand-in for the gamepad library's motion event: a value for each axis it was given.
 */
package com.bda.controller;

import java.util.Map;

public class MotionEvent
{
	final Map<Integer, Float> axes;

	public MotionEvent(Map<Integer, Float> axes)
	{
		this.axes = axes;
	}

	public float getAxisValue(int axis)
	{
		Float value = axes.get(axis);
		return value == null ? 0.0f : value;
	}
}
