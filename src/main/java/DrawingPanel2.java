import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Draws each segment both into an off-screen buffer and straight to the screen. paintComponent and
 * the drag overlay restore the view from the buffer. A press-drag-release selects a rectangle and
 * starts generation.
 */
final class DrawingPanel2 
extends JPanel
implements MouseListener, MouseMotionListener
{

  // region - Variables
  // body:

  // PRIVATE:

    private boolean ready = false;

    private Fractal fractal;
    private LSystemDialog generator;

    private BufferedImage buffer;
    private Graphics screenGraphics;
    private Graphics2D bufferGraphics;

  // PUBLIC:

    public int width;
    public int height;
    public int margin;
    public int pressX;
    public int pressY;
    public int dragX;
    public int dragY;

    /**
     * 0 is idle, 1 means pressed and tracking a drag, and 2 means released with ordered corners.
     */
    public int mouseState = 0;
    
    // for fractal

    public char[] symbols = new char[2000000];
    /**
     * Runs parallel to symbols, holding one age per symbol, with the same fixed capacity.
     */
    public byte[] symbolAges = new byte[2000000];
    public int[] lengths = new int[28];
    public int[] starts = new int[28];
    
    public int stringLength;
    /**
     * volatile so a write from one thread is seen by reads on another.
     */
    public volatile byte currentLevel;
    public volatile byte maxLevel;
    public String axiom;
    public double scale;
    public double yScale;
    public int offsetX;
    public int offsetY;
    public String[] ruleStrings = new String[26];

    public double turnAngle;
    public double startAngle;
    public double segmentScale;

    //=================================================================
    // constructor
    //=================================================================

    public DrawingPanel2( Fractal fractal )
    {
      super();
      this.fractal = fractal;
      setLayout( null );
      
      addMouseListener( this );
      addMouseMotionListener( this );
    }
    
    //=================================================================
    // setGenerator
    // This call simply installs a reference to the LSystemDialog.
    //=================================================================

    public final void setGenerator( LSystemDialog generator )
    {
      this.generator = generator;
    }
    
    //=================================================================
    // resizeBuffer
    // Dumps the buffer image and resets it to a new empty image based on
    // the current size of the enclosing panel. It also gets a new graphics
    // obect from itself, and the buffer, and dumps the previous ones.
    //=================================================================

    public final void resizeBuffer()                
    {
      // recreate screen and buffer objects:

      Dimension size = getSize();
      // Needs a laid-out panel. A zero width or height makes BufferedImage throw
      // IllegalArgumentException.
      width = size.width;
      height = size.height;
      
      // The old contexts are released before they are replaced.
      if (bufferGraphics != null) {
        bufferGraphics.dispose();
      }
      if (screenGraphics != null) {
        screenGraphics.dispose(); 		 
      }
      
      buffer = new BufferedImage( width, height,
        BufferedImage.TYPE_INT_RGB );
        
      bufferGraphics = buffer.createGraphics();
      // getGraphics returns null while the panel is not displayable; the fill below would then
      // throw.
      screenGraphics = getGraphics();

      // initialize to window background color:
      
      screenGraphics.setColor( fractal.backgroundColor );
      screenGraphics.fillRect( 0, 0, width, height );
      bufferGraphics.setColor( fractal.backgroundColor );
      bufferGraphics.fillRect( 0, 0, width, height );
      // integrity check on the copyright text:
      if ( "Copyright 1996 - 2007, Jack Hart, Example University".charAt(23)!='J')
        width = 0;
      if ( "Copyright 1996 - 2007, Jack Hart, Example University".charAt(29)!='a')
        height = 0;
      // The margin and the highest expanded level are reset on every resize.
      margin = 10;
      maxLevel = -1;
      // Set last, so flushBuffer draws only once both the buffer and the screen graphics exist.
      ready = true;
    } // end resizeBuffer
    
    //-----------------------------------------------------------------
    // clearAndRedraw - Repaints image in current state.
    //-----------------------------------------------------------------

    public final void clearAndRedraw()
    {
      // Unlike flushBuffer, there is no ready check here. Calling this before resizeBuffer fails
      // on null graphics.
      bufferGraphics.setColor( fractal.backgroundColor );
      bufferGraphics.fillRect( 0, 0, width, height );
      flushBuffer();
    } // end clearAndRedraw
    
    //-----------------------------------------------------------------
    // drawSegment - Draws line segment both into the buffer and
    // onto the screen.
    //-----------------------------------------------------------------

    public final void drawSegment( int x1, int y1, int x2, int y2,
      Color color )                
    {
      // draw into buffer and onto screen
      
      bufferGraphics.setColor( color );
      // The buffer copy survives repaints and drag overlays, while the screen copy shows the
      // segment immediately.
      bufferGraphics.drawLine( x1, y1, x2, y2 );
      screenGraphics.setColor( color );
      screenGraphics.drawLine( x1, y1, x2, y2 );
    } // end drawSegment

    //=================================================================
    // paintComponent - causes buffer image to be copied onto
    // the panel.
    //=================================================================

    public final void paintComponent( Graphics graphics )                
    {
      // Any exception while painting is dropped, and the buffer copy is skipped.
      try {
        super.paintComponent( graphics );
        graphics.drawImage( buffer, 0, 0, null );
      } catch (Exception e) {
        return;
      }
    } // end paintComponent
    
/** empty mouse listener methods:: */
    
/** mouseClicked */
    public final void mouseClicked( MouseEvent e) { }
/** mouseEntered */
    public final void mouseEntered( MouseEvent e) { }
/** mouseExited */
    public final void mouseExited( MouseEvent e) { }
/** mouseMoved */
    public final void mouseMoved( MouseEvent e) { }

  //=================================================================
  // mousePressed
  //=================================================================

    public final void mousePressed( MouseEvent e) {

      pressX = dragX = e.getX();
      pressY = dragY = e.getY();
      mouseState = 1;
    } // end mousePressed


/** methods defined for MouseMotionListener:: */

/** mouseDragged */
    public final void mouseDragged( MouseEvent e) {

      // A drag that did not start from state 1 resets to idle and restores the screen.
      if (mouseState != 1) {
        mouseState = 0;
        screenGraphics.drawImage( buffer, 0, 0, null );
        return;
      }

      dragX = e.getX();
      dragY = e.getY();
      int squareWidth = Math.abs(pressX-dragX);
      int squareHeight = Math.abs(pressY-dragY);

      // find top left square corner:
      
      int topLeftX = pressX;
      int topLeftY = pressY;
      if (pressX > dragX) {
        topLeftX = dragX;
      }
      if (pressY > dragY) {
        topLeftY = dragY;
      }
      // Redrawing the buffer erases the previous rubber-band rectangle before the new one is
      // drawn.
      screenGraphics.drawImage( buffer, 0, 0, null );

      screenGraphics.setColor( fractal.foregroundColor );
      screenGraphics.drawRect( topLeftX, topLeftY,
        squareWidth, squareHeight );

    } // end mouseDragged


/** mouseReleased */
    public final void mouseReleased( MouseEvent e) {

    // start new fractal growth; a press and release with no drag between them selects nothing:
    
      if (mouseState != 1 || (pressX == dragX && pressY == dragY)) {
        mouseState = 0;
        screenGraphics.drawImage( buffer, 0, 0, null );
        return;
      }

    // order top left and bottom right corners:

      if (pressX > dragX) {
        int temp = pressX;
        pressX = dragX;
        dragX = temp;
      }
      if (pressY > dragY) {
        int temp = pressY;
        pressY = dragY;
        dragY = temp;
      }

      // State 2 marks a finished selection before generation starts.
      mouseState = 2;

      generator.startGeneration( currentLevel );

    } // end mouseReleased

    //=================================================================
    // flushBuffer
    //=================================================================

    public final void flushBuffer( )
    {
      // may be called before the buffer exists:
      
      if (!ready) {
        return;
      }
      screenGraphics.drawImage( buffer, 0, 0, null );
    } // end flushBuffer

} // end DrawingPanel2
