/*
 * Each test starts Fractal through its main method, finds the showing frame by its title, and
 * walks the applet's component tree to collect the number fields, buttons and choice in window
 * order. Tests then type into the fields, call the buttons' action listeners directly and send
 * made-up mouse events to the image panel. They check the values the fields parse and the pixels
 * of the image the applet holds. The frame is disposed after every test, so each test gets a fresh
 * window from main.
 */
package de.renrinia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.science.gui.ScalarField;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Drives Fractal as its main() joins it: the applet in its Frame, through its buttons, fields, choice and mouse. */
public class FractalTest {
  /**
   * Points that never escape are expected to stay black, so most pixel checks compare against this
   * value.
   */
  private static final int BLACK = Color.black.getRGB();
  /**
   * Without the timeout, a render that never enables Start again would spin forever in the polling
   * loops.
   */
  @Rule public Timeout timeout = Timeout.seconds(30);
  private Frame frame;
  private Fractal applet;
  // xMin, xMax, yMin, yMax, xRes, yRes, iterations, in the order of the window
  private final List<ScalarField> fields = new ArrayList<>();
  private final List<Button> buttons = new ArrayList<>();
  private Choice choice;

  @Before
  public void startWindow() {
    Fractal.main(new String[0]);
    // If no showing frame has that title, frame stays null and the cast below fails with a
    // NullPointerException.
    for(Frame f : Frame.getFrames())
      if(f.isShowing() && f.getTitle().equals("Applet-Bereich"))
        frame = f;
    applet = (Fractal)frame.getComponent(0);
    collect(applet);
  }
  @After
  public void closeWindow() {
    frame.dispose();
  }
  private void collect(Container container) {
    // The traversal is depth-first in component order, so list indices follow the window; the
    // tests use buttons 0, 1 and 2 as Start, Stop and Reset.
    for(Component c : container.getComponents()) {
      if(c instanceof ScalarField)
        fields.add((ScalarField)c);
      else if(c instanceof Button)
        buttons.add((Button)c);
      else if(c instanceof Choice)
        choice = (Choice)c;
      else if(c instanceof Container)
        collect((Container)c);
    }
  }
  /**
   * Texts fill the fields from the first one on, so a shorter argument list leaves the later
   * fields as they are.
   */
  private void type(String... texts) {
    for(int i=0;i<texts.length;i++)
      fields.get(i).setText(texts[i]);
  }
  private void press(int button) {
    Button b = buttons.get(button);
    // Calling the listeners directly ignores whether the button is disabled, so this check stands
    // in for a real click being possible.
    assertTrue(b.isEnabled());
    for(ActionListener l : b.getActionListeners())
      l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
  }
  private boolean startEnabled() {
    return buttons.get(0).isEnabled();
  }
  // Presses Start and waits for the render's end.
  private BufferedImage render(String... texts) throws InterruptedException {
    type(texts);
    press(0);
    // Start stays disabled while a render runs, so polling until it is enabled again waits for the
    // end.
    while(!startEnabled())
      Thread.sleep(5);
    // Entering and leaving an empty block on the applet's monitor waits until any thread holding
    // that monitor lets it go.
    synchronized(applet) {}
    // Once the render is done, Stop must be disabled again.
    assertFalse(buttons.get(1).isEnabled());
    return (BufferedImage)applet.image;
  }
  private void mouse(int id, int x, int y) {
    applet.imagePanel.dispatchEvent(new MouseEvent(applet.imagePanel, id, System.currentTimeMillis(),
        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
  }
  private void assertArea(double xMin, double xMax, double yMin, double yMax) {
    double[] area = {xMin, xMax, yMin, yMax};
    for(int i=0;i<4;i++)
      assertEquals(area[i], fields.get(i).getScalar().getValue(), 1e-9);
  }
  private void assertDefaults() {
    Dimension size = applet.imagePanel.getSize();
    assertTrue(size.width > 0 && size.height > 0);
    assertArea(-2.1, 0.7, -1.2, 1.2);
    assertEquals(size.width, fields.get(4).getScalar().getIntValue());
    assertEquals(size.height, fields.get(5).getScalar().getIntValue());
    assertEquals(255, fields.get(6).getScalar().getIntValue());
    assertEquals("RGB", choice.getSelectedItem());
  }

  @Test
  public void mainOpensTheWindowWithTheDefaults() {
    assertTrue(frame.isShowing());
    assertEquals(new Dimension(600,700), frame.getSize());
    assertDefaults();
  }

  @Test
  public void startRendersTheAreaAtItsResolution() throws InterruptedException {
    BufferedImage image = render("-2.1", "0.7", "0", "2.4", "28", "24", "255");
    assertEquals(28, image.getWidth());
    assertEquals(24, image.getHeight());
    assertEquals(BLACK, image.getRGB(15,0));     // -0.5+0i: row 0 is the yMin edge
    assertNotEquals(BLACK, image.getRGB(15,23)); // -0.5+2.3i escapes
  }

  @Test
  public void escapedPointsTakeTheColourOfTheChosenModel() throws InterruptedException {
    // Pixel (1,1) is 1+i, which escapes after 3 iterations; pixel (0,0) is 0, which never does.
    Color[] colours = {Color.getHSBColor(3/99f,1,1), new Color(252,252,252), new Color(3,3,3),
      new Color(252,3,0), new Color(252,0,3), new Color(3,252,0), new Color(0,252,3),
      new Color(3,0,252), new Color(0,3,252)};
    for(int model=0;model<colours.length;model++) {
      choice.select(model);
      BufferedImage image = render("-1", "1", "0", "2", "2", "2", "255");
      // The item's label is the failure message, so a failure names the colour model under test.
      assertEquals(choice.getItem(model), colours[model].getRGB(), image.getRGB(1,1));
      assertEquals(choice.getItem(model), BLACK, image.getRGB(0,0));
    }
  }

  @Test
  public void stopEndsTheRenderAfterItsCurrentRow() throws InterruptedException {
    // Every row crosses the set, where each point takes ten million iterations.
    type("-2.1", "0.7", "-0.5", "0.5", "20", "20", "10000000");
    press(0);
    // Row 0 starts at x = -2.1, which escapes, so its first pixel leaving black shows that the
    // render is under way.
    while(applet.image == null || ((BufferedImage)applet.image).getRGB(0,0) == BLACK)
      Thread.sleep(5);
    assertFalse(startEnabled());
    press(1);
    // Stop is expected to enable Start at once, before the current row ends.
    assertTrue(startEnabled());
    synchronized(applet) {}
    BufferedImage image = (BufferedImage)applet.image;
    assertNotEquals(BLACK, image.getRGB(19,0)); // the row that ran on Stop is finished
    assertEquals(BLACK, image.getRGB(0,19));     // the last row, which escapes, is not painted
  }

  @Test
  public void resetRestoresTheDefaults() {
    type("1", "2", "3", "4", "5", "6", "7");
    choice.select(3);
    press(2);
    assertDefaults();
  }

  @Test
  public void dragFillsTheAreaFieldsOrderedWhateverItsDirection() {
    Dimension size = applet.imagePanel.getSize();
    mouse(MouseEvent.MOUSE_PRESSED, 300, 200);
    mouse(MouseEvent.MOUSE_DRAGGED, 100, 50);
    mouse(MouseEvent.MOUSE_RELEASED, 100, 50);
    // The drag runs from (300,200) up and left to (100,50), yet the minimums must come from 100
    // and 50 and the maximums from 300 and 200. Each pixel maps linearly onto the default area of
    // width 2.8 and height 2.4.
    double xStep = 2.8/size.width, yStep = 2.4/size.height;
    assertArea(-2.1 + 100*xStep, -2.1 + 300*xStep, -1.2 + 50*yStep, -1.2 + 200*yStep);
  }

  @Test
  public void aTypoLeavesTheLastValidValueInForceAndShown() throws InterruptedException {
    BufferedImage valid = render("-2.1", "0.7", "-1.2", "1.2", "20", "10", "50");
    // An empty text, "0.7x" and "fifty" fail to parse, and -3 is negative in a whole-number field.
    // Each field therefore keeps and shows its last valid value, so the image must equal the one
    // before.
    BufferedImage typo = render("", "0.7x", "-1.2", "1.2", "-3", "10", "fifty");
    assertArrayEquals(valid.getRGB(0,0,20,10,null,0,20), typo.getRGB(0,0,20,10,null,0,20));
    assertEquals("-2.1", fields.get(0).getText());
    assertEquals("0.7", fields.get(1).getText());
    assertEquals("20", fields.get(4).getText());
    assertEquals("50", fields.get(6).getText());
  }
}
