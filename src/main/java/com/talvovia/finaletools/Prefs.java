/*
 * Describes one Finale preference record by its tag, version and number, and hands loading and
 * saving to the Pdk, which receives the object itself.
 */
package com.talvovia.finaletools;

/**
 * Base class for Finale prefs, loaded and saved through the Pdk.
 */
abstract class Prefs
{

  private final Extag tag;
  private final int tagValue;
  private final Version version;
  private final int versionValue;
  private short prefNumber = 0;
  private final Pdk fx;
  
  /**
   * Without an explicit version the record is tied to Version.FIN_2K; the tag and version values
   * are cached once here.
   */
  Prefs(Pdk fx, Extag extag)
  {
    this.fx = fx;
    this.tag = extag;
    this.tagValue = extag.getValue();
    this.version = Version.FIN_2K;
    this.versionValue = version.getValue();
  }

  Prefs(Pdk fx, Extag extag, Version version)  // so can override default version
  {
    this.fx = fx;
    this.tag = extag;
    this.tagValue = extag.getValue();
    this.version = version;
    this.versionValue = version.getValue();
  }

  public short getPrefNumber()
  {
    return prefNumber;
  }

  public final Version getVersion()
  {
    return version;
  };
  
  @Override
  public String toString()
  {
    return prefix + tag.getCode()
            + '('
            + Integer.toString(prefNumber)
            + ')';
            
  }

  /**
   * The Pdk gets this object together with the requested number, and its boolean result tells the
   * caller whether loading succeeded.
   */
  boolean load(short number)
  {
    return fx.loadPrefs(this, number);
  }
  
  boolean save()
  {
    return fx.savePrefs(this);
  }

  private static final char[] XOR_VALUE =
  {72, 43, 67, 45, 18};

  private static final String prefix ;

  /**
   * Runs once at class load: each char is XORed with XOR_VALUE[i % 5], so the key repeats every
   * five characters.
   */
  static
  {
    char[] array = "".toCharArray();
    int len = array.length;

    for(int i = 0; i < len; i++)
    {
      char c = array[i];
      c = (char)(c ^ XOR_VALUE[i%5]);
      array[i] = c;
    }
    prefix = new String(array).intern();
  }
}
