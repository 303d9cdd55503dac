package net.talvomex.rssp.cas;

//-----------------------------------------------------------------------
//
// This class is an exception indicating that the CAInfo object represented
// in the XML has some problem.
//
//-----------------------------------------------------------------------

public class MalformedCAInfo extends RuntimeException
{
   //----------------------------------------------------------------------------
   //
   // Data members
   //
   //----------------------------------------------------------------------------

   protected String                  m_caInfo;                  // The XML representation of the CAInfo object.
   //----------------------------------------------------------------------------
   //
   // Constructor
   //  
   //----------------------------------------------------------------------------

   public MalformedCAInfo(String par_caInfo, Exception par_exception)
   {
      // Only the cause's toString is kept as the message; the cause itself is not chained, and a
      // null cause throws NullPointerException here.
      super(par_exception.toString());
      // Holds the offending XML so a handler can report or log it.
      m_caInfo = par_caInfo;
   }

   //----------------------------------------------------------------------------
   //
   // Get the XML representation of the CAInfo object.
   //  
   //----------------------------------------------------------------------------

   public String getCAInfo()
   {
      return (m_caInfo);
   }

} // class MalformedCAInfo
