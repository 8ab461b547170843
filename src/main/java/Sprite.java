import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated actor image. The data file beside the image is plain text, one line each:
 * the cell width and height (cells run left to right, then down the image); box 0 and box 1
 * as x, y, width, height from the point the sprite stands on; then one line per animation,
 * listing the cell shown at each tick.
 */
public class Sprite {
	/** How far apart two depth lines may be and still meet. */
	private static final int DEPTH_RANGE = 16;
	private static Hashtable images = new Hashtable();
	private static Hashtable datas = new Hashtable();

	public int x = 0;
	public int y = 0;
	public int frame = 0;
	public boolean finished = false;
	private Image image;
	private int[][] data;
	private int animation = 0;
	private int pose = 0;
	private boolean loop = true;
	private boolean visible = true;

	public Sprite(String dataPath, String imagePath) {
		image = (Image) images.get(imagePath);
		if (image == null) {
			try {
				image = Image.createImage(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			images.put(imagePath, image);
		}
		data = (int[][]) datas.get(dataPath);
		if (data == null) {
			data = readData(dataPath);
			datas.put(dataPath, data);
		}
	}

	// images and data loaded so far are shared by path until a level is left
	public static void clearCache() {
		images.clear();
		datas.clear();
	}

	private int[][] readData(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream(path);
			Vector numbers = new Vector();
			int number = -1;
			int sign = 1;
			int c;
			do {
				c = in.read();
				if (c >= '0' && c <= '9') {
					number = (number < 0 ? 0 : number * 10) + c - '0';
				} else if (c == '-') {
					sign = -1;
				} else {
					if (number >= 0) {
						numbers.addElement(new Integer(sign * number));
					}
					number = -1;
					sign = 1;
					if ((c == '\n' || c == -1) && numbers.size() > 0) {
						int[] line = new int[numbers.size()];
						for (int i = 0; i < line.length; i++) {
							line[i] = ((Integer) numbers.elementAt(i)).intValue();
						}
						lines.addElement(line);
						numbers.removeAllElements();
					}
				}
			} while (c != -1);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int[][] result = new int[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void moveTo(int x, int y) {
		setPosition(x, y);
	}

	public void moveBy(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getWidth() {
		return data[0][0];
	}

	public int getHeight() {
		return data[0][1];
	}

	// starts animation anim from its first pose
	public void setFrame(int anim, boolean loop) {
		animation = anim;
		this.loop = loop;
		pose = 0;
		finished = false;
	}

	// starts animation anim unless it is the one running, which plays on
	public void setAnimation(int anim, boolean loop) {
		if (anim != animation) {
			setFrame(anim, loop);
		}
	}

	public int getFrame() {
		return animation;
	}

	public int getPose() {
		return pose;
	}

	public void setPose(int p) {
		pose = p % data[3 + animation].length;
	}

	// one tick: the next pose, or the end of a non-looping animation
	public void update() {
		if (!finished && ++pose >= data[3 + animation].length) {
			if (loop) {
				pose = 0;
			} else {
				pose--;
				finished = true;
			}
		}
	}

	public void updateFrame() {
		update();
	}

	public void paint(Graphics g) {
		if (visible) {
			int w = getWidth();
			int h = getHeight();
			int cell = data[3 + animation][pose];
			int columns = image.getWidth() / w;
			g.drawRegion(image, cell % columns * w, cell / columns * h, w, h, 0, x - (w >> 1), y - h, Graphics.TOP | Graphics.LEFT);
		}
	}

	public boolean collidesWith(Sprite other, int box, int otherBox) {
		int[] a = data[1 + box];
		int[] b = other.data[1 + otherBox];
		return visible && other.visible
				&& x + a[0] < other.x + b[0] + b[2] && other.x + b[0] < x + a[0] + a[2]
				&& y + a[1] < other.y + b[1] + b[3] && other.y + b[1] < y + a[1] + a[3];
	}

	public boolean collidesWith(Sprite other, int box, int otherBox, int depth, int otherDepth) {
		return Math.abs(depth - otherDepth) <= DEPTH_RANGE && collidesWith(other, box, otherBox);
	}
}
