/*
 * Builds a booking form for a future taxi ride and fills the activity's shared reservaObjeto as
 * the user makes each choice: origin and destination from the activity's place list, an optional
 * map point, time, date, references and, for business clients, a passenger name. Choosing both
 * places looks up a base fare in the activity's local tariff store and adjusts it with the
 * activity's tariff value and operation. Submitting first makes sure the origin has coordinates,
 * sending the user to ElegirPosicion if not. It then checks that every field is set and that the
 * time is at least one hour ahead, and finally posts the booking with Volley. reservaObjeto must
 * already exist when onCreateView runs, because the view setup resets it.
 */
package com.renrirex.taxialminuto.cliente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
import com.renrirex.taxialminuto.util.DialogoSE_Reserva;
import com.renrirex.taxialminuto.util.Dialogs;
import com.renrirex.taxialminuto.util.SPCliente;
import com.renrirex.taxialminuto.webservices.AppController;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fragment whose state is split in two. Local fields hold the place ids, time and date used
 * for validation and fare lookup. mActivity.reservaObjeto holds the values sent to the server.
 */
public class TabReservaAgregarReserva extends BaseFragment {

	// Ubicaciones
	private String origen = null;
	/**
	 * Place id of the chosen destination, taken from LugaresBean.getLug_id(); it stays null until
	 * a list item is picked. The human-readable description goes to reservaObjeto instead.
	 */
	private String destino = null;
	/**
	 * Time as "HH:mm", set only by the time picker. It is concatenated with fecha for the one-hour
	 * check.
	 */
	private String hora = null;
	/**
	 * Date as day/month/year without zero padding. It is reset to null when a past day is picked,
	 * so validation fails until a valid day is chosen.
	 */
	private String fecha = null;

	private EditText edtReservaOrigenReferencia;
	private EditText edtReservaDestinoReferencia;

	private TextView edtReservaCosto;
	private EditText edtReservaNombreCliente;
	private TextView lblReservaRotulo;

	private ImageButton btnReservaOrigenMapa;
	private ImageView imgInfoReserva;
	private View btnSolicitarReserva;
	public Button btnReservaTipoServicio;
	private Button btnReservaOrigen;
	private Button btnReservaDestino;
	private Button btnReservaHora;
	private Button btnReservaFecha;

	private final String TAG = getClass().getSimpleName();

	/**
	 * Result of the last _validarDatos call; callers must run that method first and read this flag
	 * right after.
	 */
	boolean datosValidos = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tabs_tab_reservas_agregar_reserva, container, false);

		// Created once per view and reused by showProgressDialog and hideProgressDialog. It is not
		// cancelable, so only the Volley callbacks close it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("...");
		pDialog.setCancelable(false);
		
		lblReservaRotulo = (TextView) view.findViewById(R.id.lblReservaRotulo);
		imgInfoReserva = (ImageView) view.findViewById(R.id.imgInfoReserva);
		btnReservaOrigen = (Button) view.findViewById(R.id.btnReservaOrigen);
		btnReservaDestino = (Button) view.findViewById(R.id.btnReservaDestino);
		btnReservaOrigenMapa = (ImageButton) view.findViewById(R.id.btnReservaOrigenMapa);
		edtReservaOrigenReferencia = (EditText) view.findViewById(R.id.edtReservaOrigenReferencia);
		edtReservaDestinoReferencia = (EditText) view.findViewById(R.id.edtReservaDestinoReferencia);
		btnReservaTipoServicio = (Button) view.findViewById(R.id.btnReservaTipoServicio);
		edtReservaNombreCliente = (EditText) view.findViewById(R.id.edtReservaNombreCliente);
		edtReservaCosto = (TextView) view.findViewById(R.id.edtReservaCosto);
		btnSolicitarReserva = view.findViewById(R.id.btnSolicitarReserva);
		btnReservaHora = (Button) view.findViewById(R.id.btnReservaHora);
		btnReservaFecha = (Button) view.findViewById(R.id.btnReservaFecha);

		// Verificando si SPCliente sera particular o empresarial
		cargaDeDatosParEmp();

		// Resets reservaObjeto, including clearing the origin coordinates. The first submit after
		// the view is built therefore always goes through the map picker unless a point was chosen
		// with the map button.
		cargarOA_SE();

		btnReservaOrigen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cargarOrigenes();
			}
		});

		btnReservaDestino.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cargarDestinos();
			}
		});

		btnReservaOrigenMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.hideSoftKeyboard();
				showToastLong(getActivity(),
						R.string.msj_punto_origen_click);
				Intent elegirOrigen = new Intent(getActivity(),
						ElegirPosicion.class);
				// "0" marks a plain map pick; onActivityResult only stores the point for RESULT_OK
				// and does not submit.
				elegirOrigen.putExtra("pedir", "0");
				startActivityForResult(elegirOrigen, 1);
			}
		});

		btnReservaTipoServicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment is passed to the special-services dialog alongside the activity,
				// which is presumably why btnReservaTipoServicio is public.
				DialogoSE_Reserva serviciosEspeciales = new DialogoSE_Reserva((Tabs)getActivity(), (Tabs)getActivity(), TabReservaAgregarReserva.this);
				serviciosEspeciales.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				serviciosEspeciales.show();
				Log.d(TAG, "Servicios especiales...");
			}
		});

		edtReservaOrigenReferencia.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke copies the full current text into reservaObjeto, so the shared
				// object always mirrors the field without a separate save step.
				mActivity.reservaObjeto.setRefOrigen(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtReservaDestinoReferencia.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mActivity.reservaObjeto.setRefDestino(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtReservaNombreCliente.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mActivity.reservaObjeto.setPasajero(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		imgInfoReserva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DialogoInfo info = new DialogoInfo((Tabs)getActivity(), (Tabs)getActivity());
				info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				info.show();

			}
		});

		btnSolicitarReserva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Coordinates are checked on reservaObjeto rather than on the origen id; a listed
				// origin alone is not enough to submit.
				if (( mActivity.reservaObjeto.getLatOrigen() != null ) && ( mActivity.reservaObjeto.getLonOrigen() != null )) {
					validarHoraYPedir();
				}
				else {
					mActivity.hideSoftKeyboard();
					showToastLong(getActivity(),
							R.string.msj_punto_origen_click);
					Intent elegirOrigen = new Intent(getActivity(),
							ElegirPosicion.class);
					// "1" asks the picker to continue the request. A RESULT_OK_PEDIR result makes
					// onActivityResult call validarHoraYPedir after storing the point.
					elegirOrigen.putExtra("pedir", "1");
					startActivityForResult(elegirOrigen, 1);
				}
				
			}
		});

		btnReservaHora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seleccionarHora();
			}
		});

		btnReservaFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seleccionarFecha();
			}
		});

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * requestCode is ignored; only the result code decides the branch. The data Intent is read
	 * without a null check in both handled branches, and any other result code, such as cancel,
	 * changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			mActivity.reservaObjeto.setLatOrigen(data.getStringExtra("latOrigen"));
			mActivity.reservaObjeto.setLonOrigen(data.getStringExtra("lonOrigen"));
			// The map's reference text fills the origin field only when the user has not typed
			// one, so a typed reference is never overwritten.
			if (edtReservaOrigenReferencia.getText().length() <= 0) {
				edtReservaOrigenReferencia.setText(data.getStringExtra("refOrigen"));
				mActivity.reservaObjeto.setRefOrigen(data.getStringExtra("refOrigen"));
			}
			Log.d(TAG, mActivity.reservaObjeto.toString());
		} else if (resultCode == RESULT_OK_PEDIR) {
			mActivity.reservaObjeto.setLatOrigen(data.getStringExtra("latOrigen"));
			mActivity.reservaObjeto.setLonOrigen(data.getStringExtra("lonOrigen"));
			if (edtReservaOrigenReferencia.getText().length() <= 0) {
				edtReservaOrigenReferencia.setText(data.getStringExtra("refOrigen"));
				mActivity.reservaObjeto.setRefOrigen(data.getStringExtra("refOrigen"));
			}
			Log.d(TAG, mActivity.reservaObjeto.toString());
			validarHoraYPedir();
			
		}
	}
	
	/**
	 * Runs field validation, then the one-hour rule on fecha plus hora, and only then sends the
	 * request. For example, fecha "5/3/" plus a year and hora "09:05" are combined into one string
	 * separated by a space.
	 */
	private void validarHoraYPedir() {
		_validarDatos();
		if (datosValidos) {
			String tiempo = fecha + " " + hora;
			if (compararFecha(tiempo)) {
				Toast.makeText(mActivity, "Comparacion ok", Toast.LENGTH_SHORT).show();
				solicitarReserva();
			}
			else {
				showToastShort(getActivity(), R.string.lbl_diferencia_hora);
			}
		}
	}
	

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";

	private static final int RESULT_OK = Activity.RESULT_OK;
	private static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	/**
	 * Custom result code distinct from Activity.RESULT_OK (-1) and RESULT_CANCELED (0). It marks a
	 * map pick that should continue straight into the booking request.
	 */
	private static final int RESULT_OK_PEDIR = -2;
	
	private JSONObject jsonObjectResponse = null;
	private ProgressDialog pDialog;
	TimePickerDialog mTimePicker;
	DatePickerDialog mDatePicker;

	private void showProgressDialog() {
		pDialog.show();
	}

	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Reads the client type twice from SPCliente. "1" shows the private-client label and hides the
	 * passenger name field; "2" shows the business label and the field; null or any other value
	 * leaves the layout defaults.
	 */
	private void cargaDeDatosParEmp() {
		if (SPCliente.getTipoCliente(getActivity().getApplicationContext()) != null) {
			if (SPCliente.getTipoCliente(getActivity().getApplicationContext())
					.equals("1")) {
				lblReservaRotulo.setText(R.string.lbl_reserva_particular);
				edtReservaNombreCliente.setVisibility(View.GONE);
			} else if (SPCliente
					.getTipoCliente(getActivity().getApplicationContext())
					.equals("2")) {
				lblReservaRotulo.setText(R.string.lbl_reserva_empresarial);
				edtReservaNombreCliente.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts each form with service type "1", empty destination reference and passenger, and null
	 * origin coordinates. The client id comes from SPCliente.
	 */
	private void cargarOA_SE() {
		mActivity.reservaObjeto.setIdCliente(SPCliente.getIdCliente(getActivity()));
		mActivity.reservaObjeto.setRefDestino("");
		mActivity.reservaObjeto.setPasajero("");
		mActivity.reservaObjeto.setTipoServicio("1");
		mActivity.reservaObjeto.setLatOrigen(null);
		mActivity.reservaObjeto.setLonOrigen(null);
	}

	/**
	 * Checks fields in a fixed order and shows a toast only for the first one missing: origen,
	 * origin reference text, destino, hora, fecha. datosValidos is cleared first so an earlier
	 * success cannot leak into this call.
	 */
	private void _validarDatos() {

		datosValidos = false;

		if (origen == null) {
			Toast.makeText(getActivity(), "origen null", Toast.LENGTH_SHORT)
					.show();
		}

		else if (edtReservaOrigenReferencia.getText().length() <= 0) {
			Toast.makeText(getActivity(), "edtReservaOrigen vacio",
					Toast.LENGTH_SHORT).show();
		}

		else if (destino == null) {
			Toast.makeText(getActivity(), "destino null", Toast.LENGTH_SHORT)
					.show();
		}

		else if (hora == null) {
			Toast.makeText(getActivity(), "hora null", Toast.LENGTH_SHORT)
					.show();
		}

		else if (fecha == null) {
			Toast.makeText(getActivity(), "fecha null", Toast.LENGTH_SHORT)
					.show();
			datosValidos = false;
		}

		else {
			datosValidos = true;
		}
	}

	/**
	 * The dialog is built once and reused, so its initial hour and minute come from the first time
	 * it is opened. The DecimalFormat "00" pads values, e.g. 9 and 5 give "09:05".
	 */
	private void seleccionarHora() {

		final Calendar mcurrentDate = Calendar.getInstance();
		int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
		int mMinute = mcurrentDate.get(Calendar.MINUTE);

		if (mTimePicker == null) {
			mTimePicker = new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timepicker,
								int selectedhour, int selectedminute) {
							DecimalFormat df = new DecimalFormat("00");
							btnReservaHora.setText(df.format(selectedhour) + ":" + df.format(selectedminute));
							hora = df.format(selectedhour) + ":" + df.format(selectedminute);
							mActivity.reservaObjeto.setHora(hora);
						}
					}, mHour, mMinute, true);
			mTimePicker.setTitle(R.string.lbl_escoger_hora);
		}
		mTimePicker.show();

	}

	/**
	 * Rejects days before the current one and stores accepted dates as day/(month+1)/year, since
	 * DatePicker months start at 0. For example, day 5 with month index 2 gives "5/3/" plus the
	 * year.
	 */
	@SuppressLint("SimpleDateFormat")
	private void seleccionarFecha() {

		Calendar today = Calendar.getInstance();
		int vpAno = today.get(Calendar.YEAR);
		int vpMes = today.get(Calendar.MONTH);
		int vpDia = today.get(Calendar.DAY_OF_MONTH);

		if (mDatePicker == null) {

			mDatePicker = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// Both strings are parsed at midnight with the same pattern, so only
							// the day is compared. Picking today is allowed, and the one-hour rule
							// later catches times too close to now.
							SimpleDateFormat simplefechaActual = new SimpleDateFormat(
									"dd/MM/yyyy");
							String fechaActual = vpDia + "/" + (vpMes + 1) + "/"
									+ vpAno;
							String fechaEscogida = dayOfMonth + "/"
									+ (monthOfYear + 1) + "/" + year;
							Date fechaAct = null;
							Date fechaEsc = null;
							try {

								fechaAct = simplefechaActual.parse(fechaActual);
								fechaEsc = simplefechaActual.parse(fechaEscogida);
							} catch (Exception e) {

							}

							// No se permiten fechas anteriores a hoy
							if (fechaEsc.compareTo(fechaAct) < 0) {
								showToastShort(getActivity(),
										R.string.lbl_diferencia_fecha);
								btnReservaFecha.setText(R.string.btn_fecha);
								fecha = null;
							} else {
								btnReservaFecha.setText(dayOfMonth + "/"
										+ (monthOfYear + 1) + "/" + year);
								fecha = dayOfMonth + "/" + (monthOfYear + 1)
										+ "/" + year;
							}

							// Runs for both branches, so a rejected date also clears fecha in
							// reservaObjeto.
							mActivity.reservaObjeto.setFecha(fecha);
						}
					}, vpAno, vpMes, vpDia);
			mDatePicker.setTitle(R.string.lbl_escoger_fecha);

		}
		mDatePicker.show();

	}

	// La reserva debe ser al menos una hora posterior al momento actual
	@SuppressLint("SimpleDateFormat")
	private boolean compararFecha(String fechaIn) {

		// Parses "dd/MM/yyyy HH:mm" and accepts only if the chosen moment is at least one hour
		// after now plus five seconds, truncated to the minute. With now at 10:00:30, 10:00:35
		// becomes 10:00, and 11:00 that day differs by exactly 60 minutes, so it is accepted. With
		// now at 10:00:57, 10:01:02 becomes 10:01, leaving 59 minutes, so it is rejected. A parse
		// error leaves the result false.
		boolean comparacion = false;

		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat simpleFechaActual = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm");

		try {

			Date fechaIngresada = simpleFechaActual.parse(fechaIn);
			Date fechaActual = simpleFechaActual.parse(simpleFechaActual
					.format(calendar.getTimeInMillis() + 5000));

			long diferencia = fechaIngresada.getTime() - fechaActual.getTime();

			if (diferencia >= DateUtils.HOUR_IN_MILLIS) {

				Toast.makeText(getActivity(),
						"diferencia mayor o igual a 1 hora", Toast.LENGTH_SHORT)
						.show();
				comparacion = true;

			} else {
				Toast.makeText(getActivity(), "diferencia menor a 1 hora",
						Toast.LENGTH_SHORT).show();
				comparacion = false;
			}

		} catch (Exception e) {
		}

		return comparacion;
	}

	/**
	 * Shows a title-less dialog listing mActivity.mlugares in a new adapter. Text typed in
	 * etCriterio is passed to the adapter's Filter on every change.
	 */
	private void cargarOrigenes() {
		final Dialog dialogOrigenes = new Dialog(getActivity());
		dialogOrigenes.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogOrigenes.setContentView(R.layout.dialogo_ori_des);
		dialogOrigenes.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listaOrigenes = (ListView) dialogOrigenes
				.findViewById(R.id.listaUbicacion);
		final DialogoOriDesAdapter adaptadorOrigenes = new DialogoOriDesAdapter(
				getActivity());
		listaOrigenes.setAdapter(adaptadorOrigenes);
		Log.v("--------- Agregar reserva", "value : " + mActivity.mlugares.size());
		adaptadorOrigenes.actualizarAdapter(mActivity.mlugares);

		EditText etCriterio = (EditText) dialogOrigenes.findViewById(R.id.etCriterio);
		etCriterio.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				Filter mFilter = adaptadorOrigenes.getFilter();
				mFilter.filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listaOrigenes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				mActivity.hideSoftKeyboard();
				// getItem is read from the adapter, not the ListView, so the position refers to
				// the filtered list currently shown.
				LugaresBean lugar = (LugaresBean) adaptadorOrigenes.getItem(pos);
				// The id drives validation and fare lookup, while the description is what is sent
				// as origen and shown on the button.
				origen = lugar.getLug_id();
				if(lugar.getLug_id()==null)
				{
					Toast.makeText(getActivity(), "LUGAR NULL : " + lugar.getLug_id(), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "LUGAR OK : " + lugar.getLug_id(), Toast.LENGTH_SHORT).show();
				}
				mActivity.reservaObjeto.setOrigen(lugar.getLug_descripcion());
				btnReservaOrigen.setText(lugar.getLug_descripcion());
				// The fare is recalculated whenever either end changes, as long as both ids are
				// set.
				if (destino != null && origen != null) {
					calcularTarifa();
				}
				dialogOrigenes.dismiss();
			}
		});

		dialogOrigenes.show();
	}

	/**
	 * Same flow as cargarOrigenes but fills destino and the destination fields of reservaObjeto.
	 */
	private void cargarDestinos() {
		final Dialog dialogDestinos = new Dialog(getActivity());
		dialogDestinos.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDestinos.setContentView(R.layout.dialogo_ori_des);
		dialogDestinos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listaDestinos = (ListView) dialogDestinos
				.findViewById(R.id.listaUbicacion);
		final DialogoOriDesAdapter adaptadorDestinos = new DialogoOriDesAdapter(
				getActivity());
		listaDestinos.setAdapter(adaptadorDestinos);
		adaptadorDestinos.actualizarAdapter(mActivity.mlugares);

		EditText etCriterio = (EditText) dialogDestinos.findViewById(R.id.etCriterio);
		etCriterio.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				Filter mFilter = adaptadorDestinos.getFilter();
				mFilter.filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listaDestinos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				mActivity.hideSoftKeyboard();
				LugaresBean lugar = (LugaresBean) adaptadorDestinos.getItem(pos);
				destino = lugar.getLug_id();
				mActivity.reservaObjeto.setDestino(lugar.getLug_descripcion());
				btnReservaDestino.setText(lugar.getLug_descripcion());
				if (origen != null && destino != null) {
					calcularTarifa();
				}
				dialogDestinos.dismiss();
			}
		});

		dialogDestinos.show();
	}

	/**
	 * Looks up the base fare for the origen and destino ids. "S" adds tarifaValor and "M"
	 * multiplies by it; any other operation leaves 0.0. For example, a base of 10 with value 2
	 * gives "12.0" for S and "20.0" for M. An empty lookup shows the no-record label and stores
	 * "0.00".
	 */
	private void calcularTarifa() {
		String costo = mActivity.dbtarifa.DAOcargarTarifa(origen, destino);

		if (!costo.equals("")) {
			double cos = Double.parseDouble(costo);
			double val = Double.parseDouble(mActivity.tarifaValor);
			double fin = 0.00;
			if (mActivity.tarifaOperacion.equals("S")) {
				fin = cos + val;
			} else if (mActivity.tarifaOperacion.equals("M")) {
				fin = cos * val;
			}
			edtReservaCosto.setText("S/. " + String.valueOf(fin));
			mActivity.reservaObjeto.setCosto(String.valueOf(fin));
		} else {
			edtReservaCosto.setText(R.string.lbl_no_registro);
			mActivity.reservaObjeto.setCosto("0.00");
		}
	}

	/**
	 * Sends the booking as a form POST whose parameters are read from reservaObjeto when Volley
	 * builds the body, not when the request is created. A "true" success string closes the screen
	 * through onBackPressed; otherwise the server's mensaje is shown. An unparseable body and a
	 * network error both show the connection error message.
	 */
	private void solicitarReserva() {

		mActivity.hideSoftKeyboard();		
		
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(R.string.msj_solicitando_reserva));
			showProgressDialog();
			
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest request = new StringRequest(Request.Method.POST, "https://reservas.example/taxialminuto-v2/ws/ws_cli_guardarReserva.php",

			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						jsonObjectResponse = new JSONObject(response);
						String success = jsonObjectResponse.getString(TAG_SUCCESS);
						if (success.equals("true")) {
							mActivity.onBackPressed();
							Log.d(TAG, "Reserva guardada");
						} else {
							String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
							showToastString(getActivity(), mensaje);
							Log.d(TAG, "Reserva no guardada");
						}
					} catch (JSONException e) {
						showToastShort(mActivity, R.string.msj_error_conexion);
					}
					Log.d(TAG, response);
					// Runs after both the success and failure branches and after a JSON error, so
					// the non-cancelable progress dialog is always dismissed.
					hideProgressDialog();
				}
			}
			
			,new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					showToastShort(getActivity(),R.string.msj_error_conexion);
			}
			}
			) {
				@Override
				protected Map<String, String> getParams() {
					
					Map<String, String> params = new HashMap<String, String>();	
					
					params.put("idCliente", mActivity.reservaObjeto.getIdCliente());
					params.put("pasajero", mActivity.reservaObjeto.getPasajero());
					params.put("origen", mActivity.reservaObjeto.getOrigen());
					params.put("refOrigen", mActivity.reservaObjeto.getRefOrigen());
					params.put("latOrigen", mActivity.reservaObjeto.getLatOrigen());
					params.put("lonOrigen", mActivity.reservaObjeto.getLonOrigen());
					
					params.put("destino", mActivity.reservaObjeto.getDestino());
					params.put("refDestino", mActivity.reservaObjeto.getRefDestino());
					params.put("tipoServicio", mActivity.reservaObjeto.getTipoServicio());
					params.put("costo", mActivity.reservaObjeto.getCosto());
					params.put("hora", mActivity.reservaObjeto.getHora());
					params.put("fecha", mActivity.reservaObjeto.getFecha());
					
					return params;
				}
			};
			
			// 45-second timeout with one retry and a backoff multiplier of 1.0, so a retry waits
			// the same 45 seconds. Caching is disabled so every booking is posted fresh.
			request.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
			request.setShouldCache(false);
			queue.add(request);
			
			
			
		} else {
			// Without a connection nothing is sent and the dialog built by Dialogs.dialogoSalir is
			// shown instead.
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(getActivity());
			builder.show();
		}
	}

}
