import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

class Shot {
	static void save(String name) {
		try {
			Image img = Game.show();
			int[] px = new int[240 * 320];
			img.getRGB(px, 0, 240, 0, 0, 240, 320);
			BufferedImage b = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
			b.setRGB(0, 0, 240, 320, px, 0, 240);
			ImageIO.write(b, "png", new File("/tmp/" + name + ".png"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
