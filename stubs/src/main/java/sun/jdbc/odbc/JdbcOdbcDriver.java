/*
 * Versions, compliance, logger and property info come from the H2 driver it hands calls to, not
 * from an ODBC bridge.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC-ODBC bridge, which Java no longer ships: it opens jdbc:odbc:NAME as the
 * in-memory H2 database NAME and hands every call on to H2's own driver.
 */
public class JdbcOdbcDriver
  implements Driver
{
  private static final String PREFIX = "jdbc:odbc:";

  private final Driver h2Driver = new org.h2.Driver();

  private static String toH2Url(String url)
  {
    return "jdbc:h2:mem:" + url.substring(PREFIX.length());
  }

  public Connection connect(String url, Properties info)
    throws SQLException
  {
    Connection ret = null;
    if (acceptsURL(url))
    {
      ret = this.h2Driver.connect(toH2Url(url), info);
    }
    return ret;
  }

  public boolean acceptsURL(String url)
    throws SQLException
  {
    return url.startsWith(PREFIX) && this.h2Driver.acceptsURL(toH2Url(url));
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws SQLException
  {
    return this.h2Driver.getPropertyInfo(toH2Url(url), info);
  }

  public int getMajorVersion()
  {
    return this.h2Driver.getMajorVersion();
  }

  public int getMinorVersion()
  {
    return this.h2Driver.getMinorVersion();
  }

  public boolean jdbcCompliant()
  {
    return this.h2Driver.jdbcCompliant();
  }

  public Logger getParentLogger()
    throws SQLFeatureNotSupportedException
  {
    return this.h2Driver.getParentLogger();
  }
}
