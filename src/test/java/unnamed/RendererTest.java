/*
 * Builds a TileSceneRenderer apart from the game's screen, with two object sprites, a flag on tile
 * 1 and every layer hidden, and points it at its own 128 by 160 image. The tests check which layer
 * the flagged tiles lift a queued object to, the order in which objects of one layer are drawn,
 * segment intersection and map loading. They share one renderer and its static tile map, so a cell
 * written by one test stays set for the tests after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RendererTest extends GameRun {
  static TileSceneRenderer scene;
  static Image screen;

  @BeforeClass
  public static void startTheDevice() {
    start("en");
    // the game's loop hands the renderers' shared graphics its screen first
    waitFor(() -> field(menu, "startupStep") == 3);
    scene = new TileSceneRenderer();
    scene.loadObjectSprite(0, "player.png", 16, 24, 8, 23);
    scene.loadObjectSprite(1, "ball.png", 8, 8, 4, 7);
    Game.backdrop = scene.backdrop;
    Game.backdrop.sprites = scene.objectSprites;
    scene.setTileFlag(1, 0, 1);
    screen = Image.createImage(128, 160);
    scene.setGraphics(screen.getGraphics());
    for (int layer = 0; layer < 5; layer++)
      scene.layerHidden[layer] = true;
    scene.resetQueues();
    scene.render();
  }

  // Queues an object on layer 0 and returns the layer that the goal's flagged tiles lift it to.
  private static int layerOf(int sprite, int x, int y) {
    scene.addObject(sprite, 0, 0, x, y);
    scene.resetQueues();
    return scene.targetLayer;
  }

  @Test
  public void aFlaggedTileAboveTheFootLiftsTheObject() {
    // With cell 20,20 of map layer 2 flagged, an object at y 508 is lifted to layer 2, while one
    // at the same x and y 556 stays on layer 0.
    TileSceneRenderer.tileMap[2][20][20] = 0x10;
    assertEquals(2, layerOf(0, 492, 508));
    assertEquals(0, layerOf(0, 492, 556));
  }

  @Test
  public void aShapedTileLiftsWhatStandsInItsLowerHalf() {
    TileSceneRenderer.tileMap[2][30][30] = 0x10;
    // A foot at y 736 counts as inside the flagged cell's lower half and is lifted; at y 721 it is
    // not.
    assertEquals(2, layerOf(0, 732, 736));
    assertEquals(0, layerOf(0, 732, 721));
  }

  @Test
  public void aFlagOnTheFirstTileLiftsNoHigherThanTheTopLayer() {
    // A flag of 6 on tile 0 must not lift an object to layer 5 or above; the flag is set back to 0
    // at once, so later tests that share the renderer are not affected.
    scene.setTileFlag(0, 0, 6);
    int layer = layerOf(0, 60, 76);
    scene.setTileFlag(0, 0, 0);
    assertTrue(layer < 5);
  }

  @Test
  public void objectsInTheMapsFirstColumnsAndRowsAreLifted() {
    TileSceneRenderer.tileMap[2][2][2] = 0x10;
    // The ball sprite at 60,76 sits near the map's corner, where cell 2,2 is flagged, and is still
    // lifted to layer 2.
    assertEquals(2, layerOf(1, 60, 76));
  }

  @Test
  public void objectsOfALayerAreDrawnInOrderOfY() {
    // Each pair is added in the opposite y order to the other, so both expected pixel colours hold
    // only if objects are sorted by y, not drawn in the order they were added.
    scene.setFocus(64, 80);
    scene.addObject(1, 0, 0, 64, 60);
    scene.addObject(0, 0, 0, 64, 58);
    scene.render();
    assertEquals(0xFAFAFA, pixel(screen, 64, 56));
    scene.addObject(0, 0, 0, 64, 58);
    scene.addObject(1, 0, 0, 64, 50);
    scene.render();
    assertEquals(0x1E3CC8, pixel(screen, 64, 50));
  }

  @Test
  public void segmentsCrossMissAndRunParallel() {
    // The segment from 0,0 to 48,0 crosses the vertical one between y -10 and 10 at 24,0. Ended at
    // x 10 it misses, and a parallel segment at y 5 never meets it.
    assertTrue(scene.segmentIntersect(0, 0, 48, 0, 24, -10, 24, 10));
    assertEquals(24, scene.intersectX);
    assertEquals(0, scene.intersectY);
    assertFalse(scene.segmentIntersect(0, 0, 10, 0, 24, -10, 24, 10));
    assertFalse(scene.segmentIntersect(0, 0, 48, 0, 0, 5, 48, 5));
  }

  @Test
  public void loadMapRefusesAFileWithoutTheMagicNumber() {
    // The cell is set to 77 as a marker: loading a file without the magic number must leave it
    // alone, while loading pitch.map overwrites it.
    TileSceneRenderer.tileMap[0][0][0] = 77;
    scene.loadMap("/languages.txt");
    assertEquals(77, TileSceneRenderer.tileMap[0][0][0]);
    scene.loadMap("/pitch.map");
    assertEquals(0, TileSceneRenderer.tileMap[0][0][0]);
    assertEquals(0x10, TileSceneRenderer.tileMap[2][9][3]);
  }
}
