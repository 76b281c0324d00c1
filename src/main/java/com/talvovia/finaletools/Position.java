package com.talvovia.finaletools;

import com.talvovia.util.StringIntHashMap;
import com.talvovia.util.StringStringHashMap;

import org.w3c.dom.Element;

/**************************************************************
 * static utility methods for positioning in mxl.   Finale measures
 * horizontal offsets in EDUs and distances in EVPUs.  In mxl the
 * standard is tenths of a line space.  The conversion factor between
 * the two depends on page and system scaling.
 */
final class Position
{
  // ****** Finale definitions ******
  public final static double defaultEvpuFactor = 2.4;
  public static final short defaultEvpuStaffHeight = 96;

  // this is the values from Finale for a quarter space when page scaling is 100%.
  public static final int defaultEvpuQuarterSpace = 6;
  // this is the values from Finale for a half space when page scaling is 100%
  public static final int defaultEvpuHalfSpace  = 12;
  // this is the value from Finale for a space when page scaling is 100%
  public static final int defaultEvpuSpace = 24;
  public static final int defaultEfixSpace = 1536;
  public static final int defaultEvpuTwoSpaces = defaultEvpuSpace * 2;
  public static final int defaultEvpuThreeSpaces = defaultEvpuSpace * 3;

  // ****** OUR OWN ALTERED VALUES as we change page and system scaling ******
  private static double evpuFactor = defaultEvpuFactor;
  // this is the value for a quarter space  as we scale it.
  private static int evpuQuarterSpace = defaultEvpuQuarterSpace;
  // this is the value for a half space  as we scale it.
  private static int evpuHalfSpace  = defaultEvpuHalfSpace;
  // this is the value for a space  as we scale it.
  private static int evpuSpace = defaultEvpuSpace;
  // this is the value for two spaces, as we scale it.
  private static int evpuTwoSpaces = defaultEvpuTwoSpaces;
  // this is the value for three spaces, as we scale it.
  private static int evpuThreeSpaces = defaultEvpuThreeSpaces;
  // page and system scaling in percent
  private static int pageScaling = 100;
  private static int systemScaling = 100;
  private static short evpuStaffHeight = defaultEvpuStaffHeight;
  // Also compute the mxl Scaling value as desired
  private static int scalingPercent = 10000;

  private static double pageScalingFactor = 1.0;
  private static double systemScalingFactor = 1.0;

  // ****** Special values we work with usually unchanged ******
  public final static short EDU_FACTOR = 10;
  public final static short XML_SPACE = 10; // # xml space units per space
  public final static short XML_HALF_SPACE = 5; // # xml space units per half-space
  public final static double XML_QUARTER_SPACE = 2.5; // # xml space units per quarter-space
  public static final short EXPR_ABOVE = 36;
  public static final short EXPR_BELOW = -180;
  private static final int WORDS_ABOVE = EXPR_ABOVE;
  private static final int WORDS_BELOW = EXPR_BELOW;
  private static final int CODA_ABOVE = 60;
  private static final int CODA_BELOW = -150;
  private static final int IMAGE_ABOVE = 0;
  private static final int IMAGE_BELOW = -defaultEvpuStaffHeight;

  private static final char[] XOR_VALUE =
  {53, 63, 59, 32, 8};

  private static final String[] strings =
  {
    // index = 0
    toStr(toChars("")),
    // index = 1
    toStr(toChars("")),
    // index = 2
    toStr(toChars("")),
    // index = 3
    toStr(toChars("")),
    // index = 4
    toStr(toChars("")),
    // index = 5
    toStr(toChars("")),
    // index = 6
    toStr(toChars("")),
    // index = 7
    toStr(toChars("")),
    // index = 8
    toStr(toChars("")),
    // index = 9
    toStr(toChars("")),
    // index = 10
    toStr(toChars("")),
    // index = 11
    toStr(toChars("")),
    // index = 12
    toStr(toChars("")),
    // index = 13
    toStr(toChars("")),
    // index = 14
    toStr(toChars("")),
    // index = 15
    toStr(toChars("")),
    // index = 16
    toStr(toChars("")),
    // index = 17
    toStr(toChars("")),
    // index = 18
    toStr(toChars("")),
    // index = 19
    toStr(toChars("")),
    // index = 20
    toStr(toChars("")),
    // index = 21
    toStr(toChars("")),
    // index = 22
    toStr(toChars("")),
    // index = 23
    toStr(toChars("")),
    // index = 24
    toStr(toChars("")),
    // index = 25
    toStr(toChars("")),
    // index = 26
    toStr(toChars("")),
    // index = 27
    toStr(toChars("")),
    // index = 28
    toStr(toChars("")),
    // index = 29
    toStr(toChars("")),
    // index = 30
    toStr(toChars(""))
  };

  private static final StringIntHashMap yAbove = new StringIntHashMap(WORDS_ABOVE);
  private static final StringIntHashMap yBelow = new StringIntHashMap(WORDS_BELOW);
  private static final StringStringHashMap yCheck = new StringStringHashMap(strings[15]);

  // per-tag default y positions above and below the staff
  static
  {
    yAbove.put(toStr(toChars("")), CODA_ABOVE);
    yBelow.put(toStr(toChars("")), CODA_BELOW);
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yAbove.put(toStr(toChars("")), CODA_ABOVE);
    yBelow.put(toStr(toChars("")), CODA_BELOW);
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yAbove.put(toStr(toChars("")), CODA_ABOVE);
    yBelow.put(toStr(toChars("")), CODA_BELOW);
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yAbove.put(toStr(toChars("")), CODA_ABOVE);
    yBelow.put(toStr(toChars("")), CODA_BELOW);
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yAbove.put(toStr(toChars("")), IMAGE_ABOVE);
    yBelow.put(toStr(toChars("")), IMAGE_BELOW);
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yCheck.put("", toStr(toChars("")));
    yCheck.put(toStr(toChars("")), toStr(toChars("")));
    yAbove.lock();
    yBelow.lock();
    yCheck.lock();
  }

  private Position()
  {
  }

  // x from context offset, relative offset and time position; negative values are scaled
  private static double getFinaleX(double offsetCtx, double relXoffset, int edu, int duration, int divisions)
  {
    try
    {
      double eduDub = edu;
      if (duration != 0)
      {
        eduDub += (double)Duration.getEdus(duration, divisions);
      }
      double x = eduDub + (relXoffset + offsetCtx) * 10.0;
      if (x < 0.0)
      {
        x *= evpuFactor / 10.0;
      }
      return x;
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[13]);
    }
  }

  // rounds, clamping to the short range
  private static short roundToShort(double value)
  {
    if (value > 32767.0)
    {
      return 32767;
    }
    if (value < -32768.0)
    {
      return -32768;
    }
    return (short)Math.round(value);
  }

  public static double getEvpuFactor()
  {
    return evpuFactor;
  }

  public static void setEvpuFactor(double evpuFactor)
  {
    Position.evpuFactor = evpuFactor;
    evpuSpace = (int)Math.round(evpuFactor * XML_SPACE);
    evpuTwoSpaces = (int)Math.round(evpuFactor * 20.0);
    evpuThreeSpaces = (int)Math.round(evpuFactor * 30.0);
    evpuHalfSpace = (int)Math.round(evpuFactor * XML_HALF_SPACE);
    evpuQuarterSpace = (int)Math.round(evpuFactor * XML_QUARTER_SPACE);
  }

  public static double getPageScalingFactor()
  {
    return pageScalingFactor;
  }

  public static void setPageScalingFactor(double pageScalingFactor)
  {
    Position.pageScalingFactor = pageScalingFactor;
    pageScaling = (int)Math.round(pageScalingFactor * 100.0);
    double sysPercent = evpuStaffHeight * systemScaling / 96.0;
    scalingPercent = (int)Math.round(pageScaling * sysPercent);
  }

  public static double getSystemScalingFactor()
  {
    return systemScalingFactor;
  }

  public static void setSystemScalingFactor(double systemScalingFactor)
  {
    Position.systemScalingFactor = systemScalingFactor;
    evpuStaffHeight = defaultEvpuStaffHeight;
    systemScaling = (short)Math.round(systemScalingFactor * 100.0);
    scalingPercent = (int)Math.round(pageScaling * Position.systemScalingFactor * 100.0);
  }

  public static double getPageAndSystemScalingFactor()
  {
    return pageScalingFactor * systemScalingFactor;
  }

  public static int getScalingPercent()
  {
    return scalingPercent;
  }

  public static short getEvpuScaledStaffHeight()
  {
    return (short)Math.round(systemScalingFactor * defaultEvpuStaffHeight);
  }

  //this method sets the private members that allow us to compute actual y values.
  // The fact that we also open the prefs is a bit messy.
  public static void computeOriginalEvpuFactor(Pdk fx, Version version)
  {
    try
    {
      // Start with defaults.
      evpuStaffHeight = defaultEvpuStaffHeight;
      systemScaling = 100;
      pageScaling = 100;
      pageScalingFactor = 1.0;

      scalingPercent =  10000;

      final Settings39 settings39 = new Settings39(fx);
      final Settings76 settings76 = new Settings76(fx);
      final Settings93 settings93 = new Settings93(fx);

      // page scaling: from PageSpec if set, otherwise from the prefs
      short val = PageSpec.getAllPercent();
      if (val > 0)
      {
        pageScaling = val;
      }
      else
      {
        if (!settings39.load())
        {
          return;
        }
        pageScaling = settings39.getScorePageScaling();
      }
      pageScalingFactor =  pageScaling / 100.0;

      // system scaling: from StaffSystemSpec if set, otherwise from the prefs
      if( version.GE( Version.FIN_2K2))
      {
        val =  StaffSystemSpec.getAllEvpuStaffHeight();
        final short systemPercent = StaffSystemSpec.getAllPercent();
        if ((val > 0) && (systemPercent > 0) )
        {
          evpuStaffHeight = val;
          systemScaling = systemPercent;
        }
        else
        {
          boolean settings76Err = !settings93.load();
          settings76Err = settings76Err || !settings76.load();
          if (!settings76Err)
          {
            evpuStaffHeight = settings93.getScoreEvpuStaffHeight(); //scored size
            systemScaling = settings76.getScoreSystemScaling();//main score system scaling
          }
        }
      }

      double sysPercent = evpuStaffHeight * systemScaling / 96.0;
      systemScalingFactor = sysPercent / 100.0;

      scalingPercent =  (int)Math.round(pageScaling * sysPercent);
      // Set the scaling for this file; this controls all stuff organized by evpus.
      setEvpuFactor( evpuStaffHeight * systemScaling / 4000.0 ) ;
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[27]);
    }
  }  // end compute

// * gets *
  public static int getEvpuQuarterSpace()
    {return evpuQuarterSpace;}
  public static int getEvpuHalfSpace()
    {return evpuHalfSpace;}
  public static int getEvpuSpace()
    {return evpuSpace;}
  public static int getEvpuTwoSpaces()
    {return evpuTwoSpaces;}
  public static int getEvpuThreeSpaces()
    {return evpuThreeSpaces;}

   /** gets default horizontal position; always 0.
   */
  public static int defaultX(Element chord, String placement)
  {
    return 0;
  }//end defaultX
  
   /**
   * Gives int value of default vertical position used to set
   * mxl defaults.
   */
  public static int defaultY(Element elm, String placement)
  {
    try
    {
    String tagName = "";
    if (null != elm)
    {
      tagName = elm.getTagName();
      if (tagName.equals(strings[16]) &&
              elm.getAttribute(strings[17]).equals(strings[19]))
      {
        tagName += strings[18];
      }
    }

    String valCheck = yCheck.get(tagName);

    if (valCheck.equals(strings[15]))
    {
      return placement.equals(valCheck)
             ? yAbove.get(tagName)
             : yBelow.get(tagName);
    }
    else
    {
      return placement.equals(valCheck)
             ? yBelow.get(tagName)
             : yAbove.get(tagName);               
    }
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[14]);
    }
  }    // end DefY

/**
 * end y offset of the shape relative to the default y, in tenths.
 */
public static int endRelativeY(Element chordElm, SmartShape shape, String placement)
{ 
  int myDefY = defaultY(chordElm, placement);  
  return (int)Math.round(
                ( shape.getEndTermSeg().getEndPtAdj().getYoffset() - myDefY ) 
                              / defaultEvpuFactor );
}  

/**
 * start y offset of the shape relative to the default y, in tenths.
*/
public static int startRelativeY(Element chordElm, SmartShape shape, String placement)
{  
  int myDefY = defaultY(chordElm, placement);  
   return (int)Math.round(
                ( shape.getStartTermSeg().getEndPtAdj().getYoffset() - myDefY ) 
                              / defaultEvpuFactor );
} 

/**
 * relative endX, adjusted by the measure metrics if given.
 */   
public static double endRelativeX(SmartShape shape, MeasureMetrics mm) 
{
  try
  {
    double endX = shape.getEndTermSeg().getEndPtAdj().getXoffset();
    if( null != mm && mm.isUseAdjustX() ) endX *= mm.getAdjustX();
    return  endX;
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[9]);
  }
}//end G.endRelX

/**
 * relative startX, adjusted by the measure metrics if given.
 */   
public static double startRelativeX(SmartShape shape, MeasureMetrics mm) 
{
  try
    {
    double startX = (double)shape.getStartTermSeg().getEndPtAdj().getXoffset();
    if( null != mm && mm.isUseAdjustX() ) startX *= mm.getAdjustX();
    return  startX ;
    }
  catch (Exception e)
    {
    throw new DoletRuntimeException(e, strings[28]);
    }
}//end G.StartRelX

/**
 * Adjusts a y value by the measure metrics, optionally adding the
 * distance from the top of the measure to the top staff line.
 */
public static double adjustDefaultY(double yInit, MeasureMetrics mm, boolean addFipTopOffset)
{
  try
  {
    double y = yInit;
    if( null != mm ) // do adjust it
    {
      if (addFipTopOffset)
      y += mm.getFipTop() - mm.getFipTopStaffLine();            
      if( mm.isUseAdjustY() ) y *= mm.getAdjustY();
    }
    return y;
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[24]);
  }
}
public static double endDefaultY(SmartShape shape, MeasureMetrics mm)
{
  try
  {
    return adjustDefaultY( shape.getEndTermSeg().getEndPtAdj().getYoffset(), mm, false);
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[2]);
  }
}
public static double startDefaultY(SmartShape shape, MeasureMetrics mm)
{
  try
  {
    return adjustDefaultY( shape.getStartTermSeg().getEndPtAdj().getYoffset(), mm, false);
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[0]);
  }
}
/**
 * end y of the shape plus an extra vertical offset.
 * @param mxlVertEvpus vertical offset added to the end y
 */
public static double endDefaultY(SmartShape shape, int mxlVertEvpus, MeasureMetrics mm)
{
  try
  {
    double val = shape.getEndTermSeg().getEndPtAdj().getYoffset() + mxlVertEvpus;
    return adjustDefaultY(val, mm, false);
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[30]);
  }
}
public static double startDefaultY(SmartShape shape, int mxlVertEvpus, MeasureMetrics mm)
{
  try
  {
    double val = shape.getStartTermSeg().getEndPtAdj().getYoffset() + mxlVertEvpus;
    return adjustDefaultY(val, mm, false);
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[5]);
  }
}  // end startDefY(shape,textwide)

/**
 * in practice our definition of center of a spanner is between baseStart and baseEnd,
 * shifted by the line definition's centered text offset.
 */
public static double centerDefaultY(SmartShape shape, CustomLineDefinition cld, MeasureMetrics mm)
{
  try
  {
    return adjustDefaultY(
            ( shape.getStartTermSeg().getEndPtAdj().getYoffset() +
              shape.getEndTermSeg().getEndPtAdj().getYoffset() ) / 2.0
            + cld.getCenterFullTextVert() , mm, false);
  }
  catch (Exception e)
  {
    throw new DoletRuntimeException(e, strings[1]);
  }
}
  /**
     * Finale x position from the time position and the element's offsets.
   */
  public static int getFinaleX(Element contextElm, int edu, int duration, int divisions)
  {
    try
    {
      if (contextElm == null)
      {
        return 0;
      }
      double eduDub = (double)edu;
      eduDub += (duration == 0)? 0.0: (double)Duration.getEdus(duration, divisions);
      double offset = (   DomTools.getDoubleAttribute(contextElm, strings[10])
                        + DomTools.getDoubleAttribute(contextElm, strings[3])) * 10.0;
      double x = eduDub + offset;
      int xInt = (int)Math.round(x);
      if (xInt >= 0)
      {
        return xInt;
      }
      // negative values are scaled to evpus
      return (int)Math.round(x * evpuFactor / 10.0);
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[25]);
    }

  } // end getFinaleX

  /**
   * Finale x position as a short.
   */
  public static short getFinalePosadd(Element contextElm, int edu, int duration, int divisions)
  {
    try
    {
      return roundToShort(getFinaleX(contextElm, edu, duration, divisions));
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[20]);
    }
  }
  public static short getFinalePosadd(double offsetCtx, double relXoffset, int edu, int duration, int divisions)
  {
    try
    {
      return roundToShort( getFinaleX( offsetCtx, relXoffset, edu, duration, divisions ) );
    }
    catch(Exception e)
    {
      throw new DoletRuntimeException(e,strings[8]);
    }
  }  
  
  /** Horizontal offset in EDUs, never negative.
   */
  public static int getFinaleHorzEduOff( int edu, int duration, int divisions)
  {
    int eduOffset;
    try
    {
      eduOffset = edu;
      eduOffset += (duration == 0)? 0: Duration.getEdus(duration, divisions);
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[29]);
    }
    if(eduOffset < 0) eduOffset = 0;
    return eduOffset;
  } //end getFinaleHorzEduOff
  
  /*
   * Horizontal offset in evpus.
   */
  public static short getFinaleHorzEvpuOff(double offset, double relXoffset )
  {
    try
    {
      return roundToShort( (offset + relXoffset ) * evpuFactor );
    }
    catch(Exception e)
    {
      throw new DoletRuntimeException(e,strings[21]);
    }
  }
  
  public static short getFinalePosaddEvpu(Element contextElm, int edu, int duration, int divisions)
  {
    try
    {
      if (contextElm == null)
      {
        return 0;
      }
      double x = edu / 10.0;
      x += (duration == 0)? 0.0: Duration.getEdus(duration, divisions)/ 10.0; 
      double offset = DomTools.getDoubleAttribute(contextElm, strings[10]) + 
                      DomTools.getDoubleAttribute(contextElm, strings[3]);
        
      x =  ( ( x  + offset ) * evpuFactor );
     
      return roundToShort(x);
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[11]);
    }

  } // end getFinalePosaddEvpu
  
  /* Gets relative horizontal position in evpus.
   */
  public static short getEvpusRelativeX(Element elm) 
  {
    try
    {
      return roundToShort(DomTools.getDoubleAttribute(elm, strings[3])* evpuFactor);
    }
    catch (Exception e)
    {
      throw new DoletRuntimeException(e, strings[4]);
    }
  }
 
   /* Gets relative vertical offset in evpus.
    */
  public static short getEvpusRelativeY(Element elm) 
  {
  try
    {
    return roundToShort(DomTools.getDoubleAttribute(elm, strings[6]) * evpuFactor);
    }
  catch (Exception e)
    {
    throw new DoletRuntimeException(e, strings[7]);
    }  
  }
  
  public static boolean hasFinaleY(Element elm)
  {
    try
    {
    boolean answer = false;
    if (elm == null)
    {
      answer = false;
    }
    else if (elm.hasAttribute(strings[23]))
    {
      answer = true;
    }
    else if (elm.hasAttribute(strings[6]))
    {
      answer = true;
    }
    return answer;
    }
  catch (Exception e)
    {
    throw new DoletRuntimeException(e, strings[22]);
    }   
  }

  
/* get finale y from the element, or the default y if there is none.
 * scaling is a percentage; on a one-line staff the result is shifted down by two spaces.
 */
  public static short getFinaleY(Element elm, String placement, int scaling, int staffLines)
  {
    try
    {
      double y = 0;
      if (elm == null)
      {
        y = defaultY(elm, placement);
        return (short)y;
      }

      if (elm.hasAttribute(strings[23])) // if this is an absolute value, use it!
      {
        y = DomTools.getDoubleAttribute(elm, strings[23]) * defaultEvpuFactor;
      }
      else y = (short)defaultY(elm, placement);

      y += DomTools.getDoubleAttribute(elm, strings[6]) * defaultEvpuFactor;
      if (scaling > 0 && scaling != 100)
      {
        y = y * 100.0 / scaling;
      }
      if (staffLines == 1)
      {
        y -= defaultEvpuTwoSpaces;
      }
      return roundToShort(y);
    }
  catch (Exception e)
    {
    throw new DoletRuntimeException(e, strings[26]);
    }   
  }
  
  public static short getFinaleY(boolean useAbsolute, double absY, double relY, String placement, int scaling, int staffLines)
  {
    try
    {
      double y = 0;
      if (!useAbsolute)
      {
        y = (short)defaultY(null, placement);
      }
      else
      {
        y = absY * defaultEvpuFactor;
      }
      y += relY * defaultEvpuFactor;
      if (scaling > 0 && scaling != 100)
      {
        y = y * 100.0 / scaling;
      }
      if (staffLines == 1)
      {
        y -= defaultEvpuTwoSpaces;
      }
      return roundToShort(y);
    }
  catch (Exception e)
    {
    throw new DoletRuntimeException(e, strings[12]);
    }   
}
  
  public static short getFinaleY(Element elm, String placement) 
  {
    return getFinaleY(elm,placement, 100, 5);
  }

  public static short getFinaleY(Element elm, String placement, int scaling)
  {
    return getFinaleY(elm,placement, scaling, 5);
  }  // end defFY

  private static char[] toChars(String value)
  {
    char[] array = value.toCharArray();
    int len = array.length;
    
    if (len >= 2 || len == 0)
    {
      return array;
    }
    array[0] = (char)(array[0]^'\b');
    return array;
  }
  
  private static String toStr(char[] array)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0, len = array.length; i < len; i++)
    {
      char c = array[i];
      c = (char)(c ^ XOR_VALUE[i%5]);
      sb.append(c);
    }
    return sb.toString().intern();
  }
} // end Position class
