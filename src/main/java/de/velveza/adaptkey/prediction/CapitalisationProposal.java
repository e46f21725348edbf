/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package de.velveza.adaptkey.prediction;

public abstract class CapitalisationProposal {
}
