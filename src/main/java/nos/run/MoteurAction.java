/*
 * Interprets a node's action lines. "demander:" records fact names and, when there is a memory,
 * asks on the console for each fact not yet known. "afficher:" prints its words with known facts
 * replaced by their values. Built with only a node, it reads and prints nothing and just collects
 * the expected facts.
 */
package nos.run;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nos.obj.NoS;
import nos.utils.ToolNos;

public class MoteurAction {
	private NoS nos;
	private Memoire faits;
	private String log;
	/**
	 * Keyed by instruction type and kept in insertion order. Repeated "demander:" lines append to
	 * one list, for example age, nom, pays.
	 */
	private Map<String, List<String>> faitsAttendus = new LinkedHashMap<String, List<String>>();

	/**
	 * Description seule des actions du NoS : rien n'est affiché ni lu.
	 * 
	 * @param nosCourant
	 */
	public MoteurAction(NoS nosCourant) {
		nos = nosCourant;
	}

	/**
	 * Exécution des actions du NoS sur les faits, chaque ligne affichée
	 * précédée du log.
	 */
	public MoteurAction(NoS nosCourant, Memoire memoire, String texteLog) {
		nos = nosCourant;
		faits = memoire;
		log = texteLog;
	}

	public void executeActions() {
		for (List<String> l : ToolNos.asStructureSyntaxe(ToolNos.retireCommentaires(nos.getActions()))) {
			String type = l.get(0);
			List<String> mots = l.subList(1, l.size());
			if (type.equals("demander:")) {
				faitsAttendus.putIfAbsent(type, new ArrayList<String>());
				faitsAttendus.get(type).addAll(mots);
				if (faits != null)
					for (String fait : mots)
						if (!faits.containsKey(fait)) {
							System.out.print(log + fait + " ? ");
							faits.put(fait, litLigne());
						}
			} else if (type.equals("afficher:") && faits != null) {
				List<String> valeurs = new ArrayList<String>();
				for (String mot : mots)
					valeurs.add(faits.getOrDefault(mot, mot));
				System.out.println(log + String.join(" ", valeurs));
			}
		}
	}

	/**
	 * 
	 * @return pour chaque procédure qui attend des faits, le nom de ces faits
	 */
	public Map<String, List<String>> descriptionFaitsAttendus() {
		return faitsAttendus;
	}

	/**
	 * Lit une ligne de System.in, sans lire au-delà, pour que la réponse
	 * suivante reste à la question suivante.
	 */
	private static String litLigne() {
		ByteArrayOutputStream ligne = new ByteArrayOutputStream();
		try {
			int c;
			// Reading byte by byte stops exactly at the newline. At end of stream it returns what
			// was read, which may be empty.
			while ((c = System.in.read()) != -1 && c != '\n')
				ligne.write(c);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Trimming drops spaces and a trailing "\r", so " 9 " becomes "9".
		return ligne.toString().trim();
	}
}
