/*
 * Shows nearby taxi drivers on a map and lets the client pick one, returning that driver to the
 * calling activity. onCreate fetches the map, then llenarArrayTaxistasYDatos reads the drivers
 * JSON and the client's origin from the launching intent, llenarArrayList turns the JSON into
 * TaxistaBean objects, and crearMarcadores draws them and centres the camera on the client. Each
 * driver's data is packed into its marker snippet as slash-separated fields. The marker click
 * listener splits them back out by position, so the field order written in crearMarcadores and the
 * indices read in the listener must stay in step.
 */
package com.renrirex.taxialminuto.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.bean.TaxistaBean;
import com.renrirex.taxialminuto.webservices.AppController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaTaxistas extends FragmentActivity {
	private final static String TAG_ID_CONDUCTOR = "idConductor";
	private final static String TAG_COLOR = "colorTaxi";
	private final static String TAG_MARCA = "marcaTaxi";
	private final static String TAG_MODELO = "modeloTaxi";
	private final static String TAG_PLACA = "placaTaxi";
	private final static String TAG_FOTO = "foto";
	private final static String TAG_CELULAR = "celular";
	private final static String TAG_SERVICIO = "servicio";
	private final static String TAG_CALIFICACION = "calificacion";
	private final static String TAG_LATITUD = "latitud";
	private final static String TAG_LONGITUD = "longitud";
	private final static String TAG_NOMBRE_CONDUCTOR = "conductor";
	private final static String TAG_DISTANCIA = "distancia";

	private GoogleMap mMap;
	private JSONArray jsonArrayTaxistas = null;

	private Marker marcadorCliente;

	private ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();

	/**
	 * Text size in pixels for the detail panel, derived from screen width in onCreate; being
	 * static, it holds the last computed value across instances.
	 */
	public static int sizeFont = 0;

	private String latOrigen = null;
	private String lonOrigen = null;
	private String taxistasString;

	private LinearLayout linearTaxista;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_taxistas);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int resolutionWidth = dm.widthPixels;
		// One twenty-fifth of the screen width, e.g. 1080 px wide gives 43 px; the driver's name
		// later uses 48 px.
		sizeFont = resolutionWidth / 25;
		
		linearTaxista = (LinearLayout) findViewById(R.id.linearTaxista);
		
		// The map must exist before markers or listeners are added; without it the activity ends
		// with the default cancelled result.
		setUpMapIfNeeded();
		if (mMap == null) {
			finish();
			return;
		}

		llenarArrayTaxistasYDatos();
		
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map area closes the driver detail panel.
				linearTaxista.setVisibility(View.GONE);
			}
		});
		

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The client's own marker is titled "0", so tapping it only hides the panel
				// instead of showing driver data.
				if (!"0".equalsIgnoreCase(marker.getTitle())) {
					
					linearTaxista.setVisibility(View.VISIBLE);
					NetworkImageView imgConductor = (NetworkImageView) findViewById(R.id.imgConductor);
					TextView lblChofer = (TextView) findViewById(R.id.lblChofer);
					TextView lblMarca = (TextView) findViewById(R.id.lblMarca);
					TextView lblModelo = (TextView) findViewById(R.id.lblModulo);
					TextView lblPlaca = (TextView) findViewById(R.id.lblPlaca);
					TextView lblColor = (TextView) findViewById(R.id.lblColor);
					

					lblChofer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							sizeFont + 5);
					// Every view under the panel tagged "text" gets the base size, while the name
					// label keeps its larger size.
					ArrayList<View> childViews = getViewsByTag(linearTaxista,
							"text");

					for (View view : childViews) {
						((TextView) view).setTextSize(
								TypedValue.COMPLEX_UNIT_PX, sizeFont);
					}

					// Snippet fields by index: 0 driver id, 1 name, 2 brand, 3 model, 4 service, 5
					// plate, 6 colour, 7 rating, 8 photo file, 9 getIdObjeto value; 4 and 7 are
					// not displayed.
					final String[] parts = marker.getSnippet().split("/");

					lblChofer.setText(parts[1]);
					lblMarca.setText(parts[2]);
					lblModelo.setText(parts[3]);
					lblPlaca.setText(parts[5]);
					lblColor.setText(parts[6]);

					ImageLoader imageLoader = AppController.getInstance()
							.getImageLoader();

					// The photo loads asynchronously through the shared Volley ImageLoader, with
					// the bundled conductor drawable as the fallback image.
					imgConductor
							.setImageUrl(
									"http://taxis.example/taxialminuto-v2/fotosConductores/"
											+ parts[8], imageLoader);

					imgConductor.setDefaultImageResId(R.drawable.conductor);

					// The listener is replaced on every marker tap, so tapping the panel always
					// returns the most recently selected driver, captured in the final parts
					// array.
					linearTaxista.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent returnIntent = new Intent();

							returnIntent.putExtra("idConductor", parts[0]);
							returnIntent.putExtra("idObjeto", parts[9]);
							setResult(RESULT_OK, returnIntent);
							finish();

						}
					});
				} else {
					linearTaxista.setVisibility(View.GONE);
				}
				// Returning true consumes the tap, so the map skips its default info window and
				// camera move for the marker.
				return true;
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	/**
	 * Depth-first search collecting every descendant whose tag equals the given string; a nested
	 * group's matches are added before the group itself is checked.
	 */
	private ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}

		}
		return views;
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapTaxistas)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The client position is drawn as its own marker, so the built-in location layer
				// is turned off.
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
			}
		}
	}

	/**
	 * Expects extras "taxistas" (JSON array text), "latOrigen" and "lonOrigen" (decimal strings);
	 * a JSON error shows a toast and leaves the map without markers.
	 */
	private void llenarArrayTaxistasYDatos() {
		taxistasString = getIntent().getStringExtra("taxistas");
		latOrigen = getIntent().getStringExtra("latOrigen");
		lonOrigen = getIntent().getStringExtra("lonOrigen");

		try {
			jsonArrayTaxistas = new JSONArray(taxistasString);
			taxistas = llenarArrayList(jsonArrayTaxistas);

			crearMarcadores(taxistas, Double.parseDouble(latOrigen),
					Double.parseDouble(lonOrigen));

		} catch (JSONException e) {
			Toast.makeText(this, R.string.msj_error_conexion, Toast.LENGTH_SHORT).show();
		}

	}

	private void crearMarcadores(ArrayList<TaxistaBean> taxistas,
			double latCliente, double lonCliente) {
		// The client marker is created only once, even if this method runs again.
		if (marcadorCliente == null) {
			// Crear marcador origen de pasajero
			marcadorCliente = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(latCliente, lonCliente))
					.title("0")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ico_user)));
		}

		// Crear marcador de taxistas
		for (TaxistaBean taxista : taxistas) {
			// Each driver marker carries the title "Conductor", which is not "0", so the click
			// listener treats it as a driver.
			mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(taxista.getLatitud(), taxista
									.getLongitud()))
					.title("Conductor")
					.snippet(
							taxista.getIdConductor() + "/"
									+ taxista.getNombreConductor() + "/"
									+ taxista.getMarca() + "/"
									+ taxista.getModelo() + "/"
									+ taxista.getServicio() + "/"
									+ taxista.getPlacaTaxi() + "/"
									+ taxista.getColorTaxi() + "/"
									+ taxista.getCalificacion() + "/"
									+ taxista.getFoto() + "/"
									+ taxista.getIdObjeto())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ico_taxi)));
		}

		camaraPosicion(latCliente, lonCliente);
	}

	private void camaraPosicion(double latitud, double longitud) {
		// Centres on the client's origin at zoom 14 with an animated move.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latitud, longitud)).zoom(14).build();
		mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Every array element must have all the listed keys, or a JSONException aborts the whole list;
	 * the rating arrives as a string and is parsed to float, and the array index i is passed as
	 * the first constructor argument.
	 */
	static ArrayList<TaxistaBean> llenarArrayList(JSONArray jsonArray)
			throws JSONException {
		ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonTaxista = jsonArray.getJSONObject(i);
			taxistas.add(new TaxistaBean(i, jsonTaxista.getInt(TAG_ID_CONDUCTOR),
					jsonTaxista.getString(TAG_NOMBRE_CONDUCTOR),
					jsonTaxista.getString(TAG_MARCA),
					jsonTaxista.getString(TAG_MODELO),
					jsonTaxista.getString(TAG_FOTO),
					jsonTaxista.getString(TAG_SERVICIO),
					jsonTaxista.getString(TAG_PLACA),
					jsonTaxista.getString(TAG_COLOR),
					Float.parseFloat(jsonTaxista.getString(TAG_CALIFICACION)),
					jsonTaxista.getDouble(TAG_LATITUD),
					jsonTaxista.getDouble(TAG_LONGITUD),
					jsonTaxista.getDouble(TAG_DISTANCIA),
					jsonTaxista.getLong(TAG_CELULAR)));
		}

		return taxistas;
	}

}
