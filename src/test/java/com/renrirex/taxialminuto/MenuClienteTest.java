package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.renrirex.taxialminuto.cliente.MenuCliente;
import com.renrirex.taxialminuto.cliente.Tabs;
import com.renrirex.taxialminuto.util.SPCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuClienteTest {

	@Test
	public void muestraLosCuatroBotones() {
		MenuCliente menu = Robolectric.setupActivity(MenuCliente.class);
		for (int id : new int[] { R.id.btnFacebook, R.id.btnLoginParticular, R.id.btnLoginEmpresarial, R.id.btnRegistrar }) {
			assertNotNull(((Button) menu.findViewById(id)).getText().toString());
		}
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void conClienteGuardadoVaATabs() {
		SPCliente.setIdCliente(RuntimeEnvironment.getApplication(), "7");
		MenuCliente menu = Robolectric.setupActivity(MenuCliente.class);
		Intent siguiente = shadowOf(menu).getNextStartedActivity();
		assertEquals(Tabs.class.getName(), siguiente.getComponent().getClassName());
	}
}
