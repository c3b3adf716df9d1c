/*
 * Empty final class with no members; MainActivity creates one and discards it.
 */
package br.com.calsalix.filetimestamp;

public final class PlaceholderHolder {
}
