/*
 * Packs a schedule slot into one long, with airflow in bits 0 to 2, on minutes in bits 3 to 13,
 * off minutes in bits 14 to 24 and a days mask in bits 25 to 31, and gives getters and setters
 * that extract or replace one field each.
 */
package com.component.kinetic.magnasdk;

public class MagnaTimeSlot
{
   private long value_;

   // airflow:3
   // on_mins:11
   // off_mins:11
   // days_mask:7

   public MagnaTimeSlot()
   {
      value_ = 0;
   }

   public
   MagnaTimeSlot( long v )
   {
      value_ = v;
   }

   public
   boolean equals( MagnaTimeSlot rhs )
   {
      return value_ == rhs.value_;
   }

   public
   long getValue()
   {
      return value_;
   }

   public
   void setValue( long v )
   {
      value_ = v;
   }

   public
   int getAirflow()
   {
      return (int) ( (value_ >> 0) & (0x7) );
   }

   public
   int getOnMins()
   {
      return (int) ( (value_ >> 3) & (0x7FF) );
   }

   public
   int getOffMins()
   {
      return (int) ( (value_ >> 14) & (0x7FF) );
   }

   public
   int getDaysMask()
   {
      return (int) ( (value_ >> 25) & (0x7F) );
   }

   private
   static long setBitsWithMaskAndShift( long oldval, long val, long mask, int shift )
   {
      // Clears the field, then ORs in val cut down to the mask: setOnMins(2050) stores 2050 &
      // 0x7FF = 2 and leaves the other fields unchanged.
      return ( ((oldval) & (~(mask << shift))) | ((val & mask) << shift) );
   }

   public
   void setAirflow( int val )
   {
      value_ = setBitsWithMaskAndShift( value_, val, 0x7, 0 );
   }

   public
   void setOnMins( int val )
   {
      value_ = setBitsWithMaskAndShift( value_, val, 0x7FF, 3 );
   }

   public
   void setOffMins( int val )
   {
      value_ = setBitsWithMaskAndShift( value_, val, 0x7FF, 14 );
   }

   public
   void setDaysMask( int val )
   {
      value_ = setBitsWithMaskAndShift( value_, val, 0x7F, 25 );
   }
}
