/*
 * Looks up message text by key from one resource bundle loaded at class initialisation.
 */
package com.torrimex.jdbc.odbc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.torrimex.jdbc.odbc.messages";

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key yields the key between exclamation marks, e.g. !JdbcOdbcDriverWrapper.0!,
      // instead of throwing.
      return '!' + key + '!';
    }
  }
}
