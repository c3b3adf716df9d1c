package br.com.calsalix.files;

/**
 * Has no members. FileHasher only creates and holds one instance.
 */
public final class Placeholder {
}
