import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    
    // layer data matricies
    public byte[][] baseLayer;  // background tiles
    public byte[][] topLayer;   // foreground tiles
 
    private byte[][] animFrames; // animation frame table
    public int animPhase = 0;  // which animation frame we're on
    
    // tile ID lists that get special treatment
    // (set per-level in load(), then used to populate the position arrays below)
    private byte[] tileIdsA;  // top layer tiles redrawn by drawFrontTiles (with a limit check)
    private byte[] tileIdsB;  // top layer tiles redrawn by drawFrontTiles
    private byte[] tileIdsC;  // tiles in base layer (starting at x=1)
    private byte[] tileIdsD;  // tiles in top layer
    private byte[] tileIdsE;  // top layer tiles whose pixel positions go to pixelXs/pixelYs
    private byte[] tileIdsF;  // top layer tiles whose pixel positions go to pixelXsScaled/pixelYsScaled
    
    // tile dimensions and scroll state
    public int tileWidth = 0x20, tileHeight = 0x20;  // 32x32 tiles
    public int tileMargin = 16, tileGap = 28, tileShift = 5;
    
    public int firstCol = 0;    // first visible column (0-indexed)
    public int firstRow = 0;    // first visible row (0-indexed)
    public int scrollX = 0, scrollY = 0;  // current scroll offset in pixels
    public int viewWidth = 240, viewHeight = 320; // screen dimensions
    private int clipWidth = 120, clipHeight = 160; // scroll thresholds (half-screen)
    public int mapPixelWidth = 0, mapPixelHeight = 0;
    
    public int startOffsetX = 0; // starting X offset
    private int limitY = 0;
    
    private int tilesPerRow = 0;  // how many tiles fit per row in the tilesheet image
    
    /**
     * Computed once from the default 240x320 view: 240/32 + 2 = 9 columns and 320/32 + 1 = 11
     * rows. Later changes to viewWidth/viewHeight do not update these.
     */
    public int visibleCols = (viewWidth / tileWidth) + 2;
    public int visibleRows = (viewHeight / tileHeight) + 1;

    private boolean animated = false;  // whether this map uses animated tiles
    
    // positions found by load(): grid columns/rows for A-D, pixel positions for E and F
    private int[] columnsA = null, rowsA = null;           // tileIdsA grid column/row
    private int[] columnsB = null, rowsB = null;           // tileIdsB grid columns/rows
    private int[] columnsC = null, rowsC = null;           // base layer tile columns/rows
    private int[] columnsD = null, rowsD = null;           // top layer tile columns/rows
    public  int[] pixelXs = null, pixelYs = null;          // pixel positions (tileIdsE, x*tileWidth each)
    public  int[] pixelXsScaled = null, pixelYsScaled = null; // pixel positions (tileIdsF, x*tileWidth each)
    
    // loads a map from a tilesheet image and a .map file
    public void load(Image tilesheetImage, String mapName, boolean isAnimated, int mapId) {
        this.animated = isAnimated;

        loadMapData("/" + mapName + ".map");

        if (animated) {
            animFrames = readTable("/" + mapName + "_ani" + ".txt");
        }

        // set up which tile IDs are special per map
        switch (mapId) {
        case 2:
            tileIdsA = new byte[] {36, 37, 38, 39, 42};
            tileIdsB = new byte[] {20, 40, 41, 21, 28, 35};
            tileIdsE = new byte[] {12};
            break;
        case 3:
            tileIdsA = new byte[] {51, 56, 57, 58, 59, 0x3d, 0x43, 0x44, 0x45, 78, 79, 0x3c, 0x46, 0x50, 90};
            tileIdsB = null;
            tileIdsE = new byte[] {89};
            break;
        case 4:
            tileIdsA = new byte[] {6, 12, 18, 29};
            tileIdsE = new byte[] {24};
            tileIdsF = new byte[] {30};
            break;
        case 5:
            tileIdsA = new byte[] {23, 24, 13, 14, 30, 40};
            tileIdsC = new byte[] {28};
            tileIdsE = new byte[] {45};
            break;
        }

        // scan top layer and record grid positions of tileIdsA tiles
        int count = 0;
        int[] tmpCols = null, tmpRows = null;

        if (tileIdsA != null) {
            // Holds at most 200 matches; more throw ArrayIndexOutOfBoundsException. A duplicate id
            // in a list records the same cell twice.
            int max = 200;
            tmpCols = new int[max];
            tmpRows = new int[max];

            for (int row = 0; row < topLayer.length; row++) {
                for (int col = 0; col < topLayer[row].length; col++) {
                    for (int t = 0; t < tileIdsA.length; t++) {
                        if (tileIdsA[t] == topLayer[row][col]) {
                            tmpCols[count] = col;
                            tmpRows[count] = row;
                            count++;
                        }
                    }
                }
            }

            columnsA = new int[count];
            rowsA = new int[count];
            for (int i = 0; i < count; i++) {
                columnsA[i] = tmpCols[i];
                rowsA[i] = tmpRows[i];
            }
        }
        
        // same scan for tileIdsB into columnsB/rowsB
        if (tileIdsB != null) {
            int max = 1000;
            tmpCols = new int[max];
            tmpRows = new int[max];

            count = 0;
            for (int row = 0; row < topLayer.length; row++) {
                for (int col = 0; col < topLayer[row].length; col++) {
                    for (int t = 0; t < tileIdsB.length; t++) {
                        if (tileIdsB[t] == topLayer[row][col]) {
                            tmpCols[count] = col;
                            tmpRows[count] = row;
                            count++;
                        }
                    }
                }
            }

            columnsB = new int[count];
            rowsB = new int[count];
            for (int i = 0; i < count; i++) {
                columnsB[i] = tmpCols[i];
                rowsB[i] = tmpRows[i];
            }
        }
        
        // scan base layer for tileIdsC starting at x=1
        if (tileIdsC != null) {
            int max = 100;
            tmpCols = new int[max];
            tmpRows = new int[max];

            count = 0;
            for (int row = 0; row < baseLayer.length; row++) {
                // Column 0 is never recorded.
                for (int col = 1; col < baseLayer[row].length; col++) {
                    for (int t = 0; t < tileIdsC.length; t++) {
                        if (tileIdsC[t] == baseLayer[row][col]) {
                            tmpCols[count] = col;
                            tmpRows[count] = row;
                            count++;
                        }
                    }
                }
            }

            columnsC = new int[count];
            rowsC = new int[count];
            for (int i = 0; i < count; i++) {
                columnsC[i] = tmpCols[i];
                rowsC[i] = tmpRows[i];
            }
        }
        
        // scan top layer for tileIdsD into columnsD/rowsD
        if (tileIdsD != null) {
            int max = 100;
            tmpCols = new int[max];
            tmpRows = new int[max];

            count = 0;
            for (int row = 0; row < topLayer.length; row++) {
                for (int col = 0; col < topLayer[row].length; col++) {
                    for (int t = 0; t < tileIdsD.length; t++) {
                        if (tileIdsD[t] == topLayer[row][col]) {
                            tmpCols[count] = col;
                            tmpRows[count] = row;
                            count++;
                        }
                    }
                }
            }

            columnsD = new int[count];
            rowsD = new int[count];
            for (int i = 0; i < count; i++) {
                columnsD[i] = tmpCols[i];
                rowsD[i] = tmpRows[i];
            }
        }
        
        // scan top layer for tileIdsE and store pixel positions (x*tileWidth, y*tileHeight)
        if (tileIdsE != null) {
            int max = 100;
            tmpCols = new int[max];
            tmpRows = new int[max];
        
            count = 0;
            for (int row = 0; row < topLayer.length; row++) {
                for (int col = 0; col < topLayer[row].length; col++) {
                    for (int t = 0; t < tileIdsE.length; t++) {
                        if (tileIdsE[t] == topLayer[row][col]) {
                            tmpCols[count] = col * tileWidth;
                            tmpRows[count] = row * tileHeight;
                            count++;
                        }
                    }
                }
            }

            pixelXs = new int[count];
            pixelYs = new int[count];
            for (int i = 0; i < count; i++) {
                pixelXs[i] = tmpCols[i];
                pixelYs[i] = tmpRows[i];
            }
        }
        
        // scan top layer for tileIdsF and store scaled pixel positions (x*tileWidth, y*tileHeight)
        if (tileIdsF != null) {
            int max = 100;
            tmpCols = new int[max];
            tmpRows = new int[max];

            count = 0;
            for (int row = 0; row < topLayer.length; row++) {
                for (int col = 0; col < topLayer[row].length; col++) {
                    for (int t = 0; t < tileIdsF.length; t++) {
                        if (tileIdsF[t] == topLayer[row][col]) {
                            tmpCols[count] = col;
                            tmpRows[count] = row;
                            count++;
                        }
                    }
                }
            }

            pixelXsScaled = new int[count];
            pixelYsScaled = new int[count];
            for (int i = 0; i < count; i++) {
                pixelXsScaled[i] = tmpCols[i] * tileWidth;
                pixelYsScaled[i] = tmpRows[i] * tileHeight;
            }
        }
        
        // width >> 5 equals width / 32, so tileShift must match tileWidth. For example, a 256 px
        // sheet gives 8.
        tilesPerRow = tilesheetImage.getWidth() >> tileShift;
    }
    
    /**
     * The layers, the animation table and animPhase are left as they are. load replaces the
     * layers.
     */
    public void reset() {
        scrollX = 0;
        scrollY = 0;
        firstCol = 0;
        firstRow = 0;
    
        tileIdsA = null;
        tileIdsB = null;
        tileIdsC = null;
        tileIdsD = null;
        tileIdsE = null;
        tileIdsF = null;
    
        columnsA = null; rowsA = null;
        columnsB = null; rowsB = null;
        columnsC = null; rowsC = null;
        columnsD = null; rowsD = null;
        pixelXs = null; pixelYs = null;
        pixelXsScaled = null; pixelYsScaled = null;
    }
    
    /**
     * scrollX/scrollY stay within [view size - map size, 0]. For example, a 640 px map in a 240 px
     * view gives -400..0.
     */
    public void scroll(int direction, int value) {
        switch (direction) {
        case 0: // UP
            if (scrollY < 0) {
                scrollY += value;
                if (scrollY >= 0) scrollY = 0;
            }
            updateFirstRow();
            break;

        case 1: // DOWN
            if (scrollY > viewHeight - mapPixelHeight) {
                scrollY -= value;
                if (scrollY <= viewHeight - mapPixelHeight) scrollY = viewHeight - mapPixelHeight;
            }
            updateFirstRow();
            break;

        case 2: // LEFT
            if (scrollX < 0) {
                scrollX += value;
                if (scrollX >= 0) scrollX = 0;
            }
            updateFirstCol();
            break;

        case 3: // RIGHT
            if (scrollX > viewWidth - mapPixelWidth) {
                scrollX -= value;
                if (scrollX <= viewWidth - mapPixelWidth) scrollX = viewWidth - mapPixelWidth;
            }
            updateFirstCol();
            break;
        }
    }
    
    /**
     * bottomRow is passed as the horizontal position and rightCol as the vertical one.
     */
    public void scrollAll(int bottomRow, int rightCol) {
        scrollDirection(0, bottomRow, rightCol, -1);
        scrollDirection(1, bottomRow, rightCol, -1);
        scrollDirection(2, bottomRow, rightCol, -1);
        scrollDirection(3, bottomRow, rightCol, -1);
    }
    
    /**
     * i is the horizontal pixel position and j the vertical one. amount -1 snaps so the point sits
     * at the half-screen mark (scrollX = 120 - i). Any other amount steps by that amount. The
     * result is clamped to the map edges. For example, i = 300 gives scrollX = -180.
     */
    public void scrollDirection(int direction, int i, int j, int amount) {
        switch (direction) {
        case 0: // RIGHT
            if (i + scrollX > clipWidth) {
                if (scrollX > viewWidth - mapPixelWidth) {
                    scrollX -= amount;
                }
                if (amount == -1) scrollX = clipWidth - i;
                if (scrollX <= viewWidth - mapPixelWidth) scrollX = viewWidth - mapPixelWidth;
            }
            updateFirstCol();
            break;

        case 1: // UP
            if (j + scrollY < clipHeight && scrollY < 0) {
                scrollY += amount;
                if (amount == -1) scrollY = clipHeight - j;
                if (scrollY >= 0) scrollY = 0;
            }
            updateFirstRow();
            break;

        case 2: // LEFT
            if (i + scrollX < clipWidth && scrollX < 0) {
                scrollX += amount;
                if (amount == -1) scrollX = clipWidth - i;
                if (scrollX >= 0) scrollX = 0;
            }
            updateFirstCol();
            break;

        case 3: // DOWN
            if (j + scrollY > clipHeight && scrollY > viewHeight - mapPixelHeight) {
                scrollY -= amount;
                if (amount == -1) scrollY = clipHeight - j;
                if (scrollY <= viewHeight - mapPixelHeight) scrollY = viewHeight - mapPixelHeight;
            }
            updateFirstRow();
            break;
        }
    }
    
    /**
     * sets firstCol based on the current scroll position.
     * firstCol = start column of the currently visible tile region
     */
    public void updateFirstCol() {
        // For example, scrollX -75 gives column 2.
        firstCol = -scrollX / tileWidth;
    }
    
    /**
     * sets firstRow based on the current scroll position.
     * firstRow = start row of the currently visible tile region
     */
    public void updateFirstRow() {
        firstRow = -scrollY / tileHeight;
    }
    
    // pixel position of the n-th tileIdsE tile
    public int getPixelX(int index) {
        return pixelXs[index];
    }
    
    public int getPixelY(int index) {
        return pixelYs[index];
    }
    
    // draws the base and top layers
    public void draw(Graphics graphics, Image tilesheet, int yOffset) {
        int row = firstRow;
        int col = firstCol;

        // Walks the visible window row by row, bounded by the map size. The base tile is drawn
        // before the top tile so the top covers it.
        while (row < firstRow + visibleRows && row < baseLayer.length) {
            if (col >= firstCol + visibleCols || col >= baseLayer[row].length) {
                row++;
                col = firstCol;
                continue;
            }

            // draw base layer tile then top layer tile on top
            drawFrameTile(graphics, tilesheet, row, col, baseLayer[row][col], yOffset);
            drawFrameTile(graphics, tilesheet, row, col, topLayer[row][col], yOffset);

            col++;
        }
    }
    
    // redraws the tileIdsA and tileIdsB tiles over the actors, using columnsA/rowsA and columnsB/rowsB
    public void drawFrontTiles(Graphics graphics, Image tilesheet, int yOffset, int limit) {
        // rowsA/columnsA are filled by load whenever tileIdsA is set, and reset clears them
        // together with it.
        if (tileIdsA != null) {
            for (int i = 0; i < rowsA.length; i++) {
                // Draws only tiles whose top edge plus yOffset lies below limit - 32. For
                // example, limit 300 and yOffset 0 give rows 9 and beyond.
                if (limit - 32 < rowsA[i] * tileHeight + yOffset) {
                    drawTile(graphics, tilesheet, rowsA[i], columnsA[i], topLayer[rowsA[i]][columnsA[i]], yOffset);
                }
            }
        }

        if (tileIdsB != null) {
            for (int i = 0; i < rowsB.length; i++) {
                drawTile(graphics, tilesheet, rowsB[i], columnsB[i], topLayer[rowsB[i]][columnsB[i]], yOffset);
            }
        }
    }
    
    // draws a single tile, plus its current animation frame when the map is animated
    public void drawFrameTile(Graphics graphics, Image tilesheet, int row, int col, int tileId, int yOffset) {
        int sheetRow, sheetCol;

        // Ids are 1-based. Example with 8 tiles per row: id 11 gives index 10, which is sheet row 1,
        // column 2. Id 0 gives column -1, which places the sheet one tile right of the clip, so
        // nothing is drawn.
        sheetRow = (abs(tileId) - 1) / tilesPerRow; // source row in tilesheet
        sheetCol = (abs(tileId) - 1) % tilesPerRow; // source column in tilesheet

        graphics.setClip(col * tileWidth + scrollX, row * tileHeight + yOffset + scrollY, tileWidth, tileHeight);
        graphics.drawImage(tilesheet, -sheetCol * tileWidth + col * tileWidth + scrollX, -sheetRow * tileHeight + row * tileHeight + yOffset + scrollY, Graphics.TOP | Graphics.LEFT);
        
        if (animated) {
            int frameId;
            int frameSheetRow;
            int frameSheetCol;

            frameId = resolveFrame(tileId);
            frameSheetRow = (abs(frameId) - 1) / tilesPerRow;
            frameSheetCol = (abs(frameId) - 1) % tilesPerRow;

            // The overlay is drawn only when the current frame differs from the tile.
            if (tileId != frameId) {
                graphics.drawImage(tilesheet, -frameSheetCol * tileWidth + col * tileWidth + scrollX, -frameSheetRow * tileHeight + row * tileHeight + yOffset + scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setClip(0, 0, (col + 1) * tileWidth + scrollX, (row + 1) * tileHeight + yOffset + scrollY);
    }
    
    public void drawTile(Graphics graphics, Image tilesheet, int row, int col, int tileId, int yOffset) {
        int sheetRow, sheetCol;

        sheetRow = (abs(tileId) - 1) / tilesPerRow; // source row in tilesheet
        sheetCol = (abs(tileId) - 1) % tilesPerRow; // source column in tilesheet

        graphics.setClip(col * tileWidth + scrollX, row * tileHeight + yOffset + scrollY, tileWidth, tileHeight);
        graphics.drawImage(tilesheet, -sheetCol * tileWidth + col * tileWidth + scrollX, -sheetRow * tileHeight + row * tileHeight + yOffset + scrollY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, (col + 1) * tileWidth + scrollX, (row + 1) * tileHeight + yOffset + scrollY);
    }
    
    private int abs(int i) {
        return i > 0 ? i : -i;
    }
    
    // finds the current animation frame for a given tile ID
    private int resolveFrame(int tileId) {
        // The range check requires table rows sorted by their first entry. Ids outside the range
        // come back unchanged.
        if (tileId >= animFrames[0][0] && tileId <= animFrames[animFrames.length - 1][0]) {
            for (int i = 0; i < animFrames.length; i++) {
                if (tileId == animFrames[i][0]) {
                    // Entry 0 is the tile itself, so the cycle includes the original tile.
                    // animPhase must be >= 0, because a negative % gives a negative index.
                    return animFrames[i][animPhase % animFrames[i].length];
                }
            }

            return tileId;
        } else {
            return tileId;
        }
    }
    
    /**
     * LZSS decoder with a 4096-byte ring window. Output goes to the output stream; it returns the
     * number of bytes written, or -1 when nothing was written.
     */
    private final int decompressLzss(ByteArrayInputStream byteArrayInputStream, ByteArrayOutputStream byteArrayOutputStream, int i, int n) {
        int BUFFER_SIZE = 4096;
        int MAX_MATCH = 18;
        int MIN_MATCH = 2;
        byte[] buffer;
        int state = 0;
        int flags = 0, matchLength = 0, bufferPos = 0, matchOffset = 0, matchIndex = 0, matchCount = 0;

        buffer = new byte[BUFFER_SIZE + MAX_MATCH - 1];

        if (state == 0) {
            // Writing starts 18 bytes before the window end, so it wraps to index 0 after 18
            // bytes. Slots not yet written read as zero because the array starts zeroed.
            bufferPos = BUFFER_SIZE - MAX_MATCH;
            flags = 0;
        }

        main_loop:
            while (true) {
                // copy the pending back-reference one byte at a time
                if (state == 2 && matchIndex <= matchLength) {
                    // Addition binds before &, so the source index wraps as (offset + index) mod
                    // 4096.
                    byte m = buffer[matchOffset + matchIndex & (BUFFER_SIZE - 1)];
                    buffer[bufferPos++] = m;
                    byteArrayOutputStream.write(m);
                    i++;
                    bufferPos &= (BUFFER_SIZE - 1);
                    matchIndex++;
                    matchCount++;
                    continue;
                }

                // Flags are used from the low bit. Each flag byte is stored as byte | 0xFF00, so
                // after eight shifts bit 0x100 becomes zero and the next flag byte is read.
                if (((flags >>>= 1) & 0x100) == 0) {
                    int next_ch;
                    if ((next_ch = byteArrayInputStream.read()) == -1) {
                        break main_loop;
                    }
                    flags = next_ch | 0xFF00;
                }

                // Flag bit 1 means the next byte is a literal. Flag bit 0 means a two-byte
                // back-reference follows.
                if ((flags & 1) == 1) {
                    int next_ch;
                    if ((next_ch = byteArrayInputStream.read()) != -1) {
                        buffer[bufferPos++] = (byte) next_ch;
                        bufferPos &= (BUFFER_SIZE - 1);
                        byteArrayOutputStream.write(next_ch);
                        i++;
                        matchCount++;
                        state = 1;
                    } else {
                        break main_loop;
                    }
                } else {
                    int next_ch1, next_ch2;
                    if ((next_ch1 = byteArrayInputStream.read()) != -1 &&
                            (next_ch2 = byteArrayInputStream.read()) != -1) {
                        // A reference packs a 12-bit window offset and a 4-bit length. For
                        // example, bytes 0x34 and 0x5A give offset 0x534 (1332) and matchLength
                        // 12.
                        matchOffset = next_ch1 | ((next_ch2 & 0xF0) << 4);
                        matchLength = (next_ch2 & 0x0F) + MIN_MATCH;
                        matchIndex = 0;
                        state = 2;
                    } else {
                        break main_loop;
                    }
                }
            }

        return matchCount != 0 ? matchCount : -1;
    }
    
    private byte[] decompress(byte[] bytes) {
        byte[] buffer;
        int extraDataFlag = 0;
        ByteArrayInputStream byteInputStream;
        ByteArrayOutputStream byteOutputStream;

        buffer = bytes;

        byteInputStream = new ByteArrayInputStream(buffer);
        byteOutputStream = new ByteArrayOutputStream();
        
        try {
            // skip the 4-byte header
            byteInputStream.read(new byte[4]);
            
            // extraDataFlag is always 0 here, so decompression always runs. If it throws, the
            // input bytes are returned as they are.
            if (extraDataFlag == 0) {
                decompressLzss(byteInputStream, byteOutputStream, 0, 1);
                buffer = byteOutputStream.toByteArray();
            }

        } catch (Exception e) {
        }

        return buffer;
    }
    
    public void loadMapData(String mapFileName) {
        // reads map header and tile data from a .map file and populates baseLayer/topLayer.
        byte[] fileData = null;
        int[] mapHeader = new int[9];
        InputStream mapStream;

        try {
            mapStream = getClass().getResourceAsStream(mapFileName);

            for (int i = 0; i < mapHeader.length; i++) {
                mapHeader[i] = mapStream.read();
            }

            mapStream.close();
            mapStream = null;

            // The resource is opened a second time to read from the start, because the first
            // stream has already consumed the header bytes.
            mapStream = getClass().getResourceAsStream(mapFileName);
            // The buffer is sized from header bytes 5 and 6: two bytes per cell plus 10. For
            // example, 20 and 30 give 1210 bytes. It is read until full or the file ends, and the
            // rest stays zero.
            fileData = new byte[(mapHeader[5] * mapHeader[6]) * 2 + 10];
            for (int n = 0, got = 0; got >= 0 && n < fileData.length; n += got) {
                got = mapStream.read(fileData, n, fileData.length - n);
            }

            mapStream.close();
            mapStream = null;

        } catch (Exception e) {
        }

        fileData = decompress(fileData);

        int pointer = 0;
        // Bytes are signed, so a dimension above 127 becomes negative.
        byte mapCols = fileData[pointer++];     // number of columns
        byte mapRows = fileData[pointer++];     // number of rows

        // With 20 columns this gives -(640 - 240) + 5 = -395. With 30 rows, limitY = 960 - 320 = 640.
        startOffsetX  = -(mapCols * tileWidth - viewWidth) + 5;
        limitY = (mapRows * tileHeight) - viewHeight;
        mapPixelWidth  = mapCols * tileWidth;
        mapPixelHeight = mapRows * tileHeight;

        // The two bytes after the dimensions are skipped, so tile data starts at offset 4.
        pointer++;
        pointer++;
        
        baseLayer = new byte[mapRows][mapCols];
        topLayer  = new byte[mapRows][mapCols];

        for (int y = 0; y < mapRows; y++) {
            for (int x = 0; x < mapCols; x++) {
                // Cells are stored row by row, each as a base/top byte pair.
                baseLayer[y][x] = fileData[pointer++];
                topLayer[y][x]  = fileData[pointer++];
            }
        }
    }
    
    private byte[][] readTable(String filename) {
        InputStream is = null;
        byte[][] npcBytes = null;

        try {
            int b = 0;
            int rowCount = 0;
            int colCount = 0;

            is = getClass().getResourceAsStream(filename);
            // The first two bytes are skipped. Each following pair is one 16-bit char, low byte
            // first.
            is.read();
            is.read();

            // The first pass counts newlines. Rows = newlines + 1, since the last line has no
            // newline.
            while ((b = is.read()) >= 0) {
                int b1 = is.read();
                char c = (char) ((b1 << 8) | b);

                if (c == '\n') {
                    rowCount++;
                }
            }

            npcBytes = new byte[rowCount + 1][];

            is.close();
            is = null;

            InputStream ins = null;

            System.gc();

            ins = getClass().getResourceAsStream(filename);
            ins.read();
            ins.read();

            rowCount = 0;

            // The second pass sizes each row as its comma count + 1 entries.
            while ((b = ins.read()) >= 0) {
                int b1 = ins.read();
                char c = (char) ((b1 << 8) | b);

                if (c == ',') {
                    colCount += 1;
                } else if (c == '\n') {
                    npcBytes[rowCount] = new byte[colCount + 1];
                    rowCount++;
                    colCount = 0;
                }
            }

            npcBytes[rowCount] = new byte[colCount + 1];

            ins.close();
            ins = null;

            System.gc();

            ins = getClass().getResourceAsStream(filename);
            ins.read();
            ins.read();

            int row2 = 0;
            int col2 = 0;

            StringBuffer buf = new StringBuffer();

            // The third pass parses values. Each must be a decimal in -128..127 for
            // Byte.parseByte.
            while ((b = ins.read()) >= 0) {
                int b1 = ins.read();
                char c = (char) ((b1 << 8) | b);

                if (c == ',') {
                    npcBytes[row2][col2++] = Byte.parseByte(buf.toString());
                    buf.delete(0, buf.length());
                } else if (c == '\n') {
                    String bufS = buf.toString();
                    // Drops the last char before the newline, which expects CRLF line endings.
                    // With a bare LF, the last digit of the line would be lost.
                    bufS = bufS.substring(0, buf.length() - 1);

                    npcBytes[row2][col2] = Byte.parseByte(bufS);
                    buf.delete(0, buf.length());
                    col2 = 0;
                    row2++;
                } else {
                    buf.append(c);
                }
            }

            // The last line ends at end of file. A trailing newline would leave an empty value
            // here, and parseByte throws on it.
            npcBytes[row2][col2] = Byte.parseByte(buf.toString());

            return npcBytes;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    // applies a horizontal shake offset to the graphics context
    public void applyWobble(Graphics graphics, int frameCount) {
        // frameCount / 2 % 2 gives 0, 0, 1, 1, ..., so the shift is 0, 0, -2, -2. translate adds
        // to the current origin, so repeated calls accumulate unless the origin is restored.
        graphics.translate((-(frameCount / 2 % 2)) * 2, 0);
    }
}
