/*
 * Runs one node of the graph. It executes the node's actions on the facts, archives a copy, picks
 * the next node from the rules and hands the same facts and archive on, with itself as ancestor.
 * Because every node shares these objects, answers from earlier nodes stay visible later. A target
 * engine stops the chain before its node runs.
 */
package nos.run;

import java.util.List;

import nos.obj.NoS;
import nos.utils.ToolNos;

public class Moteur {
	public enum Contexte {
		Lancement
	}

	public enum ModeExecutionProc {
		Execute
	}

	private NoS nos;
	private Contexte contexte;
	private ModeExecutionProc mode;
	private Moteur ancetre;
	private Moteur cible;
	private String log = "";

	public Moteur(NoS nosCourant, Contexte contexteExecution, ModeExecutionProc modeExecution) {
		nos = nosCourant;
		contexte = contexteExecution;
		mode = modeExecution;
	}

	/**
	 * @param moteur
	 *            moteur du NoS qui a déclenché celui-ci
	 */
	public void setAncetre(Moteur moteur) {
		ancetre = moteur;
	}

	/**
	 * @param moteur
	 *            l'exécution s'arrête avant de déclencher son NoS
	 */
	public void setCible(Moteur moteur) {
		cible = moteur;
	}

	/**
	 * @param texte
	 *            texte placé avant chaque ligne affichée
	 */
	public void setLog(String texte) {
		log = texte;
	}

	public void declencheAvec(Memoire faits) {
		declencheAvec(faits, new ArchiveMemoire());
	}

	/**
	 * Exécute les actions du NoS sur les faits, archive une copie des faits,
	 * puis déclenche le NoS suivant choisi par les règles.
	 */
	public void declencheAvec(Memoire faits, ArchiveMemoire archive) {
		// The check compares by reference and comes before the actions, so the target node neither
		// runs nor is archived. Without a target, the chain ends only when no valid successor is
		// found.
		if (cible != null && cible.nos == nos)
			return;
		new MoteurAction(nos, faits, log).executeActions();
		// The clone keeps this entry fixed while later nodes keep filling the same facts.
		archive.add((Memoire) faits.clone());
		String suivant = null;
		// The first true "si:" wins and ends the scan. An "aller:" line only sets a default, which
		// a later "aller:" overwrites. A "si:" line needs six words: in "si: age >= 18 alorsAller:
		// Majeur" the target is at index 5, and index 4 is not checked.
		for (List<String> l : ToolNos.asStructureSyntaxe(ToolNos.retireCommentaires(nos.getRegles()))) {
			if (l.get(0).equals("si:") && l.size() > 5 && estVraie(faits, l.get(1), l.get(2), l.get(3))) {
				suivant = l.get(5);
				break;
			} else if (l.get(0).equals("aller:") && l.size() > 1)
				suivant = l.get(1);
		}
		// A null or unknown name gives null here, which ends the chain.
		NoS nosSuivant = nos.getBase().getAssocNos().get(suivant);
		if (nosSuivant != null)
			nosSuivant.declencheAvec(faits, this, cible, contexte, mode, log, archive);
	}

	/**
	 * Chaque côté vaut le fait de ce nom s'il est en mémoire, sinon le mot
	 * lui-même ; comparaison en nombres si les deux en sont, sinon en texte.
	 */
	private static boolean estVraie(Memoire faits, String a, String op, String b) {
		// If a fact is unknown, its word stands for itself, so "y = y" is true.
		a = faits.getOrDefault(a, a);
		b = faits.getOrDefault(b, b);
		int comparaison;
		try {
			comparaison = Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			// With x = 10, "x > 9" compares 10 with 9 and is true, whereas as text "10" sorts
			// before "9". An unknown operator gives false.
			comparaison = a.compareTo(b);
		}
		switch (op) {
		case "=":
			return comparaison == 0;
		case "!=":
			return comparaison != 0;
		case "<":
			return comparaison < 0;
		case ">":
			return comparaison > 0;
		case "<=":
			return comparaison <= 0;
		case ">=":
			return comparaison >= 0;
		default:
			return false;
		}
	}
}
