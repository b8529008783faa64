/*
 * Holds a service request as plain strings set one at a time. Tabs keeps one instance that is
 * filled field by field before the request is sent. Coordinates are kept as text, in the same form
 * ElegirPosicion returns them via String.valueOf. Costo is also text, so any arithmetic on it
 * needs parsing first.
 */
package com.renrirex.taxialminuto.bean;

/**
 * Datos del servicio que el cliente va armando antes de solicitarlo.
 */
public class ServicioBean {

	private String idCliente;
	private String pasajero;
	private String origen;
	private String refOrigen;
	/**
	 * Decimal text such as the result of String.valueOf(double). It is never parsed inside this
	 * class.
	 */
	private String latOrigen;
	private String lonOrigen;
	private String destino;
	private String refDestino;
	private String tipoServicio;
	/**
	 * Kept as text, like every other field. The class has no validation, so any field may still be
	 * null when read.
	 */
	private String costo;

	public String getIdCliente() { return idCliente; }
	public void setIdCliente(String idCliente) { this.idCliente = idCliente; }

	public String getPasajero() { return pasajero; }
	public void setPasajero(String pasajero) { this.pasajero = pasajero; }

	public String getOrigen() { return origen; }
	public void setOrigen(String origen) { this.origen = origen; }

	public String getRefOrigen() { return refOrigen; }
	public void setRefOrigen(String refOrigen) { this.refOrigen = refOrigen; }

	public String getLatOrigen() { return latOrigen; }
	public void setLatOrigen(String latOrigen) { this.latOrigen = latOrigen; }

	public String getLonOrigen() { return lonOrigen; }
	public void setLonOrigen(String lonOrigen) { this.lonOrigen = lonOrigen; }

	public String getDestino() { return destino; }
	public void setDestino(String destino) { this.destino = destino; }

	public String getRefDestino() { return refDestino; }
	public void setRefDestino(String refDestino) { this.refDestino = refDestino; }

	public String getTipoServicio() { return tipoServicio; }
	public void setTipoServicio(String tipoServicio) { this.tipoServicio = tipoServicio; }

	public String getCosto() { return costo; }
	public void setCosto(String costo) { this.costo = costo; }

	@Override
	public String toString() {
		// Every field is printed in declaration order, including nulls, which appear as "null".
		return "idCliente=" + idCliente + ", pasajero=" + pasajero
				+ ", origen=" + origen + ", refOrigen=" + refOrigen
				+ ", latOrigen=" + latOrigen + ", lonOrigen=" + lonOrigen
				+ ", destino=" + destino + ", refDestino=" + refDestino
				+ ", tipoServicio=" + tipoServicio + ", costo=" + costo;
	}
}
