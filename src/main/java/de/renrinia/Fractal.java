/*
 * Renders an escape-time fractal for a rectangular area of the complex plane into an offscreen
 * image, either as an applet or standalone in a frame via main. init builds the image panel and a
 * control panel of area, resolution, iteration and color-model inputs with Start, Stop and Reset
 * buttons. Start launches a render thread running compute and a timer thread that repaints the
 * panel every 500 ms until compute clears timerThread. The identity of computerThread acts as the
 * render's run token. A drag on the image panel is mapped through transform, using the last
 * rendered area, into new area fields.
 */
package de.renrinia;

import de.science.gui.ScalarField;
import de.science.math.Complex;
import de.science.math.Natural;
import de.science.math.Real;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Fractal extends Applet
                     implements ActionListener {
    /**
     * Set only by main, so getParameter reads system properties instead of applet parameters.
     */
    private boolean isStandalone=false;
    /**
     * Area inputs read by compute and written by a drag release or by reset.
     */
    ScalarField xMinField   = new ScalarField(new Real(-2.1));
    ScalarField xMaxField   = new ScalarField(new Real(0.7));
    ScalarField yMinField   = new ScalarField(new Real(-1.2));
    ScalarField yMaxField   = new ScalarField(new Real(1.2));
    private ScalarField xResField = new ScalarField(new Natural(500));
    private ScalarField yResField = new ScalarField(new Natural(500));
    private ScalarField iterField = new ScalarField(new Natural(255));
    private Choice     colorChoice= new Choice();
    Panel      imagePanel;
    private Button     startButton= new Button("Start");
    private Button     stopButton = new Button("Stop");
    /**
     * Offscreen image replaced by each compute; paint stretches it to the panel size.
     */
    Image      image;
    /**
     * Run token: the render loop keeps going only while this still names its own thread, so Stop
     * (null) or a new Start (new thread) ends an older render.
     */
    private Thread     computerThread;
    /**
     * The timer loop runs while this is non-null; compute clears it when a render finishes, stops
     * or is not replaced.
     */
    Thread     timerThread;
// Transformationen
    private double xMin=-2.1;
    /**
     * Area and settings of the last render; transform maps panel pixels with these, not with the
     * fields.
     */
    private double xMax=0.7;
    private double yMin=-1.2;
    private double yMax=1.2;
    private int    xRes=500;
    private int    yRes=500;
    private int    iterations=255;

    /**
     * Press point (old) and current drag point, in panel pixels; paint draws the selection
     * rectangle between them while mouseDragged is set.
     */
    int    oldMouseX=-1;
    int    oldMouseY=-1;
    int    mouseX=-1;
    int    mouseY=-1;
    boolean mouseDragged = false;


  //Get a parameter value
  public String getParameter(String key, String def) {
    // Standalone reads a system property; otherwise the applet parameter, with def when it is
    // absent.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  //Construct the applet
  public Fractal() {
  }
  //Initialize the applet
  public void init() {
    colorChoice.addItem("RGB");
    colorChoice.addItem("White -> Black");
    colorChoice.addItem("Black -> White");
    colorChoice.addItem("Red -> Green");
    colorChoice.addItem("Red -> Blue");
    colorChoice.addItem("Green -> Red");
    colorChoice.addItem("Green -> Blue");
    colorChoice.addItem("Blue -> Red");
    colorChoice.addItem("Blue -> Green");
    // Eight rows of two: each label row is followed by the row of its two inputs, so the 16
    // components fill the grid exactly.
    Panel areaPanel = new Panel(new GridLayout(8,2,2,2));
    areaPanel.add(new Label("X-Minimum:"));
    areaPanel.add(new Label("X-Maximum:"));
    areaPanel.add(xMinField);
    areaPanel.add(xMaxField);
    areaPanel.add(new Label("Y-Minimum:"));
    areaPanel.add(new Label("Y-Maximum:"));
    areaPanel.add(yMinField);
    areaPanel.add(yMaxField);
    areaPanel.add(new Label("X-Resolution:"));
    areaPanel.add(new Label("Y-Resolution:"));
    areaPanel.add(xResField);
    areaPanel.add(yResField);
    areaPanel.add(new Label("Iterations:"));
    areaPanel.add(new Label("Colormodel:"));
    areaPanel.add(iterField);
    areaPanel.add(colorChoice);

    startButton.setActionCommand("start");
    startButton.addActionListener(this);
    stopButton.setActionCommand("stop");
    stopButton.addActionListener(this);
    // Stop is enabled only while a render runs.
    stopButton.setEnabled(false);
    Button    resetButton = new Button("Reset");
    resetButton.setActionCommand("reset");
    resetButton.addActionListener(this);
    Panel    startPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    startPanel.add(startButton);
    startPanel.add(stopButton);
    startPanel.add(resetButton);

    Panel controlPanel = new Panel(new BorderLayout());
    controlPanel.add(areaPanel, BorderLayout.CENTER);
    controlPanel.add(startPanel, BorderLayout.SOUTH);

    imagePanel = new Panel(){
      public void paint(Graphics g) {
         Dimension size = imagePanel.getSize();
         if(image != null)
           g.drawImage(image,0,0,size.width,size.height,this);
         else {
           g.setColor(imagePanel.getBackground());
           g.fillRect(0,0,size.width,size.height);
         }
         if(mouseDragged) {
           g.setXORMode(Color.white);
           int x1,x2;
           // Corners are ordered so width and height are never negative: pressing at (100,80) and
           // dragging to (40,120) draws the rectangle at (40,80) with size 60 by 40.
           if(oldMouseX > mouseX)
             x1=mouseX;
           else
             x1=oldMouseX;
           int y1,y2;
           if(oldMouseY > mouseY)
             y1=mouseY;
           else
             y1=oldMouseY;
           if(oldMouseX < mouseX)
             x2=mouseX;
           else
             x2=oldMouseX;
           if(oldMouseY < mouseY)
             y2=mouseY;
           else
             y2=oldMouseY;
           g.drawRect(x1,y1,x2-x1,y2-y1);
         }
      }
    };
    imagePanel.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          mouseDragged = true;
          oldMouseX = e.getX();
          oldMouseY = e.getY();
          // The current point starts at the press point, so a release without motion is seen as a
          // click.
          mouseX = oldMouseX;
          mouseY = oldMouseY;
          imagePanel.repaint();
        }
        public void mouseReleased(MouseEvent e) {
          mouseDragged = false;
          imagePanel.repaint();
          // A finished drag only fills the area fields, ordered as minimum and maximum whatever
          // the drag direction. The new area is rendered on the next Start. A click, or a drag
          // that spans no width or height, selects no area and leaves the fields as they are.
          if(oldMouseX == mouseX || oldMouseY == mouseY)
            return;
          double oldKoords[] = transform(oldMouseX,oldMouseY);
          double newKoords[] = transform(mouseX,mouseY);
          xMinField.setScalar(new Real((oldKoords[0] < newKoords[0])?oldKoords[0]:newKoords[0]));
          xMaxField.setScalar(new Real((oldKoords[0] > newKoords[0])?oldKoords[0]:newKoords[0]));
          yMinField.setScalar(new Real((oldKoords[1] < newKoords[1])?oldKoords[1]:newKoords[1]));
          yMaxField.setScalar(new Real((oldKoords[1] > newKoords[1])?oldKoords[1]:newKoords[1]));
        }
      });
    imagePanel.addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent e) {
          mouseX = e.getX();
          mouseY = e.getY();
          imagePanel.repaint();
        }
      });
    imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    imagePanel.setBackground(Color.black);
    this.setLayout(new BorderLayout());
    add(imagePanel,BorderLayout.CENTER);
    add(controlPanel,BorderLayout.SOUTH);
  }
  /**
   * Linear map from panel pixels to plane coordinates using the panel size, since paint stretches
   * the image over the whole panel. With a 500 by 500 panel and the default area, (250,250) gives
   * -2.1 + 0.0056*250 = -0.7 and -1.2 + 0.0048*250 = 0; larger y gives a larger imaginary part, as
   * in compute's rows.
   */
  public double[] transform(int x,int y) {
    Dimension size = imagePanel.getSize();
    double[] koord = new double[2];
    koord[0] = xMin + ((xMax-xMin)/size.width) * x;
    koord[1] = yMin + ((yMax-yMin)/size.height) * y;
    return koord;
  }
  //Start the applet
  public void start() {
    // Each applet start refills the fields with defaults and the panel's current size as
    // resolution.
    reset();
  }
  //Stop the applet
  public void stop() {
  }
  //Destroy the applet
  public void destroy() {
  }
  //Get Applet information
  public String getAppletInfo() {
    return "Applet-Information";
  }
  //Get parameter info
  public String[][] getParameterInfo() {
    return null;
  }
  /**
   * Synchronized on the applet, so a render started while another runs waits until the older one
   * has left its loop and returned.
   */
  public synchronized void compute() {
    xRes = xResField.getScalar().getIntValue();
    yRes = yResField.getScalar().getIntValue();
    // The image has the requested resolution, not the panel size; paint scales it.
    image = createImage(xRes,yRes);
    Graphics g = image.getGraphics();
    g.setColor(imagePanel.getBackground());
    g.fillRect(0,0,xRes,yRes);
    xMin = xMinField.getScalar().getValue();
    yMin = yMinField.getScalar().getValue();
    xMax = xMaxField.getScalar().getValue();
    yMax = yMaxField.getScalar().getValue();
    double xStep = (xMax-xMin)/xRes;
    double yStep = (yMax-yMin)/yRes;
    iterations = iterField.getScalar().getIntValue();
    // c is the point being tested. It starts at (xMin, yMin) and is advanced before each pixel,
    // so pixel x lies at xMin + (x+1)*xStep. With a range of 2.8 over 500 columns, pixel 0 lies at
    // -2.1 + 0.0056.
    Complex c = new Complex(xMin,yMin);
    Complex z;
    int n;
    // The thread field is checked once per row, so after Stop sets it to null, or a new Start
    // replaces it, the current row still finishes before the loop ends, and the image then holds
    // only the rows computed so far.
    for(int y=0;y<yRes && computerThread == Thread.currentThread();y++) {
      for(int x=0;x<xRes;x++) {
        c.addRe(xStep);
        z = new Complex(0,0);
        // n counts steps until the squared absolute value reaches 16, i.e. |z| reaches 4, or the
        // limit is hit.
        for(n=0;z.getSquaredAbs()<16 &&
            n<iterations;n++){
          z.mult(z).add(c);
        }
        // Points that never escaped within the limit are black.
        if(n==iterations)
          g.setColor(Color.black);
        else
          switch(colorChoice.getSelectedIndex()) {
            case 0: 
              // Hue cycles every 100 counts: n=0 gives hue 0 and n=50 about 0.505.
              g.setColor(Color.getHSBColor(
                 (n%100)/(float)99,1,1));
              break;
            case 1: 
              // The gradient cases wrap every 256 counts, so n=300 is shaded like n=44.
              g.setColor(new Color(255-(n%256),255-(n%256),255-(n%256)));
              break;
            case 2: 
              g.setColor(new Color(n%256,n%256,n%256));
              break;
            case 3: 
              g.setColor(new Color(255-(n%256),n%256,0));
              break;
            case 4: 
              g.setColor(new Color(255-(n%256),0,n%256));
              break;
            case 5: 
              g.setColor(new Color(n%256,255-(n%256),0));
              break;
            case 6: 
              g.setColor(new Color(0,255-(n%256),n%256));
              break;
            case 7: 
              g.setColor(new Color(n%256,0,255-(n%256)));
              break;
            case 8: 
              g.setColor(new Color(0,n%256,255-(n%256)));
              break;
          }
        // A zero-length line sets the single pixel (x,y).
        g.drawLine(x,y,x,y);
      } 
      // The real part goes back to xMin so the next row's first pixel again lies one xStep right
      // of it.
      c.setRealValue(xMin);
      c.addIm(yStep);
    }
    imagePanel.repaint();
    // A render that a newer Start has replaced leaves the buttons and the timer to that render.
    if(computerThread != null && computerThread != Thread.currentThread())
      return;
    startButton.setEnabled(true);
    stopButton.setEnabled(false);
    // The timer sees null at its next check, at most 500 ms later, and ends.
    timerThread = null;
  }
  public void reset() {
    Dimension size = imagePanel.getSize();
    // Only the fields return to the default area: the shown image's area stays in the members,
    // so a drag on it still maps to what it shows.
    double xMin = -2.1;
    double xMax = 0.7;
    double yMin = -1.2;
    double yMax = 1.2;
    // Resolution follows the panel size, so a render after reset maps one image pixel to one panel
    // pixel.
    xRes = size.width;
    yRes = size.height;
    iterations = 255;
    xMinField.setScalar(new Real(xMin));
    xMaxField.setScalar(new Real(xMax));
    yMinField.setScalar(new Real(yMin));
    yMaxField.setScalar(new Real(yMax));
    xResField.setScalar(new Natural(xRes));
    yResField.setScalar(new Natural(yRes));
    iterField.setScalar(new Natural(iterations));
    // Index 0 selects the HSB hue coloring.
    colorChoice.select(0);
  }
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if(cmd.equalsIgnoreCase("area")) {
    }
    else if(cmd.equalsIgnoreCase("start")) {
      // Start stays disabled until the render ends or Stop is pressed.
      startButton.setEnabled(false);
      stopButton.setEnabled(true);
      Runnable computer = new Runnable() {
          public void run(){
            compute();
          }
        };
      Runnable timer = new Runnable(){
        public void run(){
          // this is the Runnable, not the applet, so wait has the monitor it needs and never
          // contends with compute's lock; nothing notifies it, so each wait lasts the full 500 ms.
          synchronized(this){
            while(timerThread != null){
              try{
                imagePanel.repaint();
                wait(500);
              }catch(Exception x){}
            }
          }
        }
      };
      // The timer is set before the render starts, so a render that ends at once still ends it.
      timerThread = new Thread(timer);
      timerThread.start();
      // Replacing the token makes any older render end after its current row.
      computerThread = new Thread(computer); 
      computerThread.start();
    }
    else if(cmd.equalsIgnoreCase("stop")) {
      startButton.setEnabled(true);
      stopButton.setEnabled(false);
      if(computerThread != null) {
        // The stopped render finishes its row, then still clears timerThread, because the token is
        // null rather than a newer thread.
        computerThread=null;
      }
    }
    else if(cmd.equalsIgnoreCase("reset")) {
      reset();
    }
  }
  //Main method
  public static void main(String[] args) {
    Fractal applet = new Fractal();
    // Must be set before init so getParameter uses system properties.
    applet.isStandalone = true;
    Frame frame;
    frame = new Frame();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    frame.setTitle("Applet-Bereich");
    frame.add(applet,BorderLayout.CENTER);
    // init runs before the frame is shown, and start runs after setVisible, so reset reads the
    // laid-out panel size.
    applet.init();
    frame.setSize(600,700);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the 600 by 700 frame on the screen.
    frame.setLocation((d.width - frame.getSize().width) / 2,
                      (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);
    applet.start();
  }
}
