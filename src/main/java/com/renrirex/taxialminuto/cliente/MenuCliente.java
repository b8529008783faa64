/*
 * Serves as the client's start menu: if a client id is already stored, it opens Tabs and closes
 * itself. Otherwise its buttons open private login, registration or business login, or start a
 * Facebook login. A successful Facebook login requests the user profile and opens
 * RegistroClienteDesdeFacebook with first name, last name and email. onActivityResult forwards
 * results to the active Facebook session so the login flow can complete.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.SPCliente;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuCliente extends Activity {

	private Button btnLoginParticular;
	private Button btnLoginEmpresarial;
	private Button btnRegistrar;
	private Button btnFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_cliente);

		btnLoginParticular = (Button) findViewById(R.id.btnLoginParticular);
		btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
		btnFacebook= (Button) findViewById(R.id.btnFacebook);
		btnLoginEmpresarial=(Button) findViewById(R.id.btnLoginEmpresarial);

		// Runs before the listeners are set; after finish() the rest of onCreate still executes,
		// but the activity is already leaving.
		hayPersistenciaDatos();
		
		btnLoginParticular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						LoginParticular.class));
			}
		});
		
		btnRegistrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						RegistroCliente.class));
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginFacebook();
			}
		});
		
		btnLoginEmpresarial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						LoginEmpresarial.class));
			}
		});

	}

	/**
	 * Asking for the "email" permission is what lets the profile map below contain an "email"
	 * entry.
	 */
	public void loginFacebook() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");

		openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session s, SessionState sstate, Exception excptn) {
				// Only an opened session triggers the profile request; other session states are
				// ignored.
				if (s.isOpened()) {
					Request rq = Request.newMeRequest(s,
							new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user,
										Response arg1) {
									
									Intent intento = new Intent(
											getApplicationContext(),
											RegistroClienteDesdeFacebook.class);

									intento.putExtra("nombres",
											user.getFirstName());
									intento.putExtra("apPaterno",
											user.getLastName());

									Map<String, Object> usuarioMapa = user
											.asMap();
									intento.putExtra("correo",
											usuarioMapa.get("email").toString());

									startActivity(intento);

								}
							});
					rq.executeAsync();
				}
			}
		}, permissions);
	}

	/**
	 * Builds a fresh session on each call; because the only caller passes allowLoginUI true, it is
	 * always made active and opened, and null comes back only when login UI is disallowed and no
	 * cached token exists.
	 */
	private Session openActiveSession(Activity activity,
			boolean allowLoginUI,
			Session.StatusCallback statusCallback,
			List<String> listPermissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(listPermissions).setCallback(statusCallback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session
				.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the session finish the Facebook login and fire the status
		// callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * A non-null stored client id counts as an existing login, so the menu is skipped.
	 */
	private void hayPersistenciaDatos() {

		String idUsuario = SPCliente.getIdCliente(getApplicationContext());

		if (idUsuario != null) {

			startActivity(new Intent(getApplicationContext(), Tabs.class));
			finish();

		}

	}
}
