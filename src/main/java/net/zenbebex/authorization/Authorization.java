package net.zenbebex.authorization;

/**
 * Описывает авторизационную информацию.
 */
public interface Authorization {

  /**
   * Returns null unless an implementation overrides it.
   */
  default BasicAuth asBasicAuth() { return null; }

  /**
   * Defaults to false, so implementations must override to report validity.
   */
  default boolean validate() { return false; }

  /**
   * Возвращает метку пользователя.
   * 
   * @return метка пользователя.
   */
  String caller();
  
}
