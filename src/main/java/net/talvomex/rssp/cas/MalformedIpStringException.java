package net.talvomex.rssp.cas;

//-----------------------------------------------------------------------
//
// This class is an exception indicating that an ip address describe in a
// CAinfo has a problem. 
//
//-----------------------------------------------------------------------

public class MalformedIpStringException extends RuntimeException
{
   //----------------------------------------------------------------------------
   //
   // Constructor
   //
   //----------------------------------------------------------------------------

   public MalformedIpStringException()
   {
      // Unchecked, so callers need not declare it.
      super();
   }

   //----------------------------------------------------------------------------
   //
   // Constructor
   //
   //----------------------------------------------------------------------------

   public MalformedIpStringException(String par_message)
   {
      super(par_message);
   }

} // class MalformedIpStringException
