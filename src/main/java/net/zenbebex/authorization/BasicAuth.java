package net.zenbebex.authorization;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Credentials stay in memory and in toString output as given.
 */
public class BasicAuth implements Authorization {
  private final String user;
  private final String pass;
  
  public static final String SCHEME = "Basic ";
  
  public BasicAuth(String user, String pass) {
    this.user = user;
    this.pass = pass;
  }
  
  @Override
  public String caller() { return user; }
  
  /**
   * Парсит строку вида {@code Basic ...} в {@code BasicAuth}.
   * 
   * @param value строка вида {@code Basic ...}.
   * 
   * @return {@code BasicAuth} или null, если в декодированной строке нет {@code :}.
   */
  public final static BasicAuth parse(String value) {
    // Drops the first SCHEME.length() (6) characters without checking them. Base64 decoding throws
    // IllegalArgumentException on malformed input.
    value = value.substring(SCHEME.length());
    value = new String(Base64.getDecoder().decode(value));
    
    // Splits at the first colon only: decoded "a:b:c" gives user "a" and pass "b:c".
    int index = value.indexOf(":");
    
    if (-1 == index) return null;
      
    return new BasicAuth(value.substring(0, index), value.substring(index + 1));
  }
  
  @Override
  public boolean validate() { return true; }


  @Override
  public BasicAuth asBasicAuth() { return this; }
  
  @Override
  public String toString() { return SCHEME + Base64.getEncoder().encodeToString((user + ':' + pass).getBytes(Charset.defaultCharset()));  }
  
}
