/*
 * Moteur appends one clone of the facts after each node's actions.
 */
package nos.run;

import java.util.ArrayList;

/**
 * Une copie de la mémoire après chaque NoS déclenché, dans l'ordre.
 */
public class ArchiveMemoire extends ArrayList<Memoire> {
	private static final long serialVersionUID = 1L;
}
