/*
 * Loads a dialogue script of 16-bit little-endian characters into pages, one per script line, each
 * with a speaker number and text wrapped to a width. It then types the text out in a bordered box
 * two lines at a time. The caller runs advance to reveal one more character per call, finishLine
 * to jump to a line's end or start scrolling at a group's end, and draw to render. advance drives
 * updateScroll, which moves to the next group or calls nextPage, and finished turns on after the
 * last page.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryDialog {
	public GameMenu panel;
	public boolean loaded;
	/**
	 * For each page, [0] is the speaker number written before ':' and [1] a side, 0 or 1, that
	 * flips when the speaker differs from the previous page's.
	 */
	public int[][] speakers;
	public String[][] pages;
	public int currentSpeaker;
	public int charIndex;
	public int lineIndex;
	public int lineGroup;
	public int pageIndex;
	public int scrollState;
	public int scrollOffset;
	public boolean groupEnd;
	public boolean atEnd;
	public boolean finished;
	public int linesPerGroup;
	public int posX;
	public int posY;
	public int wrapWidth;
	public int boxHeight;
	public Font font;
	public int lineHeight;

	public StoryDialog(String filePath, Font f, int X, int Y, int width, int height, int fontHeight) {
		panel = new GameMenu();
		loaded = false;
		currentSpeaker = 0;
		linesPerGroup = 2;
		posX = X;
		posY = Y;
		wrapWidth = width;
		boxHeight = height;
		font = f;
		lineHeight = fontHeight;
		loadScript(filePath, f, width);
	}
	
	public void reset() {
		charIndex = 0;
		lineIndex = 0;
		lineGroup = 0;
		groupEnd = false;
		scrollState = 0;
		scrollOffset = 0;
		atEnd = false;
		finished = false;
	}

	public void nextPage() {
		if (pageIndex < pages.length - 1) {
			pageIndex++;
			reset();
		} else {
			finished = true;
		}
	}

	public void draw(Graphics g, Image[] borderImages, int fontColor, int outlineColor) {
		if (!finished) {
			// Clip and box start one line above posY, span four lines and a fixed 240 pixels, so
			// scrolled text is cut at the box edge.
			g.setClip( posX, posY - lineHeight, 240, lineHeight * 4 );
			panel.drawBorderBox( g, borderImages, posX, posY - lineHeight, 240, lineHeight * 4 );
			for (int i = 0; i < linesPerGroup; i++) {
				// Lines of the current group before lineIndex draw whole, the current line up to
				// charIndex, and later lines not at all.
				if (lineGroup * linesPerGroup + i < lineIndex) {
					drawOutlinedText( g, font, pages[pageIndex][lineGroup * linesPerGroup + i], fontColor, posX + 8, posY + 1 + i * lineHeight + scrollOffset, 0, outlineColor );
				} else if (lineGroup * linesPerGroup + i == lineIndex) {
					drawOutlinedText( g, font, pages[pageIndex][lineIndex].substring( 0, charIndex ), fontColor, posX + 8, posY + 1 + i * lineHeight + scrollOffset, 0, outlineColor );
				}
			}
		}
	}

	/**
	 * For the line "Hi", charIndex goes 0, 1, 2. The next call moves to the following line unless
	 * this is the group's last line; there groupEnd is set and advance waits for finishLine to
	 * start scrolling.
	 */
	public boolean advance() {
		if (charIndex < pages[pageIndex][lineIndex].length()) {
			charIndex++;
		} else if (lineIndex < pages[pageIndex].length - 1) {
			if (lineIndex < (lineGroup + 1) * linesPerGroup - 1) {
				lineIndex++;
				charIndex = 0;
			} else {
				groupEnd = true;
			}
		} else {
			groupEnd = true;
			atEnd = true;
		}
		updateScroll();
		currentSpeaker = speakers[pageIndex][0];
		return finished;
	}

	public void updateScroll() {
		if (scrollState == 1) {
			// Moves up 3 pixels per call until the offset passes one line height per shown line;
			// with lineHeight 16 and two lines that is -32, reached after 11 calls.
			if (scrollOffset > -lineHeight * (lineIndex + 1 - lineGroup * linesPerGroup)) {
				scrollOffset -= 3;
			} else {
				scrollState = 0;
				scrollOffset = 0;
				if ((lineGroup + 1) * linesPerGroup < pages[pageIndex].length) {
					lineIndex++;
					charIndex = 0;
					lineGroup++;
					groupEnd = false;
				} else {
					nextPage();
				}
			}
		}
	}

	public void finishLine() {
		if (groupEnd) {
			scrollState = 1;
		} else {
			// Stops one short of the end, so the next advance reveals the final character and then
			// handles the line break.
			charIndex = pages[pageIndex][lineIndex].length() - 1;
		}
	}

	public int countLines(String filePath) {
		int counter = 0;
		InputStream script;
		try {
			script = getClass().getResourceAsStream( filePath );
			// skip the two-byte header; characters follow as little-endian pairs
			script.read();
			script.read();
			int b1; 
			while ((b1 = script.read()) >= 0) {
				char character = (char)((b1) | (script.read() << 8));
				if (character == '\n')
					counter++;
			}
			script.close();
			script = null;
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Newline count plus one equals the page count, since the last line needs no newline.
		return counter + 1;
	}

	public void loadScript(String filePath, Font f, int textWidth) {
		int pageCounter = 0;
		try {
			pages = new String[countLines( filePath )][];
			speakers = new int[pages.length][2];
			InputStream script = getClass().getResourceAsStream( filePath );
			script.read();
			script.read();
			int b1; 
			StringBuffer paragraph = new StringBuffer();
			while ((b1 = script.read()) >= 0) {
				char character = (char)((b1) | (script.read() << 8));
				// Text before ':' becomes the speaker number and is cleared, so the page text
				// starts after the colon.
				if (character == ':') {
					speakers[pageCounter][0] = Integer.parseInt( paragraph.toString() );
					if (pageCounter == 0) {
						speakers[pageCounter][1] = 0;
					} else if (speakers[pageCounter][0] != speakers[pageCounter - 1][0]) {
						speakers[pageCounter][1] = 1 - speakers[pageCounter - 1][1];
					} else {
						speakers[pageCounter][1] = speakers[pageCounter - 1][1];
					}
					paragraph.delete( 0, paragraph.length() );
					continue;
				}
				if (character == '\n') {
					String line = paragraph.toString();
					// Drops the last character before the newline and appends '|' so that wrapText
					// emits the final wrapped line.
					pages[pageCounter] = wrapText( new StringBuffer().append( line.substring( 0, line.length() - 1 ) ).append( "|" ).toString(), f, textWidth );
					pageCounter++;
					paragraph.delete( 0, paragraph.length() );
				} else {
					paragraph.append( character );
				}
			}
			pages[pageCounter] = wrapText( new StringBuffer().append( paragraph.toString() ).append( "|" ).toString(), f, textWidth );
			paragraph.delete( 0, paragraph.length() );
			script.close();
			script = null;
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void drawOutlinedText(Graphics g, Font f, String text, int textColor, int x, int y, int anchor, int outlineColor) {
		g.setFont( f );
		g.setColor( outlineColor );
		// The four diagonal copies in the outline colour are drawn first so the centre copy in
		// textColor covers them.
		g.drawString( text, x - 1, y - 1, anchor );
		g.drawString( text, x - 1, y + 1, anchor );
		g.drawString( text, x + 1, y - 1, anchor );
		g.drawString( text, x + 1, y + 1, anchor );
		g.setColor( textColor );
		g.drawString( text, x, y, anchor );
	}

	public String[] wrapText(String input, Font thisFont, int maxWidth) {
		String[] text = null;
		if (input.length() > 0) {
			Vector values = new Vector();
			int lineWidth = thisFont.charWidth( input.charAt( 0 ) );
			int lineStart = 0;
			for (int i = 0; i < input.length(); i++) {
				// A line breaks at '|' or '\n', or once its accumulated width reaches maxWidth.
				// Example with 12-pixel characters and maxWidth 30: "abcd|" gives "abc" (36
				// pixels) and "d". Empty input returns null.
				if (lineWidth >= maxWidth || input.charAt( i ) == '\n' || input.charAt( i ) == '|') {
					int lineEnd = 0;
					if (input.charAt( i ) == '\n') {
						lineEnd = i - 1;
					} else {
						lineEnd = i; // line ends before the current character
					}
					values.addElement( input.substring( lineStart, lineEnd ) );
					lineStart = i;
					// skip over the breaking character itself
					if (input.charAt( i ) == '\n' || input.charAt( i ) == '|') {
						lineStart++;
					}
					if (lineStart < input.length())
						lineWidth = thisFont.charWidth( input.charAt( lineStart ) );
				}
				if (i > lineStart)
					lineWidth += thisFont.charWidth( input.charAt( i ) );

			}
			text = new String[values.size()];
			for (int i = 0; i < values.size(); i++) {
				text[i] = (String) values.elementAt( i );
			}
		}
		return text;
	}
}
