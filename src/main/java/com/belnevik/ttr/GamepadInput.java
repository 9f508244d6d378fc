package com.belnevik.ttr;

import android.os.Handler;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

/**
 * Listener for the com.bda.controller pad. It maps key and motion events to native PadButton bit
 * masks and PadStick calls.
 */
public class GamepadInput implements ControllerListener
{
	Controller controller;
	boolean mogaPro;
	
	public GamepadInput()
	{
		logMessage("Create");
		// Any setup failure leaves controller null, and pause, resume and destroy then do nothing.
		try
		{
			controller = Controller.getInstance(TTR.getAppContext());
			controller.init();
			// new Handler() binds to the calling thread's Looper. On a thread without one it
			// throws, and the pad is left uninitialised.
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
	void notifyPadConnected(boolean hasPad)
	{
		// Only this path and the non-pro connect path check for a null instance or bridge. The key
		// and motion handlers do not.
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
		switch (event.getAction())
		{
			case 0:
				action = "down";
				break;
			case 1:
				action = "up";
				break;
			default:
				action = "unknown";
				break;
		}
		logMessage("key event " + event.getKeyCode() + " - " + action);
		// Presses send combined masks for some keys. Examples: 0x41 is 0x40|0x01, 0x42 is
		// 0x40|0x02, 0x82 is 0x80|0x02, and 0x280 is 0x200|0x80.
		if (event.getAction() == 0)
		{
			switch (event.getKeyCode())
			{
				case 102:
				case 104:
					logMessage("Fire left");
					TTR.getInstance().getNativeBridge().PadButton(0x0004, true);
					break;

				case 103:
				case 105:
					logMessage("Fire right");
					TTR.getInstance().getNativeBridge().PadButton(0x0008, true);
					break;
					
				case 99:
					logMessage("x");
					TTR.getInstance().getNativeBridge().PadButton(0x0082, true);
					break;
					
				// Codes 21 and 22 reach the native side only for the pro model, as 0x0010 and
				// 0x0020.
				case 21:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0010, true);
					}
					break;
							
				case 22:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0020, true);
					}
					break;
							
				case 100:
					logMessage("x, y or start");
					TTR.getInstance().getNativeBridge().PadButton(0x280, true);
					break;
							
				case 96:
					logMessage("Accelerate");
					TTR.getInstance().getNativeBridge().PadButton(0x41, true);
					break;
						
				case 97:
					logMessage("Brake");
					TTR.getInstance().getNativeBridge().PadButton(0x42, true);
					break;
							
				case 108:
					logMessage("start");
					TTR.getInstance().getNativeBridge().PadButton(0x100, true);
					break;
			}
		}
		else
		{
			// Release of 96 clears 0x0001, and release of 97 or 99 clears 0x0002. Releases of 100,
			// 102 to 105 and 108 send nothing.
			switch (event.getKeyCode())
			{
				case 21:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0010, false);
					}
					break;
							
				case 22:
					if (mogaPro)
					{
						TTR.getInstance().getNativeBridge().PadButton(0x0020, false);
					}
					break;
							
				case 96:
					logMessage("Accelerate");
					TTR.getInstance().getNativeBridge().PadButton(0x0001, false);
					break;
							
				case 97:
				case 99:
					logMessage("Brake");
					TTR.getInstance().getNativeBridge().PadButton(0x0002, false);
					break;
			}
		}
	}

	@Override
	public void onMotionEvent(MotionEvent event)
	{
		// Axes 0 and 1 are read with 11 and 14. Only leftX and the negated rightY are sent.
		float leftX = event.getAxisValue(0);
		float leftY = event.getAxisValue(1);
		float rightX = event.getAxisValue(11);
		float rightY = event.getAxisValue(14);
		logMessage("motion event  ( " + leftX + ", " + leftY + " ), ( " + rightX + rightY + " )");
		TTR.getInstance().getNativeBridge().PadStick(leftX, -rightY);
	}

	@Override
	public void onStateEvent(StateEvent event)
	{
		logMessage("state event " + event.getState() + " ( " + event.describeContents() + " )");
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
					case 0:
						logMessage("It's a moga");
						mogaPro = false;
						if ((TTR.getInstance() != null) && (TTR.getInstance().getNativeBridge() != null))
						{
							// Switching to a non-pro pad clears bits 0x0010 and 0x0020 so no press
							// from a pro pad stays held.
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
					default:
						// An unknown product gets no connect notification.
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
