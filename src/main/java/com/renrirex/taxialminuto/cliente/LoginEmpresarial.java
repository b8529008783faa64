/*
 * The enterprise login reuses the private-client login and only changes three inherited settings:
 * the layout, the login URL and client type "2".
 */
package com.renrirex.taxialminuto.cliente;

import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.Constantes;

/**
 * Inicio de sesion de los clientes empresariales: el de los particulares con
 * su propia pantalla, su servicio y el tipo de cliente "2".
 */
public class LoginEmpresarial extends LoginParticular {

	{
		// This instance initializer runs while the activity is being constructed, before any
		// lifecycle callback. The inherited settings already hold these values when the parent
		// uses them.
		layoutLogin = R.layout.login_empresarial;
		urlLogin = Constantes.INICIAR_SESION_EMPRESARIAL;
		tipoCliente = "2";
	}
}
