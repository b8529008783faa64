/*
 * Holds one immutable description of a driver and vehicle, built once through the constructor. It
 * is Serializable so that ListaTaxistas can put the chosen driver into an Intent extra for the
 * confirmation screen. Location and rating are primitive numbers. Everything else is text.
 */
package com.renrirex.taxialminuto.bean;

import java.io.Serializable;

public class TaxistaBean implements Serializable {

	/**
	 * Fixed so that serialized instances keep matching as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Besides the driver id, each instance carries this separate idObjeto number.
	 */
	private int idObjeto;
	private int idConductor;
	private String nombreConductor;
	private String marca;
	private String modelo;
	private String foto;
	private String servicio;
	private String placaTaxi;
	private String colorTaxi;
	private float calificacion;
	private double latitud;
	private double longitud;
	private double distancia;
	private long celular;

	/**
	 * The arguments are assigned in the same order as the fields are declared. Swapping two
	 * same-typed arguments, such as latitud and longitud, compiles without error.
	 */
	public TaxistaBean(int idObjeto, int idConductor, String nombreConductor, String marca,
			String modelo, String foto, String servicio, String placaTaxi, String colorTaxi,
			float calificacion, double latitud, double longitud, double distancia, long celular) {
		this.idObjeto = idObjeto;
		this.idConductor = idConductor;
		this.nombreConductor = nombreConductor;
		this.marca = marca;
		this.modelo = modelo;
		this.foto = foto;
		this.servicio = servicio;
		this.placaTaxi = placaTaxi;
		this.colorTaxi = colorTaxi;
		this.calificacion = calificacion;
		this.latitud = latitud;
		this.longitud = longitud;
		this.distancia = distancia;
		this.celular = celular;
	}

	public int getIdObjeto() { return idObjeto; }
	public int getIdConductor() { return idConductor; }
	public String getNombreConductor() { return nombreConductor; }
	public String getMarca() { return marca; }
	public String getModelo() { return modelo; }
	public String getFoto() { return foto; }
	public String getServicio() { return servicio; }
	public String getPlacaTaxi() { return placaTaxi; }
	public String getColorTaxi() { return colorTaxi; }
	public float getCalificacion() { return calificacion; }
	public double getLatitud() { return latitud; }
	public double getLongitud() { return longitud; }
}
