/*
 * Holds one device variable: a raw value that is numeric or string, a pending programmed value, an
 * optional scale and unit conversion that turn raw values into display values, and cached
 * formatted text. Most setters route changes through incRevision, which bumps the revision
 * counter, drops the cached text and notifies the public and internal listeners. Programming
 * stores the pending value and asks the attached device to publish the variable's topic;
 * notifyProgrammed then ends programming and, on success, copies the pending values into the raw
 * ones, while new readings arrive through setRawNumber and setRawString.
 */
package com.component.kinetic.magnasdk;

public class MagnaVar
{
   private String var_;
   private String name_;
   /**
    * The topic handed to the device when this variable is published; new variables start at RD.
    */
   private Topic topic_;
   private VarFormat format_;
   private VarScale scale_;
   private VarUnits units_;
   private int revision_;
   private double raw_;
   private String raw_str_;
   private double program_raw_;
   private String program_str_;
   private boolean has_been_read_;
   private boolean is_programming_;
   private boolean is_readonly_;
   private boolean is_string_raw_;
   /**
    * Cached text for toString, valid while it is non-null; incRevision sets it to null so the next
    * toString rebuilds both strings.
    */
   private String formatted_;
   private String formatted_with_units_;
   private double min_raw_;
   private double max_raw_;
   private VarUnitConversion conv_;
   private double raw_step_size_;
   private MagnaVarChangeListener change_listener_;
   private MagnaVarChangeListener internal_change_listener_;
   /**
    * -1 means no programming call is recorded; notifyProgrammed sets it back to -1.
    */
   private int prog_call_id_;
   /**
    * Starts true, so a variable that was never programmed reports success.
    */
   private boolean programmed_ok_;
   private MagnaDevice device_;

   public MagnaVar( String varid, String name,
                    VarUnits units, VarFormat fmt, VarScale scl )
   {
      device_ = null;
      conv_ = null;
      min_raw_ = max_raw_ = 0;
      raw_step_size_ = 0;
      change_listener_ = null;
      internal_change_listener_ = null;
      prog_call_id_ = -1;
      programmed_ok_ = true;

      var_ = varid;
      name_ = name;
      topic_ = Topic.RD;
      format_ = fmt;
      scale_ = scl;
      units_ = units;
      revision_ = 0;
      min_raw_ = 0;
      max_raw_ = 0;
      raw_ = 0;
      raw_str_ = "";
      program_raw_ = 0;
      program_str_ = "";
      has_been_read_ = false;
      is_programming_ = false;
      is_readonly_ = false;
      is_string_raw_ = false;
      formatted_ = null;
      formatted_with_units_ = null;
      change_listener_ = null;
   }

   public void setDevice( MagnaDevice magdev )
   {
      device_ = magdev;
   }

   /**
    * Units, format and scale left out are null, which scaledNumber and toString treat as absent.
    */
   public static MagnaVar create( String varid, String name )
   {
      return new MagnaVar( varid, name, null, null, null );
   }

   public static MagnaVar create( String varid, String name, VarFormat fmt )
   {
      return new MagnaVar( varid, name, null, fmt, null );
   }

   public static MagnaVar create( String varid, String name, VarUnits units )
   {
      return new MagnaVar( varid, name, units, null, null );
   }

   public static MagnaVar create( String varid, String name, VarUnits units, VarFormat fmt )
   {
      return new MagnaVar( varid, name, units, fmt, null );
   }

   public static MagnaVar create( String varid, String name,
                                  VarUnits units, VarFormat fmt, VarScale scl )
   {
      return new MagnaVar( varid, name, units, fmt, scl );
   }

   public static MagnaVar createStringVar( String varid, String name )
   {
      MagnaVar v = new MagnaVar( varid, name, null, null, null );
      v.setIsStringRaw( true );
      return v;
   }

   /**
    * Listeners run on the calling thread after the revision has increased, the public listener
    * first.
    */
   public void incRevision()
   {
      formatted_ = null;
      revision_++;

      if ( change_listener_ != null )
      {
         change_listener_.onVarChanged( this );
      }
      if ( internal_change_listener_ != null )
      {
         internal_change_listener_.onVarChanged( this );
      }
   }

   public Topic topic()
   {
      return topic_;
   }

   public void setTopic( Topic topic )
   {
      // Setters compare before assigning, so setting an unchanged value fires no listener.
      if ( topic_ != topic )
      {
         topic_ = topic;
         incRevision();
      }
   }

   public double minRaw()
   {
      return min_raw_;
   }

   public double maxRaw()
   {
      return max_raw_;
   }

   public void setMinRaw( double min )
   {
      if ( min_raw_ != min )
      {
         min_raw_ = min;
         incRevision();
      }
   }

   public void setMaxRaw( double max )
   {
      if ( max_raw_ != max )
      {
         max_raw_ = max;
         incRevision();
      }
   }

   public String varid()
   {
      return var_;
   }

   public String name()
   {
      return name_;
   }

   public int revision()
   {
      return revision_;
   }

   public boolean hasBeenRead()
   {
      return has_been_read_;
   }

   public boolean isProgramming()
   {
      return is_programming_;
   }

   public boolean isReadOnly()
   {
      return is_readonly_;
   }

   public void setIsReadOnly( boolean is_readonly )
   {
      is_readonly_ = is_readonly;
   }

   public boolean isStringRaw()
   {
      return is_string_raw_;
   }

   public void setIsStringRaw( boolean b )
   {
      // Does not bump the revision, so text that toString has already cached is kept until the
      // next change.
      is_string_raw_ = b;
   }

   public String getProgramString()
   {
      return program_str_;
   }

   public double getProgramNumber()
   {
      return program_raw_;
   }

   public double getRawOrProgramRaw()
   {
      return is_programming_ ? program_raw_ : raw_;
   }

   /**
    * Programs when v differs from the pending value or from the raw value, or when ignore_same is
    * set: with raw 5 and pending 5, programNumber(5) returns false; with raw 5 and pending 7 left
    * by a failed attempt, it programs again.
    */
   public boolean programNumber( double v, boolean ignore_same )
   {
      boolean has_changed = false;

      if ( program_raw_ != v ||
            raw_ != v ||
            ignore_same )
      {
         program_raw_ = v;
         is_programming_ = true;
         has_changed = true;
         // The revision is bumped before publishing, so listeners see is_programming_ set and the
         // new pending value before the device is asked to send it.
         incRevision();
         publish();
      }

      return has_changed;
   }

   public boolean programNumber( double v )
   {
      return programNumber( v, false );
   }

   /**
    * Converts the display value back to raw first, so both the comparison and the stored pending
    * value are in raw units.
    */
   public boolean programScaledNumber( double v, boolean ignore_same )
   {
      return programNumber( rawFromScaled( v ), ignore_same );
   }

   public boolean programScaledNumber( double v )
   {
      return programNumber( rawFromScaled( v ), false );
   }

   public boolean programString( String s )
   {
      boolean has_changed = false;

      // Same rule as programNumber but without ignore_same: the call is skipped only when both the
      // pending and the current string already equal s.
      if ( !program_str_.equals( s ) || !raw_str_.equals( s ) )
      {
         program_str_ = s;
         has_changed = true;
         is_programming_ = true;
         incRevision();
         publish();
      }

      return has_changed;
   }

   private void publish()
   {
      // Without a device, or for a read-only variable, programming only changes local state and
      // nothing is published.
      if ( device_ != null )
      {
         if ( isReadOnly() )
         {
            return;
         }
         Topic t = topic();
         device_.publishTopic( t );
      }
   }

   public void notifyProgrammed( boolean ok )
   {
      is_programming_ = false;
      programmed_ok_ = ok;
      // On failure the raw values are kept and the pending ones stay, so getProgramNumber still
      // returns the rejected value.
      if ( ok )
      {
         raw_ = program_raw_;
         raw_str_ = program_str_;
      }
      prog_call_id_ = -1;
      incRevision();
   }

   public boolean wasProgrammedOK()
   {
      return programmed_ok_;
   }

   public void setProgrammingCallId( int call_id )
   {
      prog_call_id_ = call_id;
   }

   public int getProgrammingCallId()
   {
      return prog_call_id_;
   }

   /**
    * Records a reading: a changed value bumps the revision, and has_been_read_ is set either way.
    */
   public void setRawNumber( double v )
   {
      if ( raw_ != v )
      {
         raw_ = v;
         incRevision();
      }
      has_been_read_ = true;
   }

   public void setRawString(String v)
   {
      if ( !raw_str_.equals( v ) )
      {
         raw_str_ = v;
         incRevision();
      }
      has_been_read_ = true;
   }

   public String rawString()
   {
      return raw_str_;
   }

   public double rawNumber()
   {
      return raw_;
   }

   public double scaledNumber()
   {
      double d = raw_;
      // While programming, the pending value is used, so scaledNumber shows it until
      // notifyProgrammed.
      if ( is_programming_ )
      {
         d = program_raw_;
      }
      if ( scale_ != null )
      {
         // Scale first, then unit conversion; rawFromScaled undoes them in the opposite order,
         // conversion first.
         d = scale_.apply( d );
      }
      if ( conv_ != null )
      {
         d = conv_.apply( d );
      }
      return d;
   }

   public double rawFromScaled( double v )
   {
      double d = v;

      if ( conv_ != null )
      {
         d = conv_.inverse( d );
      }

      if ( scale_ != null )
      {
         d = scale_.inverse( d );
      }

      return d;
   }

   public double scaledFromRaw( double v )
   {
      double d = v;

      if ( scale_ != null )
      {
         d = scale_.apply( d );
      }

      if ( conv_ != null )
      {
         d = conv_.apply( d );
      }

      return d;
   }

   public String getUnitsDerivedPostfix()
   {
      String p = null;
      // A unit conversion takes precedence over the base units, because the shown value has been
      // converted.
      if ( conv_ != null )
      {
         p = conv_.derivedPostfix();
      }
      else if ( units_ != null )
      {
         p = units_.postfix();
      }
      return p;
   }

   public String getUnitsDerived()
   {
      String u = null;
      if ( conv_ != null )
      {
         u = conv_.derivedUnits();
      }
      else if ( units_ != null )
      {
         u = units_.getUnits();
      }
      return u;
   }

   @Override
   public String toString()
   {
      if ( formatted_ == null )
      {
         // The text source is chosen in order: a custom format, then the raw string for string
         // variables, else the scaled number through String.valueOf, so 21.5 gives "21.5" before
         // any unit postfix is appended.
         if ( format_ != null )
         {
            formatted_ = format_.format( this );
         }
         else if ( is_string_raw_ )
         {
            formatted_ = raw_str_;
         }
         else
         {
            formatted_ = String.valueOf( scaledNumber() );
         }

         String p = getUnitsDerivedPostfix();
         if ( p != null )
         {
            formatted_with_units_ = formatted_ + p;
         }
         else
         {
            formatted_with_units_ = formatted_;
         }
      }
      return formatted_with_units_;
   }

   public String toStringNoUnits()
   {
      // Called for its side effect of filling the cache, so formatted_ is current when it is
      // returned.
      toString();
      return formatted_;
   }

   public void setUnits( VarUnits u )
   {
      // Compared with !=, so the check is on identity, not equality.
      if ( units_ != u )
      {
         units_ = u;
         incRevision();
      }
   }

   public void setFormat( VarFormat f )
   {
      if ( format_ != f )
      {
         format_ = f;
         incRevision();
      }
   }

   public void setScale( VarScale s )
   {
      if ( scale_ != s )
      {
         scale_ = s;
         incRevision();
      }
   }

   public void setUnitConversion( VarUnitConversion conv )
   {
      if ( conv_ != conv )
      {
         conv_ = conv;
         incRevision();
      }
   }

   public VarUnits getUnits()
   {
      return units_;
   }

   public VarFormat getFormat()
   {
      return format_;
   }

   public VarScale getScale()
   {
      return scale_;
   }

   VarUnitConversion getUnitConversion()
   {
      return conv_;
   }

   public void setChangedDelegate( MagnaVarChangeListener listener )
   {
      change_listener_ = listener;
   }

   public void _setInternalChangedDelegate( MagnaVarChangeListener listener )
   {
      internal_change_listener_ = listener;
   }

   public double getRawStepSize()
   {
      return raw_step_size_;
   }

   public void setRawStepSize( double raw_step_size )
   {
      raw_step_size_ = raw_step_size;
   }

   /**
    * The raw limits pass through the same scale and conversion as the value itself.
    */
   public double getMinScaled()
   {
      return scaledFromRaw( minRaw() );
   }

   public double getMaxScaled()
   {
      return scaledFromRaw( maxRaw() );
   }

   public enum Topic
   {
      RD,
      WR,
      EE
   }
}
