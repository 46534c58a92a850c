/*
 * Maps fact names to string values. Moteur clones it for the archive.
 */
package nos.run;

import java.util.HashMap;

/**
 * Les faits d'une exécution : nom du fait et sa valeur.
 */
public class Memoire extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
