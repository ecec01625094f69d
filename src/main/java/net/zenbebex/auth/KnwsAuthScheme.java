package net.zenbebex.auth;

public interface KnwsAuthScheme extends AuthScheme {
}
