/*
 * Follows an accepted taxi service on a map until it ends. onCreate reads the service id, pickup
 * point and a TaxistaBean from the intent, draws a client marker titled "0" and a taxi marker, and
 * starts loop12segundos, which every 12 s runs consultarEstadoTaxista to ask the server about
 * idServicio. The reply's estado drives the screen: "acepto" moves the taxi and shows the arrival
 * overlay once within 100 m, "inicio" follows the client's location from the LocationClient
 * callbacks, and "finalizo" opens CalificarTaxista and finishes. onDestroy stops polling and
 * location updates.
 */
package com.renrirex.taxialminuto.cliente;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.bean.TaxistaBean;
import com.renrirex.taxialminuto.util.SPCliente;
import com.renrirex.taxialminuto.webservices.AppController;
import com.renrirex.taxialminuto.webservices.WebServices;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaServicio extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	private GoogleMap mMap;
	private LocationClient mLocationClient;

	private double latOrigen;
	private double lonOrigen;
	/**
	 * Set when the arrival overlay is first shown, so later polls inside 100 m do not show it
	 * again.
	 */
	private boolean taxistaLlego = false;
	/**
	 * Set on the first "inicio" reply, so the status label is changed only once.
	 */
	private boolean servicioInicio = false;
	/**
	 * Both markers are created once in crearMarcadorClienteTaxista and afterwards only moved with
	 * setPosition.
	 */
	private Marker marcadorCliente = null;
	private Marker marcadorTaxista = null;

	private String idServicio = null;

	// varía la latitud y longitud del cliente; parte del origen hasta la primera ubicación
	private double latitudVaria = 0;
	private double longitudVaria = 0;

	private LinearLayout linearTaxistaServicio;
	private TextView lblTituloMapaServicio;
	private TextView lblEstadoServicio;

	/**
	 * Taxi data from the intent; its coordinates place the first taxi marker and its fields fill
	 * the panel shown when a marker other than the client's is tapped.
	 */
	private TaxistaBean taxista;

	private Handler mHandler = new Handler();

	/**
	 * Replaced by each parsed poll reply; read only in onPostExecute, on the UI thread.
	 */
	private JSONObject jsonObjectResponse = null;

	/**
	 * Location updates every 10 s, never faster than every 6 s, at high accuracy; they reach
	 * latitudVaria and longitudVaria through onLocationChanged.
	 */
	private final static LocationRequest REQUEST = LocationRequest.create()
			.setInterval(10000).setFastestInterval(6000)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Milliseconds between status polls in loop12segundos.
	 */
	private final static int INTERVAL = 12000;
	private static final String TAG_LATITUD = "latitud";
	private static final String TAG_LONGITUD = "longitud";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ESTADO = "estado";
	
    private final String TAG = this.getClass().getSimpleName();

	/**
	 * Obtiene los datos del intent y componentes del XML
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_servicio);

		unLockScreenCPU();

		// Must run before the marker and camera calls below, which read taxista and the origin.
		recibirDatosIntent();

		linearTaxistaServicio = (LinearLayout) findViewById(R.id.linearTaxistaServicio);
		lblTituloMapaServicio = (TextView) findViewById(R.id.lblTituloMapaServicio);
		lblEstadoServicio = (TextView) findViewById(R.id.lblEstadoServicio);

		setearTipoServicio();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		// connect() is asynchronous; updates are requested only in onConnected, so until then
		// latitudVaria keeps the origin.
		mLocationClient.connect();

		crearMarcadorClienteTaxista(latOrigen, lonOrigen);
		camaraVariosPuntos(new LatLng(taxista.getLatitud(), taxista
				.getLongitud()), new LatLng(latOrigen, lonOrigen));
		// State 0 overlay is shown at once; state 1 comes later from mostrarDialogoLlegada.
		mostrarDialogo(0);

		// A delay of 0 runs the first poll immediately; the runnable then reposts itself every
		// INTERVAL.
		mHandler.postDelayed(loop12segundos, 0);

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				linearTaxistaServicio.setVisibility(View.GONE);
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// The client marker is the only one titled "0", so tapping it hides the taxi panel
				// and tapping any other marker fills and shows it.
				if ("0".equalsIgnoreCase(marker.getTitle())) {
					linearTaxistaServicio.setVisibility(View.GONE);
				} else {
					linearTaxistaServicio.setVisibility(View.VISIBLE);

					NetworkImageView imgConductor;
					TextView lblChofer;
					TextView lblServicio;
					TextView lblPlaca;
					TextView lblColor;
					RatingBar rbRankChofer;

					imgConductor = (NetworkImageView) findViewById(R.id.imgConductor);
					lblChofer = (TextView) findViewById(R.id.lblChofer);
					lblServicio = (TextView) findViewById(R.id.lblServicio);
					lblPlaca = (TextView) findViewById(R.id.lblPlaca);
					lblColor = (TextView) findViewById(R.id.lblColor);
					rbRankChofer = (RatingBar) findViewById(R.id.rbRankChofer);

					lblChofer.setText(taxista.getNombreConductor());
					lblServicio.setText(taxista.getServicio());
					lblPlaca.setText(taxista.getPlacaTaxi());
					lblColor.setText(taxista.getColorTaxi());
					rbRankChofer.setRating(taxista.getCalificacion());

					ImageLoader imageLoader = AppController.getInstance()
							.getImageLoader();
					// Volley's ImageLoader fetches the photo from the server's photo folder joined
					// with taxista.getFoto(); the default drawable covers a missing image.
					imgConductor
							.setImageUrl(
									"http://api.example/taxialminuto-v2/fotosConductores/"
											+ taxista.getFoto(), imageLoader);
					imgConductor.setDefaultImageResId(R.drawable.conductor);
				}

				// Returning true consumes the tap, so the map does not also move the camera or
				// open an info window.
				return true;

			}
		});
	}

	/**
	 * Callbacks del ciclo de vida de la actividad
	 */

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		// Removing the pending runnable stops further polls; finish() after "finalizo" reaches
		// here too.
		mHandler.removeCallbacks(loop12segundos);
		super.onDestroy();
	}

	/**
	 * Crea instancia de LocationClient si aun no existe
	 */

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this,
					this);
		}
	}

	private void recibirDatosIntent() {
		idServicio = getIntent().getStringExtra("idServicio");
		// The origin arrives as string extras; a missing or non-numeric value makes parseDouble
		// throw inside onCreate.
		latOrigen = Double.parseDouble(getIntent().getStringExtra("latOrigen"));
		lonOrigen = Double.parseDouble(getIntent().getStringExtra("lonOrigen"));
		latitudVaria = latOrigen;
		longitudVaria = lonOrigen;

		taxista = (TaxistaBean) getIntent().getSerializableExtra(
				"objetoTaxista");
	}

	private void setearTipoServicio() {
		// "1" is the type LoginParticular stores; any other stored type gets the business title.
		if (SPCliente.getTipoCliente(this).equals("1")) {
			lblTituloMapaServicio.setText(R.string.lbl_titulo_servicio_particular);
		} else
			lblTituloMapaServicio.setText(R.string.lbl_titulo_servicio_empresarial);
	}

	/**
	 * Crea el mapa una vez.
	 */

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// getMap() can return null, and then the map settings are skipped.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapServicio)).getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
			}
		}
	}

	/**
	 * Crea el marcado en las posiciones del cliente y el taxista cuando mapa es
	 * instanciado.
	 **/

	private void crearMarcadorClienteTaxista(double lat, double lon) {
		// The null checks mean repeated calls never add a second marker.
		if (marcadorCliente == null) {
			marcadorCliente = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon)).title("0")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ico_user)));
		}

		if (marcadorTaxista == null) {
			marcadorTaxista = mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(taxista.getLatitud(), taxista
									.getLongitud()))
					.title(getResources().getString(R.string.lbl_taxista))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ico_taxi)));
		}
	}

	/**
	 * Configura la camara para detectar los movimientos del cliente.
	 * 
	 * @param lat
	 * @param lon
	 */

	private void camaraPosicion(double lat, double lon) {

		// Zoom 16 on a single point; used while the service runs to follow the client.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, lon)).zoom(16).build();

		mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Zoom hasta encontrar los 2 marcadores taxista y cliente(origen)
	 * 
	 * @param Taxista
	 * @param Cliente
	 */

	private void camaraVariosPuntos(LatLng Taxista, LatLng Cliente) {

		// The bounds cover both points with 100 px padding; the animation waits for the first
		// camera change, when the map has a size, and the listener removes itself so it fires once
		// per call.
		final LatLngBounds bounds = new LatLngBounds.Builder().include(Taxista)
				.include(Cliente).build();

		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						100));

				mMap.setOnCameraChangeListener(null);
			}
		});
	}

	/**
	 * Calcula la distancia entre 2 puntos de google maps
	 * 
	 * @param xlat
	 *            Latitud del origen
	 * @param xlon
	 *            Longitud del origen
	 * @param meLat
	 *            Latitud del destino
	 * @param meLon
	 *            Longitud del destino
	 * @return valor de la distancia
	 */

	private double calcular_distancia(double xlat, double xlon, double meLat,
			double meLon) {

		// Haversine on a sphere of 6,371,000 m, result in metres. Example: points 0.001° of
		// latitude apart give dLat ≈ 1.745e-5 rad, a ≈ 7.6e-11, c ≈ 1.745e-5, so about 111 m, just
		// over the 100 m arrival threshold.
		double valor = 0;
		double Radius = 6371000;

		double dLat = Math.toRadians(meLat - xlat);
		double dLon = Math.toRadians(meLon - xlon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(xlat)) * Math.cos(Math.toRadians(meLat))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		valor = Radius * c;

		return valor;
	}

	/**
	 * Consulta al servidor el estado del servicio y la posicion del taxista.
	 */

	private String consultarEstadoTaxistaWS() {
		// Runs on the AsyncTask background thread; protocol or I/O failures are printed and null
		// is returned, which onPostExecute skips.
		List<NameValuePair> parametros = new ArrayList<NameValuePair>(1);
		parametros.add(new BasicNameValuePair("idServicio", idServicio));

		String resultado = null;

		try {
			resultado = WebServices
					.Servicio_http(
							"http://api.example/taxialminuto-v2/ws/ws_cli_consultaRespuestaConductor.php",
							parametros, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultado;
	}

	private void mostrarDialogoLlegada(double latTax, double lonTax) {
		// Called on every "acepto" poll, so the camera is refitted to taxi and pickup point each
		// time.
		camaraVariosPuntos(new LatLng(latTax, lonTax), new LatLng(latOrigen,
				lonOrigen));

		marcadorTaxista.setPosition(new LatLng(latTax, lonTax));

		// Distance is measured to the original pickup point, not to the client's current location.
		if (!taxistaLlego
				&& calcular_distancia(latOrigen, lonOrigen, latTax, lonTax) <= 100) {
			mostrarDialogo(1);
			taxistaLlego = true;
		}
	}

	private void servicioIniciado(double latTax, double lonTax) {

		if (!servicioInicio) {
			lblEstadoServicio.setText(R.string.lbl_estado_servicio_en_servicio);
			servicioInicio = true;
		}

		// latitudVaria and longitudVaria hold the origin until a location update arrives.
		marcadorCliente.setPosition(new LatLng(latitudVaria, longitudVaria));
		marcadorTaxista.setPosition(new LatLng(latTax, lonTax));

		// The camera follows the client here, not the taxi.
		camaraPosicion(latitudVaria, longitudVaria);
	}

	@SuppressLint("InflateParams")
	private void mostrarDialogo(int estado) {
		final View v;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each call inflates a new overlay; Accept only sets it to GONE, so earlier overlays stay
		// in the window.
		v = inflater.inflate(R.layout.dialogo_taxista_llego_inicio, null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		Button btnAceptarDialogo = (Button) v
				.findViewById(R.id.btnAceptarDialogo);
		TextView lblEstadoTaxista = (TextView) v
				.findViewById(R.id.lblEstadoTaxista);

		// Values other than 0 and 1 keep the layout's own text.
		if (estado == 0) {
			lblEstadoTaxista.setText(R.string.lbl_chofer_camino);
		} else if (estado == 1) {
			lblEstadoTaxista.setText(R.string.lbl_chofer_llego);
		}

		btnAceptarDialogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				v.setVisibility(View.GONE);
			}
		});

		// addContentView layers the overlay, full width and centred, above the existing layout.
		getWindow().addContentView(v, params);
	}

	/**
	 * Escucha la latitud y longitud variable del cliente.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Only stores the position; it is drawn on the next "inicio" poll, so the client marker
		// can lag by up to 12 s.
		if (location != null) {
			latitudVaria = location.getLatitude();
			longitudVaria = location.getLongitude();

			Log.d(TAG, latitudVaria + " " + longitudVaria);
		}
	}

	/**
	 * Al conectar, solicita actualizaciones de ubicacion.
	 */

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates go to this activity's onLocationChanged until disconnect in onDestroy.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	/**
	 * Aun sin implementacion.
	 */

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Aun sin implementacion.
	 */
	@Override
	public void onDisconnected() {

	}

	/**
	 * Sirve para que la pantalla no se bloquee en el servicio.
	 */

	private void unLockScreenCPU() {

		// FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager power = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);

		PowerManager.WakeLock wl = power.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"My_App");
		wl.acquire();

		wl.release();
	}

	/**
	 * Desactiva el boton cancelar, back.
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back event (repeat count 0) is consumed, so Back does not leave this
		// screen; repeats from a held key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Runnable loop12segundos = new Runnable() {

		public void run() {
			new consultarEstadoTaxista().execute("");

			// Removing before reposting leaves at most one pending runnable, so polls never stack
			// up.
			mHandler.removeCallbacks(loop12segundos);
			mHandler.postDelayed(this, INTERVAL);
		}

	};

	/**
	 * Network work happens in doInBackground and UI work in onPostExecute; the reply travels
	 * through the respuesta field, and the returned result is always null.
	 */
	public class consultarEstadoTaxista extends AsyncTask<String, Void, String> {

		private String respuesta;

		@Override
		protected String doInBackground(String... params) {

			respuesta = consultarEstadoTaxistaWS();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (respuesta != null) {
				try {
					jsonObjectResponse = new JSONObject(respuesta);

					if (jsonObjectResponse.getString(TAG_SUCCESS).equals(
							"true")) {

						String estado = jsonObjectResponse
								.getString(TAG_ESTADO);

						// Unknown estado values only log and leave the screen unchanged.
						if (estado.equals("acepto")) {
							
							Log.d(TAG, "servicio aceptado");
							
							double latitudTaxista = jsonObjectResponse
									.getDouble(TAG_LATITUD);
							double longitudTaxista = jsonObjectResponse
									.getDouble(TAG_LONGITUD);

							mostrarDialogoLlegada(latitudTaxista,
									longitudTaxista);

						} else if (estado.equals("inicio")) {
							
							Log.d(TAG, "servicio iniciado");
							
							double latitudTaxista = jsonObjectResponse
									.getDouble(TAG_LATITUD);
							double longitudTaxista = jsonObjectResponse
									.getDouble(TAG_LONGITUD);

							servicioIniciado(latitudTaxista, longitudTaxista);
						} else if (estado.equals("finalizo")) {
							
							Log.d(TAG, "servicio finalizado");
							
							// idConductor is sent as text; finish() then leads to onDestroy, which
							// stops polling and location updates.
							Intent intent = new Intent(getApplicationContext(),
									CalificarTaxista.class);
							intent.putExtra(
									"idConductor",
									taxista.getIdConductor() + "");
							startActivity(intent);
							finish();
						}

						Log.d(TAG, "Estado conductor recibido");
					} else {
						Log.d(TAG, "Estado conductor no recibido");
					}

				} catch (JSONException e) {
				}
				Log.d(TAG, respuesta);
			}
		}
		
	}

}
