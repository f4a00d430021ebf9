/*
 * Supplies the text for the repoint collector's own messages as a ListResourceBundle, which the
 * collector finds under its class name followed by "Messages". Each entry pairs a key string with
 * its text, and each error or warning text begins with its own key, so a rendered message such as
 * "HCVNA0027E Required key server is missing in client.pref file." carries its code. Placeholders
 * like {0} are filled from the argument array the collector passes with the key.
 */
package any.any;

import java.util.ListResourceBundle;

/**
 * Provides the message strings for the RepointClientV1 collector.
 */
public class RepointClientV1Messages extends ListResourceBundle
{
  private static final String COPYRIGHT =
    "Examplesoft Confidential OCO Source Materials 5724-F82 (C) Copyright Examplesoft 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
  /**
   * Name of the class
   */
  public static final String CLASS_NAME =
    "any.any.RepointClientV1Messages";
  
  /**
   * Key for the collector's description, whose text mirrors the description the collector reports
   * about itself.
   */
  public static final String description = "description";

  /**
   * Each key constant holds its own name, so the literal codes the collector passes, such as
   * "HCVNA0020E", match these entries.
   */
  public static final String HCVNA0020E        = "HCVNA0020E";
  public static final String HCVNA0021E        = "HCVNA0021E";
  public static final String HCVNA0022E        = "HCVNA0022E";
  public static final String HCVNA0023E        = "HCVNA0023E";
  public static final String HCVNA0024E        = "HCVNA0024E";
  public static final String HCVNA0025W        = "HCVNA0025W";
  public static final String HCVNA0026E        = "HCVNA0026E";
  public static final String HCVNA0027E        = "HCVNA0027E";
  
  /**
   * Returns the contents of this resource bundle.
   * 
   * @return The contents of this resource.
   */
  public Object[][] getContents()
  {
    // Hands back the shared static array itself; ListResourceBundle builds its key lookup from it.
    return contents_;
  }

  /**
   * This defines the list which maps keys to values.
   */
  private static final Object[][] contents_ = {
    {
      description,
      "Description: Permits a Tivoli Security Compliance Manager user to redirect clients to a different server. Useful when retiring a server or changing the host name or IP address of a server."
        + "\n"
        + "Default parameter: NEW_SERVER_HOST: None NEW_SERVER_PORT: None RUN_DATETIME: None" },
       {HCVNA0020E,
        HCVNA0020E +" An error occurred attempting to delete the file: {0}."},
       {HCVNA0021E,
        HCVNA0021E + " An error occurred attempting to rename the temporary file, client.pref.new, to client.pref."},
       {HCVNA0022E,
        HCVNA0022E + " An error occurred attempting to create a temporary preferences file."},
       {HCVNA0023E,
        HCVNA0023E + " An error occurred creating the shutdown file while attempting to restart the client."},
       {HCVNA0024E,
        HCVNA0024E + " An error occurred writing to the file: {0}."},
       {HCVNA0025W,
        HCVNA0025W + " No updates were required because the input parameter values of NEW_SERVER_HOST and NEW_SERVER_PORT match the client.pref values."},
       {HCVNA0026E,
        HCVNA0026E + " File client.pref does not contain required server section."},
       {HCVNA0027E,
        HCVNA0027E + " Required key {0} is missing in client.pref file."}
  };
}
