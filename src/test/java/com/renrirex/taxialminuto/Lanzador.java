/*
 * Starts the app's launcher activity under Robolectric against the stub server, prints every
 * visible text on its screen and saves a PNG of it. The launcher class is looked up in the
 * manifest at run time, so this follows whichever activity the manifest declares.
 */
package com.renrirex.taxialminuto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * Arranque de la app bajo Robolectric (su anfitrion aqui): levanta el servidor de
 * prueba, apunta los proxies a el, abre la actividad lanzadora del manifiesto,
 * imprime los textos de su pantalla y la guarda en target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

	@Test
	public void iniciar() throws Exception {
		StubServer servidor = StubServer.iniciar(0);
		// Points the JVM proxy settings at the stub server so that the app's network calls reach
		// it.
		servidor.configurarJvm();

		Context app = RuntimeEnvironment.getApplication();
		// The package manager returns the manifest's launcher intent, and its component names the
		// activity class to build.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the view tree is laid out
		// before it is printed.
		Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().get();

		View pantalla = actividad.getWindow().getDecorView();
		System.out.println("== " + clase.getSimpleName());
		imprimir(pantalla);

		// Getting real pixels out of draw needs the NATIVE graphics mode set on the class.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("== target/pantalla.png");
		servidor.detener();
	}

	/**
	 * Walks the tree depth first and prints non-empty TextView texts in layout order; a view that
	 * is not visible hides its whole subtree.
	 */
	private static void imprimir(View vista) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			System.out.println(((TextView) vista).getText());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
