/*
 * Sets up the application when it starts: it starts crash reporting with ACRA, initialises
 * HairAlgos, registers itself with Config as the event callback, keeps the application context in
 * a static field and fills the shared AppKeys. The flurryId it stores is picked from the
 * compile-time APP_STORE constant. Model pickers later reach the model adapters through run, and
 * each call builds a new adapter.
 */
package com.selverel.hair;

import android.content.Context;
import android.content.res.Resources;

import com.selverel.libs.ModelResourceAdapter;
import com.selverel.libs.activities.Config;
import com.selverel.libs.activities.ModelPickerActivity;
import com.selverel.utils.AppKeys;
import com.selverel.utils.MultiplexRunnable;

import greendroid.app.GDApplication;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class UltimateHairApplication extends GDApplication implements MultiplexRunnable {

	public static Context apContext;
	enum AppStoreEnum {
		SlideMe,
		Google,
		Verizon,
		Vodafone,
		Opera,
		GetJar
	}
	public static final AppStoreEnum APP_STORE = AppStoreEnum.Google;
	
	public void onCreate(){
	    // ACRA.init runs before super.onCreate, so failures in the rest of start-up are already
	    // covered by crash reporting.
	    ACRA.init(this);
		super.onCreate();
		
		System.gc();
		HairAlgos.init();
		
		// Registering this instance is what lets Config send picker requests back to run.
		Config.setOnEventRunnable(this);
		
		// apContext is static and is assigned only here, so code that reads it before onCreate
		// runs sees null.
		apContext = getApplicationContext();
		
		AppKeys.getShared().setContext(this);
		AppKeys.getShared().facebookAppId = "YOUR_FACEBOOK_APP_ID";
		// APP_STORE is a final constant, so every build takes the same branch, and exactly one
		// flurryId is written.
		switch (APP_STORE) {
		case SlideMe:
			AppKeys.getShared().flurryId = "YOUR_FLURRY_ID_SLIDEME";
			break;
		case Google:
			AppKeys.getShared().flurryId = "YOUR_FLURRY_ID_GOOGLE";
			break;
		case Verizon:
			AppKeys.getShared().flurryId = "YOUR_FLURRY_ID_VERIZON";
			break;
		case Vodafone:
			AppKeys.getShared().flurryId = "YOUR_FLURRY_ID_VODAFONE";
			break;
		case Opera:
			AppKeys.getShared().flurryId = "YOUR_FLURRY_ID_OPERA";
			break;
		case GetJar:
			AppKeys.getShared().flurryId = "YOUR_FLURRY_ID_GETJAR";
			break;
		}
		
	}
		
	/**
	 * These drawable IDs go to the public adapter in the order listed here.
	 */
	int[] modelImages = {
			R.drawable.model0,				
			R.drawable.model1,				
			R.drawable.model2,				
			R.drawable.model3,				
			R.drawable.model4,				
	};
	Resources resources;
	
	/**
	 * Nothing is cached: each call makes a new adapter with this application as its context.
	 */
	public ModelResourceAdapter getPublicModels(){
		ModelResourceAdapter models = new ModelResourceAdapter();
		models.setContext(this);
		models.setImages(modelImages);
		models.setResources(getResources());
		return models;
	}
	
	/**
	 * Unlike the public set, the image IDs here come from populateImageIDs rather than from a
	 * fixed array.
	 */
	public PrivateResourceAdaptor getPrivateModels(){
		PrivateResourceAdaptor models = new PrivateResourceAdaptor();
		models.setContext(this);
		models.populateImageIDs();
		models.setResources(getResources());
		return models;
	}

	/**
	 * Called through Config with the picker as caller: GET_PUBLIC_MODELS gives the public model
	 * adapter, and GET_PRIVATE_MODELS gives the private one. Any other caller or number gets null.
	 */
	public Object run(Object caller, int num) {
		
		if(caller instanceof ModelPickerActivity){
			if(num == ModelPickerActivity.GET_PUBLIC_MODELS){
				return getPublicModels();
			}
			else if(num == ModelPickerActivity.GET_PRIVATE_MODELS){
				return getPrivateModels();
			}
		}
		
		return null;
	}
	
}
