/*
 * Empty interface with no methods; implementing it only adds a type.
 */
package com.fensalix.bfolders.base;

public interface Marker
{
}
