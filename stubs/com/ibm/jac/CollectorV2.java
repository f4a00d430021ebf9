/*
 * Stand-in for the host's collector API: the compliance client's base class for collectors,
 * written from what the collectors in this project call. It is not the host itself.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class through which the host drives every collector: it reads what the collector
 * describes of itself, hands it the parameters and calls executeV2().
 */
public abstract class CollectorV2
{
   /**
    * The values handed in by the host, a Vector of Strings for each parameter name.
    */
   private final Hashtable parameterValues = new Hashtable();

   /**
    * @return operating systems on which the collector can run
    */
   public abstract String[] getCompatibleOS();

   /**
    * @return release number of the collector
    */
   public abstract int getReleaseNumber();

   /**
    * @return description of the collector
    */
   public abstract String getDescription();

   /**
    * @return names of the parameters the collector accepts
    */
   public abstract Vector getParameters();

   /**
    * @return the tables that the collector fills
    */
   public abstract CollectorTable[] getTables();

   /**
    * Runs the collector.
    * 
    * @return data messages, one per table, or error messages
    */
   public abstract Message[] executeV2();

   /**
    * Hands in one value of a parameter. A name given several times gets several values.
    * 
    * @param name
    *         - the parameter name
    * @param value
    *         - the value, possibly empty
    */
   public void addParameterValue(String name, String value)
   {
      Vector values = (Vector) parameterValues.get(name);
      if (values == null)
      {
         values = new Vector();
         parameterValues.put(name, values);
      }
      values.addElement(value);
   }

   /**
    * @param name
    *         - the parameter name
    * @return a new Vector of the values handed in for the parameter, empty when there are none
    */
   protected Vector getParameterValues(String name)
   {
      Vector values = (Vector) parameterValues.get(name);
      return (values == null) ? new Vector() : new Vector(values);
   }

   /**
    * Builds an error message without arguments.
    * 
    * @param id
    *         - the message id, also its key in the catalog
    * @param catalog
    *         - the name of the ResourceBundle holding the text
    * @param defaultText
    *         - the text used when the catalog or the key is missing
    * @return the error message
    */
   protected Message errorMessage(String id, String catalog, String defaultText)
   {
      return errorMessage(id, catalog, defaultText, null);
   }

   /**
    * Builds an error message whose text has {0}-style arguments filled in.
    * 
    * @param id
    *         - the message id, also its key in the catalog
    * @param catalog
    *         - the name of the ResourceBundle holding the text
    * @param defaultText
    *         - the text used when the catalog or the key is missing
    * @param args
    *         - the arguments for the text, or null
    * @return the error message
    */
   protected Message errorMessage(String id, String catalog, String defaultText, Object[] args)
   {
      return new Message(id, resolveText(id, catalog, defaultText, args));
   }

   /**
    * Writes a message to the host's log, standard error.
    * 
    * @param id
    *         - the message id, also its key in the catalog
    * @param catalog
    *         - the name of the ResourceBundle holding the text
    * @param defaultText
    *         - the text used when the catalog or the key is missing
    */
   protected void logMessage(String id, String catalog, String defaultText)
   {
      System.err.println(resolveText(id, catalog, defaultText, null));
   }

   /**
    * Writes a trace line for entering a method.
    * 
    * @param caller
    *         - the object whose method is entered
    * @param method
    *         - the method name
    */
   protected void entry(Object caller, String method)
   {
      System.err.println("ENTRY " + caller.getClass().getName() + "." + method);
   }

   /**
    * Writes a trace line for leaving a method.
    * 
    * @param caller
    *         - the object whose method is left
    * @param method
    *         - the method name
    */
   protected void exit(Object caller, String method)
   {
      System.err.println("EXIT " + caller.getClass().getName() + "." + method);
   }

   /**
    * Writes the stack trace of an exception caught in a method.
    * 
    * @param e
    *         - the exception
    * @param caller
    *         - the object whose method caught it
    * @param method
    *         - the method name
    */
   protected void stackTrace(Throwable e, Object caller, String method)
   {
      System.err.println("EXCEPTION in " + caller.getClass().getName() + "." + method);
      e.printStackTrace();
   }

   /**
    * Reads a message text from its catalog and fills in its arguments.
    * 
    * @param id
    *         - the key in the catalog
    * @param catalog
    *         - the name of the ResourceBundle
    * @param defaultText
    *         - the text used when the catalog or the key is missing
    * @param args
    *         - the arguments for the text, or null
    * @return the text
    */
   private String resolveText(String id, String catalog, String defaultText, Object[] args)
   {
      String text;
      try
      {
         text = ResourceBundle.getBundle(catalog, Locale.getDefault(), getClass().getClassLoader())
            .getString(id);
      }
      catch (MissingResourceException e)
      {
         text = defaultText;
      }
      return (args == null) ? text : MessageFormat.format(text, args);
   }

   /**
    * A table that a collector fills: its name and its columns in order.
    */
   public static class CollectorTable
   {
      /**
       * The table name.
       */
      private final String name;

      /**
       * The columns, in the order they were added.
       */
      private final Vector columns = new Vector();

      /**
       * @param name
       *         - the table name
       */
      public CollectorTable(String name)
      {
         this.name = name;
      }

      /**
       * @return the table name
       */
      public String getName()
      {
         return name;
      }

      /**
       * @param column
       *         - the column to add after the others
       */
      public void addColumn(Column column)
      {
         columns.addElement(column);
      }

      /**
       * @return the columns in the order they were added
       */
      public Vector getColumns()
      {
         return columns;
      }

      /**
       * A column of a table: its name, java.sql.Types type and size.
       */
      public static class Column
      {
         /**
          * The column name.
          */
         private final String name;

         /**
          * The SQL type, one of java.sql.Types.
          */
         private final int sqlType;

         /**
          * The size, 0 where the type has none.
          */
         private final int size;

         /**
          * @param name
          *         - the column name
          * @param sqlType
          *         - the SQL type, one of java.sql.Types
          * @param size
          *         - the size, 0 where the type has none
          */
         public Column(String name, int sqlType, int size)
         {
            this.name = name;
            this.sqlType = sqlType;
            this.size = size;
         }

         /**
          * @return the column name
          */
         public String getName()
         {
            return name;
         }

         /**
          * @return the SQL type, one of java.sql.Types
          */
         public int getSqlType()
         {
            return sqlType;
         }

         /**
          * @return the size, 0 where the type has none
          */
         public int getSize()
         {
            return size;
         }
      }
   }
}
