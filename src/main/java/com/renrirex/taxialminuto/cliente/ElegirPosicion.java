/*
 * Lets the client pick a starting point by tapping a map. The camera is first centred on the last
 * known GPS fix, or on fixed coordinates when there is none. The first tap returns the point's
 * latitude and longitude as text, plus a Geocoder feature name as reference, and closes the
 * screen. The result code tells the caller whether to continue straight into a request.
 */
package com.renrirex.taxialminuto.cliente;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renrirex.taxialminuto.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * Mapa para que el cliente toque su punto de origen. Devuelve latOrigen,
 * lonOrigen y refOrigen; con "pedir" en "1" el resultado es RESULT_OK_PEDIR
 * para que quien lo llamo siga con la solicitud.
 */
public class ElegirPosicion extends FragmentActivity {

	/**
	 * A custom result code. It differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
	 * can tell "pick and request" apart from a plain pick.
	 */
	private static final int RESULT_OK_PEDIR = -2;

	private GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elegir_posicion);

		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapElegir)).getMap();

		// Centrar el mapa en el cliente
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider's cached fix is read, with no fresh request. It is null when GPS
		// has none, for example right after boot.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		LatLng cliente = location != null
				? new LatLng(location.getLatitude(), location.getLongitude())
				: new LatLng(-12.0464, -77.0428);
		// Zoom 16 is a street-level view around the chosen centre.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder().target(cliente).zoom(16).build()));

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng punto) {
				// A marker is drawn at the tapped point just before the screen closes.
				mMap.addMarker(new MarkerOptions().position(punto).title("0")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_user)));

				Intent data = new Intent();
				// Coordinates are sent as text so that they fit the String fields of ServicioBean.
				data.putExtra("latOrigen", String.valueOf(punto.latitude));
				data.putExtra("lonOrigen", String.valueOf(punto.longitude));
				// If no reference is found, an empty string is returned, never null.
				data.putExtra("refOrigen", obtenerReferencia(punto));
				// The "1".equals(...) order means a missing "pedir" extra gives RESULT_OK instead
				// of throwing.
				setResult("1".equals(getIntent().getStringExtra("pedir")) ? RESULT_OK_PEDIR : RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Referencia del punto con Geocoder; vacia si no encuentra ninguna.
	 */
	private String obtenerReferencia(LatLng punto) {
		try {
			List<Address> addresses = new Geocoder(this).getFromLocation(punto.latitude, punto.longitude, 1);
			// Only the first result is used, and only its feature name. No address lines are read.
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getFeatureName() != null) {
				return addresses.get(0).getFeatureName();
			}
		} catch (IOException e) { }
		return "";
	}
}
