/*
 * Draws the screens of a 240x320 phone game's menus with MIDP `Graphics`: the title prompt, the
 * centered main menu, yes/no prompts, the loading bar, scrolling help text and tiled border boxes.
 * It also handles the cursor and scroll logic those screens rely on. Input handlers pass the raw
 * soft-key codes -1001 (up) and -1002 (down) into `moveSelection`, `updateSlide` and `scrollText`.
 * These methods change shared fields (`selectedIndex`, `slideY`, `cursorX`, `scrollOffset`,
 * `blinkCounter`) that the matching draw methods then read on the next frame. `wrapText` must run
 * before `scrollText`, because it sets `lineCount`, which decides how far text may scroll.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {
    public String helpText = "帮助：\n方向键控制上、下、左、右移动，数字5和中键前跳，数字3键后跳，开车或摩托车时，按方向键右：特殊功能，功能键确定、返回";
    public String aboutText = "关于：\n示例游戏\n客服电话：\n000-00000000";
    public String creditsText = "制作：示例工作室：\n甲某\n乙某\n丙某\n丁某\n共同祝贺你通关";
    public String[] menuItems = {"音乐设置", "游戏帮助", "游戏关于", "退出游戏"};
    public String[] onOffLabels = {"开", "关"};
    public int screenWidth = 240;
    public int screenHeight = 320;
    public int textMargin = 18;
    public int textRightPadding = 30;
    public int lineCount = 0;
    public int blinkCounter = 0;
    public int cursorX = 20;
    public int rowHeight = 24;
    public int cursorOffsetY = 0;
    public int cursorExtraY = 0;
    public int slideY = screenHeight;
    public int restingY = 162;
    public boolean exiting = false;
    public int listTop = 20;
    public int selectedIndex = 0;
    public int scrollOffset = 0;
    public Font font;
    public int cjkCharWidth = 0;
    public int lineHeight = 0;
    public boolean musicOn = false;
    public MusicPlayer player;
    public int trackIndex = 0;

    public GameMenu() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Sets the width of one CJK glyph in this font; the draw methods center a string by
        // multiplying this width by its character count.
        cjkCharWidth = font.charWidth('尉');
        // Two pixels of spacing are added to the font height, and every vertical layout below uses
        // this value.
        lineHeight = font.getHeight() + 2;
        player = new MusicPlayer();
    }

    public void applyFont(Graphics g) {
        g.setFont(font);
    }

    /**
     * Returns null if the resource cannot be read, so callers must check the result before drawing
     * it.
     */
    public Image loadImage(String path) {
        Image loaded = null;
        try {
            loaded = Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return loaded;
    }

    // Wraps around to the last index when stepping back from 0
    public int previousIndex(int idx, int count) {
        // `count` must be positive, or the modulo divides by zero. For example, `idx` 0 with
        // `count` 4 gives (-1+4)%4 = 3.
        idx--;
        return (idx + count) % count;
    }

    public int nextIndex(int idx, int count) {
        // Wraps forward, so with 4 items index 3 gives 4%4 = 0.
        return ++idx % count;
    }

    /**
     * Called once per frame by `updateSlide`, so `cursorX` slides from 20 down to 3 one pixel per
     * frame after each selection change.
     */
    public void decreaseCursorX() {
        if (cursorX > 3)
            cursorX--;
    }

    /**
     * Clears `exiting` so that `updateSlide` slides the list in again instead of out.
     */
    public void resetSelection() {
        exiting = false;
        selectedIndex = 0;
    }

    // -1001 moves the selection up, -1002 moves it down
    public void moveSelection(int softkey) {
        if (softkey == -1001) {
            selectedIndex = previousIndex(selectedIndex, menuItems.length);
        }
        if (softkey == -1002) {
            selectedIndex = nextIndex(selectedIndex, menuItems.length);
        }
    }

    /**
     * `flip` swaps the two soft-key labels between the left and right corners, and the other
     * prompt methods do the same.
     */
    public void drawMenu(Graphics g, Image background, Image arrowButton,
            boolean flip) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(background, 0, 0, 0);
        for (int i = 0; i < menuItems.length; i++) {
            if (selectedIndex == i) {
                g.setColor(0xff0000);
                // Because `>>` binds looser than `-`, the y value is (`screenHeight` -
                // `menuItems.length`*`lineHeight`)/2. The row step is `lineHeight`+3. With
                // `lineHeight` 14 and glyph width 12, rows start at y 132, 149, 166 and 183, and a
                // 4-character item starts at x (240-48)/2 = 96.
                g.drawString(menuItems[i], (screenWidth - menuItems[i].length()
                        * cjkCharWidth) >> 1, (screenHeight - (menuItems.length * lineHeight) >> 1)
                        + (i * (lineHeight + 3)), Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0xffffff);
                g.drawString(menuItems[i], (screenWidth - menuItems[i].length()
                        * cjkCharWidth) >> 1, (screenHeight - (menuItems.length * lineHeight) >> 1)
                        + (i * (lineHeight + 3)), Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(0xffffff);
        // The same button image is drawn in both bottom corners, and the labels are centered over
        // each one.
        g.drawImage(arrowButton, 0, screenHeight - arrowButton.getHeight(), 0);
        g.drawImage(arrowButton, screenWidth - arrowButton.getWidth(),
                screenHeight - arrowButton.getHeight(), 0);
        if (!flip) {
            g.drawString("确定", arrowButton.getWidth() >> 1, screenHeight
                    - arrowButton.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("返回", screenWidth - (arrowButton.getWidth() >> 1),
                    screenHeight - arrowButton.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("返回", arrowButton.getWidth() >> 1, screenHeight
                    - arrowButton.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("确定", screenWidth - (arrowButton.getWidth() >> 1),
                    screenHeight - arrowButton.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawContinuePrompt(Graphics g, Image button, boolean flip) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        // The 7 here is the character count of the prompt, so the text is centered horizontally.
        g.drawString("是否继续游戏？", (screenWidth - (cjkCharWidth * 7)) >> 1,
                (screenHeight - lineHeight) >> 1,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(button, 0, screenHeight - button.getHeight(), 0);
        g.drawImage(button, screenWidth - button.getWidth(),
                screenHeight - button.getHeight(), 0);
        if (!flip) {
            g.drawString("确定", button.getWidth() >> 1, screenHeight
                    - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("返回", screenWidth - (button.getWidth() >> 1),
                    screenHeight - button.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("返回", button.getWidth() >> 1, screenHeight
                    - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("确定", screenWidth - (button.getWidth() >> 1),
                    screenHeight - button.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Called once per frame. The list slides up 15 px per call from `screenHeight` (320) to
     * `restingY` (162), which takes 11 calls because the last step is clamped. Keys are ignored
     * until the list has settled.
     */
    public void updateSlide(int softkey, int itemCount) {
        // Any text scroll position is dropped whenever the sliding list is updated.
        scrollOffset = 0;
        if (!exiting) {
            if (slideY > restingY) {
                slideY -= 15;
                if (slideY < restingY) {
                    slideY = restingY;
                }
            } else {
                if (softkey == -1001) {
                    // Moving the selection resets `cursorX` to 20, so `decreaseCursorX` replays
                    // the overlay's slide-in for the new row.
                    cursorX = 20;
                    selectedIndex = previousIndex(selectedIndex, itemCount);
                }
                if (softkey == -1002) {
                    cursorX = 20;
                    selectedIndex = nextIndex(selectedIndex, itemCount);
                }
                decreaseCursorX();
            }
        } else if (slideY < screenHeight + restingY) {
            slideY += 15;
            if (slideY > screenHeight + restingY) {
                slideY = screenHeight + restingY;
            }
        }
    }

    public void drawSlidingList(Graphics g, Image background, Image barImage,
            Image rowHighlight, Image barOverlay) {
        g.drawImage(background, 0, 0, 0);
        // Until the list has settled, only the bar is drawn.
        if (slideY > restingY) {
            g.drawImage(barImage, screenWidth - barImage.getWidth(),
                    slideY, 0);
        } else {
            g.drawImage(barImage, screenWidth - barImage.getWidth(),
                    slideY, 0);
            // Clips to a 22 px band at the selected row, so only that row of `rowHighlight`
            // appears over the bar.
            g.setClip(0, selectedIndex * rowHeight + cursorOffsetY + slideY,
                    screenWidth, 22);
            g.drawImage(rowHighlight, screenWidth - rowHighlight.getWidth(),
                    slideY, 0);
            // The clip must be restored before the overlay is drawn, or the overlay would be cut
            // to the row band.
            g.setClip(0, 0, screenWidth, screenHeight);
            // As `cursorX` drops from 20 to 3, the overlay moves right toward the highlight
            // image's left edge.
            g.drawImage(barOverlay, screenWidth - rowHighlight.getWidth()
                    - cursorX, slideY - 2 + selectedIndex * rowHeight
                    + cursorExtraY, 0);
        }
    }

    public void drawLoadingBar(Graphics g, int loadProgress) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0xffffff);
        g.drawRect(10, screenHeight - 50, screenWidth - 20, 10);

        g.setColor(0xffff00);
        // The clip keeps the fill inside the 1 px white frame. Each progress unit adds 30 px, so
        // progress 7 fills 210 px and progress 8 or more fills the whole 219 px interior.
        g.setClip(11, screenHeight - 49, screenWidth - 21, 9);
        g.fillRect(11, screenHeight - 49, (loadProgress * 3) * 10, 9);
        g.setClip(0, 0, screenWidth, screenHeight);
        // The start prompt appears only once progress reaches 10.
        if (loadProgress >= 10) {
            g.setColor(0xffffff);
            g.drawString("按5键开始", (screenWidth - (cjkCharWidth * 5)) >> 1,
                    screenHeight - lineHeight - 3, Graphics.TOP | Graphics.LEFT);
        }
    } // 游戏加载时的进度条

    public void drawRowMarkers(Graphics g, Image marker, Image barImage,
            int startIndex) {
        // The loop always stops at index 4, so it draws markers for rows `startIndex` through 4 of
        // a fixed five-row list.
        for (int i = startIndex; i < 5; i++) {
            g.drawImage(marker, screenWidth - barImage.getWidth() + 6, slideY
                    + (i * rowHeight) + cursorOffsetY, 0);
        }
    } // 绘制标志框

    public void scrollText(int softkey) {
        // Scrolling down is only allowed while the text left below the offset is taller than the
        // screen minus one line.
        if (lineCount * lineHeight + scrollOffset > screenHeight - lineHeight
                && softkey == -1002) {
            // `scrollOffset` only becomes negative. For example, with 30 lines and `lineHeight`
            // 14, scrolling is allowed while 420+`scrollOffset` > 306, so it stops at -126.
            scrollOffset -= lineHeight;
        }
        // Scrolling up stops once the offset returns to 0, so the text never moves below its first
        // line.
        if (scrollOffset != 0 && softkey == -1001) {
            scrollOffset += lineHeight;
        }
    }

    public void drawTextPage(Graphics g, String[] lines, Image background,
            Image button, boolean flip) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(background, 0, 0, 0);
        g.setColor(0xffffff);
        for (int i = 0; i < lines.length; i++) {
            // The lines are spaced `lineHeight`+3 apart and shifted by the negative
            // `scrollOffset`. Lines moved above the top simply fall outside the clip.
            g.drawString(lines[i], textMargin, listTop + i * (lineHeight + 3)
                    + scrollOffset,
                    Graphics.TOP | Graphics.LEFT);
        }
        drawBackButton(g, button, flip);
    }

    public void drawMenuBar(Graphics g, Image button, boolean flip,
            boolean visible, boolean hide) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The soft-key bar is drawn only when `visible` is true and `hide` is false. Otherwise
        // nothing is drawn except the clip reset.
        if (visible) {
            g.setColor(0xffffff);
            if (!hide) {
                g.drawImage(button, 0, screenHeight - button.getHeight(), 0);
                g.drawImage(button, screenWidth - button.getWidth(),
                        screenHeight - button.getHeight(), 0);
                if (!flip) {
                    g.drawString("菜单", button.getWidth() >> 1, screenHeight
                            - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("返回", screenWidth - (button.getWidth() >> 1),
                            screenHeight - button.getHeight() + 1,
                            Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("返回", button.getWidth() >> 1, screenHeight
                            - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("菜单", screenWidth - (button.getWidth() >> 1),
                            screenHeight - button.getHeight() + 1,
                            Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    public void drawPausedScreen(Graphics g, Image button, boolean flip,
            boolean paused) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        // When not paused, this method only resets the clip and color.
        if (paused) {
            g.drawString("游戏暂停", (screenWidth - (cjkCharWidth * 4)) >> 1,
                    screenHeight >> 1,
                    Graphics.TOP | Graphics.LEFT);
            drawBackButton(g, button, flip);
        }
    }

    public void drawBackButton(Graphics g, Image button, boolean flip) {
        // Unlike the paired buttons, a single back button moves sides: it sits in the right corner
        // normally and in the left corner when flipped.
        if (!flip) {
            g.drawImage(button, screenWidth - button.getWidth(),
                    screenHeight - button.getHeight(), 0);
            g.drawString("返回", screenWidth - (button.getWidth() >> 1),
                    screenHeight - button.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(button, 0, screenHeight - button.getHeight(), 0);
            g.drawString("返回", button.getWidth() >> 1, screenHeight
                    - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
        }
    } // 绘制返回按钮

    public void advanceBlinkTimer() {
        // Counts 0 through 20 and then wraps, giving a 21-frame cycle.
        if (blinkCounter < 20) {
            blinkCounter++;
        } else {
            blinkCounter = 0;
        }
    }

    public void drawPressAnyKey(Graphics g, Image background) {
        g.drawImage(background, 0, 0, 0);
        g.setColor(0xffffff);
        // The prompt shows for counter values 0–17 and hides for 18 and 19, so it blinks off for 2
        // of every 21 frames.
        if (blinkCounter % 20 < 18) {
            // The 6 is the prompt's character count. Because `>>` binds looser than `-`, this
            // evaluates as (`screenWidth` - 6*`cjkCharWidth`)/2.
            g.drawString("按任意键开始", (screenWidth - (cjkCharWidth * 6) >> 1),
                    screenHeight - lineHeight - 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void startMusic() {
        // Any current track is stopped first, and playback always restarts from track 0.
        player.stop();
        trackIndex = 0;
        player.play(trackIndex);
        musicOn = true;
    }

    public void stopMusic() {
        player.stop();
        musicOn = false;
    }

    public void drawMusicConfirm(Graphics g, Image background, Image button,
            boolean flip) {
        g.drawImage(background, 0, 0, 0);
        g.setColor(0xffffff);
        g.drawString("是否开启音乐？",
                (screenWidth - (cjkCharWidth * 7)) >> 1,
                (screenHeight - lineHeight) >> 1,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(button, 0, screenHeight - button.getHeight(), 0);
        g.drawImage(button, screenWidth - button.getWidth(),
                screenHeight - button.getHeight(), 0);
        // The left key is labelled "on" and the right key "off", and `flip` swaps them.
        if (!flip) {
            g.drawString("开启", button.getWidth() >> 1, screenHeight
                    - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("关闭", screenWidth - (button.getWidth() >> 1),
                    screenHeight - button.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("关闭", button.getWidth() >> 1, screenHeight
                    - button.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("开启", screenWidth - (button.getWidth() >> 1),
                    screenHeight - button.getHeight() + 1,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawBorderBox(Graphics g, Image[] tiles, int x, int y,
            int width, int height) {
        // Only the tile layout uses the clamped size: 32 to `screenWidth` wide and 16 to
        // `screenHeight` tall. The dark background fill still uses the caller's `width` and
        // `height`.
        int innerWidth = width;
        int innerHeight = height;
        if (innerWidth < 32) {
            innerWidth = 32;
        } else if (innerWidth > screenWidth) {
            innerWidth = screenWidth;
        }
        if (innerHeight <= 16) {
            innerHeight = 16;
        } else if (innerHeight > screenHeight) {
            innerHeight = screenHeight;
        }
        g.setColor(0x363636);
        g.fillRect(x, y, width, height);
        // Fills whole 16 px columns only. For example, a width of 100 gives 6 tiles covering 96
        // px, and the right edge is then placed at x+84.
        for (int i = 0; i < innerWidth / 16; i++) {
            g.drawImage(tiles[1], x + 16 * (i + 1) - 16, y, Graphics.TOP
                    | Graphics.LEFT);
            // A box only one tile tall gets its vertically flipped bottom edge drawn 8 px down,
            // overlapping the top edge, instead of at y+innerHeight-16.
            if (innerHeight == 16) {
                drawRotatedTile(g, tiles[1], (byte) 1, x + (i * 16),
                        8 + y);
            } else {
                drawRotatedTile(g, tiles[1], (byte) 1, x + (i * 16),
                        y + innerHeight - 16);
            }
        }
        // Side tiles run down both edges. The right side uses transform 2, which in MIDP's Sprite
        // numbering mirrors the tile horizontally.
        for (int j = 0; j < innerHeight / 16; j++) {
            g.drawImage(tiles[2], x, y + (j * 16), Graphics.TOP | Graphics.LEFT);
            drawRotatedTile(g, tiles[2], (byte) 2, (x + innerWidth) - 16,
                    y + (j * 16));
        }
        // The corners are drawn last so they cover the ends of the edge tiles. Transforms 2, 1 and
        // 3 are mirror, vertical flip and 180° rotation, which turn the one corner image into all
        // four corners.
        g.drawImage(tiles[0], x, y, Graphics.TOP | Graphics.LEFT);
        drawRotatedTile(g, tiles[0], (byte) 2, (x + innerWidth) - 16, y);
        if (innerHeight == 16) {
            drawRotatedTile(g, tiles[0], (byte) 1, x, 8 + y);
            drawRotatedTile(g, tiles[0], (byte) 3, (x + innerWidth) - 16, 8 + y);
        } else {
            drawRotatedTile(g, tiles[0], (byte) 1, x, (y + innerHeight) - 16);
            drawRotatedTile(g, tiles[0], (byte) 3, (x + innerWidth) - 16,
                    (y + innerHeight) - 16);
        }
        // Resets the clip for the drawing calls that come after this one.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawRotatedTile(Graphics g, Image img, byte transform,
            int dx, int dy) {
        // Draws the whole image with its top-left at (`dx`, `dy`), since the anchor is 0.
        drawRegionTransformed(g, img, 0, 0, img.getWidth(), img.getHeight(),
                transform, dx, dy, 0);
    }

    public static void drawRegionTransformed(Graphics g, Image img, int srcX,
            int srcY, int w, int h, byte transform, int dx, int dy,
            int anchor) {
        int t;
        // Passes 0–7 through unchanged as a `drawRegion` transform and maps any other value to 0,
        // which draws the region untransformed.
        switch (transform) {
            default:
                t = 0;
                break;
            case 1:
                t = 1;
                break;
            case 2:
                t = 2;
                break;
            case 3:
                t = 3;
                break;
            case 4:
                t = 4;
                break;
            case 5:
                t = 5;
                break;
            case 6:
                t = 6;
                break;
            case 7:
                t = 7;
                break;
        }
        g.drawRegion(img, srcX, srcY, w, h, t, dx, dy, anchor);
    }

    // Splits text into lines at '\n' or when the line would exceed the screen width
    public String[] wrapText(String raw) {
        int lineWidth = textMargin;
        int startIndex = 0;
        Vector tmp = new Vector();
        // A `'\n'` is appended so the final line is also closed and stored. An empty string
        // therefore gives one empty line, and a trailing newline in the input gives an extra empty
        // last line.
        for (int i = 0, length = (raw += '\n').length(); i < length; i++) {
            int width;
            // `'*'` and `'#'` are measured as one full CJK glyph wide rather than by their own
            // font width.
            if (raw.charAt(i) == '*' || raw.charAt(i) == '#') {
                width = cjkCharWidth;
            } else {
                width = font.charWidth(raw.charAt(i));
            }
            lineWidth += width;
            // With the defaults, a line breaks once the running width, which starts at
            // `textMargin` 18, reaches 240-30 = 210 px.
            if (lineWidth >= screenWidth - textRightPadding
                    || raw.charAt(i) == '\n') {
                // `lineCount` increases on every call and is never reset here, and `scrollText`
                // reads it to limit scrolling.
                lineCount++;
                tmp.addElement(raw.substring(startIndex, i));
                // On a width break, the character that overflowed begins the next line. On a
                // newline break, the newline itself is skipped.
                startIndex = i;
                if (raw.charAt(i) == '\n') {
                    startIndex++;
                }
                // The next line's width starts with one glyph width already added, to roughly
                // cover the carried-over character.
                lineWidth = textMargin + cjkCharWidth;
            }
        }

        String[] lines = new String[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            lines[i] = (String) tmp.elementAt(i);
        }
        return lines;
    }
}
