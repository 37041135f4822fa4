package code.holo.interpreter.frame;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JFrame;

public class Input implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {
	protected JFrame frame;

	public static final int NB_KEYS = 1024;
	private static boolean[] keys = new boolean[NB_KEYS];
	private static boolean[] keysLast = new boolean[NB_KEYS];
	private static long[] keysTime = new long[NB_KEYS];

	public static final int NB_BUTTONS = 16;
	private static boolean[] buttons = new boolean[NB_BUTTONS];
	private static boolean[] buttonsLast = new boolean[NB_BUTTONS];

	private static int x, y;
	private static int lx, ly;
	private static int scroll, sx, sy;

	private static int lastKey = -1;
	private static char lastKeyChar = '\u0000';

	public Input(JFrame frame) {
		this.frame = frame;
		scroll = y = x = 0;

		frame.addKeyListener(this);
		frame.addMouseListener(this);
		frame.addMouseMotionListener(this);
		frame.addMouseWheelListener(this);
	}

	public static void update() {
		for (int i = 0; i < NB_KEYS; i++) {
			keysLast[i] = keys[i];
		}
		for (int i = 0; i < NB_BUTTONS; i++) {
			buttonsLast[i] = buttons[i];
		}
		scroll = 0;
		sx = x - lx;
		sy = y - ly;
		lx = x;
		ly = y;
		lastKey = -1;
		lastKeyChar = '\u0000';
	}

	public static boolean isKey(int code) {
		if (code < 0 || code >= NB_KEYS) {
			return false;
		}
		return keys[code];
	}

	public static boolean isKeyDown(int code) {
		if (code < 0 || code >= NB_KEYS) {
			return false;
		}
		if (keys[code] && !keysLast[code]) {
			return true;
		}
		return false;
	}

	public static boolean isKeyUp(int code) {
		if (code < 0 || code >= NB_KEYS) {
			return false;
		}
		if (!keys[code] && keysLast[code]) {
			return true;
		}

		return false;
	}

	// True on the first press, then repeatedly once the key has been held for 350 ms
	public static boolean isKeyWrite(int code) {
		if (code < 0 || code >= NB_KEYS) {
			return false;
		}
		if (isKeyDown(code) || (isKey(code) && System.currentTimeMillis() - keysTime[code] >= 350)) {
			return true;
		}
		return false;
	}

	public static boolean isButton(int code) {
		if (code < 0 || code >= NB_BUTTONS) {
			return false;
		}
		return buttons[code];
	}

	public static boolean isButtonDown(int code) {
		if (code < 0 || code >= NB_BUTTONS) {
			return false;
		}
		if (buttons[code] && !buttonsLast[code]) {
			return true;
		}
		return false;
	}

	public static boolean isButtonUp(int code) {
		if (code < 0 || code >= NB_BUTTONS) {
			return false;
		}
		if (!buttons[code] && buttonsLast[code]) {
			return true;
		}
		return false;
	}

	public static int getX() {
		return x;
	}

	public static int getY() {
		return y;
	}

	public static int getSX() {
		return sx;
	}

	public static int getSY() {
		return sy;
	}

	public static int getScroll() {
		return scroll;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() < NB_KEYS) {
			keys[e.getKeyCode()] = true;
			lastKey = e.getKeyCode();
			lastKeyChar = e.getKeyChar();
			if (keysTime[e.getKeyCode()] == 0) {
				keysTime[e.getKeyCode()] = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() < NB_KEYS) {
			keys[e.getKeyCode()] = false;
			keysTime[e.getKeyCode()] = 0;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		buttons[e.getButton()] = true;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		buttons[e.getButton()] = false;
	}

	public static int getLastKey() {
		return lastKey;
	}

	public static void setLastKey(int lastKey) {
		Input.lastKey = lastKey;
	}

	public static char getLastKeyChar() {
		return lastKeyChar;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	// Positions are shifted by the frame's border and title bar
	@Override
	public void mouseDragged(MouseEvent e) {
		x = e.getX() - frame.getInsets().left;
		y = e.getY() - frame.getInsets().top;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		x = e.getX() - frame.getInsets().left;
		y = e.getY() - frame.getInsets().top;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		scroll += e.getWheelRotation();
	}

	public static boolean isMouseOn(final int x, final int y, final int width, final int height) {
		if (Input.x >= x && Input.y >= y && Input.x <= x + width && Input.y <= y + height) {
			return true;
		}
		return false;
	}

	public static boolean isMouseOn(final float x, final float y, final float width, final float height) {
		if (Input.x >= x && Input.y >= y && Input.x <= x + width && Input.y <= y + height) {
			return true;
		}
		return false;
	}
}
