/*
 * Implements AdConfig4 by delegating every member to its own new Base64DataEnricher.
 */
package p.haeg.mediation

class EnricherImpl : AdConfig4 by Base64DataEnricher()
