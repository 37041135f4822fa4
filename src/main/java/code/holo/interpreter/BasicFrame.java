/*
 * Gives a script interpreter built-in window and drawing functions, bound into a per-player
 * Context by getContext along with key and mouse-button code constants. The window, its Graphics2D
 * and the current drawing colour are static fields, so every context built here shares one window:
 * createWindow replaces any open one and stop closes it. A script must call createWindow before
 * drawing; until then the frame is null and each draw call returns without effect. Image and font
 * paths go through resolveResource, which keeps them inside the plugins/res folder.
 */
package code.holo.interpreter;

import code.holo.Main;
import code.holo.interpreter.Basic.Context;
import code.holo.interpreter.Basic.Interpreter.BuildInFunction;
import code.holo.interpreter.Basic.Interpreter.Number;
import code.holo.interpreter.Basic.Interpreter.RTResult;
import code.holo.interpreter.Basic.Interpreter.StringValue;
import code.holo.interpreter.Basic.Interpreter.Value;
import code.holo.interpreter.frame.Input;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bukkit.entity.Player;

public class BasicFrame {
	
	/**
	 * The one open window, or null. It is static, so a createWindow from any player's context
	 * closes a window another player opened.
	 */
	public static JFrame currentFrame = null;
	/**
	 * Colour used by the shape and text functions. It outlives windows and starts red until
	 * setColor or setColorName changes it.
	 */
	public static Color currentColor = Color.red;
	/**
	 * Drawing surface of the current window's content panel, replaced by each createWindow;
	 * drawing functions read it only after checking currentFrame.
	 */
	public static Graphics2D graphics;
	
	/**
	 * Adds each built-in to the given context and returns that same object; the closures capture
	 * player for the window title and for stop.
	 */
	public static Context getContext(Player player, Context gcontext) {
		
		gcontext.set("createWindow", new BuildInFunction("createWindow", "width", "height") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// Disposes the old window first so at most one frame exists; the old graphics
				// object is then abandoned.
				if (currentFrame != null) {
					currentFrame.setVisible(false);
					currentFrame.dispose();
					currentFrame = null;
				}
				
				currentFrame = new JFrame("Code In Minecraft - " + player.getName());
				// Casts to int, so a fractional width such as 300.9 becomes 300; the size includes
				// the frame decorations.
				currentFrame.setSize((int)((Number) args[0]).value, (int)((Number) args[1]).value);
				currentFrame.setResizable(false);
				currentFrame.setAlwaysOnTop(true);
				currentFrame.setLocationRelativeTo(null);
				currentFrame.setContentPane(new JPanel());
				// Input receives the frame; its isKey and isButton are what keyPressed and
				// buttonPressed later query.
				new Input(currentFrame);
				currentFrame.setVisible(true);
				// Taken after setVisible(true), because Component.getGraphics returns null while a
				// component is not displayable.
				graphics = (Graphics2D) currentFrame.getContentPane().getGraphics();
		    	graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		    	graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("stop", new BuildInFunction("stop") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// Clears the result kept for this player in Main before closing the window;
				// calling stop with no window open still does this.
				Main.getCPlayer(player.getName()).setResult(null);
				if (currentFrame != null) {
					currentFrame.setVisible(false);
					currentFrame.dispose();
					currentFrame = null;
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("keyPressed", new BuildInFunction("keyPressed", "keyCode") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// Reports TRUE or FALSE from Input's state; the key code is normally one of the
				// key_ constants from setInputCodes.
				return (new RTResult().success(Input.isKey((int)((Number) args[0]).value) ? Number.TRUE : Number.FALSE));
			}
		});
		
		gcontext.set("buttonPressed", new BuildInFunction("buttonPressed", "button") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				return (new RTResult().success(Input.isButton((int)((Number) args[0]).value) ? Number.TRUE : Number.FALSE));
			}
		});
		
		
		gcontext.set("setAlwaysOnTop", new BuildInFunction("setAlwaysOnTop","bool") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) currentFrame.setAlwaysOnTop(args[0].isTrue());
				// Returns its argument unchanged; with no window open the call does nothing else.
				return new RTResult().success(args[0]);
			}
		});
		
		//Screen
		
		gcontext.set("setColor", new BuildInFunction("setColor", "red","green","blue") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// Does not need a window. java.awt.Color rejects components outside 0 to 255 with
				// IllegalArgumentException, so setColor(300, 0, 0) throws.
				currentColor = new Color((int)((Number) args[0]).value, (int)((Number) args[1]).value, (int)((Number) args[2]).value);
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("setColorName", new BuildInFunction("setColorName", "name") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// One of java.awt.Color's named colours; an unknown name leaves the colour as it was.
				try {
					// Reads the public static field of exactly that name, so both "red" and "RED"
					// work but "Red" does not; a non-string argument is caught as
					// ClassCastException.
					currentColor = (Color) Color.class.getField(((StringValue) args[0]).value).get(null);
				} catch (ReflectiveOperationException | ClassCastException e) {
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		
		gcontext.set("clear", new BuildInFunction("clear", "red","green","blue") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					// Fills with the given colour without touching currentColor; every shape
					// function sets its colour again, so the next fillRect still uses
					// currentColor.
					graphics.setColor(new Color((int)((Number) args[0]).value, (int)((Number) args[1]).value, (int)((Number) args[2]).value));
					// Frame width and height include the borders and title bar and so exceed the
					// panel, which means the fill covers the whole panel.
					graphics.fillRect(0, 0, currentFrame.getWidth(), currentFrame.getHeight());
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("fillRect", new BuildInFunction("fillRect", "x","y","width","height") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					graphics.setColor(currentColor);
					// Coordinates are relative to the content panel; a zero or negative width or
					// height draws nothing.
					graphics.fillRect((int)((Number) args[0]).value, (int)((Number) args[1]).value, (int)((Number) args[2]).value, (int)((Number) args[3]).value);
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("drawRect", new BuildInFunction("drawRect", "x","y","width","height") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					graphics.setColor(currentColor);
					graphics.drawRect((int)((Number) args[0]).value, (int)((Number) args[1]).value, (int)((Number) args[2]).value, (int)((Number) args[3]).value);
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("fillOval", new BuildInFunction("fillOval", "x","y","width","height") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					graphics.setColor(currentColor);
					graphics.fillOval((int)((Number) args[0]).value, (int)((Number) args[1]).value, (int)((Number) args[2]).value, (int)((Number) args[3]).value);
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("drawOval", new BuildInFunction("drawOval", "x","y","width","height") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					graphics.setColor(currentColor);
					graphics.drawOval((int)((Number) args[0]).value, (int)((Number) args[1]).value, (int)((Number) args[2]).value, (int)((Number) args[3]).value);
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("drawText", new BuildInFunction("drawText", "text","x","y") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					graphics.setColor(currentColor);
					// The Value is turned into text by string concatenation. 18 is added so that y
					// acts near the top of the text: y = 10 puts the baseline at 28.
					graphics.drawString(args[0] + "", (int)((Number) args[1]).value, (int)((Number) args[2]).value + 18);
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("setFont", new BuildInFunction("setFont", "name","size") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// The font lives on the current Graphics2D, so a later createWindow starts again
				// with the default font; a family registered by loadFont can be named here.
				if (currentFrame != null) graphics.setFont(new Font(args[0] + "", Font.PLAIN, (int)((Number) args[1]).value));
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("loadFont", new BuildInFunction("loadFont", "name") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				// Registration does not need a window. Any read or format error is printed, and
				// the call still returns NULL.
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		        try {
		            Path file = resolveResource(args[0]);
		            if (file == null) throw new IOException("Invalid font path: " + args[0]);
		            ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, file.toFile()));
		        } catch (FontFormatException | IOException e) {
		            e.printStackTrace();
		        }
		        return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("drawImage", new BuildInFunction("drawImage", "link","x","y","scale") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					Path file = resolveResource(args[0]);
					// A name that cannot be resolved, or that points outside the resource folder,
					// is skipped without error.
					if (file != null) {
						// ImageIcon loads the file before returning, so the width and height used
						// for scaling below are known.
						Image img = new ImageIcon(file.toString()).getImage();
						// Scale multiplies the natural size and is truncated to int: a 40 by 20
						// image at scale 1.5 is drawn 60 by 30 with its top-left at x, y.
						graphics.drawImage(img, 
								(int)((Number) args[1]).value, (int)((Number) args[2]).value, 
								(int) (img.getWidth(null) * ((Number) args[3]).value), (int) (img.getHeight(null) * ((Number) args[3]).value), 
								null);
					}
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		gcontext.set("drawImageWH", new BuildInFunction("drawImageWH", "link","x","y","width","height") {
			@Override
			protected Object executeFunction(Context context, Value... args) {
				if (currentFrame != null) {
					Path file = resolveResource(args[0]);
					if (file != null) {
						Image img = new ImageIcon(file.toString()).getImage();
						// Draws the image stretched to exactly the given width and height,
						// ignoring its own proportions.
						graphics.drawImage(img, 
								(int)((Number) args[1]).value, (int)((Number) args[2]).value, 
								(int) ((Number) args[3]).value, (int) ((Number) args[4]).value, 
								null);
					}
				}
				return new RTResult().success(Number.NULL);
			}
		});
		
		BasicFrame.setInputCodes(gcontext);
		
		return gcontext;
	}

	/**
	 * Resolves a script-given name under plugins/res in the working directory. normalize folds any
	 * .. segments before the prefix test, so "img/a.png" gives plugins/res/img/a.png while "../x"
	 * lands in plugins/x and yields null. An absolute name replaces the base and is rejected
	 * unless it lies inside, and malformed names also return null.
	 */
	private static Path resolveResource(Object name) {
		try {
			Path base = Paths.get("plugins/res").toAbsolutePath().normalize();
			Path file = base.resolve(String.valueOf(name)).normalize();
			return file.startsWith(base) ? file : null;
		} catch (InvalidPathException e) {
			return null;
		}
	}

	
	
	/**
	 * Binds named constants that scripts pass to keyPressed and buttonPressed; they must agree
	 * with the codes Input records. Letters and digits use their upper-case ASCII values, for
	 * example key_a is 65 and key_0 is 48.
	 */
	private static void setInputCodes(Context con) {
			con.symbolTable.set("key_a", new Number(65));
	        con.symbolTable.set("key_z", new Number(90));
	        con.symbolTable.set("key_e", new Number(69));
	        con.symbolTable.set("key_r", new Number(82));
	        con.symbolTable.set("key_t", new Number(84));
	        con.symbolTable.set("key_y", new Number(89));
	        con.symbolTable.set("key_u", new Number(85));
	        con.symbolTable.set("key_i", new Number(73));
	        con.symbolTable.set("key_o", new Number(79));
	        con.symbolTable.set("key_p", new Number(80));
	        con.symbolTable.set("key_q", new Number(81));
	        con.symbolTable.set("key_s", new Number(83));
	        con.symbolTable.set("key_d", new Number(68));
	        con.symbolTable.set("key_f", new Number(70));
	        con.symbolTable.set("key_g", new Number(71));
	        con.symbolTable.set("key_h", new Number(72));
	        con.symbolTable.set("key_j", new Number(74));
	        con.symbolTable.set("key_k", new Number(75));
	        con.symbolTable.set("key_l", new Number(76));
	        con.symbolTable.set("key_m", new Number(77));
	        con.symbolTable.set("key_w", new Number(87));
	        con.symbolTable.set("key_x", new Number(88));
	        con.symbolTable.set("key_c", new Number(67));
	        con.symbolTable.set("key_v", new Number(86));
	        con.symbolTable.set("key_b", new Number(66));
	        con.symbolTable.set("key_n", new Number(78));
	        con.symbolTable.set("key_1", new Number(49));
	        con.symbolTable.set("key_2", new Number(50));
	        con.symbolTable.set("key_3", new Number(51));
	        con.symbolTable.set("key_4", new Number(52));
	        con.symbolTable.set("key_5", new Number(53));
	        con.symbolTable.set("key_6", new Number(54));
	        con.symbolTable.set("key_7", new Number(55));
	        con.symbolTable.set("key_8", new Number(56));
	        con.symbolTable.set("key_9", new Number(57));
	        con.symbolTable.set("key_0", new Number(48));
	        con.symbolTable.set("key_numpad_1", new Number(97));
	        con.symbolTable.set("key_numpad_2", new Number(98));
	        con.symbolTable.set("key_numpad_3", new Number(99));
	        con.symbolTable.set("key_numpad_4", new Number(100));
	        con.symbolTable.set("key_numpad_5", new Number(101));
	        con.symbolTable.set("key_numpad_6", new Number(102));
	        con.symbolTable.set("key_numpad_7", new Number(103));
	        con.symbolTable.set("key_numpad_8", new Number(104));
	        con.symbolTable.set("key_numpad_9", new Number(105));
	        con.symbolTable.set("key_numpad_0", new Number(96));
	        con.symbolTable.set("key_space", new Number(32));
	        con.symbolTable.set("key_shift", new Number(16));
	        con.symbolTable.set("key_ctrl", new Number(17));
	        con.symbolTable.set("key_tab", new Number(9));
	        con.symbolTable.set("key_escape", new Number(27));
	        con.symbolTable.set("key_up", new Number(38));
	        con.symbolTable.set("key_down", new Number(40));
	        con.symbolTable.set("key_left", new Number(37));
	        con.symbolTable.set("key_right", new Number(39));
	        
	        // The wheel button is 2 and button_2 is 3, so the names do not follow the numbers.
	        con.symbolTable.set("button_1", new Number(1));
	        con.symbolTable.set("button_wheel", new Number(2));
	        con.symbolTable.set("button_2", new Number(3));
	}

}
