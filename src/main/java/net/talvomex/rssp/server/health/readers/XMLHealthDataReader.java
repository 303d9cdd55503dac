/*
 * Shared parsing helpers for XML health readers. Both trim surrounding whitespace and let
 * NumberFormatException escape, so each caller chooses its own fallback.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.Date;

public abstract class XMLHealthDataReader extends HealthDataReader
{
   protected Date parseDate(String data) throws NumberFormatException
   {
      return new Date(Long.parseLong(data.trim()));
   }

   protected Integer parseInteger(String data) throws NumberFormatException
   {
      return Integer.parseInt(data.trim());
   }
}
