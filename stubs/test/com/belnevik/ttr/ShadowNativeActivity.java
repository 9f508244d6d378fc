/*
 * Stand-in for android.app.NativeActivity's start-up under Robolectric: its onCreate would load
 * the native engine, which is not here, so this one runs Activity.onCreate alone.
 */
package com.belnevik.ttr;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	NativeActivity realNativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState)
	{
		// @Direct runs Activity's real onCreate body, not a shadow, so base set-up still happens.
		reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector
	{
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
