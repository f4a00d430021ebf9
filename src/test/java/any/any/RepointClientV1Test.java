package any.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests of RepointClientV1 as the host drives it. They run in the working directory that
 * surefire sets, which stands for the client directory.
 */
public class RepointClientV1Test
{
   /**
    * A client.pref pointing at oldhost:1950, with lines around the server section.
    */
   private static final String PREF =
      "# client settings\n[server]\nServer=OldHost\nserver.port=1950\n[client]\nclient.port=1951\n";

   /**
    * A RUN_DATETIME that has passed.
    */
   private static final String PAST = "RUN_DATETIME=01/01/2000 00:00:00";

   /**
    * A RUN_DATETIME that has not come yet.
    */
   private static final String FUTURE = "RUN_DATETIME=01/01/2999 00:00:00";

   /**
    * The client.pref file in the working directory.
    */
   private final File prefFile = new File("client.pref");

   /**
    * The shutdown file in the working directory.
    */
   private final File shutdownFile = new File("shutdown");

   /**
    * Clears what an earlier test left in the working directory.
    */
   @Before
   public void clearClientDirectory()
   {
      prefFile.delete();
      shutdownFile.delete();
      new File("client.pref.new").delete();
   }

   /**
    * Writes client.pref.
    * 
    * @param content
    *         - the file's content
    * @throws Exception
    *         - when it can't be written
    */
   private void writePref(String content) throws Exception
   {
      Files.write(prefFile.toPath(), content.getBytes("UTF-8"));
   }

   /**
    * @return the lines of client.pref
    * @throws Exception
    *         - when it can't be read
    */
   private Vector readPref() throws Exception
   {
      return new Vector(Files.readAllLines(prefFile.toPath()));
   }

   /**
    * Runs the collector as the host does.
    * 
    * @param pairs
    *         - NAME=VALUE parameters
    * @return the messages the collector returns
    */
   private Message[] run(String... pairs)
   {
      CollectorV2 collector = new RepointClientV1();
      for (int i = 0; i < pairs.length; i++)
      {
         int iEqual = pairs[i].indexOf('=');
         collector.addParameterValue(pairs[i].substring(0, iEqual), pairs[i].substring(iEqual + 1));
      }
      return collector.executeV2();
   }

   /**
    * Runs the collector and checks that it returns one error with the given id.
    * 
    * @param id
    *         - the expected message id
    * @param pairs
    *         - NAME=VALUE parameters
    * @return the error message
    */
   private Message runForError(String id, String... pairs)
   {
      Message[] messages = run(pairs);
      assertEquals(1, messages.length);
      assertEquals(id, messages[0].getId());
      return messages[0];
   }

   /**
    * Registration: the table with its columns in ServerData order, and the parameter names.
    */
   @Test
   public void describesTableAndParameters()
   {
      CollectorV2.CollectorTable[] tables = new RepointClientV1().getTables();
      assertEquals(1, tables.length);
      assertEquals("ANY_REPOINT_CLIENT_V1", tables[0].getName());
      Vector columns = tables[0].getColumns();
      String[] expected =
      {
         "OLD_SERVER_HOST", "OLD_SERVER_PORT", "NEW_SERVER_HOST", "NEW_SERVER_PORT", "UPDATE_TIME"
      };
      assertEquals(expected.length, columns.size());
      for (int i = 0; i < expected.length; i++)
      {
         assertEquals(expected[i], ((CollectorV2.CollectorTable.Column) columns.elementAt(i)).getName());
      }
      assertEquals(Arrays.asList("NEW_SERVER_HOST", "NEW_SERVER_PORT", "RUN_DATETIME"),
         new RepointClientV1().getParameters());
   }

   /**
    * Once RUN_DATETIME has passed, client.pref is rewritten and the client is told to restart.
    * 
    * @throws Exception
    *         - on a file error
    */
   @Test
   public void repointsWhenTimeHasCome() throws Exception
   {
      writePref(PREF);
      Message[] messages = run("NEW_SERVER_HOST=NewHost", "NEW_SERVER_PORT=1960", PAST);

      assertEquals(1, messages.length);
      Vector data = messages[0].getDataVector();
      assertEquals(2, data.size());
      Object[] row = (Object[]) data.elementAt(1);
      assertEquals("oldhost", row[0]);
      assertEquals(Integer.valueOf(1950), row[1]);
      assertEquals("NewHost", row[2]);
      assertEquals(Integer.valueOf(1960), row[3]);
      assertNotNull(row[4]);
      assertEquals(Arrays.asList("# client settings", "[server]", "server=NewHost", "server.port=1960",
         "[client]", "client.port=1951"), readPref());
      assertTrue(shutdownFile.exists());
      assertFalse(new File("client.pref.new").exists());
   }

   /**
    * When the disk takes no more of client.pref.new (here a 1 KB file size limit), the run ends
    * with an error and client.pref stays whole.
    * 
    * @throws Exception
    *         - on a file or process error
    */
   @Test
   public void keepsClientPrefWhenWriteFails() throws Exception
   {
      StringBuilder content = new StringBuilder(PREF);
      for (int i = 0; i < 50; i++)
      {
         content.append("# a comment line that makes client.pref longer than the limit\n");
      }
      writePref(content.toString());
      Process process = new ProcessBuilder("bash", "-c", "ulimit -f 1 && exec \"$0\" -XX:-UsePerfData -cp \"$1\" "
         + "com.ibm.jac.CollectorRunner any.any.RepointClientV1 NEW_SERVER_HOST=newhost \"$2\"",
         System.getProperty("java.home") + "/bin/java", System.getProperty("java.class.path"), PAST)
         .redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
      process.waitFor();

      assertTrue(output, output.contains("Error HCVNA0024E"));
      assertEquals(content.toString(), new String(Files.readAllBytes(prefFile.toPath()), "UTF-8"));
      assertFalse(shutdownFile.exists());
   }

   /**
    * Before RUN_DATETIME, the planned change is reported and nothing is written.
    * 
    * @throws Exception
    *         - on a file error
    */
   @Test
   public void reportsPlannedChangeBeforeTime() throws Exception
   {
      writePref(PREF);
      Message[] messages = run("NEW_SERVER_HOST=newhost", "NEW_SERVER_PORT=1960", FUTURE);

      Object[] row = (Object[]) messages[0].getDataVector().elementAt(1);
      assertArrayEquals(new Object[] {"oldhost", 1950, "newhost", 1960, null}, row);
      assertEquals(PREF, new String(Files.readAllBytes(prefFile.toPath()), "UTF-8"));
      assertFalse(shutdownFile.exists());
   }

   /**
    * The same host, in another case, and the same port: no row, and client.pref untouched.
    * 
    * @throws Exception
    *         - on a file error
    */
   @Test
   public void changesNothingWhenServerIsTheSame() throws Exception
   {
      writePref(PREF);
      Message[] messages = run("NEW_SERVER_HOST=OLDHOST", "NEW_SERVER_PORT=1950", PAST);

      assertEquals(1, messages.length);
      assertEquals(1, messages[0].getDataVector().size());
      assertEquals(PREF, new String(Files.readAllBytes(prefFile.toPath()), "UTF-8"));
      assertFalse(shutdownFile.exists());
   }

   /**
    * Without NEW_SERVER_PORT only the host changes, and the server.port line is kept.
    * 
    * @throws Exception
    *         - on a file error
    */
   @Test
   public void changesHostAloneWithoutNewPort() throws Exception
   {
      writePref(PREF);
      Message[] messages = run("NEW_SERVER_HOST=newhost", "NEW_SERVER_PORT=", PAST);

      Object[] row = (Object[]) messages[0].getDataVector().elementAt(1);
      assertEquals(Integer.valueOf(1950), row[1]);
      assertNull(row[3]);
      Vector lines = readPref();
      assertEquals("server=newhost", lines.elementAt(2));
      assertEquals("server.port=1950", lines.elementAt(3));
      assertTrue(shutdownFile.exists());
   }

   /**
    * A missing, a doubled and an unparsable parameter value each end the run with an error.
    * 
    * @throws Exception
    *         - on a file error
    */
   @Test
   public void rejectsBadParameters() throws Exception
   {
      writePref(PREF);
      assertEquals("Required parameter RUN_DATETIME is missing.",
         runForError("HCVHC0008E", "NEW_SERVER_HOST=newhost", "RUN_DATETIME= ").getText());
      runForError("HCVHC0008E", PAST);
      runForError("HCVHC0010E", "NEW_SERVER_HOST=a", "NEW_SERVER_HOST=b", PAST);
      runForError("HCVHC0010E", "NEW_SERVER_HOST=a", "NEW_SERVER_PORT=1", "NEW_SERVER_PORT=2", PAST);
      runForError("HCVHC0009E", "NEW_SERVER_HOST=newhost", "RUN_DATETIME=tomorrow");
      runForError("HCVHC0009E", "NEW_SERVER_HOST=newhost", "NEW_SERVER_PORT=port", PAST);
      assertEquals(PREF, new String(Files.readAllBytes(prefFile.toPath()), "UTF-8"));
   }

   /**
    * A missing client.pref, server section or key ends the run with an error, whose text comes
    * from the collector's own catalog where it has one.
    * 
    * @throws Exception
    *         - on a file error
    */
   @Test
   public void rejectsIncompleteClientPref() throws Exception
   {
      runForError("HCVHC0003E", "NEW_SERVER_HOST=newhost", PAST);

      writePref("[client]\nserver=oldhost\nserver.port=1950\n");
      assertEquals("HCVNA0026E File client.pref does not contain required server section.",
         runForError("HCVNA0026E", "NEW_SERVER_HOST=newhost", PAST).getText());

      writePref("[server]\nserver=oldhost\n");
      assertEquals("HCVNA0027E Required key server.port is missing in client.pref file.",
         runForError("HCVNA0027E", "NEW_SERVER_HOST=newhost", PAST).getText());
      assertFalse(shutdownFile.exists());
   }
}
