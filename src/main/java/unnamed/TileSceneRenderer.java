/*
 * Draws a five-layer tile map scrolled by a camera, and on each layer also draws queued line and
 * rectangle primitives, a backdrop pass and depth-sorted object sprites. Map bytes come from a
 * binary resource into the static tileMap, and tile and object images load into fixed slots. Each
 * frame the caller sets the focus, queues objects and primitives, then calls render, which draws
 * everything and empties both queues. queueObject uses per-tile shape flags to pick the layer an
 * object is drawn on. A fixed-point segment intersection backs a move check that leaves its
 * crossing point in hitX and hitY, and most intermediate values live in shared instance fields
 * that every call overwrites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * World positions are in pixels, and a screen position is the world position minus cameraX and
 * cameraY.
 */
public final class TileSceneRenderer {                //handles drawing of map and objects.
    public static int tileWidth = 24;
    public static int tileHeight = 24;
    /**
     * drawScene copies tileSize into tileWidth and tileHeight on every render, so a change to it
     * takes effect on the next frame; loadSprite cuts frames with whatever tileWidth and
     * tileHeight hold at call time.
     */
    public static int tileSize = 24;
    public Sprite[] layerSprites = new Sprite[16];
    public Image[] layerImages = new Image[16];
    /**
     * Shape flag indexed by tile sprite (high nibble of a map value), then by frame (low nibble);
     * queueObject reads 1 to 4 and 6 as shapes, and its fallback scans treat any nonzero value as
     * blocking.
     */
    public int[][] tileFlags = new int[16][16];
    public Sprite[] objectSprites = new Sprite[160];
    public Image[] objectImages = new Image[160];
    /**
     * Filled by loadObjectSprite; addObject treats an X value of 250 as "no offset".
     */
    public static int[][] objectOffsets = new int[160][2];
    /**
     * Per layer, up to 160 entries of 13 ints: 0 sprite slot, 1 frame, 2 world x, 3 world y (also
     * the sort key), 4 must be 0 to draw, 6 drawn flag, 7 and 8 pivot subtracted from the screen
     * position, 9 elevation subtracted from y, 10 transform.
     */
    public int[][][] depthQueue = new int[5][160][13];
    /**
     * Stored for map byte 255; as -1 it splits into sprite index 15 and frame 15, and drawScene
     * skips sprite index 15.
     */
    public static int emptyTile = -1;
    public static int mapWidth = 64;
    public static int mapHeight = 64;
    /**
     * Indexed [layer][column][row] and static, so every instance shares one map.
     */
    public static int[][][] tileMap = new int[5][mapWidth][mapHeight];
    public int focusX = 0;
    public int focusY = 0;
    public int cameraX = 0;
    public int cameraY = 0;
    public int visibleCols = 64;
    public int visibleRows = 64;
    public Backdrop backdrop = new Backdrop();
    public int resetIndex;
    public int cellIndex;
    public static Graphics graphics;
    private int imageLoadAttempts;
    private int spriteLoadAttempts;
    /**
     * Half-gap for the two shifted wall copies in resolveSlide; at the value 8, resolveSlide
     * returns straight after the first crossing test and leaves hitX and hitY as they were.
     */
    public int margin = 8;
    /**
     * Point chosen by resolveSlide, in world coordinates; read it after resolveMove returns true.
     */
    public int hitX;
    public int hitY;
    public int distSqFirst;
    public int distSqSecond;
    public int shiftedX1;
    public int shiftedY1;
    public int shiftedX2;
    public int shiftedY2;
    public int reverseX1;
    public int reverseY1;
    public int reverseX2;
    public int reverseY2;
    public int hitAX;
    public int hitBX;
    public int hitAY;
    public int hitBY;
    public boolean hitA;
    public boolean hitB;
    public long ratioT;
    public long ratioS;
    public long numeratorT;
    public long numeratorS;
    public long denominator;
    /**
     * 1.0 in 32.32 fixed point, the upper bound for both segment ratios.
     */
    public long fixedOne = 4294967296L;
    public int cellSize = 24;
    public int halfCell = 12;
    public int intersectX;
    public int intersectY;
    /**
     * Index of the last filled entry per layer; resetQueues sets -1 for empty, and queueObject
     * increments before it writes.
     */
    private int[] queueCount = new int[5];
    public int scanLayer;
    public int targetLayer;
    public int cellLocalX;
    public int cellLocalY;
    public int halfOffset;
    public int probeOffset;
    public int probeIndex;
    public int sortPass;
    public int scanIndex;
    public int searchIndex;
    public int screenX;
    public int screenY;
    public int frameOffsetX;
    public int frameOffsetY;
    public int minIndex;
    public int minDepth;
    public int candidateDepth;
    /**
     * When set, object sprites are clipped to clipX, clipY, clipWidth and clipHeight instead of
     * the full 128 by 160 area.
     */
    public static boolean clipEnabled = false;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    /**
     * Hiding a layer skips only its tiles; its primitives, backdrop pass and objects are still
     * drawn.
     */
    public boolean[] layerHidden = new boolean[5];
    public int colIndex;
    public int rowIndex;
    public int drawX;
    public int drawY;
    public int tileValue;
    public int tileSpriteIndex;
    public int tileColStart;
    public int tileRowStart;
    public int offsetX;
    public int offsetY;
    public int layerIndex;
    public int byteValue;
    public int mapLayer;
    public int mapRow;
    public int mapCol;
    public int screenX2;
    public int screenY2;
    public int[] primCount = new int[5];
    /**
     * Per layer, up to 64 slots of 9 ints: 0 type, 1 to 4 two points or x, y, width, height, 5
     * size, 6 color, 7 and 8 the third triangle point.
     */
    public int[][][] primitives = new int[5][64][9];
    public int primIndex;

    /**
     * tileSprite is the high nibble and tileIndex the low nibble of a map value, matching how
     * queueObject looks the flag up.
     */
    public final void setTileFlag(int tileSprite, int tileIndex, int flag) {

        tileFlags[tileSprite][tileIndex] = flag;

    }

    /**
     * row is a tile sprite index; this zeroes the flags of all 16 of its frames.
     */
    public final void clearTileRow(int row) {

        cellIndex = 0;
        while (cellIndex < 16) {
            tileFlags[row][cellIndex] = 0;
            cellIndex++;
        }

    }

    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * The camera offset puts the focus at (64, 80) in the 128 by 160 drawing area; focus (200,
     * 300) gives camera (136, 220). No clamping to the map edge is done.
     */
    public final void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
        cameraX = x - 64;
        cameraY = y - 80;
    }

    /**
     * Does nothing if the slot already holds an image; the whole loop sits in one try, so the
     * first exception ends every further attempt.
     */
    public final void loadSprite(int slot, String path) {


        try {
            imageLoadAttempts = 0;
            // Up to five attempts, with a garbage collection and a 100 ms pause before each one
            // after the first.
            while (imageLoadAttempts < 5 && layerImages[slot] == null) {
                if (imageLoadAttempts > 0) {
                    System.gc();
                    try {
                        Thread.sleep(100);

                    } catch (Exception ex) {
                    }
                }
                layerImages[slot] = Image.createImage(new StringBuffer().append("/").append(path).toString());
                layerSprites[slot] = new Sprite(layerImages[slot], tileWidth, tileHeight);

                imageLoadAttempts++;

            }
        } catch (Exception ex) {
            System.out.println("ex14");
            ex.printStackTrace();
        }

    }

    /**
     * Passes 250 for both offsets, which addObject reads as no offset.
     */
    public final int loadObjectSprite(int slot, String path, int frameWidth, int frameHeight) {

        return loadObjectSprite(slot, path, frameWidth, frameHeight, 250, 250);

    }
    //slot is the object sprite index, path the image, frameWidth and frameHeight the frame size.
    //drawOffsetX and drawOffsetY are subtracted from the object position when drawing; 250 means no offset.
    public final int loadObjectSprite(int slot, String path, int frameWidth, int frameHeight, int drawOffsetX, int drawOffsetY) {
        // A slot that already holds an image skips the loop but still gets its offsets overwritten
        // and is returned; a load exception returns -1 with the offsets untouched.
        spriteLoadAttempts = 0;

        if (slot < 160) {
            while (spriteLoadAttempts < 5 && objectImages[slot] == null) {
                if (spriteLoadAttempts > 0) {
                    System.gc();
                    try {
                        Thread.sleep(100);

                    } catch (Exception ex) {
                    }
                }
                try {
                    objectImages[slot] = Image.createImage(new StringBuffer().append("/").append(path).toString());
                    objectSprites[slot] = new Sprite(objectImages[slot], frameWidth, frameHeight);
                } catch (Exception ex) {
                    System.out.println("ex15");
                    ex.printStackTrace();
                    return -1;
                }


                spriteLoadAttempts++;

            }
            objectOffsets[slot][0] = drawOffsetX;
            objectOffsets[slot][1] = drawOffsetY;
            return slot;
        }
        return -1;

    }

    /**
     * Returns exactly what resolveSlide returns; the point itself lands in hitX and hitY.
     */
    public final boolean resolveMove(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {

        if (!resolveSlide(x1, y1, x2, y2, x3, y3, x4, y4)) {
            return false;
        }
        return true;

    }

    /**
     * Tests the move from (x1, y1) to (x2, y2) against the wall (x3, y3) to (x4, y4); true means
     * they cross, whatever point is then picked.
     */
    private boolean resolveSlide(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {

        if (segmentIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {

            if (margin == 8) {
                return true;
            }
            shiftedX1 = x3;
            shiftedY1 = y3 + margin;
            shiftedX2 = x4;
            shiftedY2 = y4 + margin;
            // Both shifted copies are queued as debug lines on layer 4, red for the lower copy and
            // blue for the upper one, so they show on the next render.
            addLine(4, shiftedX1, shiftedY1, shiftedX2, shiftedY2, 0xff0000);

            if (segmentIntersect(x1, y1, x2, y2, shiftedX1, shiftedY1, shiftedX2, shiftedY2)) {

                hitA = true;
                hitAX = intersectX;
                hitAY = intersectY;
            } else {
                hitA = false;
            }
            reverseX1 = x3;
            reverseY1 = y3 - margin;
            reverseX2 = x4;
            reverseY2 = y4 - margin;
            addLine(4, reverseX1, reverseY1, reverseX2, reverseY2, 0xff);

            if (segmentIntersect(x1, y1, x2, y2, reverseX1, reverseY1, reverseX2, reverseY2)) {

                hitB = true;
                hitBX = intersectX;
                hitBY = intersectY;
            } else {
                hitB = false;
            }

            // With no crossing on either copy the move is held at its start point; with one, that
            // crossing is used.
            if (!hitA && !hitB) {

                hitX = x1;
                hitY = y1;
                return true;
            }
            if (!hitA) {

                hitX = hitBX;
                hitY = hitBY;
                return true;
            }
            if (!hitB) {

                hitX = hitAX;
                hitY = hitAY;
                return true;
            }

            // With both crossings, the one nearer the start by squared distance wins, and a tie
            // goes to the upper copy (B).
            distSqFirst = (x1 - hitAX) * (x1 - hitAX) + (y1 - hitAY) * (y1 - hitAY);

            distSqSecond = (x1 - hitBX) * (x1 - hitBX) + (y1 - hitBY) * (y1 - hitBY);

            if (distSqFirst < distSqSecond) {

                hitX = hitAX;
                hitY = hitAY;
                return true;
            }
            hitX = hitBX;
            hitY = hitBY;
            return true;
        }
        return false;

    }

    /**
     * Intersects segment (x1, y1)-(x2, y2) with (x3, y3)-(x4, y4); for (0,0)-(10,0) and
     * (5,-5)-(5,5) both numerators are 50 and the denominator is 100, so both ratios are half of
     * fixedOne and the result is (5, 0).
     */
    public final boolean segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        numeratorT = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
        numeratorS = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
        denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

        try {

            // Zero means the segments are parallel or collinear, and that counts as no crossing.
            if (denominator == 0L) {

                return false;
            }

            // 32.32 fixed point ratios along both segments
            ratioT = (numeratorT << 32) / denominator;
            ratioS = (numeratorS << 32) / denominator;
        } catch (Exception ex) {
            System.out.println("ex16");
            return false;
        }
        // Ratios of exactly 0 or fixedOne are accepted, so touching an endpoint counts as a
        // crossing.
        if (ratioT < 0L || ratioT > fixedOne) {
            return false;
        }

        if (ratioS < 0L || ratioS > fixedOne) {

            return false;
        }

        // The point is taken along the first segment only, shifting the 32.32 product back down to
        // pixels.
        intersectX = (int) (x1 + (ratioT * (x2 - x1) >> 32));
        intersectY = (int) (y1 + (ratioT * (y2 - y1) >> 32));
        return true;
    }

    public final int addObject(int sprite, int frame, int layer, int x, int y, int transform) {

        // Only the X offset is checked for the 250 marker; when it is not 250, both stored offsets
        // are used as the pivot.
        if (objectOffsets[sprite][0] == 250) {

            return queueObject(sprite, frame, layer, x, y, 0, 0, 0, transform);
        }

        return queueObject(sprite, frame, layer, x, y, objectOffsets[sprite][0], objectOffsets[sprite][1], 0, transform);

    }

    public final int addObject(int sprite, int frame, int layer, int x, int y) {
        if (objectOffsets[sprite][0] == 250) {

            return queueObject(sprite, frame, layer, x, y, 0, 0, 0, 0);
        }

        return queueObject(sprite, frame, layer, x, y, objectOffsets[sprite][0], objectOffsets[sprite][1], 0, 0);
    }

    /**
     * Uses the given pivot and ignores the offsets stored for the sprite.
     */
    public final int addObject(int sprite, int frame, int layer, int x, int y, int pivotX, int pivotY) {

        return queueObject(sprite, frame, layer, x, y, pivotX, pivotY, 0, 0);

    }

    public final int addObjectWithOffsets(int sprite, int frame, int layer, int x, int y, int pivotX, int pivotY, int elevation) {

        return queueObject(sprite, frame, layer, x, y, pivotX, pivotY, elevation, 0);

    }

    /**
     * Chooses a layer from the map around (x, y), then appends the object to that layer's queue;
     * it returns the entry index, or -1 when the queue is full. Entries are drawn only by the next
     * render.
     */
    public final int queueObject(int sprite, int frame, int layer, int x, int y, int pivotX, int pivotY, int elevation, int transform) {



        targetLayer = layer;

        probeIndex = 0;
        while (probeIndex < 3) {
            switch (probeIndex) {
                case 0:
                    // The three probes sit at half the sprite width left, centre and right, with
                    // the width taken from Game.backdrop.sprites; a width of 21 gives -11, 0 and
                    // 10, because the shift rounds down.
                    probeOffset = -Game.backdrop.sprites[sprite].getWidth() >> 1;
                    break;
                case 1:

                    probeOffset = 0;
                    break;
                case 2:
                    probeOffset = Game.backdrop.sprites[sprite].getWidth() >> 1;
                    break;
            }

            // Only layers above the requested one are probed, and the last match found over all
            // probes sets targetLayer.
            scanLayer = layer + 1;
            while (scanLayer < 5) {

                try {

                    // The bounds test keeps the cell inside the map; any other cell counts as tile
                    // value 0.
                    if (tileMap.length > scanLayer && scanLayer >= 0 && (x + probeOffset) / cellSize < mapWidth && (x + probeOffset) / cellSize >= 0 && y / cellSize < mapHeight && y / cellSize >= 0) {
                        tileValue = tileMap[scanLayer][(x + probeOffset) / cellSize][y / cellSize];
                    } else {
                        tileValue = 0;
                    }
                } catch (Exception ex) {
                    System.out.println("ex17");
                    tileValue = 0;
                }



                // A map value of -1 splits into sprite 15 and frame 15, so empty cells read
                // tileFlags[15][15].
                tileSpriteIndex = tileValue >> 4 & 15;
                tileValue &= 15;



                if (tileFlags[tileSpriteIndex][tileValue] != 0) {


                    // the position inside the cell, 0 to cellSize - 1
                    cellLocalX = x + probeOffset - (x + probeOffset) / cellSize * cellSize;
                    cellLocalY = y - y / cellSize * cellSize;

                    // Flags 1 and 2 cover the lower half of the cell plus a diagonal upper part,
                    // flags 3 and 4 only a diagonal part of the lower half; a match raises the
                    // object to scanLayer.
                    switch (tileFlags[tileSpriteIndex][tileValue]) {
                        case 1:



                            // Flag 1 example: at cellLocalX 4 and cellLocalY 10, halfOffset is (24
                            // - 4) >> 1 = 10, so 10 >= 10 raises the layer.
                            if (cellLocalY > halfCell) {
                                targetLayer = scanLayer;
                                break;
                            }
                            halfOffset = cellSize - cellLocalX >> 1;

                            if (cellLocalY >= halfOffset) {
                                targetLayer = scanLayer;
                            }
                            break;
                        case 2:




                            if (cellLocalY > halfCell) {
                                targetLayer = scanLayer;
                                break;
                            }
                            // Mirror of flag 1: the threshold grows with cellLocalX instead of
                            // shrinking.
                            halfOffset = cellLocalX >> 1;

                            if (cellLocalY >= halfOffset) {
                                targetLayer = scanLayer;
                            }
                            break;

                        case 3:

                            // Flag 3 tests only the lower half, measuring from halfCell; at
                            // cellLocalX 20 and cellLocalY 14 the threshold is 2 and 14 - 12 >= 2
                            // raises the layer.
                            if (cellLocalY < halfCell) {
                                break;
                            }
                            halfOffset = cellSize - cellLocalX >> 1;

                            if (cellLocalY - halfCell >= halfOffset) {

                                targetLayer = scanLayer;
                            }
                            break;

                        case 4:

                            if (cellLocalY < halfCell) {
                                break;
                            }
                            // Mirror of flag 3, with the threshold growing with cellLocalX.
                            halfOffset = cellLocalX >> 1;

                            if (cellLocalY - halfCell >= halfOffset) {

                                targetLayer = scanLayer;
                            }
                            break;

                        case 6:

                            if (cellLocalY >= cellSize) {
                                targetLayer = scanLayer;
                            }
                            break;
                    }
                }




                scanLayer++;
            }
            probeIndex++;
        }
        // If no shape matched, the cell one row above the object's centre is checked from the
        // requested layer up, and any nonzero flag sets the layer.
        if (targetLayer == layer) {

            scanLayer = layer;
            while (scanLayer < 5) {


                try {

                    if (tileMap.length > scanLayer && scanLayer >= 0 && x / cellSize < mapWidth && x / cellSize >= 0 && y / cellSize - 1 < mapHeight && y / cellSize - 1 >= 0) {
                        tileValue = tileMap[scanLayer][x / cellSize][y / cellSize - 1];
                    } else {
                        tileValue = 0;
                    }
                } catch (Exception ex) {
                    System.out.println("ex18");
                    tileValue = 0;
                }



                tileSpriteIndex = tileValue >> 4 & 15;

                tileValue &= 15;



                if (tileFlags[tileSpriteIndex][tileValue] != 0) {

                    targetLayer = scanLayer;
                }


                scanLayer++;
            }
            // If that also found nothing, the cell at y minus pivotY is checked the same way.
            if (targetLayer == layer) {

                scanLayer = layer;
                while (scanLayer < 5) {


                    try {

                        if (tileMap.length > scanLayer && scanLayer >= 0 && x / cellSize < mapWidth && x / cellSize >= 0 && (y - pivotY) / cellSize < mapHeight && (y - pivotY) / cellSize >= 0) {
                            tileValue = tileMap[scanLayer][x / cellSize][(y - pivotY) / cellSize];
                        } else {
                            tileValue = 0;
                        }
                    } catch (Exception ex) {
                        System.out.println("ex19");
                        tileValue = 0;
                    }



                    tileSpriteIndex = tileValue >> 4 & 15;

                    tileValue &= 15;




                    if (tileFlags[tileSpriteIndex][tileValue] != 0) {

                        targetLayer = scanLayer;
                    }


                    scanLayer++;
                }
            }
        }
        // At most 160 entries per layer; with a full layer the object is dropped.
        if (queueCount[targetLayer] < 159) {


            queueCount[targetLayer]++;
            depthQueue[targetLayer][queueCount[targetLayer]][0] = sprite;
            depthQueue[targetLayer][queueCount[targetLayer]][1] = frame;
            depthQueue[targetLayer][queueCount[targetLayer]][2] = x;
            depthQueue[targetLayer][queueCount[targetLayer]][3] = y;
            // Fields 4 and 6 are cleared so the entry is drawable and counted as not yet drawn.
            depthQueue[targetLayer][queueCount[targetLayer]][4] = 0;
            depthQueue[targetLayer][queueCount[targetLayer]][6] = 0;
            depthQueue[targetLayer][queueCount[targetLayer]][7] = pivotX;
            depthQueue[targetLayer][queueCount[targetLayer]][8] = pivotY;
            depthQueue[targetLayer][queueCount[targetLayer]][9] = elevation;
            depthQueue[targetLayer][queueCount[targetLayer]][10] = transform;





            return queueCount[targetLayer];




        }
        return -1;

    }

    /**
     * Draws one layer's queue in ascending world y by repeated selection, one object per pass over
     * queueCount + 1 passes; y values 30, 10, 20 draw in the order 10, 20, 30. The bottom argument
     * is not read.
     */
    private void drawLayerObjects(int layer, int bottom) {

        sortPass = 0;
        while (sortPass <= queueCount[layer]) {


            minIndex = 0;
            searchIndex = 0;
            // Starts from the last undrawn entry; if every entry is drawn, minIndex stays 0 and
            // the guard below skips the pass.
            while (searchIndex <= queueCount[layer]) {

                if (depthQueue[layer][searchIndex][6] == 0) {

                    minIndex = searchIndex;
                }
                searchIndex++;
            }
            minDepth = depthQueue[layer][minIndex][3];

            scanIndex = 0;
            while (scanIndex <= queueCount[layer]) {

                if (depthQueue[layer][scanIndex][6] == 0) {


                    candidateDepth = depthQueue[layer][scanIndex][3];

                    // The strict test keeps the earliest of equal minima, except that the last
                    // undrawn entry keeps its place when it ties for the lowest y.
                    if (candidateDepth < minDepth) {
                        minIndex = scanIndex;
                        minDepth = candidateDepth;
                    }
                }
                scanIndex++;
            }



            if (depthQueue[layer][minIndex][6] == 0) {

                if (depthQueue[layer][minIndex][4] == 0) {

                    frameOffsetX = depthQueue[layer][minIndex][7];
                    frameOffsetY = depthQueue[layer][minIndex][8];



                    try {
                        // The frame is set only when it is within the sprite's raw frame count;
                        // otherwise the sprite keeps its previous frame.
                        if (objectSprites[depthQueue[layer][minIndex][0]].getRawFrameCount() > depthQueue[layer][minIndex][1]) {

                            objectSprites[depthQueue[layer][minIndex][0]].setFrame(depthQueue[layer][minIndex][1]);
                        }

                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("ex20").append(ex.getMessage()).toString());
                    }

                    screenX = depthQueue[layer][minIndex][2] - cameraX;


                    // Elevation raises the sprite on screen without changing its sort key.
                    screenY = depthQueue[layer][minIndex][3] - cameraY - depthQueue[layer][minIndex][9];


                    objectSprites[depthQueue[layer][minIndex][0]].setTransform(depthQueue[layer][minIndex][10]);
                    objectSprites[depthQueue[layer][minIndex][0]].setPosition(screenX - frameOffsetX, screenY - frameOffsetY);



                    if (clipEnabled) {


                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);


                    } else {


                        graphics.setClip(0, 0, 128, 160);
                    }

                    objectSprites[depthQueue[layer][minIndex][0]].paint(graphics);
                    // Marking the entry drawn removes it from the later passes of this frame.
                    depthQueue[layer][minIndex][6] = 1;

                }
            }
            sortPass++;
        }

    }

    /**
     * Sets every layer to empty; entries are not erased, they are overwritten by later queueObject
     * calls.
     */
    public final void resetQueues() {

        queueCount[0] = -1;
        queueCount[1] = -1;
        queueCount[2] = -1;
        queueCount[3] = -1;
        queueCount[4] = -1;


    }

    /**
     * Queues are emptied after drawing, so objects and primitives must be queued again before
     * every render.
     */
    public final void render() {


        backdrop.reset();
        drawScene(cameraX, cameraY);


        resetQueues();
        clearPrimitives();

    }

    /**
     * Layers go from 0 to 4, so each layer paints over the ones below it.
     */
    private void drawScene(int viewX, int viewY) {

        tileWidth = tileSize;



        tileHeight = tileSize;

        // With 24-pixel tiles this gives 8 rows and 7 columns; the two extra cover the partial
        // tiles at the edges.
        visibleRows = 160 / tileHeight + 2;
        visibleCols = 128 / tileWidth + 2;

        tileColStart = viewX / tileWidth;
        tileRowStart = viewY / tileHeight;

        // The pixel offset into the first tile; viewX 50 gives column 2 drawn from x = -2.
        offsetX = viewX - viewX / tileWidth * tileWidth;
        offsetY = viewY - viewY / tileHeight * tileHeight;
        graphics.setClip(0, 0, 128, 160);

        layerIndex = 0;
        while (layerIndex < 5) {


            if (!layerHidden[layerIndex]) {

                drawY = -offsetY;
                rowIndex = 0;
                while (rowIndex < visibleRows) {
                    drawX = -offsetX;
                    colIndex = 0;
                    while (colIndex < visibleCols) {


                        try {
                            // A cell outside the map throws here and is drawn as value 0, sprite 0
                            // frame 0.
                            tileValue = tileMap[layerIndex][colIndex + tileColStart][rowIndex + tileRowStart];
                        } catch (Exception ex) {
                            System.out.println("ex21");
                            tileValue = 0;

                        }

                        // high nibble selects the tile sprite, low nibble the frame; 15 means no tile
                        tileSpriteIndex = tileValue >> 4 & 15;
                        tileValue &= 15;

                        if (tileSpriteIndex != 15) {
                            try {
                                layerSprites[tileSpriteIndex].setFrame(tileValue);
                                layerSprites[tileSpriteIndex].setPosition(drawX, drawY);
                                layerSprites[tileSpriteIndex].paint(graphics);
                            } catch (Exception ex) {
                                System.out.println("ex22");
                            }
                        }
                        drawX += tileWidth;
                        colIndex++;

                    }
                    drawY += tileHeight;
                    rowIndex++;

                }
            }
            // Within a layer the order is tiles, primitives, backdrop pass, then objects.
            drawPrimitives(layerIndex);
            backdrop.paint(graphics, this, 64, layerIndex);

            drawLayerObjects(layerIndex, viewY + rowIndex * 32 + 64);



            layerIndex++;

        }

    }

    /**
     * Leaves the map untouched on a bad header; a read failure partway through leaves the layers
     * read so far in place.
     */
    public final void loadMap(String path) {

        InputStream inputStream = null;
        try {

            inputStream = getClass().getResourceAsStream(path);

            DataInputStream streamReader = new DataInputStream(inputStream);
            // The first int must match this fixed value, and the next three ints are read and
            // discarded.
            if (streamReader.readInt() != 322376503) {
                streamReader.close();
                return;
            }
            streamReader.readInt();
            streamReader.readInt();
            streamReader.readInt();

            mapLayer = 0;
            // Bytes are read layer by layer, each layer column by column, each column row by row:
            // 5 × 64 × 64 = 20480 bytes.
            while (mapLayer < tileMap.length) {
                mapCol = 0;
                while (mapCol < tileMap[0].length) {


                    mapRow = 0;
                    while (mapRow < tileMap[0][0].length) {

                        // Byte 255 becomes emptyTile (-1), and every other byte stays 0 to 254.
                        byteValue = 255 & streamReader.readByte();
                        if (byteValue == 255) {
                            tileMap[mapLayer][mapCol][mapRow] = emptyTile;
                        } else {
                            tileMap[mapLayer][mapCol][mapRow] = byteValue;
                        }

                        mapRow++;

                    }
                    mapCol++;

                }
                mapLayer++;

            }
            streamReader.close();

        } catch (Exception ex) {
            // A missing resource also ends up here, since the first read throws.
            System.out.println("ex23");
            System.out.println("loadDataFromFile falling over...");
            try {
                inputStream.close();
            } catch (Exception closeEx) {
            }
        }

    }

    /**
     * Converts to screen coordinates with the camera as it is now, so a line queued before
     * setFocus is drawn with the old camera.
     */
    public final void addLine(int layer, int x1, int y1, int x2, int y2, int color) {

        screenX = x1 - cameraX;
        screenY = y1 - cameraY;
        screenX2 = x2 - cameraX;
        screenY2 = y2 - cameraY;
        queuePrimitive(0, layer, screenX, screenY, screenX2, screenY2, -2, -2, -1, color);


    }

    /**
     * Only the corner is moved by the camera; width and height stay as given.
     */
    public final void addFilledRect(int layer, int x, int y, int width, int height, int color) {

        screenX = x - cameraX;
        screenY = y - cameraY;
        queuePrimitive(5, layer, screenX, screenY, width, height, -2, -2, -1, color);

    }

    private void clearPrimitives() {

        resetIndex = 0;
        while (resetIndex < 5) {
            primCount[resetIndex] = 0;
            resetIndex++;

        }
    }

    /**
     * At most 63 primitives per layer, and extra ones are dropped silently.
     */
    private void queuePrimitive(int type, int layer, int x1, int y1, int x2, int y2, int x3, int y3, int size, int color) {
        if (primCount[layer] < 63) {
            primitives[layer][primCount[layer]][0] = type;
            primitives[layer][primCount[layer]][1] = x1;
            primitives[layer][primCount[layer]][2] = y1;
            primitives[layer][primCount[layer]][3] = x2;
            primitives[layer][primCount[layer]][4] = y2;
            primitives[layer][primCount[layer]][5] = size;
            primitives[layer][primCount[layer]][6] = color;
            primitives[layer][primCount[layer]][7] = x3;
            primitives[layer][primCount[layer]][8] = y3;

            primCount[layer]++;
        }

    }

    /**
     * Types 0 and 5 are queued by addLine and addFilledRect; types 1, 2 and 6 use field 5 as the
     * diameter, and type 6 halves it for the height.
     */
    private void drawPrimitives(int layer) {

        primIndex = 0;
        while (primIndex < primCount[layer]) {


            switch (primitives[layer][primIndex][0]) {
                case 0:

                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.drawLine(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][3], primitives[layer][primIndex][4]);
                    break;
                case 1:

                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.drawArc(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][5], primitives[layer][primIndex][5], 0, 360);
                    break;
                case 2:

                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.fillArc(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][5], primitives[layer][primIndex][5], 0, 360);
                    break;
                case 3:

                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.fillTriangle(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][3], primitives[layer][primIndex][4], primitives[layer][primIndex][7], primitives[layer][primIndex][8]);
                    break;
                case 4:

                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.drawRect(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][3], primitives[layer][primIndex][4]);
                    break;
                case 5:

                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.fillRect(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][3], primitives[layer][primIndex][4]);
                    break;
                case 6:
                    graphics.setColor(primitives[layer][primIndex][6]);
                    graphics.drawArc(primitives[layer][primIndex][1], primitives[layer][primIndex][2], primitives[layer][primIndex][5], primitives[layer][primIndex][5] >> 1, 0, 360);
                    break;

            }
            primIndex++;

        }

    }

}
