/*
 * Checks that Messages gives a known key's bundle text and an unknown key wrapped in exclamation
 * marks.
 */
package com.torrimex.jdbc.odbc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest
{
  @Test
  public void givesTheBundlesTextOrTheMarkedKey()
  {
    assertEquals("Unable to register the JDBC-ODBC driver wrapper: the ODBC bridge could not be loaded.", Messages.getString("JdbcOdbcDriverWrapper.0"));
    assertEquals("!X!", Messages.getString("X"));
  }
}
