/*
 * Builds a settings panel for choosing the colours of drawn segments, split into two titled
 * sub-panels. The first sub-panel has six buttons that colour '|' segments by symbol age. The
 * second has a radio choice between rainbow colouring and variable colouring, a rainbow strip
 * image, and six buttons for the default colour and a to e. Each button click opens a colour
 * chooser and writes the pick into the public static ageColors or imbeddedColors array, so other
 * code reads the current choice from there. Child positions are set only by layoutComponents,
 * which does nothing until applyFont has supplied a font; it also paints rainbowImage, which
 * RainbowPanel draws at imageX, imageY.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Uses absolute positioning throughout and acts as the single ActionListener for every button and
 * radio button it creates.
 */
public final class ColorSettingsPanel extends JPanel implements ActionListener
{

  // region - variables
  // body:

    private JPanel ageColorPanel;
    /**
     * A RainbowPanel rather than a plain JPanel, so the rainbow strip is painted in its background
     * beneath its child components.
     */
    private RainbowPanel imbeddedColorPanel;

    /**
     * Stays null until applyFont runs, and layoutComponents returns early while it is null,
     * because all sizes are measured from this font.
     */
    private Font font;

    /**
     * Index i holds the colour for segments of age i, and the last entry also covers every older
     * age, as its "≥5:" label shows. The array is static and public, so a change made through one
     * panel is seen by every reader of ColorSettingsPanel.ageColors.
     */
    public static Color[] ageColors = new Color[] {
      new Color(170,255,170), // lightest green
      new Color(0,255,0),     // traditional green
      new Color(0,190,0),     // darker green
      new Color(100,150,0),   // dark yellow-green
      new Color(150,150,0),   // dark yellow
      new Color(200,120,0) }; // dark orange

    /**
     * Index 0 is the default colour and indices 1 to 5 match the labels a: to e: built in the
     * constructor; static, so picks are shared the same way as ageColors.
     */
    public static Color[] imbeddedColors = new Color[] {
      Color.white,           // default color
      new Color(134,214,134),
      new Color(134,168,214),
      new Color(214,143,134),
      new Color(214,213,134),
      new Color(214,134,204) };

    /**
     * Kept as fields so applyFont can later change the title fonts.
     */
    private TitledBorder ageBorder;
    private TitledBorder imbeddedBorder;
    private JTextArea ageDescription;
    private JTextArea imbeddedDescription;
    /**
     * Sized from the colour arrays, but the constructor and layoutComponents address indices 0 to
     * 5 directly, so both colour arrays must keep exactly six entries.
     */
    private JLabel[] ageLabels = new JLabel[ageColors.length];
    private JButton[] ageButtons = new JButton[ageColors.length];
    private JLabel[] imbeddedLabels = new JLabel[imbeddedColors.length];
    private JButton[] imbeddedButtons = new JButton[imbeddedColors.length];
    private JRadioButton rainbowRadio;
    private JRadioButton variableRadio;

    // for rainbow image:
    
    int imageX;
    /**
     * imageX and imageY are in imbeddedColorPanel's coordinates and are written only by
     * layoutComponents.
     */
    int imageY;
    /**
     * Replaced with a freshly painted image on every layoutComponents call, and read by
     * RainbowPanel.paintComponent.
     */
    BufferedImage rainbowImage;
    /**
     * Starts false, and neither radio button is selected until setRainbowSelected is called or the
     * user clicks one.
     */
    public boolean rainbowSelected;
    
    // static data:

    public static final Color[] rainbowColors = new Color[] {
      new Color(170,0,0),     // red
      new Color(200,0,0),
      new Color(210,0,0),
      new Color(220,0,0),
      new Color(235,0,0),
      new Color(255,0,0),
      new Color(255,50,0),
      new Color(255,70,0),
      new Color(255,100,0),    // orange
      new Color(255,130,0),
      new Color(255,150,0),
      new Color(255,170,0),
      new Color(255,185,0),
      new Color(255,210,0),
      new Color(255,225,0),
      new Color(255,235,0),
      new Color(255,255,0),   // yellow
      new Color(235,235,0),
      new Color(220,255,0),
      new Color(180,255,0),
      new Color(150,255,0),
      new Color(120,255,0),
      new Color(80,255,0),
      new Color(0,255,0),       // green
      new Color(0,235,0),
      new Color(0,225,0),
      new Color(0,205,0),
      new Color(0,180,0),
      new Color(0,150,0),
      new Color(0,150,50),
      new Color(0,150,80),
      new Color(0,150,100),     // blue green
      new Color(0,150,120),
      new Color(0,150,150),
      new Color(0,170,170),
      new Color(0,190,190),
      new Color(0,210,210),
      new Color(0,230,230),
      new Color(0,255,255),
      new Color(0,225,255),     // light blue
      new Color(0,200,255),
      new Color(0,180,255),
      new Color(0,150,255),
      new Color(0,120,255),
      new Color(0,90,255),
      new Color(0,50,255),
      new Color(0,0,255),      // blue
      new Color(0,0,225),
      new Color(0,0,200),
      new Color(0,0,170),
      new Color(50,0,170),
      new Color(50,0,200),
      new Color(80,0,200),
      new Color(120,0,200),     // purple
      new Color(140,0,200),
      new Color(170,0,200),
      new Color(190,0,225),
      new Color(205,0,255),
      new Color(225,0,255),
      new Color(235,0,255),
      new Color(245,0,255),      // violet
      new Color(255,0,255),
      new Color(255,120,255),
      new Color(255,150,255),
      new Color(255,180,255),
      new Color(220,200,220) };

    //=================================================================
    // constructor
    //=================================================================

    public ColorSettingsPanel()
    {
    
    // panel setup:
    
      setLayout( null );
      
      // create two titled holder panels:
      
      ageColorPanel = new JPanel();
      // The RainbowPanel keeps this reference so it can read rainbowImage, imageX and imageY when
      // painting.
      imbeddedColorPanel = new RainbowPanel( this );
      // Taken from an untouched JPanel so the read-only description areas blend into the panel
      // instead of looking like input fields.
      final Color backgroundColor = ageColorPanel.getBackground();

      // With no layout manager, children keep zero bounds and stay invisible until
      // layoutComponents places them.
      ageColorPanel.setLayout( null );
      imbeddedColorPanel.setLayout( null );

      // create borders for the two holder panels:
      
      ageBorder = BorderFactory.createTitledBorder( "' | ' Symbol Colors" );
      imbeddedBorder =
        BorderFactory.createTitledBorder( "' f ' and ' h ' Symbol Colors" );
      ageColorPanel.setBorder( ageBorder );
      imbeddedColorPanel.setBorder( imbeddedBorder );

      // install the two holder panels:
      
      add( ageColorPanel );
      add( imbeddedColorPanel );
      
      // create description text areas:
      
      ageDescription = new JTextArea( 
 "Each | symbol draws one line segment. Both the length and the color " +
 "of the segment are determined by the age of the | symbol. " +
 "Use the color buttons below to define the color used to draw " +
 "segments of different ages." );
      ageColorPanel.add( ageDescription );
      // The description areas are display-only; word wrapping lets layoutComponents fix their
      // width and allow a set number of lines of height.
      ageDescription.setEditable( false );
      ageDescription.setLineWrap( true );
      ageDescription.setWrapStyleWord( true );
      ageDescription.setBackground( backgroundColor );
      imbeddedDescription = new JTextArea( 
 "Each f and g symbol draws one line segment. There are two different " +
 "coloring schemes selectable below: " +
 "1) Each f and g is drawn with the color from the rainbow that " +
 "corresponds to the string order of the f or g. Or, " +
 "2) Each f and g is drawn in the current color state. "+
 "Color state is set in the axiom and rules by the special variables " +
 "a, b, c, d, and e." );
      imbeddedColorPanel.add( imbeddedDescription );
      imbeddedDescription.setEditable( false );
      imbeddedDescription.setLineWrap( true );
      imbeddedDescription.setWrapStyleWord( true );
      imbeddedDescription.setBackground( backgroundColor );
 
      // create lower labels & buttons:
      
      for (int i=0; i<ageColors.length; i++) {
        // Labels read "0:" to "5:", and each button's background shows its current colour.
        ageLabels[i] = createLabel( i+":", ageColorPanel );
        ageButtons[i] = createButton( "", ageColorPanel );
        ageButtons[i].setBackground( ageColors[i] );
      }
      // Replaces the last label with "≥5:" because that colour serves all ages of five and up;
      // layoutComponents sizes every narrow label column from this text.
      ageLabels[5] = createLabel( "\u22655:", ageColorPanel );
      
      // Label order matches imbeddedColors indices: default first, then a to e.
      imbeddedLabels[0] = createLabel( "default:", imbeddedColorPanel );
      imbeddedLabels[1] = createLabel( "a:", imbeddedColorPanel );
      imbeddedLabels[2] = createLabel( "b:", imbeddedColorPanel );
      imbeddedLabels[3] = createLabel( "c:", imbeddedColorPanel );
      imbeddedLabels[4] = createLabel( "d:", imbeddedColorPanel );
      imbeddedLabels[5] = createLabel( "e:", imbeddedColorPanel );

      for (int i=0; i<imbeddedColors.length; i++) {
        imbeddedButtons[i] = createButton( "", imbeddedColorPanel );
        imbeddedButtons[i].setBackground( imbeddedColors[i] );
      }
      
      // create final two radio buttons for coloring strategy:
      
      ButtonGroup group = new ButtonGroup();
      
      // Both radio buttons share one ButtonGroup, so selecting one clears the other.
      rainbowRadio = createRadioButton(
	"Color f and h segments by string location as rainbow:",
	group, imbeddedColorPanel );
      variableRadio = createRadioButton(
	"Color f and h segments by imbedded variables:",
	group, imbeddedColorPanel );
      
    } // end constructor
    
    //=================================================================
    // applyFont
    //=================================================================

    public final void applyFont( Font font )
    {
      // Stored for layoutComponents, which measures its metrics; call this before laying out.
      this.font = font;
      
      setFont( this.font );
      ageDescription.setFont( this.font );
      imbeddedDescription.setFont( this.font );
      for (int i=0; i<ageColors.length; i++) {
        ageLabels[i].setFont( this.font );
      }
      for (int i=0; i<imbeddedColors.length; i++) {
        imbeddedLabels[i].setFont( this.font );
      }
      rainbowRadio.setFont( this.font );
      variableRadio.setFont( this.font );
      ageColorPanel.setFont( this.font );
      imbeddedColorPanel.setFont( this.font );
      // Border titles take their font separately from the panels they frame.
      ageBorder.setTitleFont( this.font );
      imbeddedBorder.setTitleFont( this.font );
    } // end applyFont
    
    //=================================================================
    // layoutComponents
    //=================================================================

    public final void layoutComponents()               {

    // for dynamic sizing:

      if (font == null) {
        // Until applyFont has run there is no font to measure, so nothing is positioned.
        return;
      }

      Dimension size = getSize();
      FontMetrics metrics = getFontMetrics( font );
      // The width of "X" is the unit for button width, so buttons scale with the font.
      int charWidth = metrics.stringWidth( "X" );
      int lineHeight = metrics.getHeight();
      int lineSpacing = 3;
      int fontHeight = lineHeight + lineSpacing;
      // Row pitch: one text line, 3 pixels of spacing and 6 more pixels of separation.
      int tallGap = fontHeight + 6; // for visual separation
      int buttonWidth = 7*charWidth;
      // One width for all age labels and the a to e labels, taken from the widest text "≥5:" plus
      // 3 pixels.
      int labelWidth = 3 + metrics.stringWidth( ageLabels[5].getText() );
      int labelWidth2 = metrics.stringWidth( imbeddedLabels[0].getText() );
      int innerMargin = 8;        // standard gap between elements
      int outerMargin = innerMargin;

      int panelWidth = size.width-2*outerMargin;
      // Spreads the leftover width into two equal gaps between three label-and-button columns. For
      // example, with width 600, charWidth 10 and labelWidth 30, panelWidth is 584, buttonGap is
      // (584-210-16-90)/2 = 134, and columns start at x 8, 242 and 476.
      int buttonGap = (panelWidth - 3*buttonWidth - 2*innerMargin 
		- 3*labelWidth) / 2;
      int x1 = outerMargin;
      int x2 = x1 + labelWidth + buttonWidth + buttonGap;
      int x3 = x2 + labelWidth + buttonWidth + buttonGap;
      // Starting one line down keeps the first child clear of the titled border's text.
      int y = fontHeight;
      // Room for about three wrapped lines of description plus one extra line.
      int descriptionHeight = 3*lineHeight + fontHeight;
      int y2 = y + descriptionHeight + innerMargin;
      int y3 = y2 + tallGap;

      // position age panel elements:
      
      ageDescription.setBounds( x1, y, panelWidth - 2*outerMargin, 
	descriptionHeight );
      
      // Each button starts right where its label column ends.
      int x4 = x1 + labelWidth;
      int x5 = x2 + labelWidth;
      int x6 = x3 + labelWidth;
      ageLabels[0].setBounds( x1, y2, labelWidth, fontHeight );
      ageLabels[1].setBounds( x2, y2, labelWidth, fontHeight );
      ageLabels[2].setBounds( x3, y2, labelWidth, fontHeight );
      ageLabels[3].setBounds( x1, y3, labelWidth, fontHeight );
      ageLabels[4].setBounds( x2, y3, labelWidth, fontHeight );
      ageLabels[5].setBounds( x3, y3, labelWidth, fontHeight );
      ageButtons[0].setBounds( x4, y2, buttonWidth, fontHeight );
      ageButtons[1].setBounds( x5, y2, buttonWidth, fontHeight );
      ageButtons[2].setBounds( x6, y2, buttonWidth, fontHeight );
      ageButtons[3].setBounds( x4, y3, buttonWidth, fontHeight );
      ageButtons[4].setBounds( x5, y3, buttonWidth, fontHeight );
      ageButtons[5].setBounds( x6, y3, buttonWidth, fontHeight );

      // Height reaches just below the second button row plus one margin.
      int panelHeight1 = y3 + fontHeight + innerMargin;
      
      ageColorPanel.setBounds( x1, outerMargin, panelWidth, panelHeight1 );
      
      // position imbedded variable panel elements:
      
      int y4 = y;
      // This description is longer, so it gets five lines plus one extra line.
      int descriptionHeight2 = fontHeight + 5 * lineHeight;
      imbeddedDescription.setBounds( outerMargin, y4, panelWidth - 2*outerMargin, 
	descriptionHeight2);
	
      int y5 = y4 + descriptionHeight2 + innerMargin;
      rainbowRadio.setBounds( outerMargin, y5, panelWidth - 2*outerMargin,
        fontHeight );

      // prepare rainbow panel image:
      
      imageX = outerMargin;
      // The strip sits one tallGap below the rainbow radio button, so it appears under the option
      // it illustrates.
      imageY = y5 + tallGap;
      int imageWidth = panelWidth - 2*outerMargin;
      int imageHeight = fontHeight;
      // A new image is created on each layout; BufferedImage rejects a zero or negative size, so
      // the panel must be wider than 4*outerMargin (32 pixels) when this runs.
      rainbowImage = new BufferedImage( imageWidth, imageHeight, 
        BufferedImage.TYPE_INT_RGB );
      
      Graphics2D graphics = rainbowImage.createGraphics();

      // Strip width is rounded down and then widened by one pixel, and each start is computed from
      // the full product, so rounding leaves no gaps. For example, an image 100 wide with 30
      // colours gets strips 4 wide starting at 0, 3, 6 and so on up to 96, and the last one
      // reaches 100.
      int stripWidth = 1+imageWidth / rainbowColors.length;
      for (int i=0; i<rainbowColors.length; i++) {
        int stripX = i*imageWidth / rainbowColors.length;
        graphics.setColor( rainbowColors[i] );
        graphics.fillRect( stripX, 0, stripWidth, imageHeight );
      }
      // The Graphics2D from createGraphics is released here because the image is fully painted.
      graphics.dispose();
      
      // position last radio button:
      
      int y6 = imageY + imageHeight + lineHeight;
      // Placed one line below the strip so the strip stays visually tied to the rainbow option
      // above it.
      variableRadio.setBounds( outerMargin, y6, panelWidth - 2*outerMargin,
        fontHeight );

      int y7 = y6 + tallGap;
      // Same gap rule as buttonGap, but the first column is as wide as "default:" instead of the
      // narrow label width.
      int buttonGap2 = (panelWidth - 3*buttonWidth - 2*innerMargin 
		- 2*labelWidth - labelWidth2) / 2;
      int x7 = x1;
      int x8 = x7 + labelWidth2 + buttonWidth + buttonGap2;
      int x9 = x8 + labelWidth + buttonWidth + buttonGap2;
      int y8 = y7 + tallGap;

      // The first button column starts after labelWidth2 in both rows, so "c:" in the second row
      // lines up under "default:".
      int x10 = x7 + labelWidth2;
      int x11 = x8 + labelWidth;
      int x12 = x9 + labelWidth;

      
      imbeddedLabels[0].setBounds( x7, y7, labelWidth2, fontHeight );
      imbeddedLabels[1].setBounds( x8, y7, labelWidth, fontHeight );
      imbeddedLabels[2].setBounds( x9, y7, labelWidth, fontHeight );
      imbeddedLabels[3].setBounds( x7, y8, labelWidth, fontHeight );
      imbeddedLabels[4].setBounds( x8, y8, labelWidth, fontHeight );
      imbeddedLabels[5].setBounds( x9, y8, labelWidth, fontHeight );
      imbeddedButtons[0].setBounds( x10, y7, buttonWidth, fontHeight );
      imbeddedButtons[1].setBounds( x11, y7, buttonWidth, fontHeight );
      imbeddedButtons[2].setBounds( x12, y7, buttonWidth, fontHeight );
      imbeddedButtons[3].setBounds( x10, y8, buttonWidth, fontHeight );
      imbeddedButtons[4].setBounds( x11, y8, buttonWidth, fontHeight );
      imbeddedButtons[5].setBounds( x12, y8, buttonWidth, fontHeight );

      int panelHeight2a = y8 + fontHeight + innerMargin;
      
      // Placed one outerMargin below the bottom of the age panel, which itself starts outerMargin
      // from the top.
      imbeddedColorPanel.setBounds( outerMargin, panelHeight1+2*outerMargin, 
        panelWidth, panelHeight2a );

      // Revalidates the hierarchy after all bounds have changed.
      validate();
    }
    
    //=================================================================
    // createLabel
    //=================================================================
    
    private static JLabel createLabel( String label, Container parent )                
    {
      // Adds the label to its parent as it is created, so callers only keep the reference.
      JLabel result = new JLabel( label, JLabel.LEFT );
      parent.add( result );
      return result;
    }

    /**
     * Registers this panel as listener, so every colour button click reaches actionPerformed.
     */
    private JButton createButton( String label, Container parent )                
    {
      JButton result = new JButton( label );
      parent.add( result );
      result.addActionListener( this );
      return result;
    }

    /**
     * Joins the group before being added to its parent; clicks come back to actionPerformed to
     * update rainbowSelected.
     */
    private JRadioButton createRadioButton( String text, 
      ButtonGroup group, Container parent )                
    {
      JRadioButton result = new JRadioButton( text );
      group.add(result);
      result.addActionListener( this );
      parent.add( result );
      return result;
    }
    
    // region - misc
    
    public final void setRainbowSelected( boolean rainbowSelected )
    {
      // setSelected on a radio button fires no ActionEvent, so the field is set here directly
      // rather than through actionPerformed.
      this.rainbowSelected = rainbowSelected;
      
      // fix button selection:
      
      if (this.rainbowSelected) {
        rainbowRadio.setSelected( true );      
      } else {
        variableRadio.setSelected( true );
      }
    }


    //=================================================================
    // actionPerformed
    //=================================================================

    public final void actionPerformed( ActionEvent event )                
    {
    
    // check age buttons:
    
      Object source = event.getSource();
    
      // The buttons carry no index, so the source is found by reference comparison against each
      // array slot.
      for (int i=0; i<ageColors.length; i++) {
       if (source == ageButtons[i]) {  
        Color result = 
          JColorChooser.showDialog(this, "Choose | Age Color", ageColors[i] );
        // Cancel leaves both the stored colour and the button unchanged.
        if( result == null )                
        {
          return;
        }
        // Writes into the shared static array, so later drawing uses the new colour; the button
        // background mirrors it.
        ageColors[i] = result;
        ageButtons[i].setBackground( result );
        return;
       }
      }

    // check imbedded variable buttons:

      for (int i=0; i<imbeddedColors.length; i++) {
       // Same handling as the age buttons, applied to the default and a to e colours.
       if (source == imbeddedButtons[i]) {  
        Color result = 
          JColorChooser.showDialog(this, "Choose f and h imbedded Colors", 
            imbeddedColors[i] );
        if( result == null )                
        {
          return;
        }
        imbeddedColors[i] = result;
        imbeddedButtons[i].setBackground( result );
        return;
       }
      }

    // check rainbow button:

      if (source == rainbowRadio) {
        // A user click on a radio button keeps rainbowSelected in step with the visible selection.
        rainbowSelected = true;
        return;
      }
      else if (source == variableRadio) {  
        rainbowSelected = false;
        return;
      }
    
    } // end actionPerformed
    
} // end of ColorSettingsPanel
