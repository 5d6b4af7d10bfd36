/*
 * Shows a location on a map and hands off to navigation. onCreate reads an "address" extra for the
 * marker snippet and requests the map asynchronously. Once the map is ready, a marker goes at
 * SpaHome.lat and SpaHome.lon at zoom 17. The navigation button is then wired to directions, which
 * builds a view intent from the same coordinates.
 */
package com.fenvarix.charlespenzon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;

public class DirectionsHome extends AppCompatActivity  {
	
	Context context;
	Button mNavigation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_home);
		context = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this,"DIRECTIONS");
		final String name = getIntent().getStringExtra("address");

		Globals.log("name :: " + name);
		SupportMapFragment smf= (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		smf.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap mMap) {
				// Looked up only once the map is ready, so the button does nothing before
				// onMapReady runs.
				mNavigation = (Button) findViewById(R.id.navigation);
				// The coordinates are Strings parsed here; a null or non-numeric value throws and
				// skips the marker and camera move, yet the button below is still wired.
				try {

					MarkerOptions marker=new MarkerOptions().position(new LatLng(Double.parseDouble(SpaHome.lat), Double.parseDouble(SpaHome.lon))).title(Globals.SALON_NAME).snippet(name);
					mMap.addMarker(marker).showInfoWindow();
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(SpaHome.lat), Double.parseDouble(SpaHome.lon)),17));
				} catch (Exception e) {
					e.printStackTrace();
				}

				mNavigation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						directions();
					}
				});
			}
		});

	}
	
	
	void directions(){
		// For lat "1.5" and lon "2.5" the address is "1.5,2.5", giving
		// "google.navigation:q=1.5,2.5".
		String address = SpaHome.lat + "," + SpaHome.lon;	
		
		String uri = "google.navigation:q=" + address;
		// On the matched manufacturer, a web maps URL replaces the navigation scheme.
		if(isKindleFire())
			uri = "http://maps.google.com/?q=" + address;
		try{
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
		}catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.google.co.in/maps/preview")));		
		}
	}
	
	
	public static boolean isKindleFire(){
		// Exact, case-sensitive match on the manufacturer string.
		return Build.MANUFACTURER.equals("Amazon");
	}
	
	  
}
