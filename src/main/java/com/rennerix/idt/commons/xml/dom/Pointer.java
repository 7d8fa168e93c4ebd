package com.rennerix.idt.commons.xml.dom;

/**
 * A <code>Pointer</code> object is used as a stack pointer by the
 * Elements package. 
 * 
 */
class Pointer
{

   int pointer;

   Pointer(int pointer)
   {
      this.pointer = pointer;
   }
   
   /**
    * Increments first and returns the new value, e.g. 4 becomes 5 and 5 is returned.
    */
   int increment()
   {
      pointer++;
      return pointer;
   }
   
   int get()
   {
      return pointer;
   }

   void set(int pointer)
   {
      this.pointer = pointer;
   }

}
