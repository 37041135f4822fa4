/*
 * Checks the window built-ins that BasicFrame gives to a program started by the run command.
 * createWindow opens a window and stop closes it, drawing is read back from the screen with Robot,
 * and keyPressed follows key events sent to the window. BasicFrame.currentFrame and Main.cplayers
 * are static and shared across tests.
 */
package code.holo.interpreter;

import static code.holo.commands.CommandsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Test;

import code.holo.Main;
import code.holo.interpreter.Basic.Context;
import code.holo.interpreter.Basic.Interpreter.BaseFunction;
import code.holo.interpreter.Basic.Interpreter.List;

/** Needs a display: .ci/run runs it under Xvfb. */
public class BasicFrameTest {

	@Test
	public void createWindowOpensOneWindowThatStopCloses() throws Exception {
		run("createWindow(300, 200)");
		JFrame first = BasicFrame.currentFrame;
		assertEquals("Code In Minecraft - Steve", first.getTitle());
		assertEquals(new Dimension(300, 200), first.getSize());
		run("createWindow(320, 240)");
		JFrame second = BasicFrame.currentFrame;
		// A second createWindow disposes of the first window rather than opening another one.
		assertFalse(first.isDisplayable());
		assertEquals(new Dimension(320, 240), second.getSize());
		run("stop()");
		assertNull(BasicFrame.currentFrame);
		assertFalse(second.isDisplayable());
	}

	@Test
	public void drawingShowsInTheWindow() throws Exception {
		BufferedImage white = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		white.createGraphics().fillRect(0, 0, 2, 2);
		// A 2×2 white image under plugins/res, which the program names simply as "white.png".
		new File("plugins/res").mkdirs();
		ImageIO.write(white, "png", new File("plugins/res/white.png"));
		// The unknown colour name must leave red in effect, so the square from 10 to 60 is red.
		// The image is scaled to 20×20 at 100, so point 115 is white and point 125 is not.
		run("createWindow(200, 200)\nsetColor(0, 0, 255)", "function update()\n  setColorName(\"red\")\n  setColorName(\"nosuch\")\n"
				+ "  fillRect(10, 10, 50, 50)\n  drawImageWH(\"white.png\", 100, 100, 20, 20)\nend");
		Thread.sleep(500);
		Point origin = BasicFrame.currentFrame.getContentPane().getLocationOnScreen();
		Robot robot = new Robot();
		assertEquals(Color.red, robot.getPixelColor(origin.x + 30, origin.y + 30));
		assertEquals(Color.white, robot.getPixelColor(origin.x + 115, origin.y + 115));
		assertNotEquals(Color.white, robot.getPixelColor(origin.x + 125, origin.y + 125));
		// Argument-count errors carry the line of the call.
		assertEquals("Error on line 1: Too few arguments passed into 'setColorName': 1 expected, 0 given", run("setColorName()").messages.get(0));
	}

	@Test
	public void keyPressedFollowsTheWindowsKeys() throws Exception {
		run("createWindow(100, 100)\ndown = 0\nfunction update()\n  down = keyPressed(key_a)\nend");
		// Element 2 is update. 'down = 0' made down a program variable, so update's assignment
		// changes it there rather than in its call context.
		Context program = ((BaseFunction) ((List) Main.getCPlayer("Steve").getResult().getValue()).getElements().get(2)).getContext();
		JFrame frame = BasicFrame.currentFrame;
		frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		// Leaves time for ticks to run update, and Input.update after it, with the new key state.
		Thread.sleep(200);
		assertTrue(program.symbolTable.get("down").isTrue());
		frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		Thread.sleep(200);
		assertFalse(program.symbolTable.get("down").isTrue());
	}
}
