package any.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Collector that redirects a client to a different server.
 * <br>
 * This collector accepts three input parameters:<br>
 *   NEW_SERVER_HOST, NEW_SERVER_PORT and RUN_DATETIME.<br>
 * If valid values for NEW_SERVER_HOST and NEW_SERVER_PORT have been provided,
 * this collector updates server/server.port in the client.pref file with the
 * new values once RUN_DATETIME has been reached, and then creates the
 * shutdown file so that the client restarts.<br>
 * <br>
 * A returned column value of current date and time suggests that the collector
 * succeeded in updating the client to update to the new server information.<br>
 * <br>
 * If the value of column NEW_SERVER_* is the same
 * as the current server value/server port value in the client.pref file,
 * this collector doesn't update client.<br>
 */
public class RepointClientV1 extends CollectorV2
{
   /**
    * The versionnumber of the collector:
    */
   private static final int RELEASE = 2;
   /**
    * The name of the table in the database:
    */
   private static final String TABLENAME[] =
   {
      "ANY_REPOINT_CLIENT_V1"
   };
   /**
    * The detailed description of what this collector does. It is used to set
    * the description in the collectors table of the database.
    */
   private static final String DESCRIPTION =
      "Description: Permits a Tivoli Security Compliance Manager user to "
      + "redirect clients to a different server.  Useful when retiring a "
      + "server or changing the host name or IP address of a server.\n"
      + " Default parameter: NEW_SERVER_HOST: None NEW_SERVER_PORT: None "
      + "RUN_DATETIME: None";
   /**
    * The names of all the parameters the collector is designed to accept.
    */
   private static final String[] PARAMETERS =
   {
      "NEW_SERVER_HOST", "NEW_SERVER_PORT", "RUN_DATETIME"
   };
   /**
    * An array of all the operating systems on which the collector can be
    * executed. The strings are written in the systems table of the database.
    */
   private static final String[] COMPATIBLE_OS =
   {
      "AIX", "HP-UX", "LINUX", "SUNOS", "Windows", "NetWare"
   };
   /**
    * This array 'builds' the mapping between the name of the columns and the
    * value returned by the executeV2() method.
    */
   private static final CollectorTable.Column[][] TABLE_DEFINITION =
   {
      {

         new CollectorTable.Column("OLD_SERVER_HOST", Types.VARCHAR, 256),
            new CollectorTable.Column("OLD_SERVER_PORT", Types.INTEGER, 0),
            new CollectorTable.Column("NEW_SERVER_HOST", Types.VARCHAR, 256),
            new CollectorTable.Column("NEW_SERVER_PORT", Types.INTEGER, 0),
            new CollectorTable.Column("UPDATE_TIME", Types.TIMESTAMP, 0)
      }
   };
   /**
    * key for server
    */
   private static final String SERVER_KEY = "server";
   /**
    * key for server.port
    */
   private static final String PORT_KEY = SERVER_KEY + ".port";
   /**
    * value for the server section
    */
   private static final String SERVER_BLOCK = "[server]";
   /**
    * first character of section block
    */
   private static final String SECTION_START_CHAR = "[";
   /**
    * <font color="#E00000">PLEASE DO NOT MODIFY THIS FIELD</font>
    * 
    * This is the name of the collector used in the Messages file to reference
    * the name of the collector returned by getClass for messages.
    */
   private final String COLLECTOR_NAME = getClass().getName();

   /**
    * Message catalog for shared messages
    */
   private static final String COMMON_MESSAGE_CATALOG =
      "com.ibm.jac.msg.CollectorMessages";

   /**
    * Collector specific message catalog
    */
   private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

   // Names of individual methods
   private static final String EXECUTE_METHOD_NAME = "executeV2()";

   /**
    * @return supported operating systems
    */
   public String[] getCompatibleOS()
   {
      return COMPATIBLE_OS;
   }

   /**
    * @return versionnumber of the collector:
    */
   public int getReleaseNumber()
   {
      return RELEASE;
   }

   /**
    * @return detailed description of the collector
    */
   public String getDescription()
   {
      return DESCRIPTION;
   }

   /**
    * @return names of the parameters to the collector
    */
   public Vector getParameters()
   {
      // A new Vector is built on each call, so callers can change it without affecting PARAMETERS.
      Vector returnedVector = new Vector();
      returnedVector.addAll(Arrays.asList(PARAMETERS));
      return returnedVector;
   }

   /**
    * @return names of the tables that will store the data
    */
   public CollectorTable[] getTables()
   {
      CollectorTable[] returnArray;
      // TABLENAME and TABLE_DEFINITION are parallel arrays: entry i of each describes the same
      // table.
      returnArray = new CollectorTable[TABLENAME.length];
      for (int i = 0; i < TABLENAME.length; i++)
      {
         returnArray[i] = new CollectorTable(TABLENAME[i]);
         for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
         {
            returnArray[i].addColumn(TABLE_DEFINITION[i][j]);
         }
      }
      return returnArray;
   }

   /**
    * 
    * Utility routine for parsing date string.
    * 
    * @param sFormat
    *         - the format associated with the date string
    * @param sDate
    *         - the date string to be parsed
    * 
    * @return Date
    *         - the date/time for the input date string, null if failed
    */
   private Date parseDate(String sFormat, String sDate)
   {
      DateFormat dateFormat = new SimpleDateFormat(sFormat);
      Date dateTime = null;

      try
      {
         dateTime = dateFormat.parse(sDate);
      }
      catch (Exception e)
      {
         // The parse failed
      }
      return dateTime;
   }

   /**
    * 
    * Utility routine to try to parse the RUN_DATETIME parameter value.
    * 
    * @param sDate
    *         - the date/time string to be parsed
    * 
    * @return Date
    *         - the date/time for the input date string, null if failed
    */
   private Date getRunDateTime(String sDate)
   {
      final String[] sDateFormats =
      {
         "MM/dd/yyyy HH:mm:ss"
      };
      Date dateTime;

      dateTime = null;

      int i = 0;
      // Formats are tried in order, and the first one that parses wins. SimpleDateFormat is
      // lenient by default, so "02/30/2024 10:00:00" rolls over to March 1, and trailing text
      // after a match is ignored.
      while ((i < sDateFormats.length) && (dateTime == null))
      {
         dateTime = parseDate(sDateFormats[i], sDate);
         i++;
      }

      return dateTime;
   }

   /**
    * Utility to remove any parameters with a null value or empty string.
    * 
    * @param parameters
    *         - the parameters to check
    */
   private void removeNullEmptyValues(Vector parameters)
   {
      // After a removal, i is stepped back so the element that shifted into slot i is also
      // checked. For [null, "a", " "] the result is ["a"]. Non-String values would fail the cast.
      for (int i = 0; i < parameters.size(); i++)
      {
         if ((parameters.elementAt(i) == null)
            || (((String) parameters.elementAt(i)).trim().length() == 0))
         {
            parameters.remove(i);
            i--;
         }
      }
   }

   /**
    * This is the entry point for this collector.
    * 
    * @return the data for the agent
    */
   public Message[] executeV2()
   {
      entry(this, EXECUTE_METHOD_NAME);

      Vector vParameterRunDateTime;
      Vector vParameterNewServer;
      Vector vParameterNewServerPort;
      String sNewServer = null;
      String sNewServerPort = null;
      Integer iNewPort = null;
      Date dateTimeParm = null;

      vParameterRunDateTime = getParameterValues("RUN_DATETIME");
      vParameterNewServer = getParameterValues("NEW_SERVER_HOST");
      vParameterNewServerPort = getParameterValues("NEW_SERVER_PORT");

      // Check the required input parameters

      // check RUN_DATETIME
      removeNullEmptyValues(vParameterRunDateTime);
      // Required: exactly one non-blank RUN_DATETIME value. Blank values were dropped above, so
      // they count as missing.
      if (vParameterRunDateTime.isEmpty())
      {
         exit(this, EXECUTE_METHOD_NAME);
         return new Message[]
         {
            errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG,
               "Required parameter {0} is missing.", new Object[]
               {
                  "RUN_DATETIME"
               })
         };
      }
      if (vParameterRunDateTime.size() > 1)
      {
         exit(this, EXECUTE_METHOD_NAME);
         return new Message[]
         {
            errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
               "Parameter {0} cannot have more than one value.", new Object[]
               {
                  "RUN_DATETIME"
               })
         };
      }
      // The date is read in the JVM default time zone and compared against the local current time.
      dateTimeParm = getRunDateTime((String) vParameterRunDateTime.firstElement());
      if (dateTimeParm == null)
      {
         exit(this, EXECUTE_METHOD_NAME);
         return new Message[]
         {
            errorMessage("HCVHC0009E", COMMON_MESSAGE_CATALOG,
               "Incorrect values for parameter {0} were specified.", new Object[]
               {
                  "RUN_DATETIME"
               })
         };
      }

      // check NEW_SERVER_HOST
      removeNullEmptyValues(vParameterNewServer);
      if (vParameterNewServer.isEmpty())
      {
         exit(this, EXECUTE_METHOD_NAME);
         return new Message[]
         {
            errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG,
               "Required parameter {0} is missing.", new Object[]
               {
                  "NEW_SERVER_HOST"
               })
         };
      }
      if (vParameterNewServer.size() > 1)
      {
         exit(this, EXECUTE_METHOD_NAME);
         return new Message[]
         {
            errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
               "Parameter {0} cannot have more than one value.", new Object[]
               {
                  "NEW_SERVER_HOST"
               })
         };
      }
      sNewServer = (String) vParameterNewServer.firstElement();

      // Check the optional input parameters

      // check NEW_SERVER_PORT
      removeNullEmptyValues(vParameterNewServerPort);
      // NEW_SERVER_PORT is optional. If absent, only the host is changed.
      if (!vParameterNewServerPort.isEmpty())
      {
         if (vParameterNewServerPort.size() > 1)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
                  "Parameter {0} cannot have more than one value.", new Object[]
                  {
                     "NEW_SERVER_PORT"
                  })
            };
         } // endif more than one value
         sNewServerPort = (String) vParameterNewServerPort.firstElement();

         try
         {
            // Any int is accepted here, including 0 or negative values. Surrounding blanks are
            // trimmed first.
            iNewPort = new Integer(sNewServerPort.trim());
         }
         catch (NumberFormatException nfe)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVHC0009E", COMMON_MESSAGE_CATALOG,
                  "Incorrect values for parameter {0} were specified.", new Object[]
                  {
                     "NEW_SERVER_PORT"
                  })
            };
         }
      }
      // Fill in the table definitions
      final CollectorTable ctCollectorsTables[] = getTables();
      Vector vcColumns[] = new Vector[TABLENAME.length];

      // Create variable for data:
      Message data[] = new Message[TABLENAME.length];

      // One Message per table. The first element of each data vector is the array of column names,
      // and rows follow it.
      for (int i = 0; i < TABLENAME.length; i++)
      {
         data[i] = new Message(TABLENAME[i]);
      }

      // And now, set the values of the collector:
      for (int i = 0; i < TABLENAME.length; i++)
      {
         vcColumns[i] = ctCollectorsTables[i].getColumns();
         final String[] sColumnNames = new String[vcColumns[i].size()];

         for (int j = 0; j < vcColumns[i].size(); j++)
         {
            sColumnNames[j] =
               ((CollectorTable.Column) (vcColumns[i].elementAt(j))).getName();
         }
         // Set the array of column names for the table as the first element
         // in the data Vector:
         data[i].getDataVector().addElement(sColumnNames);
      }

      File fNewPrefFile;
      File fPrefFile;
      try
      {
         String sTempBuffer;

         Vector vFileLines;
         // Both names are relative, so they resolve against the process working directory, which
         // must be the client directory.
         fPrefFile = new File("client.pref");
         fNewPrefFile = new File("client.pref.new");
         if (fPrefFile.exists())
         {
            BufferedReader readFile = null;
            try
            {
               readFile = new BufferedReader(new FileReader(fPrefFile));
            }
            catch (Exception e)
            {
               exit(this, EXECUTE_METHOD_NAME);
               return new Message[]
               {
                  errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG,
                     "An error occurred opening the file {0}.", new Object[]
                     {
                        fPrefFile.getName()
                     })
               };
            }

            // Un-tab and save the lines for this file from the pref file
            vFileLines = new Vector();
            try
            {
               sTempBuffer = readFile.readLine();
               while (sTempBuffer != null)
               {
                  // trim out tabs/spaces
                  vFileLines.addElement(sTempBuffer.trim());
                  sTempBuffer = readFile.readLine();
               }
            }
            catch (Exception e)
            {
               exit(this, EXECUTE_METHOD_NAME);
               return new Message[]
               {
                  errorMessage("HCVHC0002E", COMMON_MESSAGE_CATALOG,
                     "An error occurred reading the file {0}.", new Object[]
                     {
                        fPrefFile.getName()
                     })
               };
            }
            finally
            {
               try
               {
                  if (readFile != null)
                     readFile.close();
               }
               catch (Exception e)
               {
               }
            }
         }
         else
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVHC0003E", COMMON_MESSAGE_CATALOG,
                  "File {0} does not exist.", new Object[]
                  {
                     fPrefFile.getName()
                  })
            };

         }

         // default values
         Object[] rowData = new Object[vcColumns[0].size()];
         boolean bChanged = false;
         boolean bFoundServerBlock = false;
         boolean bFoundServerHost = false;
         boolean bFoundServerPort = false;
         int i = 0;

         // Search for the required attributes.
         while ((i < vFileLines.size()) && (!bFoundServerHost || !bFoundServerPort))
         {
            // Matching uses a lowercased copy, so "[Server]" and "SERVER=" match. The old host
            // stored from this copy is therefore lowercase, and it is compared to the new host
            // ignoring case.
            String temp = ((String) vFileLines.elementAt(i)).toLowerCase();

            // Skip empty lines.
            if (temp.length() != 0)
            {
               // look for server section block like [server]
               // but exclude section block like [server.port]
               if (!bFoundServerBlock)
               {
                  // The line was trimmed when read, so only a line that is exactly "[server]" in
                  // any case starts the block. "[server.port]" or "[server] x" do not.
                  if (temp.startsWith(SECTION_START_CHAR)
                     && temp.equals(SERVER_BLOCK))
                  {
                     bFoundServerBlock = true;
                  }
               }
               // look for server.port key=value
               else if (temp.startsWith(PORT_KEY))
               {
                  bFoundServerPort = true;
                  int iEqual = temp.indexOf('=');
                  if (iEqual != -1)
                  {
                     // Anything after the first '=' is taken as the value, so "server.port = 1950"
                     // gives 1950.
                     String sOldPort = temp.substring(iEqual + 1).trim();
                     try
                     {
                        // An unparsable old port leaves the column null. A null old port then
                        // always counts as a change when a new port is given.
                        rowData[ServerData.OLD_SERVER_PORT] = new Integer(sOldPort);
                     }
                     catch (NumberFormatException nfe)
                     {
                     }
                  }

                  // If NEW_SERVER_PORT is not empty
                  if (iNewPort != null)
                  {
                     // Check if there really was a change.
                     if ((rowData[ServerData.OLD_SERVER_PORT] == null)
                        || (((Integer) rowData[ServerData.OLD_SERVER_PORT]).compareTo(iNewPort) != 0))
                     {
                        bChanged = true;
                     }

                     // Update.
                     String tempServerPort = PORT_KEY + "=" + iNewPort.toString();
                     // The rewritten line is normalised to "key=value" with no spaces around '='.
                     vFileLines.setElementAt(tempServerPort, i);
                     rowData[ServerData.NEW_SERVER_PORT] = iNewPort;
                  }
               }
               // look for server=value, server.port must be checked before
               // server
               else if (temp.startsWith(SERVER_KEY))
               {
                  bFoundServerHost = true;

                  int iEqual = temp.indexOf('=');
                  // A "server" line without '=' leaves the old host null, which always counts as a
                  // change.
                  if (iEqual != -1)
                  {
                     rowData[ServerData.OLD_SERVER_HOST] = temp.substring(iEqual + 1).trim();
                  }

                  // Check if there really was a change.
                  if ((rowData[ServerData.OLD_SERVER_HOST] == null)
                     || !((String) rowData[ServerData.OLD_SERVER_HOST]).equalsIgnoreCase(sNewServer))
                  {
                     bChanged = true;
                  }
                  // Update.
                  String tempServer = SERVER_KEY + "=" + sNewServer;
                  // The host line is rewritten even when only the port differs. The value is
                  // written with the case the parameter was given in.
                  vFileLines.setElementAt(tempServer, i);
                  rowData[ServerData.NEW_SERVER_HOST] = sNewServer;
               }
            }
            i++;
         }

         if (!bFoundServerBlock)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0026E", COLLECTOR_MESSAGE_CATALOG,
                  "File client.pref does not contain required server section.")
            };
         }

         if (!bFoundServerHost)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0027E", COLLECTOR_MESSAGE_CATALOG,
                  "Required key {0} is missing in client.pref file.", new Object[]
                  {
                     SERVER_KEY
                  })
            };
         }

         if (!bFoundServerPort)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0027E", COLLECTOR_MESSAGE_CATALOG,
                  "Required key {0} is missing in client.pref file.", new Object[]
                  {
                     PORT_KEY
                  })
            };
         }

         // Nothing to update if the values already match the pref file.
         if (bChanged == false)
         {
            logMessage("HCVNA0025W", COLLECTOR_MESSAGE_CATALOG,
               "No updates were required because the input parameter values of NEW_SERVER_HOST and NEW_SERVER_PORT match the client.pref values.");
            exit(this, EXECUTE_METHOD_NAME);
            return data;
         }

         // If it is not yet time to make the update, return.
         Date dateTimeNow = new Date();
         // Before RUN_DATETIME the planned old/new values are reported with a null UPDATE_TIME and
         // nothing is written. A later run performs the update once the time has passed.
         if (dateTimeNow.before(dateTimeParm))
         {
            // Set the first table row.
            data[0].getDataVector().addElement(rowData);
            exit(this, EXECUTE_METHOD_NAME);
            return data;
         }

         // A leftover client.pref.new from an earlier run is removed so the new content starts
         // from an empty file.
         if (fNewPrefFile.exists())
         {
            try
            {
               fNewPrefFile.delete();
            }
            catch (Exception e)
            {
               exit(this, EXECUTE_METHOD_NAME);
               return new Message[]
               {
                  errorMessage("HCVNA0020E", COLLECTOR_MESSAGE_CATALOG,
                     "An error occurred attempting to delete the file: {0}.",
                     new Object[]
                     {
                        fNewPrefFile.getName()
                     })
               };
            }
         }

         PrintWriter pwWriteFile;
         try
         {
            // FileWriter uses the platform default encoding and line separator, so the rewritten
            // file uses this system's line endings.
            pwWriteFile = new PrintWriter(new FileWriter(fNewPrefFile));
         }
         catch (Exception w)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0022E", COLLECTOR_MESSAGE_CATALOG,
                  "An error occurred attempting to create a temporary preferences file.")
            };
         }

         try
         {
            // Write out the new client.pref.new file.
            for (int j = 0; j < vFileLines.size(); j++)
            {
               pwWriteFile.println(vFileLines.elementAt(j));
            }
            pwWriteFile.flush();
            // PrintWriter hides write errors; checkError() reports them.
            if (pwWriteFile.checkError())
               throw new IOException();
         }
         catch (Exception w)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0024E", COLLECTOR_MESSAGE_CATALOG,
                  "An error occurred writing to the file: {0}.", new Object[]
                  {
                     fNewPrefFile.getName()
                  })
            };
         }
         finally
         {
            try
            {
               if (pwWriteFile != null)
                  pwWriteFile.close();
            }
            catch (Exception w)
            {
            }
         }

         // Next delete the old client.pref file.
         if (fPrefFile.delete() == false)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0020E", COLLECTOR_MESSAGE_CATALOG,
                  "An error occurred attempting to delete the file: {0}.",
                  new Object[]
                  {
                     fPrefFile.getName()
                  })
            };
         }
         // Finally, rename the client.pref.new file to client.pref.
         if (fNewPrefFile.renameTo(fPrefFile) == false)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0021E", COLLECTOR_MESSAGE_CATALOG,
                  "An error occurred attempting to rename the temporary file, client.pref.new, to client.pref.")
            };

         }
         // Create the file shutdown to bring down the client, as it will
         // restart itself.
         File fShutdownFile = new File("shutdown");
         try
         {
            fShutdownFile.createNewFile();
         }
         catch (Exception shutdownExc)
         {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[]
            {
               errorMessage("HCVNA0023E", COLLECTOR_MESSAGE_CATALOG,
                  "An error occurred creating the shutdown file while attempting to restart the client.")
            };
         }
         // Set the last column of the data returned to be the
         // value of the current time to indicate a successful update:
         Date dateTime = new Date();
         // UPDATE_TIME is set only on this path, so a non-null value marks a completed rewrite.
         rowData[ServerData.UPDATE_TIME] =
            new Timestamp(dateTime.getTime());

         // Set the first table row.
         data[0].getDataVector().addElement(rowData);
      }
      catch (final Exception e)
      {
         // Any unexpected exception, including a failed cast of a parameter value, ends the run
         // with a generic error naming the exception class.
         stackTrace(e, this, EXECUTE_METHOD_NAME);
         exit(this, EXECUTE_METHOD_NAME);
         return new Message[]
         {
            errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
               "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
               new Object[]
               {
                  COLLECTOR_NAME, EXECUTE_METHOD_NAME,
                  e.getClass().getName()
               })
         };
      }
      exit(this, EXECUTE_METHOD_NAME);
      return data;
   }
   // end V2 method

   /**
    * This class contains an int reference to each field in the
    * ANY_REPOINT_CLIENT_V1 table.
    */
   static class ServerData
   {
      /** Old Server Host */
      static final int OLD_SERVER_HOST = 0;
      /** Old Server Port */
      static final int OLD_SERVER_PORT = 1;
      /** New Server Host */
      static final int NEW_SERVER_HOST = 2;
      /** New Server Port */
      static final int NEW_SERVER_PORT = 3;
      /** Update Timestamp */
      static final int UPDATE_TIME = 4;
   }

}
