/*
 * Stand-in for the host's collector API: a message a collector returns, written from what the
 * collectors in this project call. It is not the host itself.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * A message returned by a collector: either data for a table, whose data Vector holds the array
 * of column names and then one array per row, or an error with its id and text.
 */
public class Message
{
   /**
    * The table the data is for, null for an error.
    */
   private final String tableName;

   /**
    * The column names and the rows.
    */
   private final Vector dataVector = new Vector();

   /**
    * The error id, null for data.
    */
   private final String id;

   /**
    * The error text, null for data.
    */
   private final String text;

   /**
    * Creates a data message.
    * 
    * @param tableName
    *         - the table the data is for
    */
   public Message(String tableName)
   {
      this.tableName = tableName;
      this.id = null;
      this.text = null;
   }

   /**
    * Creates an error message.
    * 
    * @param id
    *         - the message id
    * @param text
    *         - the message text
    */
   public Message(String id, String text)
   {
      this.tableName = null;
      this.id = id;
      this.text = text;
   }

   /**
    * @return the table the data is for, null for an error
    */
   public String getTableName()
   {
      return tableName;
   }

   /**
    * @return the column names followed by the rows
    */
   public Vector getDataVector()
   {
      return dataVector;
   }

   /**
    * @return the error id, null for data
    */
   public String getId()
   {
      return id;
   }

   /**
    * @return the error text, null for data
    */
   public String getText()
   {
      return text;
   }
}
