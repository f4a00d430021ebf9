/*
 * Stand-in for the compliance client's part, and no more: it loads a collector by class name in
 * the client directory (the working directory), hands it parameters and runs it once.
 */
package com.ibm.jac;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Vector;

/**
 * Runs a collector as the client does and prints what the client reads from it.
 * <br>
 * Arguments: the collector's class name, then NAME=VALUE pairs. A repeated NAME gives several
 * values, NAME= an empty one.
 */
public class CollectorRunner
{
   /**
    * @param args
    *         - the collector's class name, then NAME=VALUE pairs
    * @throws Exception
    *         - when the collector can't be loaded
    */
   public static void main(String[] args) throws Exception
   {
      if (args.length == 0)
      {
         System.err.println("Usage: CollectorRunner COLLECTOR_CLASS [NAME=VALUE ...]");
         System.exit(2);
      }
      CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor()
         .newInstance();
      for (int i = 1; i < args.length; i++)
      {
         int iEqual = args[i].indexOf('=');
         if (iEqual == -1)
         {
            System.err.println("Not a NAME=VALUE pair: " + args[i]);
            System.exit(2);
         }
         collector.addParameterValue(args[i].substring(0, iEqual), args[i].substring(iEqual + 1));
      }

      System.out.println("Release: " + collector.getReleaseNumber());
      System.out.println(collector.getDescription());
      System.out.println("Compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
      System.out.println("Parameters: " + collector.getParameters());
      CollectorV2.CollectorTable[] tables = collector.getTables();
      for (int i = 0; i < tables.length; i++)
      {
         System.out.println("Table " + tables[i].getName());
         Vector columns = tables[i].getColumns();
         for (int j = 0; j < columns.size(); j++)
         {
            CollectorV2.CollectorTable.Column column =
               (CollectorV2.CollectorTable.Column) columns.elementAt(j);
            System.out.println("   " + column.getName() + " "
               + JDBCType.valueOf(column.getSqlType()).getName() + "(" + column.getSize() + ")");
         }
      }

      Message[] messages = collector.executeV2();
      for (int i = 0; i < messages.length; i++)
      {
         if (messages[i].getId() != null)
         {
            System.out.println("Error " + messages[i].getId() + ": " + messages[i].getText());
            continue;
         }
         System.out.println("Data for " + messages[i].getTableName() + ":");
         Vector data = messages[i].getDataVector();
         for (int j = 0; j < data.size(); j++)
         {
            System.out.println("   " + Arrays.toString((Object[]) data.elementAt(j)));
         }
      }
   }
}
