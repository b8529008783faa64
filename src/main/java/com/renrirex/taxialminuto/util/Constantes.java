/*
 * Shared configuration values: the local database name and version, a connection timeout, and a
 * base server address. The web-service and image URLs are built from that address by string
 * concatenation, so changing DOMINIO moves every endpoint at once.
 */
package com.renrirex.taxialminuto.util;

/**
 * Clase que contiene las constantes utilizadas en la aplicación.
 */

public class Constantes {

	//BASE DE DATOS
	public static final String  DATABASE_NAME = "limataxi";
	public static final int 	DATABASE_VERSION = 1;		//version de base de datos


	//WEBSERVICES COMUNES
	public static final int		TIMEOUT = 45;			// tiempo para el timeout de conexion
	/**
	 * Ends with a slash, so each derived constant simply appends a path.
	 */
	public static final String 	DOMINIO = "https://api.example/taxialminuto-v2/";
	public static final String 	SERVICIO = DOMINIO + "ws/";

	/**
	 * LinearTaxista appends a driver's photo file name to this prefix to form the image URL.
	 */
	public static final String 	URL_IMAGENES = DOMINIO + "fotosConductores/";


	/**
	 * Each endpoint is SERVICIO plus a script name; for example, CALIFICAR_TAXISTA is DOMINIO +
	 * "ws/" + "ws_cli_calificarConductor.php".
	 */
	public static final String ASIGNAR_SERVICIO_A_CONDUCTOR = SERVICIO + "ws_cli_asignarServicioConductor.php";
	public static final String CALIFICAR_TAXISTA = SERVICIO + "ws_cli_calificarConductor.php";
	public static final String CANCERLAR_SERVICIO = SERVICIO + "ws_cli_cancelarServicio.php";
	public static final String CONDUCTORES_DISPONIBLES = SERVICIO + "ws_cli_listarConductoresDisponibles.php";
	public static final String CONSULTAR_ESTADO_CONDUCTOR = SERVICIO + "ws_cli_consultaRespuestaConductor.php";
	public static final String INICIAR_SESION_EMPRESARIAL = SERVICIO + "ws_cli_loginEmpresarial.php";
	public static final String INICIAR_SESION_PARTICULAR = SERVICIO + "ws_cli_loginParticular.php";
	public static final String LISTAR_RESERVAS = SERVICIO + "ws_cli_listarReservas.php";
	public static final String REGISTRAR_CLIENTE = SERVICIO + "ws_cli_registrarParticular.php";
	public static final String SINCRONIZAR_FACTOR_TARIFARIO = SERVICIO + "ws_cli_consultaFactorTarifario.php";
	public static final String SINCRONIZAR_LUGARES = SERVICIO + "ws_cli_actualizarLugares.php";
	public static final String SINCRONIZAR_TARIFAS = SERVICIO + "ws_cli_actualizarTarifario.php";
	public static final String SOLICITAR_RESERVA = SERVICIO + "ws_cli_guardarReserva.php";
	public static final String SOLICITAR_SERVICIO = SERVICIO + "ws_cli_guardarServicio.php";


}
