package obrano.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void gridOpensItemsByKeysAndCommand() throws Exception {
		ObraNo app = Emulator.start();
		GridCanvas grid = app.grid;
		assertSame(grid, Emulator.current());
		assertEquals(240, grid.getWidth());
		grid.paint(Image.createImage(240, 320).getGraphics());

		// DOWN twice from 理财 reaches 设置, FIRE opens it
		grid.keyPressed(grid.getKeyCode(Canvas.DOWN));
		grid.keyPressed(grid.getKeyCode(Canvas.DOWN));
		grid.keyPressed(grid.getKeyCode(Canvas.FIRE));
		Emulator.press(Emulator.shows(SettingForm.class), "返回");
		Emulator.shows(GridCanvas.class);

		// two to the right: 关于, by the 选择 command
		grid.keyPressed(grid.getKeyCode(Canvas.RIGHT));
		grid.keyPressed(grid.getKeyCode(Canvas.RIGHT));
		Emulator.press(grid, "选择");
		Emulator.press(Emulator.shows(AboutCanvas.class), "返回");
		Emulator.shows(GridCanvas.class);

		// a tap on the title band opens nothing; one low in 关于's cell opens it
		int gridHeight = (Integer) Emulator.field(grid, GridCanvas.class, "gridHeight");
		grid.pointerReleased(200, 10);
		Thread.sleep(300);
		assertSame(grid, Emulator.current());
		grid.pointerReleased(200, UIConstant.titleHeight + 5 + 3 * gridHeight - 3);
		Emulator.press(Emulator.shows(AboutCanvas.class), "返回");
		Emulator.shows(GridCanvas.class);

		// paused (a call) and started again: the main menu
		app.pauseApp();
		app.startApp();
		Emulator.shows(GridCanvas.class);
	}

	@Test
	public void gridDrawsWithoutItsLogo() throws Exception {
		GridCanvas grid = Emulator.start().grid;
		java.lang.reflect.Field logo = GridCanvas.class.getDeclaredField("logoImage");
		logo.setAccessible(true);
		logo.set(grid, "/missing.png");
		grid.paint(Image.createImage(240, 320).getGraphics());
		assertEquals((UIConstant.screenHeight - UIConstant.titleHeight - 5) / 3, Emulator.field(grid, GridCanvas.class, "gridHeight"));
		logo.set(grid, "/logo3.png");
	}

	@Test
	public void aboutPaintsItsTextUnderTheLogo() throws Exception {
		Emulator.start();
		AboutCanvas about = new AboutCanvas("关于丰帆理财");
		Image img = Image.createImage(240, 320);
		about.paint(img.getGraphics());
		// the last line (support mail) is drawn only when everything before it worked
		int[] row = new int[200 * 20];
		img.getRGB(row, 0, 200, 30, 121, 200, 20);
		boolean ink = false;
		for (int i = 0; i < row.length; i++)
			ink |= (row[i] & 0xffffff) == 0;
		assertTrue("text below the logo", ink);
	}
}
