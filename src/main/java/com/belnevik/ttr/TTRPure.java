/*
 * Concrete TTR variant for the kPure store channel, with no cloud, achievements, stats, ads or
 * in-app purchase objects: each factory returns null, so TTR's null checks skip those services.
 * finishSetup reports the end of creation to the native side, and log discards its output.
 */
package com.belnevik.ttr;

import android.view.View;

import com.belnevik.services.Log2;
import com.belnevik.services.LoopTask;
import com.belnevik.services.Platform;

public class TTRPure extends TTR {

	static StoreChannel licenseConfig = new StoreChannel(StoreChannelType.kPure); 
	
	final View.OnClickListener viewClickListener = new View.OnClickListener() {
    	public void onClick( View view ) {
    		log( "onClick 2 " + view.getId() );
    	}
    };

	public TTRPure() {
		log("Construct TTRA");
		log("android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
		log("android.os.Build.MODEL: " + android.os.Build.MODEL);
	}

	public void onClick( View view ) {
		log("onClick 1");
	}

	@Override
	boolean needsAdsInterface() {
		return false;
	}

	@Override
	LoopTask createCloudInterface() {
		return null;
	}

	@Override
	Log2 createAchievements() {
		return null;
	}
	
	@Override
	Platform createStats() {
		return null;
	}
	
	@Override
	String getAppPackage() {
		return DeviceSettings.packageName;
	}

	@Override
	public ActivityHandler createIapManager() {
		log("createIAP");
		return null;
	}

	@Override
	String getWebsiteUrl() {
		return "http://www.games.example/#!home/mainPage";
	}

	@Override
	void finishSetup() {
		log("supplementaryCreation");
		// Tells the native side that creation has finished.
		getNativeBridge().sendSetupDone();
	}

	@Override
	String getAnalyticsKey() {
		// Being non-null, this key makes Analytics.startSession enable event logging on every full
		// onStart.
		return "YOUR_FLURRY_API_KEY";
	}

	@Override
	void log(String string) {
	}

}
