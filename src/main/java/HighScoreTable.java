/*
 * Keeps a five-row score table with three-letter initials, places a new score in it, lets the
 * player pick that row's initials with key codes, and draws the table with a back button. A caller
 * sets newScore and calls insertScore. If a place is found, entering turns on, and handleKey then
 * fills the row's three letters, turning entering off after the third. While entering, draw shows
 * the chosen row's letters set so far plus the candidate letter, which appears only when
 * frameCounter (advanced by handleKey) is a multiple of four.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScoreTable {

	public int letterIndex;
	public int currentRow;
	public int frameCounter;
	public boolean firstLetterSet;
	public boolean secondLetterSet;
	public boolean thirdLetterSet;
	public char[] letters;
	/**
	 * Row scores, highest first; insertScore keeps that order by shifting lower rows down.
	 */
	private int[] scores;
	/**
	 * Indexed [letter position 0 to 2][row 0 to 4], each entry an index into letters, so every row
	 * starts as "AAA".
	 */
	private int[][] nameIndices;
	public boolean entering;
	public boolean finished = false;
	
	public int startX = 10;
	public int startY = 30;
	
	public int pendingRank = 0;
	public int currentScore = 0;
	
	public int newScore = 0;

	public HighScoreTable() {
		letterIndex = 0;	
		currentRow = 0;
		frameCounter = 0;	
		firstLetterSet = false;
		secondLetterSet = false;	
		thirdLetterSet = false;	
		letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
				               'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				               'U', 'V', 'W', 'X', 'Y', 'Z' };
		scores = new int[] { 10, 5, 3, 2, 1 };
		nameIndices = new int[3][5];
		entering = false;
		finished = false;
	}
	
	/**
	 * The counter counts key events, not frames, and wraps to 0 after 50000.
	 */
	public void handleKey(int keyCode) {
		if (frameCounter < 50000)
			frameCounter++;
		else
			frameCounter = 0;
		if (entering) {
			// Stepping back wraps around: from index 0, (0 - 1 + 26) % 26 = 25, which is 'Z'.
			if (keyCode == -1003)
				letterIndex = (letterIndex - 1 + letters.length)
					% letters.length;
			if (keyCode == -1004)
				letterIndex = (letterIndex + 1) % letters.length;
			// Either confirm code stores the current letter in the next unset position of
			// currentRow; further confirms are ignored because entering is then off.
			if (keyCode == -1005 || keyCode == -1006) {
				if (!firstLetterSet) {
					firstLetterSet = true;
					nameIndices[0][currentRow] = letterIndex;
				} else if (!secondLetterSet) {
					secondLetterSet = true;
					nameIndices[1][currentRow] = letterIndex;
				} else if (!thirdLetterSet) {
					thirdLetterSet = true;
					nameIndices[2][currentRow] = letterIndex;
					entering = false;
				}
				// Each new letter position starts again from 'A'.
				letterIndex = 0;
			}
		}
	}
	
	public void draw(Graphics g, Image i, int screenWidth, int screenHeight, int lineWidth,
			int lineHeight, boolean flip, Image buttonImage) {
		g.drawImage( i, 0,0,0 );
		g.setColor( 0xffffff );
		// Centred as if the title were three characters, each lineWidth wide.
		g.drawString("排行榜", (screenWidth - lineWidth * 3) >> 1, 2, Graphics.TOP | Graphics.LEFT);
		for (int j = 0; j < nameIndices.length; j++) {
			for (int k = 0; k < nameIndices[j].length; k++) {
				if (entering) {
					// Rows other than the one being entered, and every row once entry ends, draw
					// from nameIndices at letter column x = 20 + j * lineWidth.
					if (k != currentRow) {
						g.drawString(new StringBuffer().append("")
								.append(letters[nameIndices[j][k]])
								.toString(), 20 + lineWidth * j, startY + k
								* lineHeight, Graphics.TOP | Graphics.LEFT);
					} else {
						if (!firstLetterSet) {
							if (frameCounter % 4 == 0) {
								g
										.drawString(new StringBuffer().append("")
												.append(letters[letterIndex])
												.toString(),
												20 + 0 * lineWidth, startY + currentRow
														* lineHeight, Graphics.TOP | Graphics.LEFT);
							}
						} else if (!secondLetterSet) {
							g
									.drawString(new StringBuffer().append("")
											.append(
													letters[nameIndices[0][currentRow]])
											.toString(),
											20 + 0 * lineWidth, startY +currentRow
													* lineHeight, Graphics.TOP | Graphics.LEFT);
							if (frameCounter % 4 == 0) {
								g
										.drawString(new StringBuffer().append("")
												.append(letters[letterIndex])
												.toString(),
												20 + 1 * lineWidth, startY +currentRow
														* lineHeight, Graphics.TOP | Graphics.LEFT);
							}
						} else if (!thirdLetterSet) {
							g
									.drawString(new StringBuffer().append("")
											.append(
													letters[nameIndices[0][currentRow]])
											.toString(),
											20 + 0 * lineWidth, startY +currentRow
													* lineHeight, Graphics.TOP | Graphics.LEFT);
							g
									.drawString(new StringBuffer().append("")
											.append(
													letters[nameIndices[1][currentRow]])
											.toString(),
											20 + 1 * lineWidth, startY +currentRow
													* lineHeight, Graphics.TOP | Graphics.LEFT);
							if (frameCounter % 4 == 0) {
								g.drawString(new StringBuffer()
										.append("")
										.append(letters[letterIndex]).toString(),
										20 + 2 * lineWidth, startY + currentRow
												* lineHeight, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				} else {
					g
							.drawString(
									new StringBuffer().append("").append(
											letters[nameIndices[j][k]]).toString(),
									20 + j * lineWidth, startY + k * lineHeight, Graphics.TOP | Graphics.LEFT);
				}
				// The score column starts 10 pixels to the right of the three letter columns.
				g.drawString(new StringBuffer().append("").append(scores[k])
						.toString(), 20 + lineWidth * 3 + 10, startY + k
						* lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The back label sits under the button image, at the right edge, or at the left edge
		// when the soft keys are swapped.
		if (!flip) {
			g.drawImage(buttonImage, screenWidth - buttonImage.getWidth(),
					screenHeight - buttonImage.getHeight(), 0);
			g.drawString("返回", screenWidth - (buttonImage.getWidth() >> 1),
					screenHeight - buttonImage.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.drawImage(buttonImage, 0, screenHeight - buttonImage.getHeight(), 0);
			g.drawString("返回", buttonImage.getWidth() >> 1,
					screenHeight - buttonImage.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	/**
	 * Scans from the top and takes the first row whose score is strictly lower, so an equal score
	 * lands below the existing one. Rows i to 3 move down one and the old bottom row is lost.
	 * Example: scores {10,5,3,2,1} and newScore 4 give i = 2 and {10,5,4,3,2}. If no row is lower,
	 * nothing changes and entering stays false.
	 */
	public void insertScore() {
		for (int i = 0; i < 5; i++) {
			if (scores[i] < newScore) {
				entering = true;
				if (i == 0) {
					scores[4] = scores[3];
					for (int j = 0; j < 3; j++)
						nameIndices[j][4] = nameIndices[j][3];
					scores[3] = scores[2];
					for (int j = 0; j < 3; j++)
						nameIndices[j][3] = nameIndices[j][2];
					scores[2] = scores[1];
					for (int j = 0; j < 3; j++)
						nameIndices[j][2] = nameIndices[j][1];
					scores[1] = scores[0];
					for (int j = 0; j < 3; j++)
						nameIndices[j][1] = nameIndices[j][0];
				} else if (i == 1) {
					scores[4] = scores[3];
					for (int j = 0; j < 3; j++)
						nameIndices[j][4] = nameIndices[j][3];
					scores[3] = scores[2];
					for (int j = 0; j < 3; j++)
						nameIndices[j][3] = nameIndices[j][2];
					scores[2] = scores[1];
					for (int j = 0; j < 3; j++)
						nameIndices[j][2] = nameIndices[j][1];
				} else if (i == 2) {
					scores[4] = scores[3];
					for (int j = 0; j < 3; j++)
						nameIndices[j][4] = nameIndices[j][3];
					scores[3] = scores[2];
					for (int j = 0; j < 3; j++)
						nameIndices[j][3] = nameIndices[j][2];
				} else if (i == 3) {
					scores[4] = scores[3];
					for (int j = 0; j < 3; j++)
						nameIndices[j][4] = nameIndices[j][3];
				}
				scores[i] = newScore;
				// The row keeps its old letters until handleKey overwrites them; clearing the
				// three flags makes the next confirm fill the first letter.
				currentRow = i;
				newScore = 0;
				firstLetterSet = false;
				secondLetterSet = false;
				thirdLetterSet = false;
				break;
			}
		}
	}
}
