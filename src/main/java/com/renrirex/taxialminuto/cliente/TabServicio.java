/*
 * Runs the client's taxi request screen: the rider picks origin and destination places, sees a
 * fare, types references and optionally a passenger name, then sends the request to a web service.
 * Every input is copied into the shared mActivity.servicioObjeto as it changes, and
 * solicitarServicio reads that object when it posts. Origin coordinates come back from
 * ElegirPosicion through onActivityResult. A device position, from LocationManager's cached fix
 * and then from LocationClient updates, only seeds the origin reference text through Geocoder. A
 * successful post opens ListaTaxistas with the returned service id.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.adapter.DialogoOriDesAdapter;
import com.renrirex.taxialminuto.bean.LugaresBean;
import com.renrirex.taxialminuto.util.BaseFragment;
import com.renrirex.taxialminuto.util.DialogoInfo;
import com.renrirex.taxialminuto.util.DialogoSE_Servicio;
import com.renrirex.taxialminuto.util.Dialogs;
import com.renrirex.taxialminuto.util.SPCliente;
import com.renrirex.taxialminuto.webservices.AppController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para mostrar esta vista principal del cliente
 * 
 */
public class TabServicio extends BaseFragment implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Atributos...
	 */
	private static final int RESULT_OK = Activity.RESULT_OK;
	private static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	/**
	 * Chosen to differ from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so onActivityResult
	 * can tell a plain origin pick from a pick that must be followed at once by sending the
	 * request.
	 */
	private static final int RESULT_OK_PEDIR = -2;
	
	/**
	 * Keys read from the JSON reply of the save-service call; TAG_ID_SERVICIO is also reused as
	 * the Intent extra key handed to ListaTaxistas.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_ID_SERVICIO = "idServicio";
	
	/**
	 * Shared by every instance and passed to requestLocationUpdates in onConnected: updates about
	 * every 10 s, never faster than every 6 s, high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(10000)
			.setFastestInterval(6000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Created and connected lazily on the first onResume and disconnected in onDestroy; it is
	 * never set back to null, so at most one client exists per fragment.
	 */
	private LocationClient mLocationClient;
	/**
	 * Last device position; 0 in either coordinate means "no position yet", which is what
	 * localizar checks before it looks one up.
	 */
	private double latitudVaria=0;
	private double longitudVaria=0;
	/**
	 * One dialog reused for every request; its message is replaced in solicitarServicio before it
	 * is shown.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Keeps only the most recent server reply; each response overwrites it.
	 */
	private JSONObject jsonObjectResponse=null;
	/**
	 * origen and destino hold the lug_id of the chosen places, used for the fare lookup and
	 * validation, while the descriptions go into servicioObjeto for the server; null means not
	 * chosen yet.
	 */
	private String origen=null;
	private String destino=null;
	
	private TextView lblServicioRotulo;
	private Button btnServicioOrigen;
	private Button btnServicioDestino;
	private TextView edtServicioCosto;
	private EditText edtServicioOrigenReferencia;
	private EditText edtServicioDestinoReferencia;
	private EditText edtServicioNombreCliente;
	
	
	private ImageButton btnServicioOrigenMapa;
	public Button btnServicioTipoServicio;
	/**
	 * Enabled and disabled only by validarDatos.
	 */
	private View btnSolicitarServicio;
	
	private ImageView imgInfoServicio;
	private ImageView imgCerrarSesion;
	
	private final String TAG = getClass().getSimpleName();
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabs_tab_servicio,container,false);
		
		// Para configurar el dialogo progress...
		pDialog = new ProgressDialog(getActivity());
		// Placeholder text; solicitarServicio sets the real message before the dialog is shown.
		pDialog.setMessage("...");
		pDialog.setCancelable(false);	
		
		// Seteando los objetos de o layout
		lblServicioRotulo = (TextView) view.findViewById(R.id.lblServicioRotulo);
		imgInfoServicio = (ImageView)view.findViewById(R.id.imgInfoServicio);
		imgCerrarSesion = (ImageView) view.findViewById(R.id.imgCerrarSesion);
		btnServicioOrigen = (Button)view.findViewById(R.id.btnServicioOrigen);
		btnServicioDestino = (Button)view.findViewById(R.id.btnServicioDestino);
		btnServicioOrigenMapa = (ImageButton)view.findViewById(R.id.btnServicioOrigenMapa);
		edtServicioOrigenReferencia = (EditText)view.findViewById(R.id.edtServicioOrigenReferencia);
		edtServicioDestinoReferencia = (EditText)view.findViewById(R.id.edtServicioDestinoReferencia);
		btnServicioTipoServicio = (Button) view.findViewById(R.id.btnServicioTipoServicio);
		edtServicioNombreCliente = (EditText) view.findViewById(R.id.edtServicioNombreCliente);
		edtServicioCosto = (TextView) view.findViewById(R.id.edtServicioCosto);
		btnSolicitarServicio = view.findViewById(R.id.btnSolicitarServicio);
		
		// Acciones pre-establecidas...
		cargaDeDatosParEmp();
		// Runs after the views are bound because cargaDeDatosParEmp changes their text and
		// visibility; cargarOA_SE writes the defaults into the shared service object on every view
		// creation.
		cargarOA_SE();
		
		btnServicioOrigen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarOrigenes();
			}
		});
		
		btnServicioDestino.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarDestinos();
			}
		});
		
		btnServicioOrigenMapa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.hideSoftKeyboard();
				showToastLong(getActivity() , R.string.msj_punto_origen_click);
				
				// "pedir" "0" means the returned point should only update the origin; the request
				// code 1 is never checked in onActivityResult.
				Intent i = new Intent(getActivity(), ElegirPosicion.class);
				i.putExtra("pedir", "0");
				startActivityForResult(i, 1);
			}
		});
		
		imgCerrarSesion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cerrarSesion();
			}
		});
		
		btnServicioTipoServicio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog receives this fragment as well as the activity, so it can act on this
				// screen, for instance on the public btnServicioTipoServicio.
				DialogoSE_Servicio seDialogo = new DialogoSE_Servicio((Tabs)getActivity(),(Tabs)getActivity(), TabServicio.this);
				seDialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
				seDialogo.show();
				Log.d(TAG, "Tipo de vehiculo...");
			}
		});
		
		edtServicioOrigenReferencia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the origin reference triggers validation, because it is the one reference
				// validarDatos requires; validarDatos reads the EditText directly, so calling it
				// before the setter is harmless.
				validarDatos();
				mActivity.servicioObjeto.setRefOrigen(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		edtServicioDestinoReferencia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The destination reference is optional and is only copied; cargarOA_SE starts it
				// as "".
				mActivity.servicioObjeto.setRefDestino(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		edtServicioNombreCliente.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The passenger field is shown only for business clients (see cargaDeDatosParEmp),
				// but the text is copied whenever it changes.
				mActivity.servicioObjeto.setPasajero(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		imgInfoServicio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogoInfo seDialogo = new DialogoInfo((Tabs)getActivity(),(Tabs)getActivity());
				seDialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
				seDialogo.show();
			}
		});
		
		btnSolicitarServicio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The enabled state set by validarDatos does not check coordinates, so they are
				// checked here. Without them the user is sent to ElegirPosicion with "pedir" "1",
				// and sending resumes in onActivityResult once a point is chosen.
				if(mActivity.servicioObjeto.getLatOrigen() != null
						&& mActivity.servicioObjeto.getLonOrigen() != null) {
					Log.d(TAG, mActivity.servicioObjeto.toString());
					solicitarServicio();
				} else {
					mActivity.hideSoftKeyboard();
					showToastLong(getActivity(), R.string.msj_punto_origen_click);
					Intent i = new Intent(getActivity(), ElegirPosicion.class);
					i.putExtra("pedir", "1");
					startActivityForResult(i, 1);
				}
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		// The client is set up first, but its updates only arrive later through onConnected, so
		// localizar reads LocationManager's cached fix at once to fill the origin reference.
		setUpLocationClientIfNeeded();
		localizar();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Null when onResume never ran, so there is nothing to disconnect.
		if(mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onDestroy();
	}
	
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getActivity(), this, this);
			mLocationClient.connect();
	    }
		
	}
	
	/**
	 * Acciones al culminar la actividad del mapa - viene desde la clase ElegirPosicion
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Esta accion es para mantener seteado el valor de las referencias y sea posible enviar
		// la tarea para ser procesado el servicio al taxista...
		if(resultCode == RESULT_OK) {
			// The intent is read without a null check on both success codes, so ElegirPosicion is
			// expected always to return data with them.
			mActivity.servicioObjeto.setLatOrigen(data.getStringExtra("latOrigen"));
			mActivity.servicioObjeto.setLonOrigen(data.getStringExtra("lonOrigen"));
			// Text the user already typed wins; the reference from the map only fills an empty
			// field. setText also fires the origin watcher, which stores the same value, so the
			// next line repeats it.
			if(edtServicioOrigenReferencia.getText().length() <= 0) {
				edtServicioOrigenReferencia.setText(data.getStringExtra("refOrigen"));
				mActivity.servicioObjeto.setRefOrigen(data.getStringExtra("refOrigen"));
			}
			
			
			Log.d(TAG, mActivity.servicioObjeto.toString());
		} else if(resultCode == RESULT_OK_PEDIR) {
			// Same origin update as the plain result, followed by sending the request straight
			// away; this is the second half of the submit click made without coordinates.
			mActivity.servicioObjeto.setLatOrigen(data.getStringExtra("latOrigen"));
			mActivity.servicioObjeto.setLonOrigen(data.getStringExtra("lonOrigen"));
			if(edtServicioOrigenReferencia.getText().length() <= 0) {
				edtServicioOrigenReferencia.setText(data.getStringExtra("refOrigen"));
				mActivity.servicioObjeto.setRefOrigen(data.getStringExtra("refOrigen"));
			}
			
			Log.d(TAG, mActivity.servicioObjeto.toString());
			solicitarServicio();
		}
	}
	
	/**
	 * Mostrar progress dialog
	 */
	private void showProgressDialog() {
		pDialog.show();
	}

	/**
	 * ocultar progress dialog
	 */
	private void hideProgressDialog() {		
		// Hides the dialog instead of dismissing it, so the same instance can be shown again for
		// the next request.
		if (pDialog.isShowing())
			pDialog.hide();
	}
	
	/**
	 * Para poner el texto inicial del tipo de cliente, dependiendo si es Particular o Empresarial
	 */
	private void cargaDeDatosParEmp() {
		// Client type "1" (particular) hides the passenger name and type "2" (business) shows it;
		// null or any other value leaves the layout's defaults and label.
		if(SPCliente.getTipoCliente(getActivity().getApplicationContext()) != null) {
			if(SPCliente.getTipoCliente(getActivity().getApplicationContext()).equals("1")) {
				lblServicioRotulo.setText(R.string.lbl_servicio_particular);
				edtServicioNombreCliente.setVisibility(View.GONE);
			} else if(SPCliente.getTipoCliente(getActivity().getApplicationContext()).equals("2")) {
				lblServicioRotulo.setText(R.string.lbl_servicio_empresarial);
				edtServicioNombreCliente.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void cargarOA_SE() {
		// Para el id del cliente que solicita el servicio
		mActivity.servicioObjeto.setIdCliente(SPCliente.getIdCliente(getActivity()));
		// Para la referencia destino solicitado...
		mActivity.servicioObjeto.setRefDestino("");
		// Para el nombre del pasajero
		mActivity.servicioObjeto.setPasajero("");
		// Por defecto el tipo de servicio s ordinario
		mActivity.servicioObjeto.setTipoServicio("1");
	}
	
	/**
	 * Enabled only when origen, a non-empty origin reference and destino are all present. It is
	 * called after each place pick and each origin-reference edit, so clearing the reference
	 * disables the button again.
	 */
	private void validarDatos() {
		if(origen != null
				&& edtServicioOrigenReferencia.getText().length() > 0
				&& destino != null) {
			btnSolicitarServicio.setEnabled(true);
		} else {
			btnSolicitarServicio.setEnabled(false);
		}
	}

	/**
	 * Dialogo para la eleccion de origenes...
	 */
	private void cargarOrigenes() {
		// A new dialog and adapter are built on every click, each loaded from mActivity.mlugares,
		// so the list is never stored on this fragment.
		final Dialog dialogOrigenes = new Dialog(getActivity());
		dialogOrigenes.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogOrigenes.setContentView(R.layout.dialogo_ori_des);
		dialogOrigenes.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		ListView listaOrigenes = (ListView) dialogOrigenes.findViewById(R.id.listaUbicacion);
		final DialogoOriDesAdapter adaptadorOrigenes = new DialogoOriDesAdapter(getActivity());
		listaOrigenes.setAdapter(adaptadorOrigenes);
		
		adaptadorOrigenes.actualizarAdapter(mActivity.mlugares);
		
		EditText etCriterio = (EditText) dialogOrigenes.findViewById(R.id.etCriterio);
		etCriterio.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		        Filter mFilter = adaptadorOrigenes.getFilter();
		        // The search text is passed to the adapter's filter on every keystroke; clicks
		        // below read the item through the same adapter.
		        mFilter.filter(cs);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		listaOrigenes.setOnItemClickListener(new ListView.OnItemClickListener() {
	        
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				mActivity.hideSoftKeyboard();
				LugaresBean lugar = (LugaresBean) adaptadorOrigenes.getItem(pos);
				// The id drives the fare lookup and the description is what the server receives as
				// "origen".
				origen = lugar.getLug_id();
				mActivity.servicioObjeto.setOrigen(lugar.getLug_descripcion());
				btnServicioOrigen.setText(lugar.getLug_descripcion());
				// The fare can only be looked up for a pair, so it is recomputed only once the
				// other end is chosen too.
				if(destino != null) {
					calcularTarifa();
				}
				dialogOrigenes.dismiss();
				validarDatos();
			}
		});
		
		dialogOrigenes.show();
	}
	
	/**
	 * Dialogo Para la eleccion de destinos...
	 */
	private void cargarDestinos() {
		// Mirror of cargarOrigenes for the destination; it sets destino and the destination
		// description instead.
		final Dialog dialogDestinos = new Dialog(getActivity());
		dialogDestinos.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDestinos.setContentView(R.layout.dialogo_ori_des);
		dialogDestinos.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		ListView listaDestinos = (ListView) dialogDestinos.findViewById(R.id.listaUbicacion);
		final DialogoOriDesAdapter adaptadorDestinos = new DialogoOriDesAdapter(getActivity());
		listaDestinos.setAdapter(adaptadorDestinos);
		
		adaptadorDestinos.actualizarAdapter(mActivity.mlugares);
		
		EditText etCriterio = (EditText) dialogDestinos.findViewById(R.id.etCriterio);
		etCriterio.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		        Filter mFilter = adaptadorDestinos.getFilter();
		        mFilter.filter(cs);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		listaDestinos.setOnItemClickListener(new ListView.OnItemClickListener() {
	        
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				mActivity.hideSoftKeyboard();
				LugaresBean lugar = (LugaresBean) adaptadorDestinos.getItem(pos);
				destino = lugar.getLug_id();
				mActivity.servicioObjeto.setDestino(lugar.getLug_descripcion());
				btnServicioDestino.setText(lugar.getLug_descripcion());
				if(origen != null) {
					calcularTarifa();
				}
				dialogDestinos.dismiss();
				validarDatos();
			}
		});
		
		dialogDestinos.show();
	}
	
	/**
	 * Para calcular y establecer el costo del servicio 
	 */
	private void calcularTarifa() {
		// An empty string from the tariff DAO means no fare is stored for this origin/destination
		// pair.
		String costo = mActivity.dbtarifa.DAOcargarTarifa(origen, destino);
		
		if(!costo.equals("")) {
			double cos = Double.parseDouble(costo);
			double val = Double.parseDouble(mActivity.tarifaValor);
			double costoFin = 0;
			
			// Adjusts the stored base by mActivity.tarifaValor: "S" adds and "M" multiplies, and
			// any other operation leaves costoFin at 0. Example: base "12.50", value "1.5": with
			// "S" the total is 14.00 ("S/. 14.00"), with "M" it is 18.75.
			if(mActivity.tarifaOperacion.equals("S")) {
				costoFin = cos+val; 
			} else if (mActivity.tarifaOperacion.equals("M")){
				costoFin = cos*val;
			}
			
			// Locale.ENGLISH keeps the dot as the decimal separator, so the cost sent to the
			// server reads "18.75" and never "18,75".
			edtServicioCosto.setText("S/. "+String.format(Locale.ENGLISH, "%.2f", costoFin));
			mActivity.servicioObjeto.setCosto(String.format(Locale.ENGLISH, "%.2f", costoFin));
		}
		else {
			// With no fare, the label shows "no record" and the request is sent with cost "0.00".
			edtServicioCosto.setText(R.string.lbl_no_registro);
			mActivity.servicioObjeto.setCosto("0.00");
		}
	}
	
	/**
	 * Solicitar el servicio - Envio de datos al servidor
	 */
	private void solicitarServicio() {
		mActivity.hideSoftKeyboard();
		
		// Without a connection nothing is sent and the dialog from Dialogs.dialogoSalir is shown
		// instead.
		if(hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(R.string.msj_solicitando_servicio));
			showProgressDialog();
			
			// Uses the app-wide Volley queue, so the request lives beyond this call and answers on
			// the main thread through the listeners below.
			RequestQueue queue = AppController.getInstance().getRequestQueue();
	        StringRequest sr = new StringRequest(Request.Method.POST,"https://api.example/taxialminuto-v2/ws/ws_cli_guardarServicio.php", new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	                try {
	                	jsonObjectResponse = new JSONObject(response);
	                	// Success is compared as the string "true"; on any other value the
	                	// server's "mensaje" is shown to the user.
	                	if(jsonObjectResponse.getString(TAG_SUCCESS).equals("true")) {
	                		String idServicio = jsonObjectResponse.getString(TAG_ID_SERVICIO);
	                		
	                		// ir a la actividad donde se listarán los taxistas cercanos
	                		Intent i = new Intent(mActivity, ListaTaxistas.class);
	                		i.putExtra(TAG_ID_SERVICIO, idServicio);
	                		i.putExtra("latOrigen", mActivity.servicioObjeto.getLatOrigen());
	                		i.putExtra("lonOrigen", mActivity.servicioObjeto.getLonOrigen());
	                		mActivity.startActivity(i);
	                		Log.d(TAG, "idServicio recibido");
	                	} else {
	                		String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
	                		showToastString(mActivity, mensaje);
	                		Log.d(TAG, "idServicio no recibido");
	                	}	                	
	                } catch (JSONException e) {
	                	// A reply that is not JSON or lacks an expected key counts as a connection
	                	// error; in every path the progress dialog is hidden below, after the try.
	                	showToastShort(mActivity, R.string.msj_error_conexion);
	                }
	                Log.d(TAG, response);
	                hideProgressDialog();
	            }
	        }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    hideProgressDialog();
	                    showToastShort(mActivity, R.string.msj_error_conexion);
	                }
	            }){
	                // Volley calls getParams when it builds the POST body, so the values are read
	                // from servicioObjeto at send time, not when the request object is created.
	                @Override
	                protected Map<String, String> getParams() { 
	                    Map<String, String>  params = new HashMap<String, String>();
	                    params.put("idCliente", mActivity.servicioObjeto.getIdCliente());
	                    params.put("pasajero", mActivity.servicioObjeto.getPasajero());
	                    params.put("origen", mActivity.servicioObjeto.getOrigen());
	                    params.put("refOrigen", mActivity.servicioObjeto.getRefOrigen());
	                    params.put("latOrigen", mActivity.servicioObjeto.getLatOrigen());
	                    params.put("lonOrigen", mActivity.servicioObjeto.getLonOrigen());
	                    params.put("destino", mActivity.servicioObjeto.getDestino());
	                    params.put("refDestino", mActivity.servicioObjeto.getRefDestino());
	                    params.put("tipoServicio", mActivity.servicioObjeto.getTipoServicio());
	                    params.put("costo", mActivity.servicioObjeto.getCosto());
	                    return params;
	                }    
	        };    
	        // Each attempt may take up to 45 s, with Volley's default retry count and backoff;
	        // caching is turned off so every submit reaches the server.
	        sr.setRetryPolicy(new DefaultRetryPolicy(45000,
	                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        sr.setShouldCache(false);
	        queue.add(sr);
		} else {
			Dialogs dialog = new Dialogs();
			AlertDialog.Builder builderSalir = dialog.dialogoSalir(getActivity());
			builderSalir.show();
		}
	}
	
	
	/**
	 * Para la desencion y poder retornar a la actividad donde se logeo
	 */
	private void cerrarSesion() {
		AlertDialog.Builder builderCerrarSesion = new AlertDialog.Builder(getActivity());
		builderCerrarSesion.setTitle(R.string.app_name);
		builderCerrarSesion.setMessage(R.string.msj_cerrar_sesion);
		builderCerrarSesion.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Stored client data is erased first; the new task flags then clear the back
				// stack, so Back cannot return to this logged-in screen.
				SPCliente.deleteSharedPreferences(getActivity());
				
				Intent i = new Intent(getActivity(), MenuCliente.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});
		// A null listener only closes the dialog.
		builderCerrarSesion.setNegativeButton(R.string.btn_cancelar, null);
		builderCerrarSesion.show();
	}

	
	/**
	 * Metodos de la clase GPS
	 * 
	 */
	
	/**
	 * Obtener referencia con Geocoder
	 */
	private String obtenerReferencia() {
		String referenciaObtenida = null;
		Geocoder geocoder = new Geocoder(getActivity());
		try {
			// Asks for a single address. Any exception, including one from an empty list or a
			// missing geocoder backend, gives "", while a null list leaves the result null.
			List<Address> addresses = geocoder.getFromLocation(latitudVaria, longitudVaria, 1);
			if (addresses != null) {
				referenciaObtenida =addresses.get(0).getFeatureName();
			}
		} catch (Exception e) {
			referenciaObtenida = "";
		}
		return referenciaObtenida;
	}
	
	/**
	 * Para implemetar la localizacion de gps y permitir obtener latitudes y longitudes.
	 */
	private void localizar() {			 
		// Primero Localizamos el Provider
		if(latitudVaria==0 || longitudVaria==0){

			// Runs only while a coordinate is still 0, so once a position (even the fallback) is
			// set, later resumes no longer overwrite the origin reference.
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();

			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);

			// Only enabled providers are considered; with none, provider is null and the fallback
			// coordinates below are used.
			String provider = lm.getBestProvider(criteria, true);

			// Conseguimos la ubicacion actual usando el provider
			Location location = provider != null ? lm.getLastKnownLocation(provider) : null;
			//Si la ubicacion fue encontrada
			if(location!=null)
			{
				latitudVaria = location.getLatitude();        
				longitudVaria = location.getLongitude();
				Log.d(TAG, "Posicion encontrada");
			}
			else
			{
				// Fixed fallback coordinates used when no cached fix exists; they still feed
				// obtenerReferencia below.
				latitudVaria = -12.0123456789;       
				longitudVaria = -77.0987654321;
				Log.d(TAG, "Posicion no encontrada");
			}			
			// setText fires the origin-reference watcher, which runs validarDatos and copies the
			// text into servicioObjeto.
			edtServicioOrigenReferencia.setText(obtenerReferencia());
		}
	
	}


	/**
	 * Updates are requested only once the client has connected; they go to onLocationChanged.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Location updates
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}


	/**
	 * Nothing is reset on disconnect or failure; the coordinates keep the last value from
	 * localizar or an earlier update.
	 */
	@Override
	public void onDisconnected() {}

	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	@Override
	public void onLocationChanged(Location location) {
		// Only the local coordinates are updated; the request's origin coordinates come solely
		// from ElegirPosicion, and the reference text is not refreshed here.
		if(location != null){
			latitudVaria=location.getLatitude() ;
			longitudVaria=location.getLongitude();
			Log.d(TAG, latitudVaria+" "+longitudVaria);
		}		
	}
}
