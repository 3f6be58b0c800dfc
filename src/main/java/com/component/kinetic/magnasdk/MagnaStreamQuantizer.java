/*
 * Reassembles zero-byte-delimited messages from a stream that arrives in arbitrary chunks, keeping
 * a partial message in a growing buffer between pushData calls and passing each complete one to
 * MagnaIO.onJsonMessage.
 */
package com.component.kinetic.magnasdk;

import java.util.Arrays;

public class MagnaStreamQuantizer
{
   private byte[] buffer_;
   private int len_;

   MagnaStreamQuantizer()
   {
      buffer_ = new byte[2048];
      len_ = 0;
   }

   void reset()
   {
      // Drops any partial message; the buffer keeps its current size.
      len_ = 0;
   }

   // splits the stream on zero bytes and hands each non-empty message to onJsonMessage
   boolean pushData( MagnaIO magna, byte[] data, int offset, int len )
   {
      for ( int i = offset, max = i + len; i < max; )
      {
         int start = i;
         for ( ; i < max; i++ )
         {
            if ( data[i] == 0 )
            {
               break;
            }
         }

         // A message reaching MagnaIO.MAX_CONTENT_SIZE bytes makes the call return false.
         if ( len_ + (i - start) >= MagnaIO.MAX_CONTENT_SIZE )
         {
            return false;
         }
         int capacity = buffer_.length - len_;
         int toadd = i - start;
         // Grows to double the held length or to just enough, whichever is larger: with 1500 held,
         // 700 to add and a capacity of 2048, the new size is 3000.
         if ( toadd > capacity )
         {
            int new_size = len_ * 2;
            if ( new_size < len_ + toadd )
            {
               new_size = len_ + toadd;
            }
            buffer_ = Arrays.copyOf( buffer_, new_size );
         }

         for ( ; start < i; start++ )
         {
            buffer_[len_++] = data[start];
         }

         if ( i != max )
         {
            boolean ok = true;

            // Consecutive zero bytes produce no empty messages; the buffer is cleared before a
            // false result from onJsonMessage is returned.
            if ( len_ > 0 )
            {
               ok = magna.onJsonMessage( buffer_, len_ );
               len_ = 0;
               if ( !ok )
               {
                  return false;
               }
            }
            i++;
         }
      }

      return true;
   }
}
