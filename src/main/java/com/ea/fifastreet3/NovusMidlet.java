/*
 * Starts the game once: the first startApp reads the Mode-Choice property, shows a new NiceCanvas
 * and runs it on its own thread. destroyApp only lowers the loop's flag, so the loop itself ends
 * the MIDlet.
 */
package com.ea.fifastreet3;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.NiceCanvas;
import unnamed.Options;

/** The MIDlet: shows NiceCanvas and runs its frame loop until NiceCanvas.running turns false. */
public class NovusMidlet extends MIDlet {
  public static NovusMidlet instance;
  private NiceCanvas canvas;

  public NovusMidlet() {
    instance = this;
  }

  protected void startApp() {
    // startApp runs again after each pause, and this check keeps a single canvas and thread.
    if (this.canvas == null) {
      Options.showModeChoice = "true".equals(getAppProperty("Mode-Choice"));
      this.canvas = new NiceCanvas();
      Display.getDisplay(this).setCurrent(this.canvas);
      new Thread(this.canvas).start();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    NiceCanvas.running = false;
  }
}
