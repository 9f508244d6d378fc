/*
 * Turns a controller library's listener callbacks into calls on TTR's native bridge. Button
 * presses and releases become PadButton calls, stick motion becomes PadStick, and connection
 * states become PadConnected. The constructor gets, initialises and registers with the Controller,
 * and any failure leaves controller null, so pauseController, resumeController and
 * destroyController then do nothing. The mogaPro flag, set when a connection is reported, decides
 * whether d-pad left and right reach the native side.
 */
package com.belnevik.ttr;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_B;
import static android.view.KeyEvent.KEYCODE_BUTTON_L1;
import static android.view.KeyEvent.KEYCODE_BUTTON_L2;
import static android.view.KeyEvent.KEYCODE_BUTTON_R1;
import static android.view.KeyEvent.KEYCODE_BUTTON_R2;
import static android.view.KeyEvent.KEYCODE_BUTTON_START;
import static android.view.KeyEvent.KEYCODE_BUTTON_X;
import static android.view.KeyEvent.KEYCODE_BUTTON_Y;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.MotionEvent.AXIS_RZ;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;
import static android.view.MotionEvent.AXIS_Z;

import android.os.Handler;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class GamepadInput implements ControllerListener
{
	Controller controller;
	/**
	 * Starts false. A connected state reporting product version 1 sets it, version 0 clears it,
	 * and other versions leave it unchanged.
	 */
	boolean mogaPro;
	
	public GamepadInput()
	{
		logMessage("Create");
		// new Handler() binds to the constructing thread's Looper and throws on a thread without
		// one; this catch turns that case into a null controller.
		try
		{
			controller = Controller.getInstance(TTR.getAppContext());
			controller.init();
			controller.setListener(this, new Handler());
		}
		catch (Exception e)
		{
			logMessage("Failed to initialise");
			controller = null;
		}
	}
	private void logMessage(String message)
	{
	}
	/**
	 * Exceptions from the Controller are swallowed here, as they are in resumeController and
	 * destroyController.
	 */
	public void pauseController()
	{
		logMessage("Pause");
		if (controller != null)
		{
			try
			{
				controller.onPause();
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * Does nothing when TTR.getInstance() or its native bridge is null.
	 */
	void notifyPadConnected(boolean hasPad)
	{
		if ((TTR.getInstance() != null) && (TTR.getInstance().getNativeBridge() != null))
		{
			TTR.getInstance().getNativeBridge().PadConnected(hasPad);
		}
	}
	
	public void resumeController()
	{
		logMessage("Resume");
		if (controller != null)
		{
			try
			{
				controller.onResume();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public void destroyController()
	{
		logMessage("Destroy");
		if (controller != null)
		{
			try
			{
				controller.exit();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onKeyEvent(KeyEvent event)
	{
		String action;
		// The action name is used only for the log line.
		switch (event.getAction())
		{
			case ACTION_DOWN:
				action = "down";
				break;
			case ACTION_UP:
				action = "up";
				break;
			default:
				action = "unknown";
				break;
		}
		logMessage("key event " + event.getKeyCode() + " - " + action);
		// Only ACTION_DOWN counts as a press. Every other action, not just ACTION_UP, goes to the
		// release branch.
		if (event.getAction() == ACTION_DOWN)
		{
			// Press and release values differ: A presses as 0x41 but releases as 0x0001, while B's
			// 0x42 and X's 0x0082 presses both release as 0x0002.
			switch (event.getKeyCode())
			{
				case KEYCODE_BUTTON_L1:
				case KEYCODE_BUTTON_L2:
					logMessage("Fire left");
					TTR.getInstance().getNativeBridge().PadButton(0x0004, true);
					break;

				case KEYCODE_BUTTON_R1:
				case KEYCODE_BUTTON_R2:
					logMessage("Fire right");
					TTR.getInstance().getNativeBridge().PadButton(0x0008, true);
					break;
					
				case KEYCODE_BUTTON_X:
					logMessage("x");
					TTR.getInstance().getNativeBridge().PadButton(0x0082, true);
					break;
					
				// The d-pad's left and right reach the native side only for the pro model, as
				// 0x0010 and 0x0020.
				case KEYCODE_DPAD_LEFT:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0010, true);
					}
					break;
							
				case KEYCODE_DPAD_RIGHT:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0020, true);
					}
					break;
							
				case KEYCODE_BUTTON_Y:
					logMessage("x, y or start");
					TTR.getInstance().getNativeBridge().PadButton(0x280, true);
					break;
							
				case KEYCODE_BUTTON_A:
					logMessage("Accelerate");
					TTR.getInstance().getNativeBridge().PadButton(0x41, true);
					break;
						
				case KEYCODE_BUTTON_B:
					logMessage("Brake");
					TTR.getInstance().getNativeBridge().PadButton(0x42, true);
					break;
							
				case KEYCODE_BUTTON_START:
					logMessage("start");
					TTR.getInstance().getNativeBridge().PadButton(0x100, true);
					break;
			}
		}
		else
		{
			// Release of A clears 0x0001, and release of B or X clears 0x0002. Releases of Y, L1,
			// R1, L2, R2 and start send nothing.
			switch (event.getKeyCode())
			{
				case KEYCODE_DPAD_LEFT:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0010, false);
					}
					break;
							
				case KEYCODE_DPAD_RIGHT:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0020, false);
					}
					break;
							
				case KEYCODE_BUTTON_A:
					logMessage("Accelerate");
					TTR.getInstance().getNativeBridge().PadButton(0x0001, false);
					break;
							
				case KEYCODE_BUTTON_B:
				case KEYCODE_BUTTON_X:
					logMessage("Brake");
					TTR.getInstance().getNativeBridge().PadButton(0x0002, false);
					break;
			}
		}
	}

	@Override
	public void onMotionEvent(MotionEvent event)
	{
		// X and Y are read with Z and RZ. Only leftX and the negated rightY are sent.
		float leftX = event.getAxisValue(AXIS_X);
		float leftY = event.getAxisValue(AXIS_Y);
		float rightX = event.getAxisValue(AXIS_Z);
		float rightY = event.getAxisValue(AXIS_RZ);
		logMessage("motion event  ( " + leftX + ", " + leftY + " ), ( " + rightX + rightY + " )");
		// For example, a rightY of -1.0 arrives as 1.0, while leftX passes through unchanged.
		TTR.getInstance().getNativeBridge().PadStick(leftX, -rightY);
	}

	@Override
	public void onStateEvent(StateEvent event)
	{
		logMessage("state event " + event.getState() + " ( " + event.describeContents() + " )");
		// States other than 0, 1 and 2 are ignored, and state 2 only logs.
		switch (event.getState())
		{
			case 0:
				logMessage("disconnected");
				notifyPadConnected(false);
				break;

			case 1:
				logMessage("connected");
				// 4 queries the connected product version
				switch (controller.getState(4))
				{
					// Version 0 clears mogaPro and sends releases for both d-pad values, because
					// with mogaPro false no later d-pad release would reach the native side. The
					// connection is reported only inside this null check.
					case 0:
						logMessage("It's a moga");
						mogaPro = false;
						if ((TTR.getInstance() != null) && (TTR.getInstance().getNativeBridge() != null))
						{
							TTR.getInstance().getNativeBridge().PadButton(0x0010, false);
							TTR.getInstance().getNativeBridge().PadButton(0x0020, false);
							notifyPadConnected(true);
						}
						break;
					case 1:
						logMessage("It's a moga pro");
						mogaPro = true;
						notifyPadConnected(true);
						break;
					// An unrecognised version reports no connection and leaves mogaPro as it was.
					default:
						logMessage("It's not a moga");
						break;
				}
				break;
				
			case 2:
				logMessage("connecting");
				break;
		}
	}
}
