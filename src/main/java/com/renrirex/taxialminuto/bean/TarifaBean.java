/*
 * Holds one fare record as strings: an origin, a destination and an amount, plus the mod and
 * estado values. Tabs fills it from the fare sync response and saves a batch through DaoTarifario.
 */
package com.renrirex.taxialminuto.bean;

public class TarifaBean {

	private String tar_id;
	private String tar_origen;
	private String tar_destino;
	/**
	 * Text, not a number. Anyone doing arithmetic with it must parse it first.
	 */
	private String tar_monto;
	private String tar_mod;
	private String tar_estado;

	public String getTar_id() { return tar_id; }
	public void setTar_id(String tar_id) { this.tar_id = tar_id; }

	public String getTar_origen() { return tar_origen; }
	public void setTar_origen(String tar_origen) { this.tar_origen = tar_origen; }

	public String getTar_destino() { return tar_destino; }
	public void setTar_destino(String tar_destino) { this.tar_destino = tar_destino; }

	public String getTar_monto() { return tar_monto; }
	public void setTar_monto(String tar_monto) { this.tar_monto = tar_monto; }

	public String getTar_mod() { return tar_mod; }
	public void setTar_mod(String tar_mod) { this.tar_mod = tar_mod; }

	public String getTar_estado() { return tar_estado; }
	public void setTar_estado(String tar_estado) { this.tar_estado = tar_estado; }
}
