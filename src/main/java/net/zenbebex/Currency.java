/*
 * Lists the currencies a Money amount can carry; VND is the only one.
 */
package net.zenbebex;

public enum Currency {
    VND
}
