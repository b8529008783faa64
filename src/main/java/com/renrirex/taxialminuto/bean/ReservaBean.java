/*
 * Adds two text fields to the service data. It is the type of the reservation object Tabs keeps
 * alongside its service object.
 */
package com.renrirex.taxialminuto.bean;

/**
 * Datos de la reserva: los del servicio mas la fecha y la hora.
 */
public class ReservaBean extends ServicioBean {

	private String hora;
	private String fecha;

	public String getHora() { return hora; }
	public void setHora(String hora) { this.hora = hora; }

	public String getFecha() { return fecha; }
	public void setFecha(String fecha) { this.fecha = fecha; }

	@Override
	public String toString() {
		// The superclass fields come first, then fecha and hora.
		return super.toString() + ", fecha=" + fecha + ", hora=" + hora;
	}
}
