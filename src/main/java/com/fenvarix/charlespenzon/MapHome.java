/*
 * Shows a map with two salon markers, both titled Globals.SALON_NAME, and opens the matching salon
 * when a marker's info window is tapped. onCreate asks the map fragment for the map
 * asynchronously. Once the map is ready, the callback adds the markers, centres the camera on the
 * first one and installs the click listeners. A marker tap shows its info window. A tap on that
 * window sends marker1 to salon index 0 and marker2 to index 1 through MultiSalonHome.startSalon,
 * using the static ctx.
 */
package com.fenvarix.charlespenzon;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.home.MultiSalonHome;

public class MapHome extends AppCompatActivity {
    /**
     * Static so the map callbacks can reach the activity; it holds the most recently created
     * MapHome until that one is destroyed.
     */
    public static Context ctx;
    /**
     * Kept as fields so the info-window listener can compare the tapped marker against them by
     * equals.
     */
    Marker marker1;
    Marker marker2;
    Marker marker3;
    Marker marker4;
    Marker marker5;
    Marker marker6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_home_location);

        ctx = this;


        // Needs a SupportMapFragment with id map in the layout; without one this returns null and
        // the next call throws.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                // Coordinates are parsed from decimal strings; index 0 in the listener below
                // corresponds to this position.
                marker1 = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble("39.763373"), Double.parseDouble("-105.011710")))
                        .title(Globals.SALON_NAME));
                marker2 = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble("39.753048"), Double.parseDouble("-104.877388")))
                        .title(Globals.SALON_NAME));


                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Both checks run independently; a marker matching neither, such as one
                        // added elsewhere, opens nothing.
                        if (marker.equals(marker1)) {
                            MultiSalonHome.startSalon(ctx, 0);
                        }
                        if (marker.equals(marker2)) {

                            MultiSalonHome.startSalon(ctx, 1);
                        }
                    }
                });

                // Zoom 10 centres on marker1's coordinates, which shows a city-scale area around
                // both markers.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.763373, -105.011710), 10.0f));

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        // Returning true consumes the tap, so the map's default camera move is
                        // skipped and only the info window opens.
                        return true;
                    }
                });
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ctx is cleared only if it still points at this instance, so a newer MapHome keeps its
        // reference.
        if (ctx == this) {
            ctx = null;
        }
    }
}
