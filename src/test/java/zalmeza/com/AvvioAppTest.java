/*
 * Builds the launcher and checks that its first started activity is ScheduleNotify. It then
 * renders the window's root view into a bitmap and writes it as a PNG, and finally checks that a
 * menu button is on screen.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher opens under Robolectric, arms the daily check, and its screen is saved
 * to target/screens/ActivityMainMenu.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioAppTest extends ProvaApp {

	@Test
	public void avvioMostraIlMenuPrincipale() throws Exception {
		ActivityMainMenu menu = apri(ActivityMainMenu.class);

		// onCreate starts ScheduleNotify before wiring any button, so it is the first intent
		// Robolectric recorded.
		Intent controllo = shadowOf(menu).getNextStartedActivity();
		assertEquals(ScheduleNotify.class.getName(), controllo.getComponent().getClassName());

		View decor = menu.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; native graphics mode is what makes
		// draw produce real pixels.
		Bitmap schermo = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(schermo));
		File cartella = new File("target/screens");
		cartella.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cartella, "ActivityMainMenu.png"))) {
			schermo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A non-empty file shows the compression wrote something.
		assertTrue(new File(cartella, "ActivityMainMenu.png").length() > 0);
		assertTrue(menu.findViewById(R.id.btn_cerca_auto).isShown());
	}
}
